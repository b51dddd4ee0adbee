/*
 * A queued task that loads one SongGroup's songs in a Hibernate transaction, fingerprints them,
 * matches recordings by AcoustId and commits. It then splits the songs by the album their metadata
 * now shows and submits follow-on work: MusicBrainz or Discogs album matching for each album, and
 * per-song matchers or a direct SongSaver for songs with no release. A static PipelineCount shared
 * by every instance tracks queued, called, file and completed totals. The constructor adds queued
 * and file counts, call adds the call count once past the cancel check, and the outer finally adds
 * completed and reports to MainAnalyserService.workDone.
 */
package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.match.MetadataGatherer;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * Matches a group of songs by AcoustId, then passes the songs on for matching against MusicBrainz/Discogs
 * according to the user's settings.
 */
public class SongPrematcherMatcher extends CancelableTask implements Callable<Boolean>
{
    /**
     * The counts are static, so these accessors read totals across every instance, not for a
     * single task.
     */
    public static int getPipelineQueuedCount()
    {
        return pipelineCount.getQueuedCount();
    }

    public static int getPipelineCallCount()
    {
        return pipelineCount.getCallCount();
    }

    public static void resetPipelineCount()
    {
        pipelineCount.resetCounts();
    }

    public static int getPipelineFileCount()
    {
        return pipelineCount.getFileCount();
    }

    public static int getPipelineCompletedCount()
    {
        return pipelineCount.getCompletedCount();
    }

    private SongGroup songGroup;
    private static PipelineCount pipelineCount = new PipelineCount();

    //Hold Session used to lookup database
    private Session session;


    /**
     * Get song group
     *
     * @return the song group
     */
    public SongGroup getSongGroup()
    {
        return songGroup;
    }

    /**
     * Queue song group for processing
     *
     * @param songGroup the works to process for
     */
    public SongPrematcherMatcher(SongGroup songGroup)
    {
        // Counting happens when the task is built, so a task that is constructed but never run
        // still adds to the queued and file totals.
        SongKong.logger.severe("Queue:" + songGroup.getKey());
        this.pipelineCount.incQueuedCount();
        // The file count grows by the number of song ids, e.g. a group of 12 ids adds 12.
        this.pipelineCount.incFileCount(songGroup.getSongIds().size());
        this.songGroup = songGroup;
    }

