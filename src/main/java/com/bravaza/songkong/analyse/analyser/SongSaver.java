package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.SetMultimap;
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
import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.analyse.multiselectoption.RenameFileOptions;
import com.bravaza.songkong.analyse.multiselectoption.VorbisAlbumArtistSaveOptions;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.analyse.toplevelanalyzer.FixSongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.Matched;
import com.bravaza.songkong.analyse.toplevelanalyzer.WatchSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.db.SongChangesCache;
import com.bravaza.songkong.db.SongFieldKeyFieldKey;
import com.bravaza.songkong.db.SongFileCache;
import com.bravaza.songkong.db.SongProcessedCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.ituneshelper.ITunesAlbum;
import com.bravaza.songkong.ituneshelper.ITunesSong;
import com.bravaza.songkong.ituneshelper.ITunesTask;
import com.bravaza.songkong.ituneshelper.UpdateItunesWithChanges;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.reports.fixsongsreport.MetadataChange;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.ParseInt;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverArtFile;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongDiff;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.awt.Taskbar;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.channels.ClosedByInterruptException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.regex.Matcher;

import org.hibernate.Session;
import org.hibernate.internal.util.SerializationHelper;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.aiff.AiffTag;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.id3.ID3v23Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentFieldKey;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag;
import org.jaudiotagger.tag.wav.WavTag;

public class SongSaver extends CancelableTask implements Callable<Boolean> {
    public static final int YEAR_MONTH_ONLY_LENGTH = 7;
    public static final int RETRY_RENAMING_SUBFOLDER_BECAUSE_DUPLICATE = 10;
    public static final int DUP_COUNT_SIZE = 3;

    /**
     * This counter is shared by all instances. Each constructor adds one queued task and the
     * number of songs passed in.
     */
    private static PipelineCount pipelineCount = new PipelineCount();

    public static int getPipelineQueuedCount() {
        return pipelineCount.getQueuedCount();
    }

    public static int getPipelineCallCount() {
        return pipelineCount.getCallCount();
    }

    public static int getPipelineFileCount() {
        return pipelineCount.getFileCount();
    }

    public static int getPipelineCompletedCount() {
        return pipelineCount.getCompletedCount();
    }

    public static void resetPipelineCount() {
        pipelineCount.resetCounts();
    }

    public static final Set<String> artworkToFsSet = Collections.synchronizedSet(new HashSet<String>());
    public static final Set<String> artworkToReportSet = Collections.synchronizedSet(new HashSet<String>());

    //Used for identification
    private String cancellationName;

    public String getCancellationName() {
        return cancellationName;
    }

    /**
     * Initialise when task starts
     */
    public static void init() {
        // The shared artwork sets live for one task and are emptied here. Access is synchronized
        // on the set itself.
        synchronized (artworkToFsSet) {
            artworkToFsSet.clear();
        }
        synchronized (artworkToReportSet) {
            artworkToReportSet.clear();
        }
        // The mask setting is read once per task and shared by every SongSaver instance in it.
        isAlbumMask = FileNameFormatter.isAlbumMask();
    }

    //Indicates that the file naming mask uses an album folder
    private static boolean isAlbumMask = false;

    private List<Integer> songIds;
    public static final int MAX_RETRY_CHECK = 10;

    public List<Integer> getSongIds() {
        return songIds;
    }

