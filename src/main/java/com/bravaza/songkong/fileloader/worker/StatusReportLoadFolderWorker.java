package com.bravaza.songkong.fileloader.worker;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.analyse.save.SaveToFile;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongChangesCache;
import com.bravaza.songkong.db.SongProcessedCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.fileloader.FolderWithFiles;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.KryoSerializationHelper;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.CoverArtFile;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.SongDiff;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.StatelessSession;

/**
 * Loads each folder's songs and records their current state for the status report: completeness
 * stats, MusicBrainz and Discogs match counts, a diff entry and a processed record for each song,
 * and front cover art found.
 */
public class StatusReportLoadFolderWorker extends LoadFolderWorker
{
    public StatusReportLoadFolderWorker(Set<FolderWithFiles> foldersWithFiles)
    {
        super(foldersWithFiles);
    }

    public StatusReportLoadFolderWorker(FolderWithFiles folderWithFiles)
    {
        super(folderWithFiles);
    }

    /**
     * Load and process songs folder by folder, used as worker within thread Pool
     *
     * @throws InterruptedException
     */
    @Override
    public Boolean call() throws InterruptedException
    {
        try
        {
            //Has analysis been stopped, if so leave
            if (SongKong.isStopTask())
            {
                return false;
            }
            SongKong.checkIn();

            //Allow Thread to be stopped now rather than waiting for processing to complete
            for (FolderWithFiles next : foldersWithFiles)
            {
                if (SongKong.isStopTask())
                {
                    return false;
                }
                SongKong.checkIn();
                loadAndProcessFiles(next);
            }
        }
        catch (OutOfMemoryError ome)
        {
            // Out of memory goes to the shared handler instead of escaping the thread pool task.
            ExceptionHandling.handleOutOfMemory(ome,null);
        }
        return false;
    }

    /**
     * Load songs and process songs in batch
     *
     * @param folderWithFiles
     */
    protected void loadAndProcessFiles(FolderWithFiles folderWithFiles)
    {
        List<SongFile> songFiles = new ArrayList<>();
        // Loading commits its own transaction first. Processing then runs in a separate stateless
        // session over the list that loading filled.
        loadFiles(folderWithFiles, songFiles);
        processFiles(songFiles);
    }

