/*
 * Matches a single song to a Discogs release and then queues it for saving on every path, whether
 * it matched, failed to match or was stopped. The constructor records the task as queued in a
 * static PipelineCount shared by all instances, and call records the call and the completion.
 * matchSong opens its own transaction, reloads the song by id and runs DiscogsSingleSongMatcher
 * through match. On success it stores the release match and progress before committing. Its
 * failures are logged and turned into a false result, so call never sees them and goes on to save.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.acoustid.exception.AcoustidException;
import com.bravaza.acoustid.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.Session;
import org.hibernate.exception.GenericJDBCException;

public class DiscogsSongMatcher extends CancelableTask implements Callable<Boolean>
{
    /**
     * Static, so the counts cover all DiscogsSongMatcher tasks together. The static getters read
     * these counts and resetPipelineCount clears them.
     */
    private static PipelineCount plCount = new PipelineCount();


    public static int getPipelineQueuedCount()
    {
        return plCount.getQueuedCount();
    }

    public static int getPipelineCallCount()
    {
        return plCount.getCallCount();
    }

    public static void resetPipelineCount()
    {
        plCount.resetCounts();
    }

    public static int getPipelineFileCount()
    {
        return plCount.getFileCount();
    }

    public static int getPipelineCompletedCount()
    {
        return plCount.getCompletedCount();
    }

    private Integer songId;
    private SongGroup songGroup;

    private boolean isSubmittedToNextTask = false;

    public DiscogsSongMatcher(SongGroup songGroup)
    {
        // Each task counts as one queued file. Only the first id in the group is used, so the
        // group must hold at least one id, since List.get(0) on an empty list throws. The whole
        // group, not just that id, is later passed to the saver.
        plCount.incQueuedCount();
        plCount.incFileCount(1);
        this.songGroup = songGroup;
        this.songId = songGroup.getSongIds().get(0);
        SongKong.logger.info("DiscogsSongMatcher:queue:" + songId);
    }

    @Override
    public Boolean call()
    {
        try
        {
            // A stop or cancel returns false before the call count is incremented. The finally
            // block still sees the flag false and queues the group for saving.
            if (SongKong.isStopTask() || isCancelTask())
            {
                return false;
            }

            SongKong.logger.warning("DiscogsSongMatcher:start:" + songGroup.getKey() + ":" + songId);

            SongKong.checkIn();
            plCount.incCallCount();

            // Both outcomes queue the same saver task keyed by the full group key, and the match
            // result only changes the log message. The flag is set after each submit so the
            // finally block does not queue the group a second time.
            if (matchSong())
            {
                SongKong.logger.warning("MatchedSubmitToSave:"+ songGroup.getKey() + ":"+songId);
                SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getKey(), songGroup));
                isSubmittedToNextTask = true;
            }
            else //Unable to match, still submit to save
            {
                SongKong.logger.warning("UnableToMatchSubmitToSave:"+ songGroup.getKey() + ":"+songId);
                SongSaverAnalyserService.getInstanceOf().submit(this,new FixOrWatchSongsSongSaver(songGroup.getKey(), songGroup));
                isSubmittedToNextTask = true;
            }
            return true;
        }
        finally
        {
            // The group is queued here when the task stopped early or something threw before the
            // flag was set.
            plCount.incCompletedCount();
            if (!isSubmittedToNextTask)
            {
                SongKong.logger.warning("ErrorSubmitToSaveInFinally:"+ songGroup.getKey() + ":"+songId);
                SongSaverAnalyserService.getInstanceOf().submit(this,new FixOrWatchSongsSongSaver(songGroup.getKey(), songGroup));
            }
            MainAnalyserService.getInstanceOf().workDone(this);
        }
    }


    /**
     * @return true if the song was matched, false if not matched or an error occurred
     */
    private Boolean matchSong()
    {
        Song song = null;
        Session session = null;
        try
        {
            // The song is read from the database by id inside this transaction, so the match works
            // on the stored state and its changes commit together.
            session = HibernateUtil.beginTransaction();
            song = SongCache.getSongFromDatabase(session, songId);
            if(match(session, song))
            {
                HashSet<Song> songs = new HashSet<Song>();
                songs.add(song);
                // The match is recorded against the current report id read from the same session.
                // The progress counters are then updated from a one-element set, both before the
                // commit.
                MatchedToDiscogsCache.saveMatchedToRelease(session,song, ReportCache.getCurrentReportId(session));
                MatchedToDiscogsCache.updateProgressAndCounts(songs);
                session.getTransaction().commit();
                return true;
            }
            else
            {
                // No match still commits, ending the transaction before the finally block closes
                // the session.
                session.getTransaction().commit();
                return false;
            }
        }
        catch (NetworkRetriesExceededException ne)
        {
            // Network and unknown-host failures go to ExceptionHandling and yield false, with no
            // rollback and no error count.
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAcoustidNetworkRetriesExceeded(ne);
            return false;
        }
        catch (com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException ne)
        {
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(ne);
            return false;
        }
        catch (UnknownHostException une)
        {
            MainWindow.userInfoLogger.severe(une.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(une);
            return false;
        }
        catch (AcoustidException ae)
        {
            // An AcoustID error is logged, rolled back and counted as an error. The message names
            // the file when the song was loaded and falls back to the id when loading itself
            // failed.
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsSongMatcher" + ae.getMessage(), ae);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsSongmatcher" + ae.getMessage(), ae);
            SessionUtil.rollback(session);
            Errors.addError("Unable to match song to Acoustid:" + (song != null ? song.getFilename() : songId) + ":"+ Strings.nullToEmpty(ae.getMessage()), ae);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }
        catch (OutOfMemoryError ome)
        {
            // Needs its own handler because OutOfMemoryError is not an Exception.
            ExceptionHandling.handleOutOfMemory(ome, songGroup);
            SessionUtil.rollback(session);
            return false;
        }
        catch (GenericJDBCException jde)
        {
            SessionUtil.rollback(session);
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsSongMatcher" + Strings.nullToEmpty(jde.getMessage()), jde);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsSongmatcher" + Strings.nullToEmpty(jde.getMessage()), jde);
            ExceptionHandling.handleDatabaseException(jde);
            return false;
        }
        catch (Exception e)
        {
            SessionUtil.rollback(session);
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsSongMatcher" + Strings.nullToEmpty(e.getMessage()), e);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsSongmatcher" + Strings.nullToEmpty(e.getMessage()), e);
            Errors.addError("Unable to match song to Discogs:" + (song != null ? song.getFilename() : songId) + ":"+ Strings.nullToEmpty(e.getMessage()), e);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }
        finally
        {
            // Closes the session on every path, including the matched and unmatched returns that
            // follow a commit.
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * @param session to write changes to
     * @param song to match
     * @return true if matched
     * @throws Exception
     */
    private boolean match(Session session, Song song) throws Exception
    {
        MainWindow.logger.warning(songGroup.getKey());
        // A fresh DiscogsSingleSongMatcher and AnalysisStats are built per call. The song counts
        // as matched whenever matchSingleSongToRelease returns any non-null value, and this task
        // is passed in as the CancelableTask argument.
        DiscogsSingleSongMatcher ssm = new DiscogsSingleSongMatcher(songGroup);
        return ssm.matchSingleSongToRelease(session, song, new AnalysisStats(), this) != null;
    }

    public int getSongId()
    {
        // Unboxes the Integer taken from the group's first id in the constructor.
        return songId;
    }

    public SongGroup getSongGroup()
    {
        return songGroup;
    }
}