    //Normal Update
    public SongSaver(String cancellationName, List<Integer> songIds) {
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songIds.size());
        this.songIds = songIds;
        this.cancellationName = cancellationName;
        SongKong.logger.severe("SongSaver:queue:Size:" + this.songIds.size());
    }

    //Single song
    public SongSaver(String cancellationName, int songId) {
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(1);
        SongKong.logger.severe("SongSaver:queue:SongId:" + songId);
        this.cancellationName = cancellationName;
        songIds = new ArrayList<Integer>();
        songIds.add(songId);

    }

    //Indicates we want to track these songs without attempting to change them
    private boolean ignore;

    //Indicates this is only a status report, so iTunes and taskbar progress is not updated
    private boolean isStatusReport;

    //Indicates this job is being used as part of a manual process and we dont want to do stuff like set matched etc
    private boolean isManual;

    //Normal Status Update
    public SongSaver(String cancellationName, List<Integer> songIds, boolean ignore, boolean isStatusReport) {
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songIds.size());
        this.songIds = songIds;
        this.ignore = ignore;
        this.isStatusReport = isStatusReport;
        this.cancellationName = cancellationName;
        SongKong.logger.severe("SongSaverIgnore:queue:Size:" + this.songIds.size());
    }

    //Used by the various manual processes to do commit actions
    public SongSaver(String cancellationName, List<Integer> songIds, boolean ignore, boolean isStatusReport, boolean isManual) {
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songIds.size());
        this.cancellationName = cancellationName;
        this.songIds = songIds;
        this.ignore = ignore;
        this.isStatusReport = isStatusReport;
        this.isManual = isManual;
    }

    @Override
    public Boolean call() {
        try {
            //Have we been cancelled entire pipeline, or just task
            if (SongKong.isStopTask() || isCancelTask()) {
                return false;
            }
            pipelineCount.incCallCount();
            SongKong.checkIn();
            return saveChanges();
        } finally {
            // Manual commits are not run through MainAnalyserService, so they are not reported
            // back to it.
            if (!isManual) {
                MainAnalyserService.getInstanceOf().workDone(this);
            }
        }
    }

    /**
     * Only Used for Song Save Task
     *
     * @return
     */
    private boolean saveChanges() {
        SessionUtil.log(this.getClass().getName() + ":saveChanges", true);
        Session session = null;
        try {
            session = HibernateUtil.beginTransaction();

            // Songs already recorded for the current report are not processed again, so each is
            // processed at most once per report.
            if (SongProcessedCache.isRecNosAlreadyProcessedReportId
                    (session, ReportCache.getCurrentReportId(session), songIds)) {
                MainWindow.userInfoLogger.severe(cancellationName + ":Ignoring because these songs have already been processed:" + songIds);
                return false;
            }

            if (ignore) {
                return ignoredFiles(songIds, session);
            } else {
                return saveSongsToFile(songIds, session);
            }

        } catch (RuntimeException re) {
            // The error text prefers the cause's message, then the cause's class, then the
            // exception's own message, then its class.
            if (re.getCause() != null) {
                if (re.getCause().getMessage() != null) {
                    Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(re.getCause().getMessage()), re);
                    MainWindow.logger.log(Level.SEVERE, "Unable to save files(1):" + re.getCause().getMessage(), re.getCause());
                } else {
                    Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(re.getCause().getClass()), re);
                    MainWindow.logger.log(Level.SEVERE, "Unable to save files(2):" + re.getCause().getMessage(), re.getCause());
                }
            } else if (re.getMessage() != null) {
                Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(re.getMessage()), re);
                MainWindow.logger.log(Level.SEVERE, "Unable to save files(3):" + re.getMessage(), re);
            } else {
                Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(re.getClass()), re);
                MainWindow.logger.log(Level.SEVERE, "Unable to save files(4):" + re.getClass(), re);
            }
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            return false;
        } finally {
            // The session is committed and closed on every path, including the early returns and
            // after an error.
            SessionUtil.commitAndClose(session);
            SessionUtil.log(this.getClass().getName() + ":saveChanges", false);
        }
    }

    /**
     * This is used with ignored songs not select songs, we just treat as being as updated but dont change anything
     */
    public boolean ignoredFiles(List<Integer> songIds, Session session) {
        // Ignored songs are not written. They are counted, reported and recorded as processed as
        // if unchanged.
        List<Song> songs = SongCache.getSongsWithCoverArtFromDatabase(session, songIds);

        //Generate folder covers
        new FolderImageGenerator();
        FolderImageGenerator.generateFolderImagesForSongs(songs);

        Set<String> dataKeys = new HashSet<String>();
        List<Song> songsMatchedToMusicBrainz = new ArrayList<Song>();
        List<Song> songsMatchedToDiscogs = new ArrayList<Song>();
        for (Song song : songs) {
            //Counting doesn't happen as we not doing a save, so we need to explicitly add here
            Completeness.countSongData(song);

            //Overall completed
            if (SongKong.isStopTask()) {
                break;
            }
            SongFieldKey key = SongFieldKey.TRACK;

            //Matched to MusicBrainz
            if (!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.MUSICBRAINZ_RELEASE_ID))) {
                songsMatchedToMusicBrainz.add(song);
            }

            //Matched to Discogs
            if (!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.URL_DISCOGS_RELEASE_SITE))) {
                songsMatchedToDiscogs.add(song);
            }

            //Moods
            if (LicenseType.isProOrCommercialOrMelco() || LicenseType.isLite()) {
                if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MOOD_VALENCE))) {
                    Counters.getSongAcousticBrainz().getCounter().incrementAndGet();
                    SongKong.refreshProgress(18);
                }
            }

            //Changes Made
            MetadataAllChanges mas = SongChangesCache.getMetadataForUnchangedSong(song);
            byte[] data = SerializationHelper.serialize(mas);
            SongDiff sd = new SongDiff();
            sd.setRecNo(song.getRecNo());
            sd.setDiff(data);
            session.save(sd);

            //Progress - only done when not doing a status report
            if (!isStatusReport) {
                if (ITunesTask.isReallyUpdateItunes()) {
                    Counters.getITunesModelUpdated().getCounter().incrementAndGet();
                    SongKong.refreshProgress(10);
                }

                if(Platform.isOSX() && SongKong.mainWindow!=null) {
                    if(!SongKong.songKong.config.isRemote()) {
                        if (Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_BADGE_NUMBER)) {
                            Taskbar.getTaskbar().setIconBadge(String.valueOf(Counters.getDone().getCounter().get()));
                        }
                    }
                }
            }
            SongProcessedCache.save(session, ReportCache.getCurrentReportId(session),
                    song.getRecNo(), song.getFilename(), song.getFieldValueOrEmptyString(SongFieldKey.ALBUM),
                    song.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(SongFieldKey.ALBUM_ARTIST),
                    song.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(SongFieldKey.ARTIST),
                    song.getFieldValueOrEmptyString(SongFieldKey.COMPOSER),
                    song.getFieldValueOrEmptyString(SongFieldKey.WORK));

            //Save Artwork
            boolean coverartAlreadyFound = false;
            // Each song counts as having artwork at most once, on its first front cover. Data keys
            // are shared across the batch, so each image goes to the report only once.
            for (CoverArt ca : song.getCoverArts()) {
                if (!coverartAlreadyFound) {
                    if (ca.getImageType() == (PictureTypeLabel.FRONT_COVER.getType())) {
                        SongKong.refreshProgress(7);
                        Counters.getFoundArtwork().getCounter().incrementAndGet();
                        coverartAlreadyFound = true;
                    }
                }
                if (!dataKeys.contains(ca.getDataKey())) {
                    dataKeys.add(ca.getDataKey());
                }
            }
            Counters.getDone().getCounter().incrementAndGet();
            SongKong.refreshProgress(11);

        }

        // The matched caches are written in one call per batch, after the loop.
        MatchedToMusicBrainzCache.saveMatchedToRelease(session, songsMatchedToMusicBrainz, ReportCache.getCurrentReportId(session));
        MatchedToDiscogsCache.saveMatchedToRelease(session, songsMatchedToDiscogs, ReportCache.getCurrentReportId(session));

        if (songsMatchedToMusicBrainz.size() > 0) {
            Counters.getSongMatchedMusicBrainz().getCounter().addAndGet(songsMatchedToMusicBrainz.size());
            SongKong.refreshProgress(4);
        }

        if (songsMatchedToDiscogs.size() > 0) {
            Counters.getSongMatchedDiscogs().getCounter().addAndGet(songsMatchedToDiscogs.size());
            SongKong.refreshProgress(6);
        }

        if (dataKeys.size() > 0) {
            Map<String, CoverImage> coverImages = ImageCache.findImagesByDataKey(session, dataKeys);
            for (CoverImage ci : coverImages.values()) {
                SaveToFile.saveImagesForReport(ci);
            }
        }

        pipelineCount.incCompletedCount();
        return true;
    }

    public static String convertPathToName(Path folder) {
        // Colons and separators become underscores, for example "/music/a" gives "_music_a".
        return folder.toString().replace(":", "_").replace(File.separator, "_");
    }

    private boolean isClassicalFromExistingMetadata(Song song) {
        //Only check if not already matched to a MusicBrainz release
        if (Strings.isNullOrEmpty(song.getFirstFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID))) {
            if (!UserPreferences.getInstance().isFieldNeverModify(SongFieldName.IS_CLASSICAL)) {
                // Checks run from the cheapest to the broadest: title, then choir, orchestra or
                // ensemble artist, then Discogs and general genres, then artist as a person or
                // conductor, then album artist as a composer. The first hit wins.
                if (ClassicalTitleMatcher.isMatch(song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE))) {
                    return true;
                } else if (ChoirMatcher.isMatch(song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST))) {
                    return true;
                } else if (OrchestraMatcher.isMatch(song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST))) {
                    return true;
                } else if (EnsembleMatcher.isMatch(song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST))) {
                    return true;
                } else {
                    List<String> genres = song.getFieldValues(SongFieldKey.GENRE);
                    for (String genre : genres) {
                        if (DiscogsGenreType.isClassical(genre)) {
                            return true;
                        }
                    }
                    for (String genre : genres) {
                        if (ClassicalGenreMatcher.isMatch(genre)) {
                            return true;
                        }
                    }
                    if (song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST).length() > 0) {
                        if (ClassicalPersonMatcher.isNameMatch(song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST))) {
                            return true;
                        }
                        //Conductor?
                        if (ClassicalConductorMatcher.isNameMatch(song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST))) {
                            return true;
                        }
                    }
                    if (song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST).length() > 0) {
                        if (ClassicalComposerMatcher.isNameMatch(song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sets all songs in the folder to classical, but only if every song looks classical from its existing metadata
     *
     * @param songs
     */
    private void setNonMatchedSongsToClassical(List<Song> songs) {
        if (!UserPreferences.getInstance().isFieldNeverModify(SongFieldName.IS_CLASSICAL)) {
            // count is the number of consecutive songs from the start that look classical. It
            // stops at the first one that does not, so 10 songs with the 7th failing give 6.
            int count = 0;
            for (Song song : songs) {
                if (!isClassicalFromExistingMetadata(song)) {
                    break;
                }
                count++;
            }

            // All songs, or none, are marked classical. An empty list passes trivially and changes
            // nothing. A partial match is only logged.
            if (count == songs.size()) {
                //Safe to make them all classical
                for (Song song : songs) {
                    song.setField(SongFieldKey.IS_CLASSICAL, "1");
                }
            } else if (count > 0) {
                try {
                    // The log uses the folder of the first song. Any failure building that message
                    // is logged, not thrown.
                    MainWindow.userInfoLogger.log(Level.WARNING, "Only some songs matched to Classical:"
                            + Paths.get(songs.get(0).getFilename()).getParent().toString() + ":" + count + ":" + songs.size());
                } catch (Exception ex) {
                    MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Add the count before the extension  e.g MyFile(1).mp3
     * <p/>
     * If the new filename is already at the length limit we shorten the name first
     *
     * @param filename
     * @param newFilename
     * @param count
     * @return
     */
    private String addDupCountToFilename(String filename, String newFilename, int count) {
        int totalLengthLimit = FileRenamer.getMaxFileLengthAllowed(filename);
        String newFilenameBase = newFilename.substring(0, newFilename.lastIndexOf('.'));
        String suffix = newFilename.substring(newFilename.lastIndexOf('.'));
        if (newFilename.length() == totalLengthLimit) {
            newFilenameBase = newFilename.substring(0, newFilename.lastIndexOf('.') - DUP_COUNT_SIZE);
        }
        return newFilenameBase + "(" + count + ")" + suffix;
    }

    /**
     * Check if would clash when renamed
     * <p/>
     * Split out so can use again when trying renumbering
     *
     * @param songs
     * @param warning
     * @param isShowErrorMessage
     * @return
     */
    private boolean isSomeSongsClashWithExistingFilename(List<Song> songs, com.bravaza.songkong.analyse.general.Error warning, boolean isShowErrorMessage) {
        for (Song song : songs) {
            if (FileRenamer.isFilenameChanged(song)) {
                java.nio.file.Path oldPath = Paths.get(song.getFilename());
                java.nio.file.Path newPath = Paths.get(song.getNewFilename());
                // An existing file at the new path in the song's own folder is not a clash. Only a
                // file in a different folder counts. The first clash found returns true.
                if (Files.exists(newPath)) {
                    //We check parents, if parents are the same that doesnt indicate clash with existing file
                    if (newPath.getParent() != null && oldPath.getParent() != null) {
                        //New path in completely different folder, must be existing file
                        if (!newPath.getParent().equals(oldPath.getParent())) {
                            // Messages are added only on the first pass, so retries do not repeat
                            // the warning.
                            if (isShowErrorMessage) {
                                MainWindow.userInfoLogger.severe("++Clash:" + InfoMessage.MSG_NEW_FILENAME_EXISTS_FOR_ANOTHER_FILE.getMsg(song.getNewFilename(), song.getFilename()));
                                warning.getMsgs().add(InfoMessage.MSG_NEW_FILENAME_EXISTS_FOR_ANOTHER_FILE.getMsg(song.getNewFilename(), song.getFilename()));
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Check if any songs would clash with existing files in another folder when renamed
     * <p/>
     * If the album mask is used we retry with higher grouping numbers, otherwise the existing filenames are kept
     *
     * @param songs
     * @return
     */
    private boolean isExistingFilenamesWithSameName(List<Song> songs) {
        com.bravaza.songkong.analyse.general.Error warning = new com.bravaza.songkong.analyse.general.Error();
        boolean isFilesAreadyExistWithNewName = isSomeSongsClashWithExistingFilename(songs, warning, true);

        //If album mask lets try creating a new name instead using the dupName format
        if (isAlbumMask) {
            // Only an album folder mask can move songs to another folder name. Grouping numbers 1
            // to 9 are tried in turn, and the first that gives no clash is kept.
            int i = 1;

            while (isFilesAreadyExistWithNewName && i < RETRY_RENAMING_SUBFOLDER_BECAUSE_DUPLICATE) {
                MainWindow.logger.severe("RetryingRename:" + i + ":" + songs.get(0).getFilename() + ":" + songs.get(0).getNewFilename());
                MainWindow.userInfoLogger.severe("RetryingRename:" + i + ":" + songs.get(0).getFilename() + ":" + songs.get(0).getNewFilename());

                //Renumber the grouping
                for (Song song : songs) {
                    FileRenamer.setNewFilename(song, i);
                }

                isFilesAreadyExistWithNewName = isSomeSongsClashWithExistingFilename(songs, warning, false);

                if (!isFilesAreadyExistWithNewName) {
                    boolean isAnySongsRenamed = false;
                    for (Song song : songs) {
                        if (FileRenamer.isFilenameChanged(song)) {
                            isAnySongsRenamed = true;
                        }
                    }
                    //Report if we have actually used this higher count
                    if (isAnySongsRenamed) {
                        warning.getMsgs().add(0, InfoMessage.MSG_GROUPING_DUPLICATE_RENAME_FOLDER.getMsg(Paths.get(songs.get(0).getNewFilename()).getParent().toString()));

                        Errors.addWarning(warning);
                        Counters.getErrors().getCounter().incrementAndGet();
                        SongKong.refreshProgress(12);
                    }
                    break;
                }
                i++;
            }
        }

        //Unable to generate a filename that doesn't clash, so keep filename the same
        if (isFilesAreadyExistWithNewName) {
            warning.getMsgs().add(0, InfoMessage.MSG_NEW_FILENAME_EXISTS_KEEPING_NAME.getMsg());

            //Set back to the existing filename
            Errors.addWarning(warning);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            for (Song song : songs) {
                song.setNewFilename(song.getFilename());
            }
            return true;
        }
        return false;
    }

    /**
     * If any new filename exceeds the maximum length allowed, keep the existing filenames for all songs
     *
     * @param songs
     * @return
     */
    private boolean isUnableToShortenFilenameSufficiently(List<Song> songs) {
        com.bravaza.songkong.analyse.general.Error warning = new com.bravaza.songkong.analyse.general.Error();
        // The limit comes from the first song's path and is applied to every song in the batch.
        int totalLengthLimit = FileRenamer.getMaxFileLengthAllowed(songs.get(0).getFilename());
        boolean isTooLong = false;
        for (Song song : songs) {
            if (!song.getFilename().equals(song.getNewFilename())) {
                if (song.getNewFilename().length() > totalLengthLimit) {
                    warning.getMsgs().add(InfoMessage.MSG_NEW_FILENAME_TOO_LONG.getMsg(song.getNewFilename(), song.getFilename(), song.getNewFilename().length()));
                    isTooLong = true;
                }
            }
        }

        // One name over the limit cancels renaming for all songs, so the folder is not split.
        if (isTooLong) {
            warning.getMsgs().add(0, InfoMessage.MSG_UNABLE_TO_RENAME.getMsg());

            //Set back to the existing filename
            Errors.addWarning(warning);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            for (Song song : songs) {
                song.setNewFilename(song.getFilename());
            }
            return true;
        }
        return false;
    }

    /**
     * Process songs have been read (prepare them for saving by realSave)
     *
     * @param songs
     */
    private void processSongs(List<Song> songs, List<SongSaveWrapper> songSaveWrappers) {
        // Artist validation and classical detection change metadata that processSong and the
        // filename mask depend on, so they run first. Manual commits skip them and filename
        // generation.
        if (!isManual) {
            ArtistMatcher artistMatcher = new ArtistMatcher(songs);
            artistMatcher.validateArtists();
            setNonMatchedSongsToClassical(songs);
        }

        for (SongSaveWrapper sw : songSaveWrappers) {
            processSong(sw.getAudioFile(), sw.getSong());
        }

        //Set the new filename after the processing has been been done
        if (!isManual) {
            if (UserPreferences.getInstance().getRenameFile() != RenameFileOptions.NO.ordinal() || UserPreferences.getInstance().isMoveMatchedFilesToFolder() || UserPreferences.getInstance().isMoveUnmatchedFilesToFolder()) {
                setNewFilenameForSongs(songSaveWrappers);
            }

        }

        //If renaming didn't happen we still need to set the new filename to the original filename
        for (SongSaveWrapper sw : songSaveWrappers) {
            if (Strings.isNullOrEmpty(sw.getSong().getNewFilename())) {
                sw.getSong().setNewFilename(sw.getSong().getFilename());
            }
        }
    }

    /**
     * Add or merge songsInFolder into the groupNo
     *
     * @param groupToSongsMap
     * @param groupNo
     * @param songsInFolder
     */
    private void addOrMergeSongsIntoGroup(Map<Integer, List<SongSaveWrapper>> groupToSongsMap, int groupNo, List<SongSaveWrapper> songsInFolder) {
        if (groupToSongsMap.containsKey(groupNo)) {
            List<SongSaveWrapper> existingSongsInGrouping = groupToSongsMap.get(groupNo);
            existingSongsInGrouping.addAll(songsInFolder);
            groupToSongsMap.put(groupNo, existingSongsInGrouping);
        } else {
            groupToSongsMap.put(groupNo, songsInFolder);
        }
    }

    /**
     * Something in a duplicate folder grouping clashes with an existing file, we rename the AlbumFolder
     *
     * @param songsInFolder
     * @param group         The original group number where clash occurred
     */
    public void renameClashingSongsByRenamingAlbumFolder(List<SongSaveWrapper> songsInFolder, int group) {
        int maxRetries = 0;
        // Each retry raises the grouping number, so the album folder name changes. There are at
        // most MAX_RETRY_CHECK (10) retries, for example group 0 tries 1 to 10, and the last names
        // are kept even if they still clash.
        while (isAnyFilenameClashesWithExisting(songsInFolder) && maxRetries < MAX_RETRY_CHECK) {
            //If fails set new names with another increment
            group++;
            maxRetries++;
            setNewFilenameForSongsInGrouping(songsInFolder, group);
        }
    }

    /**
     * Something in a duplicate folder grouping clashes with an existing file we rename the song that clashes
     * <p/>
     * We dont check if our new name causes a clash with another filename in the grouping
     *
     * @param songsInFolder
     */
    public void renameClashingSongsByRenamingSongsThatClash(List<SongSaveWrapper> songsInFolder) {
        //If a new filename already exists then add (1) suffix to their name etc
        for (SongSaveWrapper next : songsInFolder) {
            int dupSuffix = 1;
            // Each clashing song gets a numbered suffix, with at most MAX_RETRY_CHECK attempts per
            // song. Clashes between songs in the grouping are not checked here.
            for (int maxRetries = 0; isFilenameClashesWithExisting(next) && maxRetries < MAX_RETRY_CHECK; maxRetries++) {
                addDupCountToFilename(next, dupSuffix);
                dupSuffix++;
            }
        }
    }

    /**
     * Set new filenames for every song being processed
     * <p/>
     * Groups the songs by their folder, folders matching the duplicate folder pattern are put into their own grouping
     * <p/>
     * we then shorten the album and albumartist folder if the filename is too long
     *
     * @param songSaveWrappers
     */
    private void setNewFilenameForSongs(List<SongSaveWrapper> songSaveWrappers) {
        //So we have list of folders with list of songs in that folder to rename
        ListMultimap<Path, SongSaveWrapper> parentToSongSave = MultimapBuilder.treeKeys().arrayListValues().build();
        // Songs are bucketed by their current parent folder. Tree keys make folders, and so
        // groupings, come out in path order.
        for (SongSaveWrapper sw : songSaveWrappers) {
            Path filename = Paths.get(sw.getSong().getFilename());
            Path parent = filename.getParent();
            parentToSongSave.put(parent, sw);
        }

        //Map containing list of folders for grouping
        Map<Integer, List<SongSaveWrapper>> groupToSongsMap = new TreeMap<Integer, List<SongSaveWrapper>>();

        //Map containing contiguous grouping (used if grouping numbers are not already contiguous)
        Map<Integer, List<SongSaveWrapper>> contiguousGroupToSongsMap = new TreeMap<Integer, List<SongSaveWrapper>>();


        for (Path path : parentToSongSave.keySet()) {

            //List of songs in parent folder
            List<SongSaveWrapper> songsInFolder = parentToSongSave.get(path);

            //Folders matching the duplicate folder pattern use their grouping number, otherwise group 0
            String folderPath = path.getFileName().toString();
            Matcher matcher = FileRenamer.dupFolder.matcher(folderPath);
            if (matcher.matches()) {
                // The grouping number is taken from the first capture group of the
                // duplicate-folder pattern. An unparsable number falls back to 0, so the folder
                // merges with the plain folders.
                int groupNo = ParseInt.parseIntOrZero(matcher.group(1));
                addOrMergeSongsIntoGroup(groupToSongsMap, groupNo, songsInFolder);
            } else {
                addOrMergeSongsIntoGroup(groupToSongsMap, 0, songsInFolder);
            }
        }

        //Only one group, so it always uses group number 0
        if (groupToSongsMap.keySet().size() == 1) {
            // A single grouping is always renamed as group 0, even when its folder matched the
            // duplicate-folder pattern, so a lone "(2)" style folder is named as the plain album
            // folder.
            int group = groupToSongsMap.keySet().iterator().next();
            List<SongSaveWrapper> songsInFolder = groupToSongsMap.get(group);
            group = 0;
            setNewFilenameForSongsInGrouping(songsInFolder, group);

            if (isAlbumMask && !UserPreferences.getInstance().isRenameFileOnly()) {
                renameClashingSongsByRenamingAlbumFolder(songsInFolder, group);
            } else {
                renameClashingSongsByRenamingSongsThatClash(songsInFolder);
            }
            checkDuplicatesWithinGrouping(songsInFolder, group);
        }

        //Multiple groups
        else {
            //Groupings not contiguous
            if (!(groupToSongsMap.size() == ((TreeMap<Integer, List<SongSaveWrapper>>) groupToSongsMap).lastKey() + 1)) {
                //Need to construct a new contiguous grouping structure,
                // by shifting keys that are too high down to keys for which no grouping yet exists
                int nextAvailableKey = 0;

                //Find next available key
                while (groupToSongsMap.get(nextAvailableKey) != null) {
                    // The search starts at 0, so a missing group 0 is the first slot to be filled.
                    nextAvailableKey++;
                }

                //Construct new contiguous structure
                for (Integer key : groupToSongsMap.keySet()) {
                    // The groupings count as contiguous only when their numbers are exactly
                    // 0..n-1, tested as size == lastKey + 1. Otherwise numbers below the size keep
                    // their slot and higher numbers move down into the free slots in ascending
                    // order. For example {0, 2, 5} becomes {0, 1, 2}, with 5 moved to 1, and {1,
                    // 2} becomes {0, 1}, with 2 moved to 0. When the keys are already contiguous
                    // this map stays empty and the original numbers are used further down.
                    if (key < groupToSongsMap.size()) {
                        contiguousGroupToSongsMap.put(key, groupToSongsMap.get(key));
                    } else {
                        contiguousGroupToSongsMap.put(nextAvailableKey, groupToSongsMap.get(key));
                        nextAvailableKey++;
                        //Find next available key
                        while (groupToSongsMap.containsKey(nextAvailableKey)) {
                            // Skip numbers that an original grouping below the size still holds,
                            // so that no moved grouping overwrites one that kept its key.
                            nextAvailableKey++;
                        }
                    }
                }
            }

            //This is true when the renumbered grouping clashes with an existing file
            boolean isRenumberingGroupingClashed = false;
            if (!contiguousGroupToSongsMap.isEmpty()) {
                // Renumbered groupings are tried in ascending order. The first one whose new names
                // hit an existing file stops the loop, and every grouping is then named again from
                // the original numbers further down.
                for (Integer group : contiguousGroupToSongsMap.keySet()) {
                    List<SongSaveWrapper> songsInFolder = contiguousGroupToSongsMap.get(group);

                    //Set filename using new grouping number
                    setNewFilenameForSongsInGrouping(songsInFolder, group);

                    //If any of those names clash with an existing file then we abort the renumbering
                    if (isAnyFilenameClashesWithExisting(songsInFolder)) {
                        // Groupings handled before the clash already carry renumbered names at
                        // this point. The fallback branch overwrites them.
                        isRenumberingGroupingClashed = true;
                        break;
                    }
                    // With an album folder mask, a clash here is not resolved per song. Only the
                    // duplicate handling that follows changes names.
                    if (!isAlbumMask || UserPreferences.getInstance().isRenameFileOnly()) {
                        renameClashingSongsByRenamingSongsThatClash(songsInFolder);
                    }
                    checkDuplicatesWithinGrouping(songsInFolder, group);
                }
            }
            //Renumbering clashed and there is only one renumbered grouping
            if (isRenumberingGroupingClashed && contiguousGroupToSongsMap.keySet().size() == 1) {
                int groupNo = contiguousGroupToSongsMap.keySet().iterator().next();
                List<SongSaveWrapper> songsInFolder = contiguousGroupToSongsMap.get(groupNo);
                setNewFilenameForSongsInGrouping(songsInFolder, groupNo);
                if (isAlbumMask && !UserPreferences.getInstance().isRenameFileOnly()) {
                    renameClashingSongsByRenamingAlbumFolder(songsInFolder, groupNo);
                } else {
                    renameClashingSongsByRenamingSongsThatClash(songsInFolder);
                }
                checkDuplicatesWithinGrouping(songsInFolder, groupNo);
            }
            //Use orig grouping number as it is
            else if (contiguousGroupToSongsMap.isEmpty() || isRenumberingGroupingClashed) {
                for (Integer group : groupToSongsMap.keySet()) {
                    List<SongSaveWrapper> songsInFolder = groupToSongsMap.get(group);
                    setNewFilenameForSongsInGrouping(songsInFolder, group);

                    if (!isAlbumMask || UserPreferences.getInstance().isRenameFileOnly()) {
                        renameClashingSongsByRenamingSongsThatClash(songsInFolder);
                    }

                    checkDuplicatesWithinGrouping(songsInFolder, group);
                }
            }
        }
    }

    private boolean isAnyFilenameClashesWithExisting(List<SongSaveWrapper> songsInFolder) {
        for (SongSaveWrapper next : songsInFolder) {
            boolean result = isFilenameClashesWithExisting(next);
            if (result) {
                return true;
            }
        }
        return false;
    }

    private boolean isFilenameClashesWithExisting(SongSaveWrapper next) {
        // An unchanged name is never a clash, because the existing file is the song itself.
        if (!next.getSong().getFilename().equals(next.getSong().getNewFilename()) && Files.exists(Paths.get(next.getSong().getNewFilename()))) {
            MainWindow.userInfoLogger.severe(next.getSong().getRecNo() + ":New Filename Clash:" + next.getSong().getNewFilename() + ":For:" + next.getSong().getFilename());
            MainWindow.logger.severe(next.getSong().getRecNo() + ":New Filename Clash:" + next.getSong().getNewFilename() + ":For:" + next.getSong().getFilename());

            return true;
        }
        return false;
    }

    /**
     * Check for duplicates within a grouping and change them.
     * <p/>
     * Songs with the same new filename that share the same recording id (or title) are moved to new groupings,
     * to prevent duplicate filenames.
     *
     * @param songsInFolder
     * @param groupNo
     */
    private void checkDuplicatesWithinGrouping(List<SongSaveWrapper> songsInFolder, int groupNo) {
        // The key is the duplicate index, not the filename. Songs given index 1 from different
        // duplicate sets end up in the same new grouping 1.
        ListMultimap<Integer, SongSaveWrapper> dupSongsGrouping = MultimapBuilder.linkedHashKeys().arrayListValues().build();
        ListMultimap<String, SongSaveWrapper> newFileNames = MultimapBuilder.linkedHashKeys().arrayListValues().build();

        for (SongSaveWrapper next : songsInFolder) {
            newFileNames.put(next.getSong().getNewFilename(), next);
        }

        //Now group them
        for (String next : newFileNames.keySet()) {
            List<SongSaveWrapper> songsInGrouping = newFileNames.get(next);

            //Duplicates
            if (songsInGrouping.size() > 1) {
                // Duplicates are keyed by MusicBrainz recording id, or by title when there is no
                // id. Songs with neither add no key. Only when every keyed song shares one key are
                // they treated as true duplicates. Two songs with different recording ids, or one
                // keyed by id and one by title, keep their shared new name.
                ListMultimap<String, Song> duplicateRecordingIds = MultimapBuilder.linkedHashKeys().arrayListValues().build();
                for (SongSaveWrapper songSaveWrapper : songsInGrouping) {
                    Song song = songSaveWrapper.getSong();
                    String mbRecordingId = song.getFirstFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID);
                    String title = song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE);
                    if (!Strings.isNullOrEmpty(mbRecordingId)) {
                        duplicateRecordingIds.put(mbRecordingId, song);
                    }
                    //If no recording id rely on titles
                    else if (!Strings.isNullOrEmpty(title)) {
                        duplicateRecordingIds.put(title, song);
                    }
                }

                //Definitely dups
                if (duplicateRecordingIds.keySet().size() == 1) {
                    //If one of the dups is already named correctly we keep that one
                    int i = 0;
                    int matchedExistingName = -1;
                    // Finds the first duplicate whose new name equals its current name. That file
                    // stays where it is.
                    for (; i < songsInGrouping.size() && matchedExistingName == -1; i++) {
                        SongSaveWrapper songSaveWrapper = songsInGrouping.get(i);
                        Song song = songSaveWrapper.getSong();
                        if (song.getNewFilename().equals(song.getFilename())) {
                            matchedExistingName = i;
                        }
                    }

                    //Use one existing name
                    if (matchedExistingName > -1) {
                        // The unchanged file is removed from the list. The others are numbered
                        // from 1, so for A, B, C with B unchanged, A goes to 1 and C goes to 2.
                        songsInGrouping.remove(matchedExistingName);
                        for (i = 0; i < songsInGrouping.size(); i++) {
                            SongSaveWrapper songSaveWrapper = songsInGrouping.get(i);
                            dupSongsGrouping.put(i + 1, songSaveWrapper);
                        }
                    }
                    //All new names
                    else {
                        // No file keeps its name, so the first one keeps the plain new name and
                        // the rest are numbered from 1. For A, B, C, B goes to 1, C goes to 2 and
                        // A is unchanged.
                        for (i = 1; i < songsInGrouping.size(); i++) {
                            SongSaveWrapper songSaveWrapper = songsInGrouping.get(i);
                            dupSongsGrouping.put(i, songSaveWrapper);
                        }
                    }
                }
            }
        }

        Set<Integer> dupsAlreadyUsed = new HashSet<Integer>();
        // The grouping being processed already owns its own number, so duplicates may never be
        // moved into it.
        dupsAlreadyUsed.add(groupNo);

        if (isAlbumMask) {
            //Now we create an new album folder for each new grouping containing the files
            for (Integer index : dupSongsGrouping.keySet()) {
                List<SongSaveWrapper> songsInNewGrouping = dupSongsGrouping.get(index);
                int dupSuffix = index;
                int retryCount = 0;
                // Tries the index first, then successively higher numbers. It moves on while the
                // number is already taken in this call or any name clashes with an existing file,
                // for at most MAX_RETRY_CHECK (10) attempts. If every attempt fails, the last
                // number tried is kept anyway. For example, with groupNo 1 and index 1, number 1
                // is taken, so the names are built with 2.
                do {
                    for (SongSaveWrapper songSaveWrapper : songsInNewGrouping) {
                        FileRenamer.setNewFilename(songSaveWrapper.getSong(), dupSuffix);
                        MainWindow.logger.severe("RetryingDupGroup:" + dupSuffix + ":" + songSaveWrapper.getSong().getFilename() + ":" + songSaveWrapper.getSong().getNewFilename());
                    }
                    dupSuffix++;
                }
                //Cant use an index already used, or a name that clashes with an existing file
                while (++retryCount < MAX_RETRY_CHECK && (dupsAlreadyUsed.contains(dupSuffix - 1) || isAnyFilenameClashesWithExisting(songsInNewGrouping)));
                // dupSuffix has been incremented once past the number used for the names just set.
                int groupNoUsed = dupSuffix - 1;
                dupsAlreadyUsed.add(groupNoUsed);

                // Duplicate names are built fresh, so the length limit has to be enforced again
                // for the new grouping.
                shortenAlbumFolderForGroupIfSomeFilesTooLong(songsInNewGrouping, groupNoUsed);
                shortenAlbumArtistFolderForGroupIfSomeFilesTooLong(songsInNewGrouping);

            }
        } else {
            //Add suffix to filename
            for (Integer index : dupSongsGrouping.keySet()) {
                List<SongSaveWrapper> songsInNewGrouping = dupSongsGrouping.get(index);
                for (SongSaveWrapper next : songsInNewGrouping) {
                    // Without an album folder the duplicate index goes into the filename instead,
                    // for example "Track.mp3" becomes "Track(1).mp3".
                    addDupCountToFilename(next, index);
                }

                shortenAlbumFolderForGroupIfSomeFilesTooLong(songsInNewGrouping, index);
                shortenAlbumArtistFolderForGroupIfSomeFilesTooLong(songsInNewGrouping);
            }
        }
    }

    private void addDupCountToFilename(SongSaveWrapper songWrapper, int dupSuffix) {
        String newFilename = songWrapper.getSong().getNewFilename();
        String newFilenameBase = newFilename.substring(0, newFilename.lastIndexOf('.'));
        String suffix = newFilename.substring(newFilename.lastIndexOf('.'));
        songWrapper.getSong().setNewFilename(newFilenameBase + "(" + dupSuffix + ")" + suffix);
    }

    /**
     * Handle all the songs that are going to be stored in a particular grouping
     *
     * @param songSaveWrappers
     * @param existingGroupNo
     */
    private void setNewFilenameForSongsInGrouping(List<SongSaveWrapper> songSaveWrappers, int existingGroupNo) {
        MainWindow.logger.severe("Setting New Filenames in Grouping:" + existingGroupNo);

        //Calculate filenames for all the songs to be stored in this grouping
        for (SongSaveWrapper sw : songSaveWrappers) {
            Song song = sw.getSong();
            FileRenamer.setNewFilename(song, existingGroupNo);
            if (!song.getFilename().equals(song.getNewFilename())) {
                MainWindow.logger.info(song.getRecNo() + ":Modified Filename:" + song.getFilename() + ":To NewFilename:" + song.getNewFilename());
            }
        }

        // Album folder shortening comes first. The album artist folder is touched only if names
        // are still too long.
        shortenAlbumFolderForGroupIfSomeFilesTooLong(songSaveWrappers, existingGroupNo);

        //If still too long we try and reduce by reducing albumartist length
        shortenAlbumArtistFolderForGroupIfSomeFilesTooLong(songSaveWrappers);
    }

    /**
     * Calculate the extra length required by any songs in the grouping
     *
     * @param songSaveWrappers
     * @return
     */
    private int calculateExtraLengthRequired(List<SongSaveWrapper> songSaveWrappers) {
        // The limit is taken from the first song's path. The result is the largest overrun, for
        // example a limit of 100 with names of 104 and 102 gives 4.
        int totalLengthLimit = FileRenamer.getMaxFileLengthAllowed(songSaveWrappers.get(0).getSong().getFilename());
        int maxExtraLengthRequired = 0;
        for (SongSaveWrapper sw : songSaveWrappers) {
            Song song = sw.getSong();

            if (song.getNewFilename().length() > totalLengthLimit) {
                //Extra required for this Song
                int extraLengthRequiredForThisSong = song.getNewFilename().length() - totalLengthLimit;
                if (extraLengthRequiredForThisSong > maxExtraLengthRequired) {
                    maxExtraLengthRequired = extraLengthRequiredForThisSong;
                }
            }
        }
        return maxExtraLengthRequired;
    }

    /**
     * We try and shorten the Album Folder for the group of similiar songs stored in the folder
     * We must shorten them all by the same amount
     * <p/>
     * We only use the album to shorten not the albumartist
     *
     * @param songSaveWrappers
     * @param groupNo
     */
    private void shortenAlbumFolderForGroupIfSomeFilesTooLong(List<SongSaveWrapper> songSaveWrappers, int groupNo) {
        int maxExtraLengthRequired = calculateExtraLengthRequired(songSaveWrappers);

        // Every song is shortened by the same amount, so all of them stay in one album folder.
        if (maxExtraLengthRequired > 0) {
            //Shorten them all by the same amount
            for (SongSaveWrapper sw : songSaveWrappers) {
                Song song = sw.getSong();
                String shortenedPath = FileRenamer.shortenFilenameByShorteningAlbumFolder(song.getNewFilename(), maxExtraLengthRequired, groupNo);
                if (!song.getNewFilename().equals(shortenedPath)) {
                    MainWindow.logger.info(song.getRecNo() + ":Shortened from:" + song.getNewFilename() + " to " + shortenedPath);
                    song.setNewFilename(shortenedPath);
                }
            }
        }
    }

    /**
     * We try and shorten the AlbumArtist Folder for the all songs stored in the folder
     * We must shorten them all by the same amount
     *
     * @param songSaveWrappers
     */
    private void shortenAlbumArtistFolderForGroupIfSomeFilesTooLong(List<SongSaveWrapper> songSaveWrappers) {
        // The overrun is recalculated after the album folder was shortened. The artist folder is
        // shortened only by what is still missing.
        int maxExtraLengthRequired = calculateExtraLengthRequired(songSaveWrappers);
        if (maxExtraLengthRequired > 0) {
            //Shorten them all by the same amount
            for (SongSaveWrapper sw : songSaveWrappers) {
                Song song = sw.getSong();
                String shortenedPath = FileRenamer.shortenFilenameByShorteningArtistFolder(song.getNewFilename(), maxExtraLengthRequired);
                if (!song.getNewFilename().equals(shortenedPath)) {
                    MainWindow.logger.info(song.getRecNo() + ":Shortened from:" + song.getNewFilename() + " to " + shortenedPath);
                    song.setNewFilename(shortenedPath);
                }
            }
        }
    }

    private void saveSongs(Session session, List<SongSaveWrapper> songSaveWrappers, Map<String, CoverImage> coverImageMap) {
        for (SongSaveWrapper sw : songSaveWrappers) {
            boolean isSaveRequired = isSavedRequired(sw.getAudioFile(), sw.getSongFile(), sw.getSong());
            if (isSaveRequired) {
                saveSong(session, sw, coverImageMap);
            }
        }
    }

    /**
     * Rename songs within a Folder
     *
     * @param session
     * @param songSaveWrappers
     * @param coverImageMap
     */
    private void renameSongsAndTidyUp(Session session, List<SongSaveWrapper> songSaveWrappers, Map<String, CoverImage> coverImageMap) {
        ITunesAlbum itunesAlbum = new ITunesAlbum();
        Map<java.nio.file.Path, java.nio.file.Path> oldFilenameToNewFileNameMap = new HashMap<Path, Path>();

        //Only rename the songs and do tidying up operations after all have been saved
        for (SongSaveWrapper sw : songSaveWrappers) {
            Song song = sw.getSong();
            AudioFile audioFile = sw.getAudioFile();
            MetadataAllChanges mas = sw.getMas();


            //Rename Song Filename
            boolean isFilenameChanged = false;
            if (FileRenamer.isFilenameChanged(song)) {
                isFilenameChanged = true;

                //Set song filename to the new filename before renaming
                song.setFilename(song.getNewFilename());
            }
            if (isFilenameChanged) {
                renameSong(audioFile, sw, oldFilenameToNewFileNameMap);
                MetadataChange filenameChange = mas.getFilename();

                //If real rename then get actual new value as set in song
                if (!isManual && FixSongsController.isPreview()) {
                    filenameChange.setNewValue(song.getNewFilename());
                } else {
                    filenameChange.setNewValue(song.getFilename());
                }
            } else {
                //Still need to save coverart to the report folder
                for (CoverArt ca : song.getCoverArts()) {
                    CoverImage ci = coverImageMap.get(ca.getDataKey());
                    SaveToFile.saveImagesForReport(ci);
                }
            }

            byte[] data = SerializationHelper.serialize(mas);
            SongDiff sd = new SongDiff();
            sd.setRecNo(song.getRecNo());
            sd.setDiff(data);
            session.save(sd);

            SongProcessedCache.save(session, ReportCache.getCurrentReportId(session),
                    song.getRecNo(), song.getFilename(), song.getFieldValueOrEmptyString(SongFieldKey.ALBUM),
                    song.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(SongFieldKey.ALBUM_ARTIST),
                    song.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(SongFieldKey.ARTIST),

                    song.getFieldValueOrEmptyString(SongFieldKey.COMPOSER),
                    song.getFieldValueOrEmptyString(SongFieldKey.WORK));

            //If previewing update the song from the song file
            if (FixSongsController.isPreview()) {
                SongCache.updateSongFromSongFile(song, sw.getSongFile());
            }

            //Now save the artwork to filesystem
            if (!FixSongsController.isPreview()) {
                SongSaveArtworkFilesystem ssas = new SongSaveArtworkFilesystem(song);

                //Front Cover
                ssas.saveFrontAndBackCoverAlbumArtworkToFilesystem(session);

                //ArtistImages
                ssas.saveAlbumArtistArtworkToFilesystem(session);
            }

            Counters.getDone().getCounter().incrementAndGet();
            SongKong.refreshProgress(11);
        }

        // The iTunes entry is built with the SongFile's filename before it is updated a few lines
        // below, so iTunes gets the old and the new path.
        for (SongSaveWrapper sw : songSaveWrappers) {
            if (ITunesTask.isReallyUpdateItunes()) {
                //Whether renamed or saved, we need to add it to iTunes
                if (sw.isActualRename() || sw.isActualSaved()) {
                    itunesAlbum.addSong(new ITunesSong(sw.getSongFile().getFilename(), sw.getSong().getFilename(), sw.getSong().getRecNo()));
                }
            }
            if (sw.isActualRename()) {
                //Update songfile model because filename has been updated
                SongCache.updateSongFileFromSongFilenameOnly(sw.getSongFile(), sw.getSong(), sw.getAudioFile().getFile());
            }
        }

        // Associated files are moved only after every song in the folder has been renamed, so that
        // all target folders are known.
        if (!FixSongsController.isPreview()) {
            moveAssociatedFiles(oldFilenameToNewFileNameMap);
        }

        if (itunesAlbum.getITunesSongs().size() > 0) {
            UpdateItunesWithChanges.getInstance().addSavedAlbum(itunesAlbum);
        }
    }

    private void moveAssociatedFiles(Map<java.nio.file.Path, java.nio.file.Path> oldFilenameToNewFileNameMap) {
        //Only interested in where the rename means the parent folder is different
        SetMultimap mm = HashMultimap.create();
        for (Map.Entry<java.nio.file.Path, java.nio.file.Path> next : oldFilenameToNewFileNameMap.entrySet()) {
            java.nio.file.Path origParent = next.getKey().getParent();
            java.nio.file.Path newParent = next.getValue().getParent();
            // Only renames that change folder matter. Each old folder maps to the set of new
            // folders its songs went to.
            if (origParent != null && newParent != null && !origParent.equals(newParent)) {
                mm.put(origParent, newParent);
            }
        }

        for (java.nio.file.Path nextPair : (Set<java.nio.file.Path>) mm.keySet()) {
            Set<java.nio.file.Path> newPaths = mm.get(nextPair);
            //Only one new folder, move instead of copy
            if (newPaths.size() == 1) {
                java.nio.file.Path newPath = newPaths.iterator().next();
                MainWindow.logger.log(Level.SEVERE, "Moving files from " + nextPair + " to " + newPath);
                MainWindow.userInfoLogger.log(Level.SEVERE, "Moving files from " + nextPair + " to " + newPath);
                FileRenamer.moveAssociatedFiles(nextPair.toFile(), newPath.toFile());
            } else {
                for (java.nio.file.Path nextNewPath : newPaths) {
                    MainWindow.logger.log(Level.SEVERE, "Copying files from " + nextPair + " to " + nextNewPath);
                    MainWindow.userInfoLogger.log(Level.SEVERE, "Copying files from " + nextPair + " to " + nextNewPath);
                    FileRenamer.copyAssociatedFiles(nextPair.toFile(), nextNewPath.toFile());
                }
                //Associated files only deleted from old location after have been copied to new locations
                FileRenamer.deleteAssociatedFiles(nextPair.toFile());
            }
        }
    }

    /**
     * Complete tasks relating to a fully read set of songs from disk
     *
     * @param session
     * @param songs
     * @param songSaveWrappers
     */
    private void completeSongs(Session session, List<Song> songs, List<SongSaveWrapper> songSaveWrappers) {
        //Get the changes we have made to save it into the database later
        for (SongSaveWrapper sw : songSaveWrappers) {
            // The change records must be taken before saveSongs runs, because a successful save
            // updates the SongFile from the Song and the difference would then be lost. The order
            // below matters. Files are written at their original paths, clashes with other folders
            // are then resolved (which may reset new names), and only then are the files renamed.
            // Folder images come last, so they are built in each song's final folder.
            sw.setMas(SongChangesCache.getMetadataForSong(sw.getSong(), sw.getSongFile()));
        }

        //Get set up a cache of all the images we will be using for the folder
        Map<String, CoverImage> coverImageMap = getCoverImagesForAllFiles(session, songs);

        //Save modified files to disc
        saveSongs(session, songSaveWrappers, coverImageMap);

        //Check whether any new filename clashes with an existing file in another folder
        isExistingFilenamesWithSameName(songs);

        //Rename songs and do all other tidy up operations like storing artwork
        renameSongsAndTidyUp(session, songSaveWrappers, coverImageMap);

        //Generate folder covers
        FolderImageGenerator.generateFolderImagesForSongs(songs);
    }

    /**
     * Save Changes made to tracks to audio file
     *
     * @param songIds
     * @param session
     * @return true if all songs saved without exception
     */
    public boolean saveSongsToFile(List<Integer> songIds, Session session) {
        try {
            List<SongSaveWrapper> songSaveWrappers = new ArrayList<SongSaveWrapper>();
            List<Song> songs = SongCache.getSongsWithCoverArtFromDatabase(session, songIds);
            List<SongFile> songFiles = SongFileCache.getSongFilesWithCoverArtFromDatabase(session, songIds);
            // Songs and SongFiles are paired by list position, so both queries must return the
            // same ids in the same order. Differing sizes abort the whole batch before anything is
            // written.
            if(songs.size()!=songFiles.size()) {
                Errors.addError("Size Mismatch:" +songs.size()+":"+songFiles.size());
                return false;
            }
            //Count song data
            for(Song song:songs) {
                Completeness.countSongData(song);
            }

            //Prepare the wrappers, checking we actually have an audiofile for each song
            for(int i=0;i<songs.size();i++) {
                Song song = songs.get(i);
                SongFile songFile = songFiles.get(i);
                SongSaveWrapper ssw = new SongSaveWrapper();
                ssw.setSong(song);
                ssw.setSongFile(songFile);
                AudioFile audioFile = readAudioFile(song);
                // One unreadable file aborts the whole batch before any processing, so songs in
                // the same group are never saved partially.
                if (audioFile == null) {
                    Errors.addError("Unable to find audio file for:" + song.getFilename());
                    return false;
                }
                ssw.setAudioFile(audioFile);
                songSaveWrappers.add(ssw);
            }

            //Process changes to matched songs
            processSongs(songs, songSaveWrappers);

            //Checking filename can still be shortened sufficiently done after new filenames have been set
            if (!isManual) {
                // This runs after processSongs so it checks the final new names. The result is not
                // used. Its effect is resetting every new name to the current name when any name
                // is too long.
                isUnableToShortenFilenameSufficiently(songs);
            }

            //Complete the processing save etc etc
            completeSongs(session, songs, songSaveWrappers);

            pipelineCount.incCompletedCount();

            // When iTunes is being updated the badge is not set here. The done count is only shown
            // on the macOS dock icon for a local, windowed session.
            if (!ITunesTask.isReallyUpdateItunes() && Platform.isOSX()) {
                if (SongKong.mainWindow != null) {
                    if (!SongKong.songKong.config.isRemote()) {
                        if (Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_BADGE_NUMBER)) {
                            Taskbar.getTaskbar().setIconBadge(String.valueOf(Counters.getDone().getCounter().get()));
                        }
                    }
                }
            }
            return true;
        } catch (Throwable ex) {
            Errors.addError(ex.getMessage(), ex);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            return false;
        }
    }

    private void saveSong(Session session, SongSaveWrapper sw, Map<String, CoverImage> coverImageMap) {
        Song song = sw.getSong();
        SongChangesCache.saveChangesMade(session, ReportCache.getCurrentReportId(session), song.getRecNo());

        // In preview nothing is written, but the file is counted as saved. The SongFile is updated
        // only after a real save succeeds.
        if (!isManual && FixSongsController.isPreview()) {
            saveWhenInPreviewMode(song, coverImageMap);
            Counters.getFileSaved().getCounter().incrementAndGet();
            Counters.getTotalSaved().incrementAndGet();
            SongKong.refreshProgress(8);
        } else {
            boolean saveResult = realSave(sw.getAudioFile(), song, sw.getSongFile(), session, coverImageMap);
            if (saveResult) {
                sw.setActualSaved(true);
                SongCache.updateSongFileFromSongMetadataOnly(sw.getSongFile(), song, sw.getAudioFile().getFile());
                Counters.getFileSaved().getCounter().incrementAndGet();
                Counters.getTotalSaved().incrementAndGet();
                SongKong.refreshProgress(8);
            }
        }
    }

    private void renameSong(AudioFile audioFile, SongSaveWrapper sw,  Map<Path, Path> oldFilenameToNewFileNameMap) {
        if (!isManual && FixSongsController.isPreview()) {
            Counters.getFileRenamed().getCounter().incrementAndGet();
            SongKong.refreshProgress(20);

            //Force song back to same path as file because in preview mode the file is not renamed
            sw.getSong().setFilename(sw.getSongFile().getFilename());
        } else {
            // The song already holds its target path. On a failed rename saveRenamedFile puts back
            // the on-disk path.
            boolean renameResult = realRename(audioFile, sw.getSong(), sw.getSongFile(), oldFilenameToNewFileNameMap);
            if (renameResult) {
                Counters.getFileRenamed().getCounter().incrementAndGet();
                SongKong.refreshProgress(20);
                sw.setActualRename(true);
            }
        }
    }

    /**
     * Processing required on every file read from disc
     *
     * @param audioFile
     * @param song
     */
    private void processSong(AudioFile audioFile, Song song) {
        // Songs without an id get a random UUID once. Songs that already have one keep it.
        if (Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.SONGKONG_ID))) {
            song.setField(SongFieldKey.SONGKONG_ID, UUID.randomUUID().toString());
        }

        //Tag version that will be used when saved
        Tag tag = TagCreator.getTagVersionThatWillBeUsedOnSaved(audioFile);
        fixDataForAudioFormats(song, tag);

        if (!isManual) {
            //Add Metadata from audio header
            metadataFromAudioHeader(song);

            //Explicitly user set field to delete
            userElectedFieldDelete(song);

            //Moods
            if (LicenseType.isProOrCommercialOrMelco() || LicenseType.isLite()) {
                if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MOOD_VALENCE))) {
                    Counters.getSongAcousticBrainz().getCounter().incrementAndGet();
                    SongKong.refreshProgress(18);
                }
            }

            //Add the filename to the appropriate NotMatchedBucket
            addUnmatchedFilesToUnmatchedBucket(song, song.getFilename());
        }

        //Sort the coverart list if more than one
        if (song.getCoverArts().size() > 1) {
            // isSavedRequired compares artwork with the on-disk list by position, so the song's
            // list is put into the order set by CoverArtComparator first.
            Collections.sort(song.getCoverArts(), new CoverArtComparator());
        }
    }

    /**
     * Has anything changed with the song that require us to rewrite to disk
     *
     * @param audioFile
     * @param songAsSavedOnDisc
     * @param song
     * @return
     */
    private boolean isSavedRequired(AudioFile audioFile, SongFile songAsSavedOnDisc, Song song) {
        if (isMetadataChanged(songAsSavedOnDisc, song)) {
            MainWindow.logger.info(song.getRecNo() + "isMetadataChanged");
            return true;
        } else if (isTagVersionChanged(audioFile)) {
            MainWindow.logger.info(song.getRecNo() + "isTagVersionChanged");
            return true;
        }
        //Check the vorbis albumartist fields are consistent with the save option
        else if (isSaveRequiredBecauseInconsistentVorbisAlbumArtist(audioFile)) {
            MainWindow.logger.info(song.getRecNo() + "isInconsistentVorbisAlbumAtrtist");
            return true;
        } else {
            //Check whether the artwork has changed
            if (song.getCoverArts().size() > 0) {
                // Artwork is compared only when the song has images. The lists are compared by
                // count, then by width and data key at each position.
                if (song.getCoverArts().size() != songAsSavedOnDisc.getCoverArts().size()) {
                    MainWindow.logger.info(song.getRecNo() + ":isCoverArtListSize");
                    return true;
                } else {
                    for (int i = 0; i < song.getCoverArts().size(); i++) {
                        CoverArt ca = song.getCoverArts().get(i);
                        CoverArtFile caf = songAsSavedOnDisc.getCoverArts().get(i);
                        if (ca.getWidth() != caf.getWidth()) {
                            MainWindow.logger.info(song.getRecNo() + ":isCoverArtWidthDifferent:" + ca.getWidth() + ":" + caf.getWidth());
                            return true;
                        }
                        if (!ca.getDataKey().equals(caf.getDataKey())) {
                            MainWindow.logger.info(song.getRecNo() + ":isCoverArtDataKeyDifferent:" + ca.getDataKey() + ":" + caf.getDataKey());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Check if anything changed that means that we need to rewrite the file, by comparing current tag fields with the
     * songfiles last written to disc field
     *
     * @param songAsSavedOnDisc
     * @param song
     * @return
     */
    public boolean isMetadataChanged(SongFile songAsSavedOnDisc, Song song) {
        // Values are compared in null-separated form, so a multi-valued field differs if any value
        // or their order changes. Only fields present in the SongFieldKey-to-FieldKey map are
        // compared.
        for (Map.Entry<SongFieldKey, FieldKey> entry : SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet()) {
            String origValue = songAsSavedOnDisc.getFieldValueNullSeparatedOrEmptyString(entry.getKey());
            String value = song.getFieldValueNullSeparatedOrEmptyString(entry.getKey());
            if (!origValue.equals(value)) {
                return true;
            }
        }

        return false;
    }

    private boolean isTagVersionChanged(AudioFile audioFile) {
        //No tag
        if (audioFile.getTag() == null) {
            // A file with no tag at all always has to be written.
            return true;
        } else if (audioFile instanceof MP3File) {
            // The preference is stored as the ordinal of ID3SaveVersionAction. This check also
            // increments the version-changed counters, so it must run only once per song.
            ID3SaveVersionAction id3Version = ID3SaveVersionAction.values()[UserPreferences.getInstance().getId3v2Version()];
            switch (id3Version) {
                case V23:
                    if (!(((MP3File) audioFile).getID3v2Tag() instanceof ID3v23Tag)) {
                        Counters.getId3Versionv23Changed().getCounter().incrementAndGet();
                        return true;
                    }
                    break;
                case V24:
                    if (!(((MP3File) audioFile).getID3v2Tag() instanceof ID3v24Tag)) {
                        Counters.getId3Versionv24Changed().getCounter().incrementAndGet();
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * If the vorbis albumartist fields in the tag are inconsistent with the VorbisAlbumArtistSaveOptions user preference
     * then the file needs to be saved
     *
     * @param audioFile
     * @return
     */
    private boolean isSaveRequiredBecauseInconsistentVorbisAlbumArtist(AudioFile audioFile) {
        //No tag
        if (audioFile.getTag() == null) {
            return false;
        }

        //Only applies to VorbisCommentTag
        VorbisCommentTag vorbisTag = null;
        // FLAC keeps its Vorbis comments inside a FlacTag, so they are reached through that. Other
        // formats never need this save.
        if (audioFile.getTag() instanceof VorbisCommentTag) {
            vorbisTag = (VorbisCommentTag) audioFile.getTag();
        } else if (audioFile.getTag() instanceof FlacTag) {
            vorbisTag = ((FlacTag) audioFile.getTag()).getVorbisCommentTag();
        } else {
            return false;
        }

        // The ALBUMARTIST option means the JRiver field should be absent, the JRIVER_ALBUMARTIST
        // option means the standard field should be absent, and BOTH means the two fields should
        // hold the same value. A tag in any other state has to be rewritten.
        if (UserPreferences.getInstance().getVorbisAlbumArtistSave() == VorbisAlbumArtistSaveOptions.ALBUMARTIST.ordinal()) {
            if (!Strings.isNullOrEmpty(vorbisTag.getFirst(VorbisCommentFieldKey.ALBUMARTIST_JRIVER))) {
                return true;
            }
        } else if (UserPreferences.getInstance().getVorbisAlbumArtistSave() == VorbisAlbumArtistSaveOptions.JRIVER_ALBUMARTIST.ordinal()) {
            if (!Strings.isNullOrEmpty(vorbisTag.getFirst(VorbisCommentFieldKey.ALBUMARTIST))) {
                return true;
            }
        } else if (UserPreferences.getInstance().getVorbisAlbumArtistSave() == VorbisAlbumArtistSaveOptions.BOTH.ordinal()) {
            //If they dont contain the same value it means relationship changed since last save
            String albumArtist = vorbisTag.getFirst(VorbisCommentFieldKey.ALBUMARTIST);
            String albumArtistJRiver = vorbisTag.getFirst(VorbisCommentFieldKey.ALBUMARTIST_JRIVER);

            if (!albumArtist.equals(albumArtistJRiver)) {
                return true;
            }
        }
        return false;
    }


    /**
     * This fixes some issues with formats by converting fields into formats others can deal with
     *
     * @param song
     * @param tag
     */
    private void fixDataForAudioFormats(Song song, Tag tag) {
        //For ID3v23 a year with only year and month has a day of 00 added
        for (Map.Entry<SongFieldKey, FieldKey> entry : SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet()) {
            if (isYearField(entry.getKey())) {
                if (isID3v23Tag(tag)) {
                    // A year-and-month value of YEAR_MONTH_ONLY_LENGTH (7) characters gets a "-00"
                    // day for ID3v2.3, so "1999-05" becomes "1999-05-00". The result is 10
                    // characters long, so running this again changes nothing.
                    if (song.getFieldValueOrEmptyString(entry.getKey()).length() == YEAR_MONTH_ONLY_LENGTH) {
                        song.setField(entry.getKey(), song.getFieldValueOrEmptyString(entry.getKey()) + "-00");
                    }
                }
            }
        }
    }

    /**
     * Delete fields chosen by user in preferences
     */
    private void userElectedFieldDelete(Song song) {
        List<SongFieldName> fieldsToDelete = SongFieldName.convertUserPreferenceToList(UserPreferences.getInstance().getFieldsDelete());
        for (SongFieldName next : fieldsToDelete) {
            song.deleteField(next.getSongFieldKey());
        }
    }

    private boolean isID3v23Tag(Tag tag) {
        // WAV and AIFF files can carry an ID3 tag inside their own tag, and that tag is checked
        // for version 2.3 as well.
        if (tag instanceof ID3v23Tag
                || (tag instanceof WavTag && ((WavTag) tag).getID3Tag() != null && ((WavTag) tag).getID3Tag() instanceof ID3v23Tag)
                || (tag instanceof AiffTag && ((AiffTag) tag).getID3Tag() != null && ((AiffTag) tag).getID3Tag() instanceof ID3v23Tag)
                ) {
            return true;
        }
        return false;
    }

    private boolean isYearField(SongFieldKey songKey) {
        if (songKey != SongFieldKey.YEAR && songKey != SongFieldKey.ORIGINAL_YEAR) {
            return false;
        }
        return true;
    }

    /**
     * Add the filename to the appropriate NotMatchedBucket, based on the matched indicator
     *
     * @param song
     * @param originalSong
     */
    private void addUnmatchedFilesToUnmatchedBucket(Song song, String originalSong) {
        boolean isMatchedToMusicBrainzRelease = false;
        BigInteger matched = BigInteger.valueOf(song.getMatched());
        // A song counts as matched to a MusicBrainz release when both the release id and the
        // release track id are valid UUIDs, or when the matched bit says so. This lets tags
        // written earlier count without the bit.
        if ((UUIDCheck.isUUID(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID).trim())
                && UUIDCheck.isUUID(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID).trim()))
                ||
                matched.testBit(Matched.MUSICBRAINZ_RELEASE.getBitNo())) {
            isMatchedToMusicBrainzRelease = true;
        }
        boolean isMatchedToDiscogsRelease = matched.testBit(Matched.DISCOGS_RELEASE.getBitNo());
        matched.testBit(Matched.AMG.getBitNo());
        boolean isMatchedToMusicBrainzSong = matched.testBit(Matched.MUSICBRAINZ_SONG.getBitNo());
        boolean isMatchedToAcoustIdSong = matched.testBit(Matched.ACOUSTID_SONG.getBitNo());
        boolean isMatchedToAcoustIdRelease = matched.testBit(Matched.ACOUSTID_RELEASE.getBitNo());

        //Notice can be in more than one
        if (!(isMatchedToMusicBrainzRelease || isMatchedToDiscogsRelease || isMatchedToMusicBrainzSong || isMatchedToAcoustIdRelease || isMatchedToAcoustIdSong)) {
            FixSongsController.getUnmatchedFilesToReleaseOrSong().add(originalSong);
            FixSongsController.getUnmatchedFilesToRelease().add(originalSong);
            FixSongsController.getUnmatchedMusicBrainzReleaseFiles().add(originalSong);
            if (UserPreferences.getInstance().isSearchDiscogs() || UserPreferences.getInstance().isUseDiscogs()) {
                FixSongsController.getUnmatchedDiscogsReleaseFiles().add(originalSong);
            }
        }

        // Each bucket beyond the first is for songs still missing that kind of release match. For
        // example, a song matched only to a MusicBrainz song goes into the any-release,
        // MusicBrainz-release and (if enabled) Discogs buckets. One matched only to an AcoustId
        // release goes into the MusicBrainz-release and Discogs buckets only.
        if (!(isMatchedToMusicBrainzRelease || isMatchedToDiscogsRelease || isMatchedToAcoustIdRelease)) {
            FixSongsController.getUnmatchedFilesToRelease().add(originalSong);
            FixSongsController.getUnmatchedMusicBrainzReleaseFiles().add(originalSong);
            if (UserPreferences.getInstance().isSearchDiscogs() || UserPreferences.getInstance().isUseDiscogs()) {
                FixSongsController.getUnmatchedDiscogsReleaseFiles().add(originalSong);
            }
        } else if (!(isMatchedToMusicBrainzRelease || isMatchedToDiscogsRelease)) {
            FixSongsController.getUnmatchedMusicBrainzReleaseFiles().add(originalSong);
            if (UserPreferences.getInstance().isSearchDiscogs() || UserPreferences.getInstance().isUseDiscogs()) {
                FixSongsController.getUnmatchedDiscogsReleaseFiles().add(originalSong);
            }
        } else if (!isMatchedToMusicBrainzRelease) {
            FixSongsController.getUnmatchedMusicBrainzReleaseFiles().add(originalSong);
        } else if (!isMatchedToDiscogsRelease) {
            if (UserPreferences.getInstance().isSearchDiscogs() || UserPreferences.getInstance().isUseDiscogs()) {
                FixSongsController.getUnmatchedDiscogsReleaseFiles().add(originalSong);
            }
        }
    }

    private AudioFile readAudioFile(Song song) {
        String originalSongFilePath = new String(song.getFilename());
        if (originalSongFilePath == null) {
            MainWindow.logger.warning(song.getRecNo() + ":Songname is set to null");
            Errors.addError(song.getRecNo() + ":Songname is set to null");
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            return null;
        }
        AudioFile audioFile = null;
        // Every failure returns null, and the caller then aborts the batch.
        try {
            //File could be deleted after the report was run so we must catch this and move on
            audioFile = AudioFileIO.read(new File(song.getFilename()));
        } catch (ClosedByInterruptException ex) {
            // An interrupted read is only logged, not counted as an error.
            MainWindow.logger.log(Level.SEVERE, "ClosedByInterruptException:" + song.getFilename() + " " + ex.getMessage());
        } catch (IOException ex) {
            MainWindow.logger.log(Level.SEVERE, "Unable to read file from filesystem:" + song.getFilename() + " " + ex.getMessage(), ex);
            Errors.addError("Unable to read file from filesystem:" + song.getFilename() + " " + ex.getMessage());
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            // Only IOExceptions are passed on to the shared handler after being reported.
            ExceptionHandling.handleIOException(ex);
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, "Unable to read file from filesystem:" + song.getFilename() + " " + ex.getMessage(), ex);
            Errors.addError("Unable to read file from filesystem:" + song.getFilename() + " " + ex.getMessage());
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
        }

        return audioFile;
    }

    /**
     * Add Metadata from audio header
     *
     * @param song
     */
    private void metadataFromAudioHeader(Song song) {
        // IS_HD is derived from the audio header every time, set to "1" for high definition and
        // removed otherwise.
        DoUpdate.doUpdateField(song,SongFieldName.IS_HD, false);
        if (HighDefinition.isHD(song)) {
            song.setField(SongFieldKey.IS_HD, "1");
        } else {
            song.deleteField(SongFieldKey.IS_HD);
        }
    }

    /**
     * Get all images required for all files within the directory via a single query
     *
     * @param session
     * @param songs
     * @return
     */
    private Map<String, CoverImage> getCoverImagesForAllFiles(Session session, List<Song> songs) {
        // All cover images for the batch are fetched in one query. Repeated data keys collapse in
        // the set.
        Map<String, CoverImage> coverImageMap = new HashMap<String, CoverImage>();
        Set<String> dataKeys = new HashSet<String>();
        for (int i = 0; i < songs.size(); i++) {
            Song song = songs.get(i);
            if (song.getCoverArts().size() > 0) {
                for (CoverArt ca : song.getCoverArts()) {
                    if (!coverImageMap.containsKey(ca.getDataKey())) {
                        dataKeys.add(ca.getDataKey());
                    }
                }
            }
        }

        if (dataKeys.size() > 0) {
            coverImageMap.putAll(ImageCache.findImagesByDataKey(session, dataKeys));
        }
        return coverImageMap;
    }

    /**
     * Save the Song
     *
     * @param audioFile
     * @param song
     * @param songAsSavedOnDisc
     * @param session
     * @param coverImageMap
     * @return
     */
    private boolean realSave(AudioFile audioFile, Song song, SongFile songAsSavedOnDisc, Session session, Map<String, CoverImage> coverImageMap) {
        try {
            File currFile = audioFile.getFile();
            // Any leftover ".old" file beside the audio file is removed before the tag is
            // committed, for example "Song.flac" gives "Song.old". The lower-cased name is only
            // used to find the last dot, so the original case is kept.
            File oldTempFile = new File(currFile.getParent(), currFile.getName().substring(0, currFile.getName().toLowerCase().lastIndexOf(".")) + ".old");
            if (oldTempFile.exists()) {
                oldTempFile.delete();
            }
            Tag tag = createTag(audioFile);
            SaveToFile.saveTextFieldsToAudioFileTag(song, tag);
            SaveToFile.saveArtworkToAudioFileTag(session, song, tag, coverImageMap);
            MainWindow.userInfoLogger.severe("++SaveStart:" + song.getRecNo() + ":" + songAsSavedOnDisc.getFilename());
            audioFile.commit();
            MainWindow.userInfoLogger.severe("++SaveComplete:" + song.getRecNo() + ":" + songAsSavedOnDisc.getFilename());
        } catch (Exception ex) {
            SongKong.logger.log(Level.SEVERE, ex.getMessage(), ex);

            //If existing file is not writable, return without reporting an error here
            if (!FileChecker.isFileWritable(audioFile.getFile().toPath(), 12)) {
                return false;
            }

            SongKong.logger.warning("File cannot be saved:" + audioFile.getFile().getAbsolutePath() + ":" + ex.getMessage());
            MainWindow.userInfoLogger.severe("File cannot be saved:" + audioFile.getFile().getAbsolutePath() + ":" + ex.getMessage());
            Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(audioFile.getFile().getAbsolutePath()));
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            return false;
        }
        return true;
    }

    /**
     * Rename the Song
     *
     * @param audioFile
     * @param song
     * @param songAsSavedOnDisc
     * @param oldFilenameToNewFileNameMap
     * @return
     */
    private boolean realRename(AudioFile audioFile, Song song, SongFile songAsSavedOnDisc, Map<java.nio.file.Path, java.nio.file.Path> oldFilenameToNewFileNameMap) {
        try {
            MainWindow.userInfoLogger.severe("++RenameStart:" + cancellationName + song.getRecNo() + ":" + songAsSavedOnDisc.getFilename() + ":" + song.getFilename());

            saveRenamedFile(song, songAsSavedOnDisc, audioFile.getFile(), oldFilenameToNewFileNameMap);
            if (song.getFilename().equals(songAsSavedOnDisc.getFilename())) {
                return false;
            }
            MainWindow.userInfoLogger.severe("++RenameDone:"  + cancellationName + song.getRecNo() + ":" + songAsSavedOnDisc.getFilename() + ":" + song.getFilename());
        } catch (Exception ex) {
            SongKong.logger.log(Level.SEVERE, ex.getMessage(), ex);

            //If existing file is not writable, return without reporting an error here
            if (!FileChecker.isFileWritable(audioFile.getFile().toPath(), 12)) {
                return false;
            }
            SongKong.logger.warning("File cannot be saved:" + audioFile.getFile().getAbsolutePath() + ":" + ex.getMessage());
            MainWindow.userInfoLogger.severe("File cannot be saved:" + audioFile.getFile().getAbsolutePath() + ":" + ex.getMessage());
            Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(audioFile.getFile().getAbsolutePath()));
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            return false;
        }
        return true;
    }

    /**
     * Perform necessary action to indicate we 'have saved the song'
     *
     * @param song
     * @param coverImageMap
     */
    private void saveWhenInPreviewMode(Song song, Map<String, CoverImage> coverImageMap) {
        //Still need to save coverart to the report folder
        for (CoverArt ca : song.getCoverArts()) {
            CoverImage ci = coverImageMap.get(ca.getDataKey());
            // An image missing from the map is skipped.
            if (ci != null) {
                SaveToFile.saveImagesForReport(ci);
            }
        }

        //Reset the matched fields
        MatchedHelper.reset(song);
    }

    /**
     * Renames the file, making sure within the limits accepted by the filesystem
     *
     * @param song
     * @param songAsSavedOnDisc
     * @param currentFile
     * @param oldFilenameToNewFileNameMap
     */
    private void saveRenamedFile(Song song, SongFile songAsSavedOnDisc, File currentFile, Map<java.nio.file.Path, java.nio.file.Path> oldFilenameToNewFileNameMap) {
        File newFile = new File(song.getFilename());
        // A path the default file system rejects is retried with every non-ASCII character
        // replaced.
        if (!isValidPathForFs(newFile)) {
            song.setFilename(create8bitFilename(song.getFilename()));
            newFile = new File(song.getFilename());
        }
        // An existing file at the target gets an alternate non-clashing name. This is reported as
        // a warning and counted in the error counter.
        if (newFile.exists()) {
            File revisedFile = FileRenamer.renameFilenameToANameThatDoesntAlreadyExist(newFile.getPath(), songAsSavedOnDisc.getFilename());

            MainWindow.userInfoLogger.severe("++OrigFile:" + songAsSavedOnDisc.getFilename() + ":" + InfoMessage.MSG_FILENAME_CLASHED.getMsg(newFile.getPath(), revisedFile.getPath()));
            MainWindow.logger.severe("++OrigFile:" + songAsSavedOnDisc.getFilename() + ":" + InfoMessage.MSG_FILENAME_CLASHED.getMsg(newFile.getPath(), revisedFile.getPath()));
            Errors.addWarning(InfoMessage.MSG_FILENAME_CLASHED.getMsg(songAsSavedOnDisc.getFilename(), revisedFile.getPath()));
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            newFile = revisedFile;
            song.setFilename(revisedFile.getPath());
            song.setNewFilename(revisedFile.getPath());
        }
        //Record new path as processed
        saveSongProcessed(newFile.toPath());
        boolean result = FileRenamer.renameFile(currentFile, newFile);
        if (result == false) {
            Errors.addError(InfoMessage.MSG_RENAME_FAILED.getMsg(currentFile.getPath(), song.getFilename()));
            MainWindow.userInfoLogger.warning("Unable to Rename:" + currentFile.getPath() + " To " + song.getFilename());
            // A failed rename puts the song back on its original path, and no entry is added for
            // moving associated files.
            song.setFilename(songAsSavedOnDisc.getFilename());
        } else {
            //Store the change so associated files can be moved later
            oldFilenameToNewFileNameMap.put(currentFile.toPath(), newFile.toPath());
        }
    }

    /**
     * Non US ASCII Characters are replaced with an underscore.
     *
     * @param filename
     * @return
     */
    private String create8bitFilename(String filename) {
        char escape = '_';
        int len = filename.length();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char ch = filename.charAt(i);
            // Every char from 0x7F upward, including DEL, becomes '_'. For example "Café.mp3"
            // becomes "Caf_.mp3", and a character outside the BMP becomes two underscores.
            if (ch >= 0x7F) {
                sb.append(escape);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Create the tag we are going to write to the audio file
     *
     * @param audioFile
     * @return
     */
    private Tag createTag(AudioFile audioFile) {
        Tag tag = TagCreator.getOrCreateTag(audioFile);
        return tag;
    }


    /**
     * Checks if the path is valid for the FileSystem we are on.
     *
     * @param newFile
     * @return true new path is valid on this filesystem
     */
    private boolean isValidPathForFs(File newFile) {
        try {
            // toPath throws InvalidPathException when the string is not a valid path on the
            // default file system.
            newFile.toPath();
            return true;
        } catch (InvalidPathException ipe) {
            return false;
        }

    }

    public void saveSongProcessed(Path path) {
        WatchSongsController.getProcessedFiles().add(path);
    }

}
