/*
 * Writes a group of songs' changed metadata and artwork back to their audio files, renames or
 * moves them, and records the before/after data that reports read. In preview mode it stores
 * SongPreview rows and simulates renames instead of touching the files. call() runs saveChanges(),
 * which opens one Hibernate session for the whole group and skips the group if any of its ids was
 * already taken. It then sends the ids to ignoredFiles() or saveSongsToFile(); the latter builds
 * SongSaveWrappers, prepares each song, saves, renames and tidies up. Static state (pipeline
 * counters, processed-id set, artwork sets, isAlbumMask) is shared by all instances, and init()
 * must run before a new pass to reset it.
 */
package com.bravaza.songkong.analyse.analyser.task.songsaver;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.bravaza.songkong.analyse.analyser.MatchedHelper;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.analyse.classical.ChoirMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalComposerMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalConductorMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalGenreMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalPersonMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalTitleMatcher;
import com.bravaza.songkong.analyse.classical.EnsembleMatcher;
import com.bravaza.songkong.analyse.classical.OrchestraMatcher;
import com.bravaza.songkong.analyse.filename.FileNameFormatter;
import com.bravaza.songkong.analyse.general.CoverArtComparator;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.HighDefinition;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.analyse.multiselectoption.DiscogsGenreType;
import com.bravaza.songkong.analyse.multiselectoption.RenameFileOptions;
import com.bravaza.songkong.analyse.multiselectoption.VorbisAlbumArtistSaveOptions;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.analyse.rename.FileRenamer;
import com.bravaza.songkong.analyse.rename.SongRenamePlan;
import com.bravaza.songkong.analyse.save.FileChecker;
import com.bravaza.songkong.analyse.save.FolderImageGenerator;
import com.bravaza.songkong.analyse.save.MoveFolderContentsOptions;
import com.bravaza.songkong.analyse.save.SaveToFile;
import com.bravaza.songkong.analyse.save.SongSaveArtworkFilesystem;
import com.bravaza.songkong.analyse.save.SongSaveWrapper;
import com.bravaza.songkong.analyse.save.TagCreator;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.WatchSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.db.SongChangesCache;
import com.bravaza.songkong.db.SongFieldKeyFieldKey;
import com.bravaza.songkong.db.SongFileCache;
import com.bravaza.songkong.db.SongPreviewCache;
import com.bravaza.songkong.db.SongProcessedCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.ituneshelper.ITunesAlbum;
import com.bravaza.songkong.ituneshelper.ITunesSong;
import com.bravaza.songkong.ituneshelper.ITunesTask;
import com.bravaza.songkong.ituneshelper.UpdateItunesWithChanges;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.BooleanUserPreference;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.reports.fixsongsreport.MetadataChange;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.KryoSerializationHelper;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverArtFile;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongDiff;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.SongPreview;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.awt.Taskbar;
import java.io.File;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;
import org.hibernate.Session;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.aiff.AiffTag;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.id3.ID3v23Tag;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentFieldKey;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag;
import org.jaudiotagger.tag.wav.WavTag;

/**
 * Each instance handles one SongGroup; subclasses can change behaviour through the protected
 * hooks, starting with processSongGroup. Constructing an instance already counts it as queued in
 * the shared pipeline counters, even before call() runs.
 */
public abstract class SongSaver extends CancelableTask implements Callable<Boolean>
{
    /**
     * Source of the song ids that saveChanges() processes; the normal constructor also passes its
     * messages on to Errors.
     */
    SongGroup songGroup;
    /**
     * Preview-only map from a song's original filename to the filename it would get. Insertion
     * order is kept. saveSongsToFile() clears it for each group and previewRenameFile() checks its
     * values to simulate name clashes without touching disk. It lives per instance, so it only
     * holds names reserved by this saver.
     */
    Map<String,String> previewReservedFilenames = new LinkedHashMap<>();
    /**
     * Length of a year-month date such as "2021-03" (7 characters); fixDataForAudioFormats() uses
     * it to spot dates that have no day.
     */
    public static final int YEAR_MONTH_ONLY_LENGTH = 7;
    public static final int RETRY_RENAMING_SUBFOLDER_BECAUSE_DUPLICATE = 10;
    /**
     * Shared by every saver. Constructors bump the queued and file counts, call() bumps the call
     * count, and the success paths bump the completed count, so the getters below report progress
     * across all groups.
     */
    protected static PipelineCount pipelineCount = new PipelineCount();

    public static int getPipelineQueuedCount()
    {
        return pipelineCount.getQueuedCount();
    }

    public static int getPipelineCallCount()
    {
        return pipelineCount.getCallCount();
    }

    public static int getPipelineFileCount()
    {
        return pipelineCount.getFileCount();
    }

    public static int getPipelineCompletedCount()
    {
        return pipelineCount.getCompletedCount();
    }

    /**
     * Resets the counters shared by all savers, not just those of one instance.
     */
    public static void resetPipelineCount()
    {
        pipelineCount.resetCounts();
    }

    public String getCancellationName()
    {
        return cancellationName;
    }

    public SongGroup getSongGroup()
    {
        return songGroup;
    }

    /**
     * Thread-safe sets shared by all savers running in parallel; init() empties both at the start
     * of a pass.
     */
    public static final Set<String> artworkToFsSet = ConcurrentHashMap.newKeySet();
    public static final Set<String> artworkToReportSet  = ConcurrentHashMap.newKeySet();



    //Keep track of song we've started processing to protect against possible duplication
    private static final Set<Integer> processedIdsSet = ConcurrentHashMap.newKeySet();

    //Name of the task
    private String cancellationName;

