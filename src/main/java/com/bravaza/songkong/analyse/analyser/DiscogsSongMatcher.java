/*
 * Matches one song, given by its id, against Discogs on a worker task and then passes that song to
 * a SongSaver. The constructor adds the task to a static PipelineCount that every instance shares,
 * and call records when the task starts and when it finishes. matchSong opens its own Hibernate
 * transaction, loads the song, runs a DiscogsSingleSongMatcher lookup through match, and stores
 * the match before it commits. matchSong logs its errors and returns false, so call sees only
 * matched or not matched, and its finally block submits the save if nothing else did.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.acoustid.exception.AcoustidException;
import com.bravaza.acoustid.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.Session;
import org.hibernate.exception.GenericJDBCException;

/**
 * Match a single song in a group to discogs, then submit it to be saved.
 */
public class DiscogsSongMatcher extends CancelableTask implements Callable<Boolean>
{
    //Pipeline
    private static PipelineCount plCount = new PipelineCount();
    /**
     * These static accessors read the counters shared by every DiscogsSongMatcher, so progress can
     * be reported without an instance.
     */
    public static int  getPipelineQueuedCount()
    {
        return plCount.getQueuedCount();
    }

    public static int  getPipelineCallCount()
    {
        return plCount.getCallCount();
    }

    /**
     * Clearing the shared counts does not affect tasks already constructed: their later call and
     * completion increments land in the new totals.
     */
    public static void resetPipelineCount()
    {
        plCount.resetCounts();
    }
    public static int  getPipelineFileCount()
    {
        return plCount.getFileCount();
    }
    public static int  getPipelineCompletedCount()
    {
        return plCount.getCompletedCount();
    }

    //Song to be matched
    private Integer songId;

    //Song Group song is from
    private SongGroup songGroup;

    //Have we finally submitted this to the Final SongSave task
    private boolean isSubmittedToNextTask=false;

    /**
     * Each matcher covers exactly one song, so the file count rises by one per instance, unlike
     * the group tasks that add the group size.
     */
    public DiscogsSongMatcher(SongGroup songGroup, Integer songId)
    {
        SongKong.logger.info("DiscogsSongMatcher:queue:" + songId);
        plCount.incQueuedCount();
        plCount.incFileCount(1);
        this.songId = songId;
        this.songGroup = songGroup;
    }

     public Boolean call()
     {
        try
        {
            // Returning here skips the call count, but the finally block still counts completion
            // and submits a SongSaver, so a stopped task's completed count can run ahead of its
            // call count.
            if (SongKong.isStopTask() || isCancelTask())
            {
                return false;
            }

            SongKong.logger.warning("DiscogsSongMatcher:start:"+songGroup.getKey()+":"+ songId);
            SongKong.checkIn();
            plCount.incCallCount();
            // Both branches submit the same SongSaver and differ only in the log line, because a
            // failed match still has to reach the save step.
            if(matchSong())
            {
                SongKong.logger.warning("MatchedSubmitToSave:" + songGroup.getKey() + ":" + songId);
                //Save to song file
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getKey(), songId));
                isSubmittedToNextTask = true;
            }
            else
            {
                SongKong.logger.warning("UnableToMatchSubmitToSave:" + songGroup.getKey() + ":" + songId);
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getKey(), songId));
                isSubmittedToNextTask = true;
            }
        }
        finally
        {
             plCount.incCompletedCount();
             // This catches any path where the flag was not set, such as the early stop return or
             // an exception thrown out of the try block, so the song is always passed on to be
             // saved.
             if (isSubmittedToNextTask == false)
             {
                 SongKong.logger.warning("ErrorSubmitToSaveInFinally:" + songGroup.getKey() + ":" + songId);
                //If somehow got here without submitting to next task always go to final save
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getKey(), songId));
             }
             // workDone is reported on every path, after any SongSaver submission above.
             MainAnalyserService.getInstanceOf().workDone(this);
        }
        return true;
    }

    /**
     * The session is local to this method and is closed in finally on every path, including the
     * catch blocks that return false without rolling back.
     */
    private Boolean matchSong()
    {
        Song song=null;
        Session session=null;
        try
        {
            session = HibernateUtil.beginTransaction();
            // If this load throws, song stays null, which is why the generic catch below falls
            // back to songId in its message.
            song = SongCache.getSongFromDatabase(session, songId);

            if (match(session, song))
            {
                HashSet<Song> songs = new HashSet<Song>();
                songs.add(song);

                // The match is recorded against the report id current in this session, and then
                // the shared progress counts are updated for this single song.
                MatchedToDiscogsCache.saveMatchedToRelease(session, song, Integer.valueOf(ReportCache.getCurrentReportId(session)));
                MatchedToDiscogsCache.updateProgressAndCounts(songs);

                //Save now makes sure any changes to the Discogs object is saved to database
                session.getTransaction().commit();
                return true;
            }
            else
            {
                //Save now makes sure any changes to the Discogs object is saved to database
                session.getTransaction().commit();
                return false;
            }
        }
        catch (NetworkRetriesExceededException ne)
        {
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAcoustidNetworkRetriesExceeded(ne);
            return false;
        }
        catch(com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException ne)
        {
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(ne);
            return false;
        }
        catch(UnknownHostException une)
        {
            MainWindow.userInfoLogger.severe(une.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(une);
            return false;
        }
        catch (AcoustidException ae)
        {
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() +"DiscogsSongMatcher"+ ae.getMessage(), ae);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() +"DiscogsSongmatcher" + ae.getMessage(), ae);
            SessionUtil.rollback(session);
            Errors.addError("Unable to match song to Acoustid:" + song.getFilename() + ":" + ae.getMessage(), ae);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            return false;
        }
        catch(java.lang.OutOfMemoryError ome)
        {
            SessionUtil.rollback(session);
            ExceptionHandling.handleOutOfMemory(ome, songGroup);
            return false;
        }
        catch (GenericJDBCException jde)
        {
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsSongMatcher" + jde.getMessage(), jde);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsSongmatcher" + jde.getMessage(), jde);
            ExceptionHandling.handleDatabaseException(jde);
            return false;
        }
        catch(Exception e)
        {
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() +"DiscogsSongMatcher" + e.getMessage(), e);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() +"DiscogsSongmatcher"+ e.getMessage(), e);
            SessionUtil.rollback(session);
            // song is null when the failure came before or during the load, so the message uses
            // the id instead.
            Errors.addError("Unable to match song to Discogs:" + (song != null ? song.getFilename() : songId) + ":" + e.getMessage(), e);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            return false;
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Do a single song lookup against Discogs
     */
    private boolean match(Session session, Song song) throws Exception
    {
        MainWindow.logger.warning(songGroup.getKey());
        DiscogsSingleSongMatcher ssm = new DiscogsSingleSongMatcher(songGroup);
        // A non-null release from matchSingleSongToRelease counts as a match; the fresh
        // AnalysisStats is discarded afterwards.
        return ssm.matchSingleSongToRelease(session, song, new AnalysisStats(), this) != null;
    }

    /**
     * songId is an Integer that is unboxed here, so a null id would throw a NullPointerException.
     */
    public int getSongId()
    {
        return songId;
    }

    public SongGroup getSongGroup()
    {
        return songGroup;
    }
}