    /**
     * Here we load the files from the database, and figure out which need to be created/updated
     * and then organise actual creation/update
     *
     * @param folderWithFiles
     *
     */
    protected void loadFiles(FolderWithFiles folderWithFiles, List<SongFile> songFiles)
    {
        //Determine created / lastModified date if available for creation if new
        String parentCreationTime = getParentCreationTime(folderWithFiles.getDir());
        String parentLastModifiedTime = getParentLastModifiedTime(folderWithFiles.getDir());
        // Declared outside the try so the rollback and the finally block can reach it.
        Session session=null;

        try
        {
            session = HibernateUtil.beginTransaction();
            // An empty folder opens and closes a session but commits nothing and adds no songs.
            if (folderWithFiles.getFilesInFolder().size() > 0)
            {
                //Files who need to be added because have been added to folder since last time they were processed/archived
                List<File> newFiles = new ArrayList<>();

                //Contains all Valid From database
                List<SongFile> validFiles = new ArrayList<>();
                
                List<SongFile> outOfDateFiles = new ArrayList<>();

                //Unique Files already in database
                Map<String, SongFile> fileNameToDatabaseMap = findSongFilesInFolder(session, folderWithFiles.getDir());

                //Categorise files found in folder into new, valid and out of date
                categoriseFiles(fileNameToDatabaseMap, session, folderWithFiles.getFilesInFolder(), newFiles, validFiles, outOfDateFiles, parentCreationTime, parentLastModifiedTime, folderWithFiles.getFilesInFolder().size());

                //Add valid files to list of files loaded
                if (validFiles.size() > 0)
                {
                    Counters.getFileLoaded().add(validFiles.size());
                    songFiles.addAll(validFiles);
                }

                if(outOfDateFiles.size()>0)
                {
                    // Out-of-date rows are updated inside this same transaction before they join
                    // the loaded list.
                    updateOutOfDateFiles(session,outOfDateFiles);
                    songFiles.addAll(outOfDateFiles);
                    Counters.getFileLoaded().add(outOfDateFiles.size());
                }

                if (newFiles.size() > 0)
                {
                    //Add any new files to list of files loaded
                    List<SongFile> newSongs = addNewFiles(newFiles, parentCreationTime, parentLastModifiedTime, validFiles.size()+outOfDateFiles.size()+newFiles.size());
                    Counters.getFileLoaded().add(newFiles.size());
                    songFiles.addAll(newSongs);
                }
                // One commit covers every update and insert for the folder. A HibernateException
                // thrown before this point rolls all of them back.
                session.getTransaction().commit();
            }
        }
        catch(HibernateException he)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, he.getMessage(), he);
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        finally
        {
            // Progress is refreshed once per folder, whether loading succeeded, failed or the
            // folder was empty.
            SongKong.refreshProgress(1);
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Process File
     *
     * @param session
     * @param songs
     * @param dataKeys Unique Keys for cover art found
     */
    private void processFiles(StatelessSession session, List<SongFile> songs, Set<String> dataKeys)
    {
        // Matches are gathered per song and saved in bulk after the loop, so songs handled before
        // a stop request are still saved.
        List<SongFile> songsMatchedToMusicBrainzRelease = new ArrayList<>();
        List<SongFile> songsMatchedToMusicBrainzRecording = new ArrayList<>();
        List<SongFile> songsMatchedToDiscogs = new ArrayList<>();

        for (SongFile song : songs)
        {
            processSongFile(session, songsMatchedToMusicBrainzRelease, songsMatchedToMusicBrainzRecording, songsMatchedToDiscogs, dataKeys, song);

            // Checked after each song, so the current song is fully recorded before stopping.
            if(SongKong.isStopTask())
            {
                break;
            }
        }
        MatchedToMusicBrainzCache.saveSongFilesMatchedToRelease(session, songsMatchedToMusicBrainzRelease, ReportCache.getCurrentReportId(session));
        MatchedToMusicBrainzCache.saveSongFilesMatchedToRecording(session, songsMatchedToMusicBrainzRecording, ReportCache.getCurrentReportId(session));
        MatchedToDiscogsCache.saveSongFilesMatchedToRelease(session, songsMatchedToDiscogs, ReportCache.getCurrentReportId(session));

        // Only release matches are counted for MusicBrainz. Recording-only matches are saved but
        // not counted.
        if (songsMatchedToMusicBrainzRelease.size() > 0)
        {
            Counters.getSongMatchedMusicBrainz().add(songsMatchedToMusicBrainzRelease.size());
            SongKong.refreshProgress(4);
        }

        if (songsMatchedToDiscogs.size() > 0)
        {
            Counters.getSongMatchedDiscogs().add(songsMatchedToDiscogs.size());
            SongKong.refreshProgress(6);
        }
    }


    /**
     * Process List of songs are do appropriate counts
     */
    public boolean processFiles(List<SongFile> songFiles)
    {
        StatelessSession session=null;

        try
        {
            // A stateless session inserts rows directly, with no first-level cache growing across
            // a large folder.
            session = HibernateUtil.getStatelessSession();
            session.beginTransaction();

            // Collects each distinct cover art data key across all songs, so each image is looked
            // up and saved once.
            Set<String> coverImageKeys = new HashSet<>();
            processFiles(session, songFiles, coverImageKeys);

            //Save the cover artwork for the particular library
            if (coverImageKeys.size() > 0)
            {
                Map<String, CoverImage> coverImages = ImageCache.findImagesByDataKey(session, coverImageKeys);
                for (CoverImage ci : coverImages.values())
                {
                    SaveToFile.saveImagesForReport(ci);
                }
            }
            return true;
        }
        catch (RuntimeException re)
        {
            // Recorded and not rethrown. The session is still passed to commitAndClose below.
            Errors.addError(re.getMessage(), re);
        }
        finally
        {
            SessionUtil.commitAndClose(session);
        }
        return true;
    }

    /**
     * Do the processing on each song
     * @param session
     * @param songsMatchedToMusicBrainzRelease
     * @param songsMatchedToMusicBrainzRecording
     * @param songsMatchedToDiscogs
     * @param dataKeys
     * @param song
     */
    private void processSongFile(StatelessSession session, List<SongFile> songsMatchedToMusicBrainzRelease, List<SongFile> songsMatchedToMusicBrainzRecording, List<SongFile> songsMatchedToDiscogs, Set<String> dataKeys, SongFile song)
    {
        //Some stats for report of the available songs
        Completeness.countSongData(song);

        // A release id takes precedence, so a song with both ids is listed only as a release
        // match. Discogs is checked separately, so a song can be in a MusicBrainz list and the
        // Discogs list.
        if (!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.MUSICBRAINZ_RELEASE_ID)))
        {
            songsMatchedToMusicBrainzRelease.add(song);
        }
        else if(!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.MUSICBRAINZ_RECORDING_ID)))
        {
            songsMatchedToMusicBrainzRecording.add(song);
        }

        if (!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.URL_DISCOGS_RELEASE_SITE)))
        {
            songsMatchedToDiscogs.add(song);
        }

        // Mood data is only counted under these license types.
        if(LicenseType.isPremiumOrProOrMelco()||LicenseType.isLite())
        {
            //If has been matched
            if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MOOD_VALENCE)))
            {
                Counters.getSongAcousticBrainz().increment();
                SongKong.refreshProgress(18);
            }
        }

        // Every song gets a serialized diff describing it as unchanged, keyed by its record
        // number, so the report holds one entry per song.
        MetadataAllChanges mas = SongChangesCache.getMetadataForUnchangedSong(song);
        byte[] data = KryoSerializationHelper.serialize(mas);
        SongDiff sd = new SongDiff();
        sd.setRecNo(song.getRecNo());
        sd.setDiff(data);

        //We create a SongChanges object for each song in library
        session.insert(sd);
        //Store song processed
        SongProcessedCache.saveSong(session, song);

        boolean coverartAlreadyFound = false;
        // Only the first front cover of each song is counted, but data keys are collected from
        // every cover art of any type.
        for (CoverArtFile ca : song.getCoverArts())
        {
            //Report only first coverart found
            if (!coverartAlreadyFound && (ca.getImageType() == PictureTypeLabel.FRONT_COVER.getType()))
            {
                SongKong.refreshProgress(7);
                Counters.getFoundArtwork().increment();
                coverartAlreadyFound = true;
            }

            if (!dataKeys.contains(ca.getDataKey()))
            {
                dataKeys.add(ca.getDataKey());
            }
        }

        Counters.getDone().increment();
        SongKong.refreshProgress(11);

    }
}