    /**
     * Must be called before a new pass. It empties the shared sets, recomputes isAlbumMask and, in
     * preview mode, wipes the previous preview tables.
     */
    public static void init()
    {
        artworkToFsSet.clear();
        artworkToReportSet.clear();
        processedIdsSet.clear();
        try
        {
            // If this throws, the error is logged and isAlbumMask keeps whatever value it had
            // before.
            isAlbumMask = FileNameFormatter.isAlbumMask();

        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        clearLastPreview();
    }

    /**
     * If preview mode clear out any previous preview results
     */
    private static void clearLastPreview()
    {
        // Session stays null outside preview mode; it is still handed to closeSession in the
        // finally block.
        Session session = null;
        try
        {
            if (AbstractModifySongsController.isPreview())
            {
                session = HibernateUtil.beginTransaction();
                // Referential integrity is switched off so the TRUNCATE statements are not
                // rejected by foreign keys between the two preview tables. It is switched back on
                // straight after; each statement gets a 300-second timeout.
                session.createSQLQuery("SET REFERENTIAL_INTEGRITY FALSE").setTimeout(300).executeUpdate();
                session.createSQLQuery("TRUNCATE TABLE CoverArtPreview").setTimeout(300).executeUpdate();
                session.createSQLQuery("TRUNCATE TABLE SongPreview").setTimeout(300).executeUpdate();
                session.createSQLQuery("SET REFERENTIAL_INTEGRITY TRUE").setTimeout(300).executeUpdate();
                // Detaches anything the session cached, since the rows behind those entities were
                // just removed.
                session.clear();
            }
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Set by init() from FileNameFormatter; public and static, so it is one value for all savers.
     */
    public static boolean isAlbumMask = false;
    /**
     * True only when built through the three-argument constructor; saveChanges() then sends the
     * group to ignoredFiles() instead of saveSongsToFile().
     */
    private boolean ignore;


    /**
     * Constructor when saving all songs in group
     */
    public SongSaver(final String cancellationName,SongGroup songGroup)
    {
        this.songGroup = songGroup;
        // Counted as queued and as carrying songIds.size() files as soon as it is built, whether
        // or not it is later cancelled.
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
        this.cancellationName = cancellationName;
        // Only this constructor forwards the group's messages to Errors; the ignore constructor
        // does not.
        Errors.addMessages(songGroup.getMessages());
        SongKong.logger.severe("SongSaver:queue:Size:" + this.songGroup.getSongIds().size());
    }

    /**
     * Constructor only for saving ignored files
     */
    public SongSaver(final String cancellationName,SongGroup songGroup,boolean ignore)
    {
        // Same counting as the main constructor, but the group's messages are not forwarded.
        this.songGroup = songGroup;
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
        this.ignore = ignore;
        this.cancellationName = cancellationName;
        SongKong.logger.severe("SongSaverIgnore:queue:Size:" + this.songGroup.getSongIds().size());
    }


    @Override
    public Boolean call()
    {
        try
        {
            // A stopped run or a cancelled task returns false before the call counter is bumped,
            // so cancelled groups count as queued but never as called.
            if(SongKong.isStopTask() || isCancelTask())
            {
                return false;
            }
            pipelineCount.incCallCount();
            SongKong.checkIn();
            // Any exception that escapes is caught below and turned into FALSE, so the future for
            // this task never completes with an exception.
            return saveChanges();
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return Boolean.FALSE;
        }
    }

    protected boolean saveChanges()
    {
        SessionUtil.log(getClass().getName() + ":saveChanges",true);
        Session session = null;
        try
        {
            // One transaction covers the whole group; the finally block commits it even when the
            // method returns early.
            session =  HibernateUtil.beginTransaction();

            //Give up if any song of the group has already been processed
            for (int id : songGroup.getSongIds())
            {
                // Set.add returns false when another saver already claimed this id, so the whole
                // group is skipped. Ids added earlier in this loop stay in the set, so a later
                // group that holds them is skipped as well.
                if (!processedIdsSet.add(id))
                {
                    MainWindow.logger.severe(cancellationName + ":Ignoring because these songs have already been processed:" + songGroup.getSongIds());
                    MainWindow.userInfoLogger.severe(cancellationName + ":Ignoring because these songs have already been processed:" + songGroup.getSongIds());
                    return false;
                }
            }

            if(ignore)
            {
                return ignoredFiles(songGroup.getSongIds(),session);
            }
            else
            {
                return saveSongsToFile(songGroup.getSongIds(),session);
            }
        }
        catch (RuntimeException re)
        {
            // The user-facing message is taken from the cause when there is one, else from the
            // exception itself, and falls back to the class name when that message is null. For
            // example, a RuntimeException wrapping an IOException("disk full") reports "disk
            // full".
            if (re.getCause() != null)
            {
                if (re.getCause().getMessage() != null)
                {
                    Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(Strings.nullToEmpty(re.getCause().getMessage())), re);
                    MainWindow.logger.log(Level.SEVERE,"Unable to save files(1):" + Strings.nullToEmpty(re.getCause().getMessage()), re.getCause());
                }
                else
                {
                    Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(re.getCause().getClass()), re);
                    MainWindow.logger.log(Level.SEVERE, "Unable to save files(2):"+ re.getCause().getClass(), re.getCause());
                }
            }
            else
            {
                if (re.getMessage() != null)
                {
                    Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(re.getMessage()), re);
                    MainWindow.logger.log(Level.SEVERE,"Unable to save files(3):"+ re.getMessage(), re);
                }
                else
                {
                    Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(re.getClass()), re);
                    MainWindow.logger.log(Level.SEVERE,"Unable to save files(4):" + re.getClass(), re);
                }
            }
            // The error counter rises once per failed group, not once per song.
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }
        finally
        {
            // Commits whatever the group saved before an exception or the duplicate check, then
            // closes the session.
            SessionUtil.commitAndClose(session);
            SessionUtil.log(getClass().getName() + ":saveChanges",false);
        }
    }

    /** Update iTunes counter if in option and badge on MacOs
     */
    protected void updateMacOSBadge()
    {
        // Called once per song from ignoredFiles(). The iTunes counter only moves when iTunes is
        // really being updated, while the Dock badge is set whether or not iTunes is updated.
        if (ITunesTask.isReallyUpdateItunes())
        {
            Counters.getITunesModelUpdated().increment();
            SongKong.refreshProgress(10);
        }

        //If on a Mac add a badge on the Dock
        if ((Platform.isOSX())
            && (SongKong.mainWindow != null)
            && !SongKong.songKong.config.isRemote()
            && Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_BADGE_NUMBER))
        {
            Taskbar.getTaskbar().setIconBadge(String.valueOf(Counters.getDone().getCount()));
        }
    }


    /**
     * Only need to update the Report stored values so they are now using the files new found artwork and the additional artist data
     */
    public boolean ignoredFiles(List<Integer> songIds,Session session)
    {
        // Ignored songs are not written to disk. Each one gets a report diff with no changes, a
        // processed-song row, its counters and its report images.
        List<Song> songs = SongCache.getSongsWithCoverArtFromDatabase(session, songIds);

        //Generate folder images
        FolderImageGenerator folderImageGenerator = new FolderImageGenerator();
        folderImageGenerator.generateFolderImagesForSongs(songs);

        Set<String> dataKeys = new HashSet<String>();
        List<Song> songsMatchedToMusicBrainz = new ArrayList<>();
        List<Song> songsMatchedToDiscogs = new ArrayList<>();

        for(Song song:songs)
        {
            // Completeness is counted before the stop check, so the song at which a stop is
            // noticed is counted but gets no diff or processed row.
            Completeness.countSongData(song);

            if (SongKong.isStopTask())
            {
                break;
            }

            // A song with a MusicBrainz release id, or with a Discogs release URL, joins the
            // matching list; a song can be in both lists.
            if(!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.MUSICBRAINZ_RELEASE_ID)))
            {
                songsMatchedToMusicBrainz.add(song);
            }

            if(!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.URL_DISCOGS_RELEASE_SITE)))
            {
                songsMatchedToDiscogs.add(song);
            }

            if((LicenseType.isPremiumOrProOrMelco() || LicenseType.isLite()) && !Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MOOD_VALENCE)))
            {
                Counters.getSongAcousticBrainz().increment();
                SongKong.refreshProgress(18);
            }

            // Serialising an unchanged-song snapshot gives the report a diff row for every song,
            // even ones that were not modified.
            MetadataAllChanges mas = SongChangesCache.getMetadataForUnchangedSong(song);
            byte[] data =KryoSerializationHelper.serialize(mas);

            SongDiff sd = new SongDiff();
            sd.setRecNo(song.getRecNo());
            sd.setDiff(data);
            session.save(sd);

            updateMacOSBadge();

            SongProcessedCache.saveSong(session, song);

            // Only the first front-cover image found in a song raises the found-artwork counter,
            // so a song with two front covers is counted once.
            boolean coverartAlreadyFound = false;
            for(CoverArt ca:song.getCoverArts())
            {
                if(!coverartAlreadyFound)
                {

                    if(ca.getImageType()==PictureTypeLabel.FRONT_COVER.getType())
                    {
                        SongKong.refreshProgress(7);
                        Counters.getFoundArtwork().increment();
                        coverartAlreadyFound = true;
                    }
                }

                // Distinct data keys across the whole group let the report images be loaded below
                // in a single query.
                if (!dataKeys.contains(ca.getDataKey()))
                {
                    dataKeys.add(ca.getDataKey());
                }
            }

            Counters.getDone().increment();
            SongKong.refreshProgress(11);
        }

        // Saved even when the lists are empty; the counters below only move for non-empty lists.
        MatchedToMusicBrainzCache.saveMatchedToRelease(session,songsMatchedToMusicBrainz, ReportCache.getCurrentReportId(session));
        MatchedToDiscogsCache.saveMatchedToRelease(session,songsMatchedToDiscogs, ReportCache.getCurrentReportId(session));
        if(songsMatchedToMusicBrainz.size()>0)
        {
            Counters.getSongMatchedMusicBrainz().add(songsMatchedToMusicBrainz.size());
            SongKong.refreshProgress(4);
        }
        if(songsMatchedToDiscogs.size()>0)
        {
            Counters.getSongMatchedDiscogs().add(songsMatchedToDiscogs.size());
            SongKong.refreshProgress(6);
        }


        //Store the images used by the report
        if (dataKeys.size() > 0)
        {
            Map<String, CoverImage> coverImages = ImageCache.findImagesByDataKey(session, dataKeys);
            for(CoverImage ci:coverImages.values())
            {
                SaveToFile.saveImagesForReport(ci);
            }
        }
        // Reached even if the loop broke early for a stop, so the group still counts as completed.
        pipelineCount.incCompletedCount();
        return true;
    }

    /*
    * @param song
    * @return true if the existing metadata of an unmatched song looks classical
    */
    private boolean isClassicalFromExistingMetadata(Song song)
    {
        // Only songs with no MusicBrainz release id are judged. If IS_CLASSICAL is set never to be
        // modified, the answer is always false.
        if((!Strings.isNullOrEmpty(song.getFirstFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID))) || UserPreferences.getInstance().isFieldNeverModify(SongFieldName.IS_CLASSICAL))
        {
            return false;
        }

        // Tests run in a fixed order and the first hit wins: title, then artist as choir,
        // orchestra or ensemble, then each genre (first by Discogs type, then by the generic
        // matcher), then artist as a classical person or conductor, and last album artist as a
        // composer.
        if (ClassicalTitleMatcher.isMatch(song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE)))
        {
            return true;
        }

        if (ChoirMatcher.isMatch(song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST)))
        {
            return true;
        }

        if (OrchestraMatcher.isMatch(song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST)))
        {
            return true;
        }

        if (EnsembleMatcher.isMatch(song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST)))
        {
            return true;
        }


        List<String> genres = song.getFieldValues(SongFieldKey.GENRE);
        for(String genre:genres)
        {
            if(DiscogsGenreType.isClassical(genre))
            {
                return true;
            }
        }

        for(String genre:genres)
        {
            if (ClassicalGenreMatcher.isMatch(genre))
            {
                return true;
            }
        }

        // Name matchers are skipped for an empty artist, so a blank value can never match a person
        // or conductor.
        if (song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST).length() > 0)
        {
            if (ClassicalPersonMatcher.isNameMatch(song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST)))
            {
                return true;
            }

            if (ClassicalConductorMatcher.isNameMatch(song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST)))
            {
                return true;
            }
        }

        if (song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST).length() > 0)
        {
            if (ClassicalComposerMatcher.isNameMatch(song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST)))
            {
                return true;
            }

        }

        return false;
    }

    /** If all songs that have not been matched with a musicbrainz tag look like classical they will be set Classical
     *
     * @param songs
     */
    protected void setNonMatchedSongsToClassical(final List<Song> songs)
    {
        if(UserPreferences.getInstance().isFieldNeverModify(SongFieldName.IS_CLASSICAL))
        {
            return;
        }
        // Counts leading songs that look classical and stops at the first that does not. For 10
        // songs where the third fails, count ends at 2 and nothing is set.
        int count=0;
        for(Song song:songs)
        {
            if(isClassicalFromExistingMetadata(song))
            {
                count++;
            }
            else
            {
                break;
            }
        }

        // All-or-nothing: IS_CLASSICAL becomes "1" only when every song passed. An empty list
        // makes count and size both 0, and the loop has nothing to set.
        if(count == songs.size())
        {
            for(Song song:songs)
            {
                song.setField(SongFieldKey.IS_CLASSICAL, "1");
            }
        }
        else
        {
            if(count > 0)
            {
                // Only partial matches are logged. The log line holds the first song's folder and
                // "count:size", e.g. ":2:10". The call sits in a try because getParent() can
                // return null for a path with no parent.
                try
                {
                    MainWindow.userInfoLogger.log(Level.WARNING,"Only some songs matched to Classical:" + Paths.get(songs.get(0).getFilename()).getParent().toString() + ":" + count + ":" + songs.size());
                }
                catch (Exception ex)
                {
                    MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
                }
            }
        }
    }


    /**
     * Hook that receives the whole group before any per-song processing; it does nothing unless a
     * subclass overrides it.
     */
    protected void processSongGroup(final List<Song> songs)
    {
        //Do Nothing
    }

    protected void processNewFilename(List<SongSaveWrapper> songSaveWrappers)
    {
        // Planning new filenames is only needed when renaming is enabled or either move-folder
        // option is on. Otherwise newFilename is left for ensureNewFilenameFieldSet() to fill.
        if (UserPreferences.getInstance().getRenameFile() != RenameFileOptions.NO.ordinal() || UserOption.IS_MOVE_FOLDER.getBooleanValue() || UserOption.IS_MOVE_UNMATCHED_FOLDER.getBooleanValue())
        {
            SongRenamePlan songRenamePlan = new SongRenamePlan();
            songRenamePlan.setNewFilenameForSongs(songSaveWrappers);
        }
    }

    /** Process the set of songs.
     * <p/>
     * This involves checking what formatting has been enabled on Options Preferences screen, and also
     * making sure we know the final filename for the song.
     * <p/>
     *
     * @param songs songs to be processed
     */
    protected void processSongs(List<Song> songs, List<SongSaveWrapper> songSaveWrappers)
    {
        // Order matters: per-song adjustments such as padded years and IS_HD are applied before
        // the rename plan, so filenames built from metadata see the adjusted values.
        processSongGroup(songs);
        for (SongSaveWrapper sw : songSaveWrappers)
        {
            processSong(sw.getAudioFile(), sw.getSong());
        }
        processNewFilename(songSaveWrappers);

        ensureNewFilenameFieldSet(songSaveWrappers);
    }

    /*
     * In case not performing rename ensure new filename is populated, will be same as filename
     */
    protected void ensureNewFilenameFieldSet(List<SongSaveWrapper> songSaveWrappers)
    {
        // A null or empty newFilename becomes the current filename. Later steps
        // (isFilenameChanged, saveDiff, SongProcessedCache) then always have a value, and an
        // unchanged name means no rename.
        for (SongSaveWrapper sw : songSaveWrappers)
        {
            if(Strings.isNullOrEmpty(sw.getSong().getNewFilename()))
            {
                sw.getSong().setNewFilename(sw.getSong().getFilename());
            }
        }
    }

    protected void saveSongs(Session session, List<SongSaveWrapper> songSaveWrappers, Map<String, CoverImage> coverImageMap)
    {
        for (SongSaveWrapper sw : songSaveWrappers)
        {
            // Two separate checks against the on-disk SongFile. isSavedRequired() also reacts to
            // forced saves, SongKong id, tag version and Vorbis album artist layout, while the
            // report only records changes the user would see.
            boolean isSaveRequired = isSavedRequired(sw.getAudioFile(), sw.getSongFile(), sw.getSong());

            //Anything meaningful changed ?, if it has then record the change for the report
            if (isMeaningfulMetadataChanged(sw.getSongFile(), sw.getSong()))
            {
                SongChangesCache.saveChangesMade(session, ReportCache.getCurrentReportId(session), sw.getSong().getRecNo());
            }

            if (isSaveRequired)
            {
                saveSong(session, sw, coverImageMap);
            }
            else
            {
                // In preview mode an unchanged song still gets a SongPreview row, so the preview
                // lists every song in the group, not only changed ones.
                if (AbstractModifySongsController.isPreview())
                {
                    saveInPreviewModeButNoChange(session, sw.getSong(), sw, coverImageMap);
                }
            }
        }
    }

    protected void renameIfFileNameChanged(Session session, Map<String, CoverImage> coverImageMap, Map<Path, Path> oldFilenameToNewFileNameMap, SongSaveWrapper sw, Song song, AudioFile audioFile, MetadataAllChanges mas)
    {
        // The song's filename is switched to the target before renaming. saveRenamedFile() may
        // then add a " (n)" suffix, so the report's new value is read from newFilename afterwards.
        if (FileRenamer.isFilenameChanged(song))
        {
            song.setFilename(song.getNewFilename());
            renameSong(audioFile,sw,oldFilenameToNewFileNameMap);
            MetadataChange filenameChange = mas.getFilename();
            filenameChange.setNewValue(song.getNewFilename());
            // A preview moves nothing, so the song is pointed back at its on-disk filename.
            if (AbstractModifySongsController.isPreview())
            {
                sw.getSong().setFilename(sw.getSongFile().getFilename());
            }
        }
        else
        {
            //Not renamed, so store the artwork used by the report
            for (CoverArt ca : song.getCoverArts())
            {
                CoverImage ci = coverImageMap.get(ca.getDataKey());
                if (ci != null)
                {
                    SaveToFile.saveImagesForReport(ci);
                }
            }
        }
    }

    /*
     * Save the diff this is required for reports
     */
    protected void saveDiff(Session session, Song song, MetadataAllChanges mas)
    {
        // Kryo-serialised change snapshot stored as a SongDiff. saveOrUpdate is used so an
        // existing diff for the same recNo is replaced rather than duplicated.
        byte[] data = KryoSerializationHelper.serialize(mas);

        SongDiff sd = new SongDiff();
        sd.setRecNo(song.getRecNo());
        sd.setDiff(data);
        session.saveOrUpdate(sd);

        // Processed-song row keyed by report and recNo, using the final newFilename and
        // multi-value artists joined with semicolon and space.
        SongProcessedCache.save(session, ReportCache.getCurrentReportId(session), song.getRecNo(), song.getNewFilename(),
                song.getFieldValueOrEmptyString(SongFieldKey.ALBUM),
                song.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(SongFieldKey.ALBUM_ARTIST),
                song.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(SongFieldKey.ARTIST),
                song.getFieldValueOrEmptyString(SongFieldKey.COMPOSER),
                song.getFieldValueOrEmptyString(SongFieldKey.WORK));
    }

    /**
     * Rename if original and new filename different, update the preview/songfile and tidy up
     *
     * @param coverImageMap
     */
    protected void renameSongsAndTidyUp(Session session, List<SongSaveWrapper> songSaveWrappers, Map<String, CoverImage> coverImageMap)
    {
        ITunesAlbum itunesAlbum = new ITunesAlbum();

        //Maps old file path to new file path of renamed songs
        Map<Path,Path> oldFilenameToNewFileNameMap = new HashMap<>();

        // First pass, per song: rename, then save the diff (so it holds the final filename), then
        // either restore the preview Song from its SongFile or write artwork files for a real run.
        for (SongSaveWrapper sw : songSaveWrappers)
        {
            Song song = sw.getSong();
            AudioFile audioFile = sw.getAudioFile();
            MetadataAllChanges mas = sw.getMas();

            renameIfFileNameChanged(session, coverImageMap, oldFilenameToNewFileNameMap, sw, song, audioFile, mas);
            saveDiff(session,song,mas);

            if (AbstractModifySongsController.isPreview())
            {
                SongCache.updateSongFromSongFile(song, sw.getSongFile());
            }
            else
            {
                saveArtworkToFilesystem(session, song);
            }

            Counters.getDone().increment();
            SongKong.refreshProgress(11);
        }

        //Add to iTunes update list
        for (SongSaveWrapper sw : songSaveWrappers)
        {
            //If updating iTunes store what the filename was and what the filename now is
            if(ITunesTask.isReallyUpdateItunes() && (sw.isActualRename() || sw.isActualSaved()))
            {
                itunesAlbum.addSong(new ITunesSong(sw.getSongFile().getFilename(),sw.getSong().getFilename(),sw.getSong().getRecNo()));
            }

            if(sw.isActualRename())
            {
                SongCache.updateSongFileFromSongFilenameOnly(sw.getSongFile(), sw.getSong(), sw.getAudioFile().getFile());
            }
        }

        // Preview paths are only simulated, so associated files are moved only on a real run, once
        // all songs in the group have moved.
        if (!AbstractModifySongsController.isPreview())
        {
            moveAssociatedFiles(oldFilenameToNewFileNameMap);
        }
        // iTunes is only sent an album that holds at least one really saved or renamed song.
        if (itunesAlbum.getITunesSongs().size() > 0)
        {
            UpdateItunesWithChanges.getInstance().addSavedAlbum(itunesAlbum);
        }
    }

    protected void saveArtworkToFilesystem(Session session, Song song)
    {
        //Save artwork to filesystem
        SongSaveArtworkFilesystem ssas = new SongSaveArtworkFilesystem(song);
        // Front and back covers are written first, then album-artist artwork; both use the same
        // session.
        ssas.saveFrontAndBackCoverAlbumArtworkToFilesystem(session);
        ssas.saveAlbumArtistArtworkToFilesystem(session);
    }
    protected void moveAssociatedFiles(Map<Path, Path> oldFilenameToNewFileNameMap)
    {
        // Two strategies. With SAVE_SAME_BASE_NAME, only files sharing a moved song's base name
        // follow it. Otherwise the whole folder contents follow, moved when there is one
        // destination and copied then deleted when there are several.
        if(UserPreferences.getInstance().getMoveFolderContents() == MoveFolderContentsOptions.SAVE_SAME_BASE_NAME.ordinal())
        {
            //Move associated files after all songs renamed (allows folder to be deleted if empty)
            for (Map.Entry<Path,Path> next : oldFilenameToNewFileNameMap.entrySet())
            {
                Path oldFilename = next.getKey();
                Path newFilename = next.getValue();
                // Pairs whose paths have no parent, or whose folder did not change, have nothing
                // to bring along.
                if (oldFilename.getParent() == null || newFilename.getParent() == null)
                {
                    continue;
                }
                if (!oldFilename.getParent().equals(newFilename.getParent()))
                {

                    //Work out the base name of the file that has been moved
                    String oldFilenameWithoutSuffix = oldFilename.toFile().getName().toLowerCase().substring(0, oldFilename.toFile().getName().toLowerCase().lastIndexOf('.'));

                    //For each file in the old Folder
                    File[] childFiles = oldFilename.getParent().toFile().listFiles();
                    if (childFiles == null)
                    {
                        continue;
                    }
                    // The renamed songs have already left the old folder, so only their companion
                    // files can match here.
                    for (File nextFile : childFiles)
                    {
                        //Build the base name of this associated file
                        String name = nextFile.getName();
                        if (nextFile.getName().contains("."))
                        {
                            // A name without a dot is compared as it stands, without lower-casing.
                            name = nextFile.getName().toLowerCase().substring(0, nextFile.getName().toLowerCase().lastIndexOf('.'));
                        }

                        //Base name of song is a match for this associated file base name
                        if (oldFilenameWithoutSuffix.equals(name))
                        {
                            try
                            {
                                // The destination folder is not created here (createDestDir is
                                // false); it already exists because the song was renamed into it.
                                FileUtils.moveFileToDirectory(nextFile, newFilename.getParent().toFile(), false);
                            }
                            catch (FileExistsException fee)
                            {
                                MainWindow.logger.log(Level.SEVERE, "Failed moving associated file from:" + oldFilename.getParent() + ":to:" + newFilename.getParent() + ":because already exists");
                            }
                            catch (IOException fee)
                            {
                                MainWindow.logger.log(Level.SEVERE, "Failed moving associated file from:" + oldFilename.getParent() + ":to:" + newFilename.getParent() + ":because " + fee.getMessage());
                            }
                        }
                    }

                    // The old folder is only passed for deletion when nothing is left in it;
                    // FileRenamer still keeps base folders.
                    String[] remainingFiles = oldFilename.getParent().toFile().list();
                    if (remainingFiles != null && remainingFiles.length == 0)
                    {
                        FileRenamer.deleteFolderIfEmptyUnlessBaseFolder(oldFilename.getParent().toFile());
                    }

                }
            }
        }
        else
        {
            //Need to group together folders, because want to copy files from's to all their possible destinations in this way, and delete orig file only once all those copies have been made
            //if not doing it this way then when are copying of files for first dest will have deleted the files before the next copy occurs
            //so if only one destination use move
            SetMultimap<Path,Path> origToDestPaths = HashMultimap.create();
            // HashMultimap removes duplicates, so ten songs going from /in/A to /out/X give one
            // pair. Songs from /in/A split between /out/X and /out/Y give one key with two
            // destinations.
            for (Map.Entry<Path,Path> next : oldFilenameToNewFileNameMap.entrySet())
            {
                Path origParent = next.getKey().getParent();
                Path newParent = next.getValue().getParent();
                if (origParent == null || newParent == null)
                {
                    continue;
                }
                if (!origParent.equals(newParent))
                {
                    origToDestPaths.put(origParent,newParent);
                }
            }

            //Now if set only has 1 provide moved files if > 1 provide copies
            for (Path nextPair : origToDestPaths.keySet())
            {
                Set<Path> newPaths = origToDestPaths.get(nextPair);
                // With one destination the files are moved. With several they are copied to each
                // destination and deleted once at the end, since moving to the first would leave
                // nothing for the second.
                if(newPaths.size()==1)
                {
                    Path newPath = newPaths.iterator().next();
                    MainWindow.logger.log(Level.SEVERE, "Moving files from " + nextPair + " to " + newPath);
                    MainWindow.userInfoLogger.log(Level.SEVERE, "Moving files from " + nextPair + " to " + newPath);
                    //Move associated files
                    FileRenamer.moveAssociatedFiles(nextPair.toFile(), newPath.toFile());
                }
                else
                {
                    for (Path nextNewPath : newPaths)
                    {
                        MainWindow.logger.log(Level.SEVERE, "Copying files from " + nextPair + " to " + nextNewPath);
                        MainWindow.userInfoLogger.log(Level.SEVERE, "Copying files from " + nextPair + " to " + nextNewPath);
                        //Copy associated files
                        FileRenamer.copyAssociatedFiles(nextPair.toFile(), nextNewPath.toFile());
                    }
                    FileRenamer.deleteAssociatedFiles(nextPair.toFile());
                }
            }
        }
    }



    /** Set for ID3 tags the tag version that will be used
     *
     * Other tag types leave the TagFormat unchanged
     *
     * @param songSaveWrappers
     */
    private void setTagId3Version(List<SongSaveWrapper> songSaveWrappers)
    {
        for (SongSaveWrapper sw : songSaveWrappers)
        {
            // The tag is created or converted first, so the format recorded below is the one that
            // will actually be written.
            TagCreator.getOrCreateAndConvertIfNeccessaryTag(sw.getAudioFile());
            AudioFile audioFile = sw.getAudioFile();

            // Only ID3 formats are recorded, whether standalone or embedded in WAV or AIFF. A
            // changed ID3 version then makes isTagVersionChanged() force a save even when every
            // field matches.
            if(audioFile.getTag() instanceof AbstractID3v2Tag)
            {
                SongCache.setTagFormat(audioFile.getTag(), sw.getSong());
            }
            else if(audioFile.getTag() instanceof WavTag)
            {
                SongCache.setTagFormat(((WavTag)audioFile.getTag()).getID3Tag(), sw.getSong());
            }
            else if(audioFile.getTag() instanceof AiffTag)
            {
                SongCache.setTagFormat(((AiffTag)audioFile.getTag()).getID3Tag(), sw.getSong());
            }
        }
    }

    protected void completeSongs(Session session,List<Song> songs,List<SongSaveWrapper> songSaveWrappers)
    {
        // Order matters. The tag version is set first, then a before-snapshot of each song is
        // taken before anything is written. Images are loaded once for the group, songs are saved
        // and then renamed, and folder images are built last from the final metadata.
        setTagId3Version(songSaveWrappers);

        //Get metadata for song before anything is changed
        for(SongSaveWrapper sw:songSaveWrappers)
        {
            sw.setMas(SongChangesCache.getMetadataForSong(sw.getSong(),sw.getSongFile()));
        }

        Map<String, CoverImage> coverImageMap = getCoverImagesForAllFiles(session,songs);

        saveSongs(session, songSaveWrappers, coverImageMap);
        renameSongsAndTidyUp(session, songSaveWrappers, coverImageMap);

        //Generate the folder images based on the final metadata
        FolderImageGenerator folderImageGenerator = new FolderImageGenerator();
        folderImageGenerator.generateFolderImagesForSongs(songs);
    }

    /**
     * Save changes made to songs to the file system
     *
     * @param songIds recno of the songs that are to be saved
     */
    public boolean saveSongsToFile(List<Integer> songIds,Session session)
    {
        try
        {
            // Both lists are loaded for the same ids; createSongSaveWrappers() pairs them by
            // index, so they must come back in the same order.
            List<Song>         songs         = SongCache.getSongsWithCoverArtFromDatabase(session, songIds);
            List<SongFile>     songFiles     = SongFileCache.getSongFilesWithCoverArtFromDatabase(session, songIds);

            if (AbstractModifySongsController.isPreview())
            {
                // Reservations from an earlier group must not block this group's names.
                previewReservedFilenames.clear();
            }

            // An empty result (size mismatch or any unreadable file) skips all processing, but the
            // group still counts as completed.
            List<SongSaveWrapper> songSaveWrappers = createSongSaveWrappers(songs, songFiles, session);

            if (songSaveWrappers.size() > 0)
            {
                //Process
                processSongs(songs, songSaveWrappers);

                //Count the completeness of the song data
                for(Song song:songs)
                {
                    Completeness.countSongData(song);
                }

                SongRenamePlan.isUnableToShortenFilenameSufficiently(songs);

                if (AbstractModifySongsController.isPreview())
                {
                    // Every song's planned name is reserved before any rename is simulated.
                    // previewRenameFile() removes a song's own entry before checking, so a song
                    // does not clash with itself.
                    for (Song next : songs)
                    {
                        previewReservedFilenames.put(next.getFilename(), next.getNewFilename());
                    }
                }

                completeSongs(session, songs, songSaveWrappers);

                //Update dock badge when not updating iTunes
                iTunesHandling();
            }
            // Counted and returns true even when no wrapper was built.
            pipelineCount.incCompletedCount();
            return true;
        }
        catch (Throwable ex)
        {
            //There was a problem with this group of songs
            Errors.addError(ex.getMessage(), ex);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }

    }

    /**
     * Obtain the SongFile and AudioFile object for this Song object.
     */
    protected List<SongSaveWrapper> createSongSaveWrappers(List<Song> songs, List<SongFile> songFiles, Session session)
    {
        List<SongSaveWrapper> songSaveWrappers = new ArrayList<>();

        // Null lists or a count mismatch give an empty result. For example, 12 songs but 11 file
        // records reports "Size Mismatch:12:11".
        if (songs == null || songFiles == null || songs.size() != songFiles.size())
        {
            Errors.addError("Size Mismatch:" + (songs == null ? 0 : songs.size()) + ":" + (songFiles == null ? 0 : songFiles.size()));
            return songSaveWrappers;
        }

        for (int i = 0; i < songs.size(); i++)
        {
            Song song = songs.get(i);
            SongFile songFile = songFiles.get(i);
            SongSaveWrapper ssw = new SongSaveWrapper();
            ssw.setSong(song);
            ssw.setSongFile(songFile);

            AudioFile audioFile = readAudioFile(song);
            // One unreadable file empties the whole list, so the group is handled all or nothing.
            if(audioFile==null)
            {
                Errors.addError("Unable to find audio file for:" + song.getFilename());
                songSaveWrappers.clear();
                return songSaveWrappers;
            }
            ssw.setAudioFile(audioFile);
            songSaveWrappers.add(ssw);
        }
        return songSaveWrappers;
    }




    protected void iTunesHandling()
    {
        // Sets the Dock badge only when iTunes is not being updated; the conditions match those in
        // updateMacOSBadge().
        if(!ITunesTask.isReallyUpdateItunes())
        {
            //If on a Mac add a badge on the Dock
            if ((Platform.isOSX())
                    && (SongKong.mainWindow != null)
                    && !SongKong.songKong.config.isRemote()
                    && Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_BADGE_NUMBER))
            {
                Taskbar.getTaskbar().setIconBadge(String.valueOf(Counters.getDone().getCount()));
            }
        }
    }

    /**
     * Save song
     *
     * @param session
     * @param sw
     * @param coverImageMap images keyed by 'data key'
     */
    protected void saveSong(Session session, SongSaveWrapper sw, Map<String, CoverImage> coverImageMap)
    {
        Song song = sw.getSong();
        // Preview writes only database rows; otherwise the tag is written to the audio file.
        if (AbstractModifySongsController.isPreview())
        {
            saveInPreviewMode(session, song, sw, coverImageMap);
        }
        else
        {
            save(session, song, sw, coverImageMap);
        }
    }

    /**
     * The file will be saved in preview mode
     */
    protected void saveInPreviewMode(Session session, Song song, SongSaveWrapper sw, Map<String, CoverImage> coverImageMap)
    {
        // Preview saves raise the same saved counters as a real save, so preview totals show what
        // a real run would write.
        saveWhenInPreviewMode(session, song, sw, coverImageMap);
        Counters.getFileSaved().increment();
        Counters.getTotalSaved().incrementAndGet();
        SongKong.refreshProgress(8);
    }

    /**
     * The file will be saved in preview mode but not written to file
     */
    protected void saveInPreviewModeButNoChange(Session session, Song song, SongSaveWrapper sw, Map<String, CoverImage> coverImageMap)
    {
        // Unlike saveWhenInPreviewMode(), this raises no saved counters and does not call
        // MatchedHelper.reset.
        SongPreview songPreview = new SongPreview();
        SongPreviewCache.updateNewSongPreviewFromSong(songPreview, song);

        //Because is a preview need to store artwork now in order to display it later
        for (CoverArt ca : song.getCoverArts())
        {
            CoverImage ci = coverImageMap.get(ca.getDataKey());
            if (ci != null)
            {
                SaveToFile.saveImagesForReport(ci);
            }
        }
        session.save(songPreview);
    }

    protected void save(Session session, Song song, SongSaveWrapper sw, Map<String, CoverImage> coverImageMap)
    {
        boolean saveResult = realSave(sw.getAudioFile(), song, sw.getSongFile(), session, coverImageMap);
        // Counters, the SongFile metadata update and the actualSaved flag (which drives the iTunes
        // entry) only change after a successful commit.
        if (saveResult)
        {
            sw.setActualSaved(true);
            SongCache.updateSongFileFromSongMetadataOnly(sw.getSongFile(), song, sw.getAudioFile().getFile());
            Counters.getFileSaved().increment();
            Counters.getTotalSaved().incrementAndGet();
            SongKong.refreshProgress(8);
        }
    }

    protected void renameSong(AudioFile audioFile,SongSaveWrapper sw,Map<Path, Path> oldFilenameToNewFileNameMap)
    {
        // Preview only reserves names in previewReservedFilenames; a real run moves the file on
        // disk.
        if (AbstractModifySongsController.isPreview())
        {
            previewRenameFile(sw.getSong(), sw.getSongFile(), oldFilenameToNewFileNameMap);
        }
        else
        {
            rename(audioFile, sw, oldFilenameToNewFileNameMap);
        }
    }

    protected void rename(AudioFile audioFile,SongSaveWrapper sw,Map<Path, Path> oldFilenameToNewFileNameMap)
    {
        boolean renameResult = realRename(audioFile, sw.getSong(), sw.getSongFile(), oldFilenameToNewFileNameMap);
        // actualRename is set only when the file really ended up under a new name; it drives the
        // iTunes entry and the SongFile filename update.
        if (renameResult)
        {
            Counters.getFileRenamed().increment();
            SongKong.refreshProgress(19);
            sw.setActualRename(true);
        }
    }


    protected void setSongKongId(Song song)
    {
        // Only an empty id is replaced, so an existing id stays the same across saves; a new one
        // is a random UUID.
        if (Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.SONGKONG_ID)))
        {
            song.setField(SongFieldKey.SONGKONG_ID, UUID.randomUUID().toString());
        }
    }

    protected void setAcousticBrainzMatched(Song song)
    {
        // Counted per song that carries a mood valence value, and only under these license types.
        if((LicenseType.isPremiumOrProOrMelco() || LicenseType.isLite()) && !Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MOOD_VALENCE)))
        {
            Counters.getSongAcousticBrainz().increment();
            SongKong.refreshProgress(18);
        }
    }


    /**
     * order by picture type (so all same type grouped together and in order of preference)
     *
     * @param song
     */
    protected void reorderCoverArt(Song song)
    {
        // Sorted in place. isSavedRequired() compares cover art index by index, so a consistent
        // order keeps the same images from looking changed.
        if(song.getCoverArts().size() > 1)
        {
            Collections.sort(song.getCoverArts(), new CoverArtComparator());
        }
    }

    /**
     * Process this song before saving
     *
     * @param song
     */
    protected void processSong(AudioFile audioFile, Song song)
    {
        // Runs in a fixed order. The id is set first, then fields are adjusted for the tag version
        // that will be written on save, IS_HD is derived from the audio header, the counter is
        // updated, and the artwork is sorted last.
        setSongKongId(song);
        fixDataForAudioFormats(song, TagCreator.getTagVersionThatWillBeUsedOnSaved(audioFile));
        setMetadataFromAudioHeader(song);
        setAcousticBrainzMatched(song);
        reorderCoverArt(song);
    }

    /**
     * Has anything been changed, and therefore song needs saving to disk
     */
    protected boolean isSavedRequired(AudioFile audioFile, SongFile songAsSavedOnDisc, Song song)
    {
        // A forced save writes every file, even when nothing differs.
        if(BooleanUserPreference.IS_FORCE_SAVE.getValue())
        {
            return true;
        }

        // SongKong id is included here (true), unlike the report check.
        if (isMetadataChanged(songAsSavedOnDisc, song,true))
        {
            MainWindow.logger.info(song.getRecNo() + "isMetadataChanged");
            return true;
        }

        if (isTagVersionChanged(songAsSavedOnDisc, song))
        {
            MainWindow.logger.info(song.getRecNo() + "isTagVersionChanged");
            return true;
        }


        if(isSaveRequiredBecauseInconsistentVorbisAlbumArtist(audioFile))
        {
            MainWindow.logger.info(song.getRecNo() + "isInconsistentVorbisAlbumAtrtist");
            return true;
        }

        // Cover art is compared by presence, then count, then each position's width, height, file
        // size, image type, processed key and data key. The same images in a different order
        // differ at index 0 and force a save.
        if (song.getCoverArts() != null && (songAsSavedOnDisc.getCoverArts() == null))
        {
            return true;
        }
        if (song.getCoverArts() == null && (songAsSavedOnDisc.getCoverArts() != null))
        {
            return true;
        }
        if (song.getCoverArts() != null && (songAsSavedOnDisc != null))
        {
            if (song.getCoverArts().size() != songAsSavedOnDisc.getCoverArts().size())
            {
                MainWindow.logger.info(song.getRecNo() + ":isCoverArtListSize");
                return true;
            }
            for (int i=0;i < song.getCoverArts().size();i++)
            {
                CoverArt ca = song.getCoverArts().get(i);
                CoverArtFile caf = songAsSavedOnDisc.getCoverArts().get(i);

                if(ca.getWidth() != caf.getWidth())
                {
                    MainWindow.logger.info(song.getRecNo() +":isCoverArtWidthDifferent:"+ca.getWidth() + ":" + caf.getWidth());
                    return true;
                }
                if(ca.getHeight() != caf.getHeight())
                {
                    MainWindow.logger.info(song.getRecNo() + ":isCoverArtHeightDifferent:"+ca.getHeight() + ":" + caf.getHeight());
                    return true;
                }
                if(ca.getFileSize() != caf.getFileSize())
                {
                    MainWindow.logger.info(song.getRecNo() + ":isFileSizeDifferent:"+ca.getFileSize() + ":" + caf.getFileSize());
                    return true;
                }
                if(ca.getImageType() != caf.getImageType())
                {
                    MainWindow.logger.info(song.getRecNo() + ":isImageTypeDifferent:"+ca.getImageType() + ":" + caf.getImageType());
                    return true;
                }
                if(!ca.getProcessedDataKey().equals(caf.getProcessedDataKey()))
                {
                    MainWindow.logger.info(song.getRecNo() + ":isProcessedDataKeyDifferent:"+ca.getProcessedDataKey() + ":" + caf.getProcessedDataKey());
                    return true;
                }
                if(!ca.getDataKey().equals(caf.getDataKey()))
                {
                    MainWindow.logger.info(song.getRecNo() + ":isCoverArtDataKeyDifferent:"+ca.getDataKey() + ":" + caf.getDataKey());
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * Has anything been changed that is meaningful to the user, so displayed in changes made report
     */
    protected boolean isMeaningfulMetadataChanged(SongFile songAsSavedOnDisc, Song song)
    {


        // Same cover-art checks as isSavedRequired(), but without the forced save, SongKong id,
        // tag version and Vorbis album-artist triggers, since those are not shown to the user.
        if (isMetadataChanged(songAsSavedOnDisc, song,false))
        {
            MainWindow.logger.info(song.getRecNo() + "isMetadataChanged");
            return true;
        }


        if (song.getCoverArts() != null && (songAsSavedOnDisc.getCoverArts() == null))
        {
            return true;
        }
        if (song.getCoverArts() == null && (songAsSavedOnDisc.getCoverArts() != null))
        {
            return true;
        }
        if (song.getCoverArts() != null && (songAsSavedOnDisc != null))
        {
            if (song.getCoverArts().size() != songAsSavedOnDisc.getCoverArts().size())
            {
                MainWindow.logger.info(song.getRecNo() + ":isCoverArtListSize");
                return true;
            }
            for (int i = 0; i < song.getCoverArts().size(); i++)
            {
                CoverArt ca = song.getCoverArts().get(i);
                CoverArtFile caf = songAsSavedOnDisc.getCoverArts().get(i);

                if (ca.getWidth() != caf.getWidth())
                {
                    MainWindow.logger.info(song.getRecNo() + ":isCoverArtWidthDifferent:" + ca.getWidth() + ":" + caf.getWidth());
                    return true;
                }
                if (ca.getHeight() != caf.getHeight())
                {
                    MainWindow.logger.info(song.getRecNo() + ":isCoverArtHeightDifferent:" + ca.getHeight() + ":" + caf.getHeight());
                    return true;
                }
                if (ca.getFileSize() != caf.getFileSize())
                {
                    MainWindow.logger.info(song.getRecNo() + ":isFileSizeDifferent:" + ca.getFileSize() + ":" + caf.getFileSize());
                    return true;
                }
                if (ca.getImageType() != caf.getImageType())
                {
                    MainWindow.logger.info(song.getRecNo() + ":isImageTypeDifferent:" + ca.getImageType() + ":" + caf.getImageType());
                    return true;
                }
                if (!ca.getProcessedDataKey().equals(caf.getProcessedDataKey()))
                {
                    MainWindow.logger.info(song.getRecNo() + ":isProcessedDataKeyDifferent:" + ca.getProcessedDataKey() + ":" + caf.getProcessedDataKey());
                    return true;
                }
                if (!ca.getDataKey().equals(caf.getDataKey()))
                {
                    MainWindow.logger.info(song.getRecNo() + ":isCoverArtDataKeyDifferent:" + ca.getDataKey() + ":" + caf.getDataKey());
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * Have the metadata fields changed, the SongKong id is only compared if isIncludeAllData
     */
    public boolean isMetadataChanged(SongFile songAsSavedOnDisc, Song song, boolean isIncludeAllData )
    {

        // Every mapped field is compared. Values are joined with null separators, so multi-value
        // order matters (["A","B"] differs from ["B","A"]), and a missing field reads as an empty
        // string.
        for (Map.Entry<SongFieldKey,FieldKey> entry : SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet())
        {
            boolean isSongKongIdField = entry.getKey() == SongFieldKey.SONGKONG_ID;

            // The non-short-circuit & gives the same result as && on these booleans: the id field
            // is skipped only when all data is not requested.
            if ((isSongKongIdField) & !isIncludeAllData)
            {
                   continue;
            }

            String origValue = songAsSavedOnDisc.getFieldValueNullSeparatedOrEmptyString(entry.getKey());
            String          value          = song.getFieldValueNullSeparatedOrEmptyString(entry.getKey());
            if (!origValue.equals(value))
            {
                return true;
            }
        }
        return false;
    }

    private boolean isTagVersionChanged(SongFile songAsSavedOnDisc, Song song)
    {
        // Null and empty tag formats count as equal.
        return !Strings.nullToEmpty(songAsSavedOnDisc.getTagFormat()).equals(Strings.nullToEmpty(song.getTagFormat()));
    }

    /** Check the Vorbis album artist fields against the Vorbis album artist save preference
     *
     * @param audioFile
     * @return  is saved needed because we could require to set the albumartist field differently
     */
    private boolean isSaveRequiredBecauseInconsistentVorbisAlbumArtist(AudioFile audioFile)
    {
        // Only Vorbis comments, standalone or inside a FLAC tag, are checked; any other tag never
        // needs this save.
        if(audioFile.getTag()==null)
        {
            return false;
        }

        VorbisCommentTag vorbisTag = null;
        if(audioFile.getTag() instanceof VorbisCommentTag)
        {
            vorbisTag = (VorbisCommentTag)audioFile.getTag();
        }
        else if(audioFile.getTag() instanceof FlacTag)
        {
            vorbisTag = ((FlacTag) audioFile.getTag()).getVorbisCommentTag();
        }
        else
        {
            return false;
        }

        // With ALBUMARTIST preferred, a non-empty JRiver field means the file needs rewriting.
        // With JRiver preferred, a non-empty standard field does. With BOTH, the two must hold the
        // same value: "X" against "" forces a save.
        if(GeneralPreferences.getInstance().getVorbisAlbumArtistSave()== VorbisAlbumArtistSaveOptions.ALBUMARTIST.ordinal())
        {
            if (!Strings.isNullOrEmpty(vorbisTag.getFirst(VorbisCommentFieldKey.ALBUMARTIST_JRIVER)))
            {
                return true;
            }
        }
        else if(GeneralPreferences.getInstance().getVorbisAlbumArtistSave()== VorbisAlbumArtistSaveOptions.JRIVER_ALBUMARTIST.ordinal())
        {
            if (!Strings.isNullOrEmpty(vorbisTag.getFirst(VorbisCommentFieldKey.ALBUMARTIST)))
            {
                return true;
            }
        }
        else if(GeneralPreferences.getInstance().getVorbisAlbumArtistSave()== VorbisAlbumArtistSaveOptions.BOTH.ordinal())
        {
            String albumArtist = vorbisTag.getFirst(VorbisCommentFieldKey.ALBUMARTIST);
            String albumArtistJRiver = vorbisTag.getFirst(VorbisCommentFieldKey.ALBUMARTIST_JRIVER);
            if (!albumArtist.equals(albumArtistJRiver))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Some fields need adjusting for the format of the tag they will be saved to
     *
     * @param song
     * @param tag
     */
    protected void fixDataForAudioFormats(final Song song, Tag tag)
    {
        for (Map.Entry<SongFieldKey, FieldKey> entry : SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet())
        {
            //Pad year-month dates with a day for ID3v2.3 tags
            if (isYearField(entry.getKey()) && isID3v23Tag(tag) && song.getFieldValueOrEmptyString(entry.getKey()).length() == YEAR_MONTH_ONLY_LENGTH)
            {
                song.setField(entry.getKey(), song.getFieldValueOrEmptyString(entry.getKey()) + "-00");
            }
        }
    }

    private boolean isID3v23Tag(Tag tag)
    {
        // True for a plain ID3v2.3 tag or for an ID3v2.3 tag embedded in WAV or AIFF; && binds
        // tighter than ||, so the unbracketed AIFF clause groups as intended.
        if( (tag instanceof ID3v23Tag)
            || ((tag instanceof WavTag) && ((WavTag)tag).getID3Tag() !=null && ((WavTag)tag).getID3Tag() instanceof ID3v23Tag)
            || (tag instanceof AiffTag) && ((AiffTag)tag).getID3Tag() !=null && ((AiffTag)tag).getID3Tag() instanceof ID3v23Tag
          )
        {
            return true;
        }
        return false;
    }

    private boolean isYearField(SongFieldKey songKey)
    {
        if ((songKey == SongFieldKey.YEAR) || (songKey == SongFieldKey.ORIGINAL_YEAR))
        {
            return true;
        }
        return false;
    }

    protected AudioFile readAudioFile(final Song song)
    {
        AudioFile audioFile = null;
        String
            originalSongFilePath
            = song.getFilename();

        // A missing filename counts as an error and returns null, which makes
        // createSongSaveWrappers() drop the whole group.
        if (originalSongFilePath == null)
        {
            //This is a problem
            MainWindow.logger.warning(song.getRecNo() + ":Songname is set to null");
            Errors.addError(song.getRecNo() + ":Songname is set to null");
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return null;
        }

        try
        {
            audioFile = AudioFileIO.read(new File(song.getFilename()));
        }
        catch(ClosedByInterruptException ex)
        {
            MainWindow.logger.log(Level.SEVERE,"ClosedByInterruptException:"+ song.getFilename()+ " " + Strings.nullToEmpty(ex.getMessage()));
        }
        catch (IOException ex)
        {
            MainWindow.logger.log(Level.SEVERE,"Unable to read file from filesystem:" + song.getFilename() + " "+ Strings.nullToEmpty(ex.getMessage()), ex);
            Errors.addError("Unable to read file from filesystem:" + song.getFilename() + " "+ ex.getMessage());
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            // Only IOExceptions are passed on to ExceptionHandling after being counted; other
            // exceptions are just logged and counted.
            ExceptionHandling.handleIOException(ex);
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,"Unable to read file from filesystem:" + song.getFilename() + " "+ Strings.nullToEmpty(ex.getMessage()), ex);
            Errors.addError("Unable to read file from filesystem:" + song.getFilename() + " "+ Strings.nullToEmpty(ex.getMessage()));
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
        return audioFile;
    }

    /**
     * Set the high definition field from the audio header information
     *
     * @param song
     */
    protected void setMetadataFromAudioHeader(final Song song)
    {
        // IS_HD is rewritten on every save: "1" when HighDefinition judges the song high
        // definition, otherwise the field is removed.
        DoUpdate.doUpdateField(song, SongFieldName.IS_HD,false);

        if(HighDefinition.isHD(song))
        {
            song.setField(SongFieldKey.IS_HD, "1");
        }
        else
        {
            song.deleteField(SongFieldKey.IS_HD);
        }
    }


    /**
     * Return the cover images for all files keyed by data key
     *
     * @param songs
     * @return
     */
    protected Map<String,CoverImage> getCoverImagesForAllFiles(Session session,List<Song> songs)
    {
        //Get all images needed
        Map<String,CoverImage> coverImageMap = new HashMap<>();
        Set<String> dataKeys = new HashSet<String>();
        // Data keys are collected into a set so that one query fetches each distinct image once
        // for the whole group.
        for (int i = 0; i < songs.size(); i++)
        {
            Song song       = songs.get(i);
            if (song.getCoverArts().size() > 0)
            {
                for(CoverArt ca:song.getCoverArts())
                {
                    if(!coverImageMap.containsKey(ca.getDataKey()))
                    {
                       dataKeys.add(ca.getDataKey());
                    }
                }
            }
        }

        if (dataKeys.size() > 0)
        {
            coverImageMap.putAll(ImageCache.findImagesByDataKey(session, dataKeys));
        }
        return coverImageMap;
    }


    /**
     * Delete the old temporary file
     *
     * @param audioFile
     */
    public static void deleteOldFile(AudioFile audioFile)
    {
        File currFile    = audioFile.getFile();
        // Removes a leftover "<base>.old" file next to the audio file ("Song.flac" gives
        // "Song.old"); it is called before each commit.
        File oldTempFile = new File(currFile.getParent(), currFile.getName().substring(0, currFile.getName().toLowerCase().lastIndexOf(".")) + ".old");
        if (oldTempFile.exists())
        {
            oldTempFile.delete();
        }
    }

    /**
     * Save to file
     */
    protected boolean realSave(AudioFile audioFile, Song song, SongFile songAsSavedOnDisc, Session session, Map<String, CoverImage> coverImageMap)
    {
        try
        {
            deleteOldFile(audioFile);

            Tag tag = audioFile.getTag();

            // Text fields are written into the tag before artwork; commit() then writes the tag to
            // disk.
            SaveToFile.saveTextFieldsToAudioFileTag(audioFile, song, tag);
            SaveToFile.saveArtworkToAudioFileTag(session, song, tag, coverImageMap);
            MainWindow.userInfoLogger.severe("++SaveStart:" + song.getRecNo()+":" + songAsSavedOnDisc.getFilename());
            audioFile.commit();
            MainWindow.userInfoLogger.severe("++SaveComplete:" + song.getRecNo()+":" + songAsSavedOnDisc.getFilename());
            return true;
        }
        catch (Exception ex)
        {
            SongKong.logger.log(Level.SEVERE,ex.getMessage(),ex);
            //Only report the failure as an error if the file is writable
            if(!FileChecker.isFileWritable(audioFile.getFile().toPath(),12))
            {
                return false;
            }


            SongKong.logger.warning("File cannot be saved:" + audioFile.getFile().getAbsolutePath() + ":"+ Strings.nullToEmpty(ex.getMessage()));

            MainWindow.userInfoLogger.severe("File cannot be saved:" + audioFile.getFile().getAbsolutePath() + ":"+ Strings.nullToEmpty(ex.getMessage()));
            Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(audioFile.getFile().getAbsolutePath()) + ":"+Strings.nullToEmpty(ex.getMessage()));
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }
    }

    protected boolean realRename(AudioFile audioFile, Song song, SongFile songAsSavedOnDisc, Map<Path, Path> oldFilenameToNewFileNameMap)
    {
        try
        {
            saveRenamedFile(song, songAsSavedOnDisc, oldFilenameToNewFileNameMap);
            // A failed rename puts the song back on its on-disc filename, so nothing was renamed.
            return !song.getFilename().equals(songAsSavedOnDisc.getFilename());
        }
        catch (Exception ex)
        {
            SongKong.logger.log(Level.SEVERE,ex.getMessage(),ex);

            //Only report the failure as an error if the file is writable
            if(!FileChecker.isFileWritable(audioFile.getFile().toPath(),12))
            {
                return false;
            }


            SongKong.logger.warning("File cannot be saved:" + audioFile.getFile().getAbsolutePath() + ":"+ Strings.nullToEmpty(ex.getMessage()));

            MainWindow.userInfoLogger.severe("File cannot be saved:" + audioFile.getFile().getAbsolutePath() + ":"+ Strings.nullToEmpty(ex.getMessage()));
            Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(audioFile.getFile().getAbsolutePath()));
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }
    }

    /**
     * Save when in preview mode
     *
     * @param session       open hibernate session for updating the database
     * @param song          song to be updated
     * @param sw            song and songfile
     * @param coverImageMap cover images
     */
    public void saveWhenInPreviewMode(Session session, Song song, SongSaveWrapper sw, Map<String, CoverImage> coverImageMap)
    {
        //Save to database
        SongPreview songPreview = new SongPreview();

        SongPreviewCache.updateNewSongPreviewFromSong(songPreview, song);

        //Because is a preview need to store artwork now in order to display it later
        for (CoverArt ca : song.getCoverArts())
        {
            CoverImage ci = coverImageMap.get(ca.getDataKey());
            if (ci != null)
            {
                SaveToFile.saveImagesForReport(ci);
            }
        }
        // The preview row is stored before MatchedHelper.reset is applied to the song.
        session.save(songPreview);
        MatchedHelper.reset(song);
    }


    /** Rename the file
     *
     * @param song
     * @param songAsSavedOnDisc
     * @param oldFilenameToNewFileNameMap
     */
    private void saveRenamedFile(Song song, SongFile songAsSavedOnDisc,Map<Path, Path> oldFilenameToNewFileNameMap)
    {
        // The source is where the file is on disk now; the target is the name the Song wants.
        Path source     = Paths.get(songAsSavedOnDisc.getFilename());
        Path target     = Paths.get(song.getFilename());

        //If at this point filename cannot be represented on the filesystem, change it to a valid path
        if(!isValidPathForFs(target.toFile()))
        {
            // Every character with code 127 or above in the whole path, folders included, becomes
            // '_'.
            song.setFilename(create8bitFilename(song.getFilename()));
            target = Paths.get(song.getFilename());
        }

        //If the new filename already exists, we need to rename but so we don't overwrite
        int attempt = 0;
        int MAX_ATTEMPTS = 1000;
        boolean finishRenameAttempts = false;
        while (!finishRenameAttempts)
        {
            // After 1000 suffixed attempts the song is put back on its original name and the loop
            // is told to finish.
            if (attempt > MAX_ATTEMPTS)
            {
                Errors.addError("Unable to safely rename " + source + " after " + MAX_ATTEMPTS + " attempts.");
                song.setFilename(songAsSavedOnDisc.getFilename());
                song.setNewFilename(songAsSavedOnDisc.getFilename());
                finishRenameAttempts = true;
            }

            File targetFile = Paths.get(song.getFilename()).toFile();
            //If file already exists modify target path
            if (!targetFile.exists())
            {

                // The target is added to the watcher's ignore set before the move, so a watched
                // folder does not treat the rename as a new file.
                saveSongProcessed(target);

                boolean result = FileRenamer.renameFile(source.toFile(), targetFile);
                if (result)
                {
                    finishRenameAttempts = true;
                    oldFilenameToNewFileNameMap.put(source, targetFile.toPath());
                }
                else
                {
                    // A failed move puts both filename fields back to the on-disk name, which
                    // makes realRename() report that nothing was renamed.
                    Errors.addError(InfoMessage.MSG_RENAME_FAILED.getMsg(source.toString(), target.toString()));
                    MainWindow.userInfoLogger.warning("Unable to rename: " + source + " → " + target);
                    song.setFilename(songAsSavedOnDisc.getFilename());
                    song.setNewFilename(songAsSavedOnDisc.getFilename());
                    finishRenameAttempts = true;
                }
            }
            else
            {
                // Add or update suffix if file exists
                target = stripExistingSuffixes(target);  // Remove existing suffixes (if any)
                target = addSuffixToPath(target, attempt);  // Add the new suffix with the current attempt
                song.setFilename(target.toString());
                song.setNewFilename(target.toString());
                ++attempt;
            }
        }
        // A clash warning, counted as an error, is raised whenever at least one suffix attempt was
        // made and the limit was not passed.
        if(attempt > 0 && attempt < MAX_ATTEMPTS)  // Report the warning only if a suffix was added
        {
            Errors.addWarning(InfoMessage.MSG_FILENAME_CLASHED.getMsg(songAsSavedOnDisc.getFilename(), target.toString()));
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
    }

    // Regex pattern to detect existing suffix like " (1)", " (2)", etc., at the end of the filename
    private static final Pattern SUFFIX_PATTERN = Pattern.compile("^(.*) \\((\\d+)\\)$");

    // Function to strip existing suffix from the filename
    private Path stripExistingSuffixes(Path target) {
        // The extension starts at the last dot: "Song (2).flac" gives base "Song (2)" and ext
        // ".flac", and resolves to "Song.flac" in the same folder. A name without a dot is all
        // base.
        String filename = target.getFileName().toString();
        int dot = filename.lastIndexOf('.');
        String base = (dot == -1) ? filename : filename.substring(0, dot);
        String ext = (dot == -1) ? "" : filename.substring(dot);

        Matcher m = SUFFIX_PATTERN.matcher(base);
        if (m.matches()) {
            // Base contains a suffix like " (1)" — strip it
            String namePart = m.group(1);  // Get the base name without the suffix
            String newFilename = namePart + ext;
            return target.getParent().resolve(newFilename);
        }

        // If no suffix to strip, return the original target
        return target;
    }

    // Function to add or modify the suffix at the end of the filename
    private Path addSuffixToPath(Path path, int number) {
        // Number 0 rebuilds the same name; any number above 0 gives "base (n).ext", e.g.
        // "Song.flac" with 2 becomes "Song (2).flac".
        String name = path.getFileName().toString();
        int dot = name.lastIndexOf('.');
        String base = (dot == -1) ? name : name.substring(0, dot);
        String ext = (dot == -1) ? "" : name.substring(dot);

        // Append the new suffix
        if (number > 0) {
            // Add " (1)", " (2)", etc.
            String newName = base + " (" + number + ")" + ext;
            return path.getParent().resolve(newName);
        } else {
            // If this is the first attempt (number == 0), leave the file name as is
            String newName = base + ext;
            return path.getParent().resolve(newName);
        }
    }


    /**
     * Replace any character outside the 7 bit range in a foldername or filename with '_'
     *
     * @param filename
     *
     * @return
     */
    private String create8bitFilename(String filename)
    {
        char escape = '_';
        final int len = filename.length();
        final StringBuilder sb = new StringBuilder(len);
        // Works on UTF-16 chars. "Café.mp3" becomes "Caf_.mp3", and a character outside the Basic
        // Multilingual Plane becomes two underscores. The DEL character (127) is replaced too.
        for (int i = 0; i < len; i++)
        {
            final char ch = filename.charAt(i);
            if (ch >= 127)
            {
                sb.append(escape);
            }
            else
            {
                sb.append(ch);
            }
        }
        return sb.toString();
    }


    /**
     * Filename can potentially contain illegal chars that make toPath fail with an invalid path
     *
     * @param newFile
     *
     * @return
     */
    private boolean isValidPathForFs(File newFile)
    {
        try
        {
            // toPath() throws InvalidPathException when the default filesystem rejects the string,
            // for example one containing a NUL character.
            newFile.toPath();
            return true;
        }
        catch (InvalidPathException ipe)
        {
            return false;
        }
    }

    /** Add path to set so file watching will ignore
     *
     * @param path
     */
    public void saveSongProcessed(Path path)
    {
        // Paths in this shared set are skipped by the folder watcher, so a file renamed by a save
        // is not picked up again as a new arrival.
        WatchSongsController.getProcessedFiles().add(path);
    }

    /*
     * In preview mode we dont actually rename the file so we have to make sure that we wont generate a duplicate that would occur when really
     * rename files
     */
    private void previewRenameFile(Song song, SongFile songAsSavedOnDisc, Map<Path, Path> oldFilenameToNewFileNameMap)
    {
        Path source     = Paths.get(songAsSavedOnDisc.getFilename());
        Path target     = Paths.get(song.getFilename());

        //Remove this original key because we want to check the new file is not already reserved by another song
        previewReservedFilenames.remove(source.toString());

        //If at this point filename cannot be represented on the filesystem, change it to a valid path
        if(!isValidPathForFs(target.toFile()))
        {
            song.setFilename(create8bitFilename(song.getFilename()));
            target = Paths.get(song.getFilename());
        }

        //If the new filename already exists, we need to rename but so we simulate rename without overwriting
        int attempt = 0;
        int MAX_ATTEMPTS = 1000;
        boolean finishRenameAttempts = false;
        while (!finishRenameAttempts)
        {
            if (attempt > MAX_ATTEMPTS)
            {
                Errors.addError("Unable to safely rename " + source + " after " + MAX_ATTEMPTS + " attempts.");

                song.setFilename(songAsSavedOnDisc.getFilename());
                song.setNewFilename(songAsSavedOnDisc.getFilename());
                finishRenameAttempts = true;
            }

            File targetFile = Paths.get(song.getFilename()).toFile();
            //If filename already reserved modify target path
            if (!previewReservedFilenames.containsValue(target.toString()))
            {
                finishRenameAttempts = true;
                oldFilenameToNewFileNameMap.put(source, targetFile.toPath());
                // The final name is reserved under the source key, so songs checked later see it
                // as taken.
                previewReservedFilenames.put(source.toString(), target.toString());
            }
            else
            {
                // Add or update suffix if file exists
                target = stripExistingSuffixes(target);  // Remove existing suffixes (if any)
                target = addSuffixToPath(target, attempt);  // Add the new suffix with the current attempt
                song.setFilename(target.toString());
                song.setNewFilename(target.toString());
                ++attempt;
            }
        }

        // A preview counts as a rename whenever the final simulated name differs from the on-disk
        // name.
        if(FileRenamer.isFilenameChanged(songAsSavedOnDisc.getFilename(),target.toString()))
        {
            Counters.getFileRenamed().increment();
            SongKong.refreshProgress(19);
        }

        // Report the warning only if a suffix was added
        if(attempt > 0 && attempt < MAX_ATTEMPTS)
        {
            // The clash warning is only raised when the suffixed name still differs from the
            // on-disk name.
            if (FileRenamer.isFilenameChanged(songAsSavedOnDisc.getFilename(), target.toString()))
            {
                Errors.addWarning(InfoMessage.MSG_FILENAME_CLASHED.getMsg(songAsSavedOnDisc.getFilename(), target.toString()));
                Counters.getErrors().increment();
                SongKong.refreshProgress(12);
            }
        }
    }
}
