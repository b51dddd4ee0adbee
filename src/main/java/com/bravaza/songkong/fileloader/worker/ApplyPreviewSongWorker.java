/*
 * Takes song record numbers from a blocking queue, groups them into batches of DB_BATCH_SIZE and,
 * for each batch, loads the stored preview, song and song file rows. It copies each preview onto
 * its song, writes the song to its audio file and refreshes the song file row and the report
 * tables. The run loop keeps one Hibernate session for the worker's whole life, and each batch
 * commits its own transaction and opens the next. A static semaphore is shared by every instance,
 * so file saves are throttled across all worker threads, not per worker. A -1 on the queue ends
 * the worker once the partial batch has been processed.
 */
package com.bravaza.songkong.fileloader.worker;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.analyser.task.songsaver.ApplyPreviewSongSaver;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.db.SongChangesCache;
import com.bravaza.songkong.db.SongFieldKeyFieldKey;
import com.bravaza.songkong.db.SongFileCache;
import com.bravaza.songkong.db.SongPreviewCache;
import com.bravaza.songkong.db.SongProcessedCache;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverArtFile;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.SongPreview;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.jaudiotagger.tag.FieldKey;

/**
 * Takes song record numbers from the queue and processes them in batches
 */
public class ApplyPreviewSongWorker implements Runnable
{
    /**
     * Maximum number of concurrent file write operations allowed at the same time.
     */
    private static final int MAX_CONCURRENT_FILE_WRITES = 2;
    /**
     * Static, so the two permits are shared by every worker in the JVM: with four workers running,
     * at most two saves still run at once while the others wait in acquire.
     */
    private static final Semaphore fileIoSemaphore = new Semaphore(MAX_CONCURRENT_FILE_WRITES);

    /**
     * Batch size for database operations. Songs are collected into batches of this size
     * before being loaded and processed.
     */
    public static final int DB_BATCH_SIZE = 100;

    /**
     * Shared with the thread that feeds record numbers. take removes each value, so when several
     * workers share one queue, each needs its own -1 to stop.
     */
    private BlockingQueue<Integer> queue;

    public ApplyPreviewSongWorker(BlockingQueue<Integer> queue)
    {
        this.queue = queue;
    }