    /**
     * Match by AcoustId then submit for Musicbrainz/Discogs matching
     */
    @Override
    public Boolean call()
    {
        SessionUtil.log(getClass().getName(), true);

        try
        {
            SongKong.logger.severe("Start:" + songGroup.getKey());
            // An early return still passes through the outer finally, so completed is incremented
            // and workDone is called, while the call count is not.
            if (SongKong.isStopTask() || isCancelTask())
            {
                return false;
            }
            SongKong.checkIn();
            this.pipelineCount.incCallCount();
            session = HibernateUtil.beginTransaction();
            AnalysisStats stats = new AnalysisStats();
            List<Song> songs = SongCache.getSongsFromDatabase(session, songGroup.getSongIds());

            AcoustIdGroupMatcher acoustIdGroupMatcher = new AcoustIdGroupMatcher(this);
            // Fingerprints are generated for the loaded songs before the AcoustId recording match
            // runs in the same session.
            acoustIdGroupMatcher.generateFingerprints(songs);

            // The inner try records match failures as errors without ending the task, so the songs
            // are still passed on with whatever metadata they already had.
            try
            {
                new RecordingOnlyMatcher().matchRecordingsOnlyByAcoustid(session, songGroup, songs, stats);
            }
            catch (HibernateException he)
            {
                //This is significant we must rollback database only those matches with this albumlabel
                //shouldnt be saved
                SessionUtil.rollback(session);
                MainWindow.userInfoLogger.log(Level.SEVERE, Strings.nullToEmpty(he.getMessage()), he);
                MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(he.getMessage()), he);
                Errors.addError(he.getMessage(), he);
                //Update error count
                Counters.getErrors().getCounter().incrementAndGet();
                SongKong.refreshProgress(12);
            }
            //Catch any other kind of unexpected error so we dont lose database for rest of files
            catch (Exception ex)
            {
                MainWindow.userInfoLogger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
                MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
                Errors.addError(ex.getMessage(), ex);
                //Update error count
                Counters.getErrors().getCounter().incrementAndGet();
                SongKong.refreshProgress(12);
            }
            finally
            {
                // Committing here comes before processSongsWithNewMetadata, so the AcoustId
                // results are committed before any follow-on task is submitted.
                SessionUtil.commitAndClose(session, songGroup);
            }
            processSongsWithNewMetadata(songGroup, songs);
        }
        catch (Exception e)
        {
            // Any exception, error or throwable is logged to both loggers, the session is rolled
            // back and false is returned; the outer finally still runs afterwards.
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "SongPrematcherMatcher:" + e.getMessage(), e);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "SongPrematcherMatcher:" + e.getMessage(), e);
            SessionUtil.rollback(session);
            return false;
        }
        catch (Error e)
        {
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "SongPrematcherMatcher:" + e.getMessage(), e);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "SongPrematcherMatcher:" + e.getMessage(), e);
            SessionUtil.rollback(session);
            return false;
        }
        catch (Throwable t)
        {
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "SongPrematcherMatcher:" + t.getMessage(), t);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "SongPrematcherMatcher:" + t.getMessage(), t);
            SessionUtil.rollback(session);
            return false;
        }
        finally
        {
            // This runs on every exit path, including the cancel return and every failure.
            pipelineCount.incCompletedCount();
            SessionUtil.commitAndClose(session, songGroup);
            SongKong.logger.severe("Finish:" + songGroup.getKey());
            SessionUtil.log(getClass().getName(), false);
            MainAnalyserService.getInstanceOf().workDone(this);
        }
        return true;
    }

    /**
     * The metadata for these songs has been updated, but there may be several possible albums
     */
    private boolean processSongsWithNewMetadata(SongGroup songGroup, List<Song> songs)
    {
        MainWindow.logger.info("Prematcher:" + songGroup.getKey() + ":totalcount:" + songs.size());

        int count = 0;
        //Each unique album can be run separately against MusicBrainz/Discogs
        MetadataGatherer mg = new MetadataGatherer(songs);
        for (String album : mg.getAlbums().keySet())
        {
            List<Song> songsInGrouping = mg.getAlbums().get(album);
            // count adds up every group handed on, so the coverage check at the end can spot songs
            // that fell into no group.
            count += songsInGrouping.size();
            MainWindow.logger.warning("Prematcher:" + songGroup.getKey() + ":" + album + ":count:" + songsInGrouping.size());
            SongGroup sg = SongGroup.createSongGroupForSongs(songGroup, songsInGrouping);
            sg.setRandomFolderNoMetadata(false);
            sg.setRandomFolder(false);
            processRandomFolder(sg, songsInGrouping);
        }

        // The no-release songs are copied into a new list before being grouped.
        List<Song> songsWithNoInfo = new ArrayList<Song>(mg.getSongsWithNoRelease());
        if (songsWithNoInfo.size() > 0)
        {
            count += songsWithNoInfo.size();
            SongGroup sgWithNoInfo = SongGroup.createSongGroupForSongs(songGroup, songsWithNoInfo);
            MainWindow.logger.warning("Prematcher:" + songGroup.getKey() + ":NoMetadata::count:" + songsWithNoInfo.size());
            processRandomFolderNoMetadata(sgWithNoInfo, songsWithNoInfo);
        }
        // For example, 10 songs with 6 in album groups and 3 without a release give a count of 9,
        // which is below 10, so an error is recorded; the missing song is submitted nowhere.
        if (count < songs.size())
        {
            MainWindow.logger.warning(songGroup.getKey() + ":Not all songs have been processed" + songs.size());
            Errors.addErrorWithoutStackTrace(songGroup.getKey() + ":Not all songs have been processed:" + songs.size());
        }
        return true;
    }

    /**
     * Perform matching songs
     *
     * @return true if we should continue processing
     */
    private boolean processRandomFolder(SongGroup songGroup, List<Song> songs)
    {
        // MusicBrainz takes priority. Unlike processRandomFolderNoMetadata, the other branch calls
        // processDiscogsOnly without checking isSearchDiscogs.
        if (UserPreferences.getInstance().isSearchMusicBrainz())
        {
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzMetadataMatcher(songGroup));
        }
        //Just search discogs
        else
        {
            ProcessAsDiscogsOrSave.processDiscogsOnly(this, songs, songGroup);
        }
        return true;
    }

    /**
     * With a search enabled, each song gets its own single-song group and matcher, so 3 songs give
     * 3 submitted tasks. With neither search on, the whole group goes to one SongSaver that keeps
     * the AcoustId result.
     */
    private boolean processRandomFolderNoMetadata(SongGroup songGroup, List<Song> songs)
    {
        //Search MusicBrainz
        if (UserPreferences.getInstance().isSearchMusicBrainz())
        {
            for (Song song : songs)
            {
                SongGroup sg = SongGroup.createSongGroupForSongId(songGroup, song.getRecNo());
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(sg, song.getRecNo()));
            }
        }
        //Discogs only
        else if (UserPreferences.getInstance().isSearchDiscogs())
        {
            for (Song song : songs)
            {
                SongGroup sg = SongGroup.createSongGroupForSongId(songGroup, song.getRecNo());
                MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongMatcher(sg, song.getRecNo()));
            }
        }
        else
        {
            //Just process acoust id result already retrieved as no point in search any further
            //will still save
            MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
        }
        // Returns true on every path.
        return true;
    }
}