    @Override
    public void run()
    {
        // One session serves the whole run. processBatch commits after each batch and begins a new
        // transaction on the same session, so the transaction still open in finally is usually the
        // one started after the last batch.
        Session session = HibernateUtil.beginTransaction();
        try
        {
            List<Integer> batch = new ArrayList<>(DB_BATCH_SIZE);
            while (true)
            {
                // Blocks until a value arrives, so an idle worker waits here rather than exiting;
                // only the -1 sentinel or an exception ends the loop.
                Integer recNo = queue.take();
                // The Integer is unboxed to compare with the int literal, so any Integer holding
                // -1 matches, not only a cached instance.
                if (recNo == -1)
                {
                    // Sentinel received — flush remaining batch and exit
                    if (!batch.isEmpty())
                    {
                        processBatch(session, batch);
                    }
                    return;
                }
                batch.add(recNo);
                // Example: 250 record numbers followed by -1 give a batch of 100 here, then
                // another 100, and the last 50 are processed when the sentinel arrives.
                if (batch.size() == DB_BATCH_SIZE)
                {
                    processBatch(session, batch);
                    batch.clear();
                }
            }
        }
        catch(Exception ex)
        {
            // Rolls back only the current batch; earlier batches were already committed by
            // processBatch and stay in the database.
            if(session!=null) {if (session.getTransaction().isActive()){session.getTransaction().rollback();}}
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            MainWindow.userInfoLogger.log(Level.SEVERE, ex.getMessage(), ex);
            Errors.addError(ex.getMessage());
            MainWindow.logger.log(Level.SEVERE, ex.getMessage());
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
        catch(Throwable t)
        {
            MainWindow.logger.log(Level.SEVERE, t.getMessage(), t);
            // Errors and other non-Exception throwables are logged and rethrown rather than
            // counted, and the finally block still runs and closes the session.
            throw t;
        }
        finally
        {
            // After a rollback the transaction is no longer active, so nothing is committed here;
            // otherwise the transaction begun after the last batch is flushed and committed before
            // the session closes.
            if (session.getTransaction().isActive())
            {
                session.flush();
                session.clear();
                session.getTransaction().commit();
            }
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Process a batch of songs: bulk-load previews, songs and song files, then apply each preview
     * and write it to file, limiting concurrent file writes with the Semaphore.
     */
    private void processBatch(Session session, List<Integer> recNos)
    {
        // Bulk load SongPreviews with cover art
        List<SongPreview> previews = SongPreviewCache.getSongPreviewsWithCoverArtFromDatabase(session, recNos);
        // Maps give lookup by record number. Collectors.toMap throws IllegalStateException if a
        // loaded list holds two entries with the same record number.
        Map<Integer, SongPreview> previewMap = previews.stream()
                .collect(Collectors.toMap(SongPreview::getRecNo, Function.identity()));

        // Bulk load Songs with cover art
        List<Song> songs = SongCache.getSongsWithCoverArtFromDatabase(session, recNos);
        Map<Integer, Song> songMap = songs.stream()
                .collect(Collectors.toMap(Song::getRecNo, Function.identity()));

        // Store initial song data
        for (Song song : songs)
        {
            // Counted before any preview is applied, so the completeness figures capture each song
            // as it was stored.
            Completeness.countInitialSongData(song);
        }

        // Bulk load SongFiles with cover art
        List<SongFile> songFiles = SongFileCache.getSongFilesWithCoverArtFromDatabase(session, recNos);
        Map<Integer, SongFile> songFileMap = songFiles.stream()
                .collect(Collectors.toMap(SongFile::getRecNo, Function.identity()));

        // Process each song in the batch
        for (Integer recNo : recNos)
        {
            SongPreview sp = previewMap.get(recNo);
            Song song = songMap.get(recNo);
            SongFile songFile = songFileMap.get(recNo);

            // A record number with no preview, song or song file row is skipped silently: it is
            // not counted as done and no error is raised.
            if (sp == null || song == null || songFile == null)
            {
                continue;
            }

            // Copies the preview values onto the song in memory; session.update schedules the row
            // write, which reaches the database at the flush at the end of the batch.
            SongPreviewCache.updateSongFromSongPreview(song, sp);

            // Update the db
            session.update(song);
            // Saving to the file is the long-running bit, so limit how many writes run at once

            try
            {
                // Acquired outside the try, so a failed acquire never releases a permit it did not
                // take.
                fileIoSemaphore.acquire();
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag and abandons the rest of the batch without
                // committing. The exception reaches the catch in run, so the batch's updates are
                // rolled back.
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
            try
            {
                //Save to file before going any further
                new ApplyPreviewSongSaver(session, song).save();
            }
            finally
            {
                // Released in finally, so a save that throws still returns its permit; without
                // this, other workers could block in acquire forever.
                fileIoSemaphore.release();
            }

            // Runs only after the file save returns, and compares the song against songFile before
            // songFile is refreshed below.
            saveSongDetailsForReport(session, song, songFile);
            File file = Paths.get(song.getFilename()).toFile();
            SongCache.updateSongFileFromSong(songFile, song, file);
            session.update(songFile);

            Counters.getDone().increment();
            SongKong.refreshProgress(11);
        }

        // Flush and clear the batch to avoid stale objects and memory buildup
        session.flush();
        session.clear();
        // Committing per batch means a failure in a later batch rolls back only that batch, and
        // the clear detaches this batch's entities so memory does not grow with the number of
        // batches.
        session.getTransaction().commit();

        // Start a new transaction for the next batch
        session.beginTransaction();
    }


    /**
     * Records what processing did to one song for the report: the diff against the file as loaded,
     * the processed entry, completeness counts, match counters, artwork and mood counters. It also
     * saves a changes entry when isMeaningfulMetadataChanged finds a difference.
     */
    private void saveSongDetailsForReport(Session session, Song song,SongFile songFile)
    {

        SongChangesCache.createSongDiffForSong(session, song, songFile);
        SongProcessedCache.saveSong(session,song);
        Completeness.countSongData(song);

        boolean albumMatch = false;
        // A MusicBrainz release ID takes precedence, so a song with both a release ID and a
        // recording ID is saved and counted only as a release match.
        if (!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.MUSICBRAINZ_RELEASE_ID))) {
            albumMatch = true;
            MatchedToMusicBrainzCache.saveMatchedToRelease(session, song, ReportCache.getCurrentReportId(session));
            Counters.getSongMatchedMusicBrainz().increment();
            SongKong.refreshProgress(4);
        } else if (!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.MUSICBRAINZ_RECORDING_ID))) {
            MatchedToMusicBrainzCache.saveMatchedToRecording(session, song, ReportCache.getCurrentReportId(session));
            Counters.getSongOnlyMatchedMusicBrainz().increment();
            SongKong.refreshProgress(5);
        }

        // Discogs is checked independently of MusicBrainz, so a song can be counted under both.
        if (!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.URL_DISCOGS_RELEASE_SITE))) {
            albumMatch = true;
            MatchedToDiscogsCache.saveMatchedToRelease(session, song, ReportCache.getCurrentReportId(session));
            Counters.getSongMatchedDiscogs().increment();
            SongKong.refreshProgress(6);
        }
        // Counted once per song: a song with both a MusicBrainz release ID and a Discogs release
        // URL increments this counter once, not twice.
        if (albumMatch) {
            Counters.getSongMatchedRelease().increment();
        }

        boolean coverartAlreadyFound = false;
        // The flag stops counting after the first front cover, so a song with two front covers
        // counts as one artwork found, and a song with only other image types counts none.
        for (CoverArt ca : song.getCoverArts()) {
            if (!coverartAlreadyFound && (ca.getImageType() == PictureTypeLabel.FRONT_COVER.getType())) {
                coverartAlreadyFound = true;
                Counters.getFoundArtwork().increment();
                SongKong.refreshProgress(7);
            }
        }

        if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MOOD_VALENCE))) {
            Counters.getSongAcousticBrainz().increment();
            SongKong.refreshProgress(18);
        }

        // songFile still holds the values loaded from the database, since processBatch refreshes
        // it only after this method returns.
        if(isMeaningfulMetadataChanged(songFile, song))
        {
            SongChangesCache.saveChangesMade(session, ReportCache.getCurrentReportId(session), song.getRecNo());
        }

    }

    /**
     * Returns true at the first difference found: a changed filename, any mapped field value other
     * than SONGKONG_ID, or any difference between the cover art lists. Returns false only when all
     * of these match.
     */
    protected boolean isMeaningfulMetadataChanged(SongFile songFile, Song song)
    {
        // Filenames are compared exactly, including case, unlike the field values below.
        if(!song.getFilename().equals(songFile.getFilename()))
        {
            return true;
        }

        for(Map.Entry<SongFieldKey, FieldKey> entry: SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet())
        {
            // SONGKONG_ID is excluded, so a change to that field alone never counts as meaningful.
            if(entry.getKey()!=SongFieldKey.SONGKONG_ID) {
                String origValue = songFile.getFieldValueNullSeparatedOrEmptyString(entry.getKey());
                String value = song.getFieldValueNullSeparatedOrEmptyString(entry.getKey());
                // Case-insensitive, so a title changed from "abba" to "ABBA" is not counted as a
                // change.
                if (!origValue.equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }

        //Only one side has a cover art list
        if(song.getCoverArts()!=null && songFile.getCoverArts()==null)
        {
            return true;
        }
        if(song.getCoverArts()==null && songFile.getCoverArts()!=null)
        {
            return true;
        }

        if (song.getCoverArts() != null && songFile != null) {
            if(song.getCoverArts().size()!=songFile.getCoverArts().size())
            {
                MainWindow.logger.info(song.getRecNo() + ":" + "isCoverArtListSize");
                return true;
            }

            // Cover art is compared by position, so the same images in a different order count as
            // a change.
            for (int i = 0; i < song.getCoverArts().size(); i++)
            {
                CoverArt ca = song.getCoverArts().get(i);
                CoverArtFile caf = songFile.getCoverArts().get(i);

                // Width, height, file size and image type are checked first, then both data keys;
                // the first mismatch is logged with the record number and both values before
                // returning.
                if (ca.getWidth() != caf.getWidth())
                {
                    MainWindow.logger.info(song.getRecNo()+":"+"isCoverArtWidthDifferent:"+ca.getWidth()+":"+caf.getWidth());
                    return true;
                }
                if (ca.getHeight() != caf.getHeight())
                {
                    MainWindow.logger.info(song.getRecNo()+":"+"isCoverArtHeightDifferent:"+ca.getHeight()+":"+caf.getHeight());
                    return true;
                }
                if (ca.getFileSize() != caf.getFileSize())
                {
                    MainWindow.logger.info(song.getRecNo()+":"+"isFileSizeDifferent:"+ca.getFileSize()+":"+caf.getFileSize());
                    return true;
                }
                if (ca.getImageType() != caf.getImageType())
                {
                    MainWindow.logger.info(song.getRecNo()+":"+"isImageTypeDifferent:"+ca.getImageType()+":"+caf.getImageType());
                    return true;
                }
                if (!ca.getProcessedDataKey().equals(caf.getProcessedDataKey()))
                {
                    MainWindow.logger.info(song.getRecNo()+":"+"isProcessedDataKeyDifferent:"+ca.getProcessedDataKey()+":"+caf.getProcessedDataKey());
                    return true;
                }
                if (!ca.getDataKey().equals(caf.getDataKey()))
                {
                    MainWindow.logger.info(song.getRecNo()+":"+"isCoverArtDataKeyDifferent:"+ca.getDataKey()+":"+caf.getDataKey());
                    return true;
                }
            }
        }

        return false;
    }
}
