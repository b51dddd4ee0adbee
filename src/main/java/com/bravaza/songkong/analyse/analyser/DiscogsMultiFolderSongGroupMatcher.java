/*
 * Runs one Discogs match attempt for a song group spanning several folders, as a task on the
 * analyser executor. It loads the group's songs in its own transaction and calls the inherited
 * matchSongs. On a match it records match info and progress, commits, and queues a SongSaver.
 * Otherwise it commits and hands each non-empty sub-group to a MusicBrainz or a Discogs
 * single-folder matcher, chosen by the MusicBrainz search preference. The finally block commits
 * and closes the session and reports the task to the service on every exit path, including the
 * early return.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.StaleObjectStateException;

public class DiscogsMultiFolderSongGroupMatcher extends AbstractDiscogsSongGroupMatcher implements Callable<Boolean>
{
    public DiscogsMultiFolderSongGroupMatcher(SongGroup songGroup)
    {
        super(songGroup);
    }

    /**
     * This code is executed in a separate thread.
     */
    public Boolean call()
    {
        // Even the early return below passes through finally, so workDone is reported for a group
        // that did no work.
        try
        {
            //The group may be empty, need to be sure there are songs
            if (SongKong.isStopTask() || songGroup.getSongIds().size()==0)
            {
                return false;
            }
            SongKong.checkIn();

            // The call count is raised only after the stop and empty checks pass. The completed
            // count is raised only on a normal finish, so a call that throws is counted as called
            // but not completed.
            pipelineCount.incCallCount();

            MainWindow.logger.warning("DiscogsMultiFolderSongGroupMatcher:start:" + songGroup.getParent() + ":" + songGroup.getSongIds().size());

            //We'll get our own session
            session = HibernateUtil.beginTransaction();

            // Songs are loaded through the session begun just above, so the transaction must be
            // opened first.
            List<Song> songs = songGroup.getSongs(session);

            if(matchSongs(this.songGroup,songs))
            {
                MatchedToDiscogsCache.saveMatchInfoForRelease(session, songs);
                MatchedToDiscogsCache.updateProgressAndCounts(new HashSet<Song>(songs));
                session.getTransaction().commit();
                HibernateUtil.closeSession(session);

                // The SongSaver is queued only after the transaction has been committed and the
                // session closed.
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
            }
            else
            {
                //We have some songs that couldnt be matched or all have been matched but no album to match

                session.getTransaction().commit();
                HibernateUtil.closeSession(session);

                // Songs left unmatched go to MusicBrainz when that search is enabled; otherwise
                // each sub-group gets a per-folder Discogs attempt.
                if (UserPreferences.getInstance().isSearchMusicBrainz())
                {
                    //Must be either partially or completely unmanaged songs remaining, that could not be matched using discogs
                    for (SongGroup next : songGroup.getSubSongGroups())
                    {
                        // Empty sub-groups are skipped; a matcher given one would stop at its own
                        // empty-group check anyway.
                        if (next.getSongIds().size() > 0)
                        {
                            MainWindow.logger.info("Submitting Sub Song Group To MusicBrainzSongGroupMatcher2:"+next.getParent().toFile().getName()+":"+next.getSongIds().size());
                            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongGroupMatcher2(next));
                        }
                    }
                }
                else
                {
                    //Must be either partially or completely unmanaged songs remaining
                    for (SongGroup next : songGroup.getSubSongGroups())
                    {
                        if (next.getSongIds().size() > 0)
                        {
                            MainWindow.logger.info("Submitting Sub Song Group To DiscogsSongGroupMatcher:"+next.getParent().toFile().getName()+":"+next.getSongIds().size());
                            MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(next));
                        }
                    }
                }
            }

            pipelineCount.incCompletedCount();
            return true;
        }
        catch (StaleObjectStateException sose)
        {
            //Send to save instead
            MainWindow.logger.log(Level.SEVERE, "Cannot resubmit DiscogsMultiFolderSongGroupMatcher because executor shutdown going to Save instead", sose);
            // A stale-object conflict sends the whole group to saving. It does not check
            // isMatchSongsComplete, roll back, or raise the error count.
            MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
        }
        catch (InterruptedException ie)
        {
            //Try and resubmit to save
            MainWindow.logger.log(Level.SEVERE, "---DiscogsSongGroupMatcher:"+ie.getMessage(),ie);
            MainWindow.userInfoLogger.log(Level.SEVERE, "---DiscogsSongGroupMatcher:"+ie.getMessage(),ie);
            // isMatchSongsComplete is inherited state. When it is set, this path skips queuing
            // another SongSaver.
            if(!isMatchSongsComplete)
            {
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
            }
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, "----DiscogsSongGroupMatcher:"+e.getMessage(), e);

            // The rollback discards changes from the failed attempt before finally commits and
            // closes the session.
            SessionUtil.rollback(session);

            Errors.addError("Unable to match group to Discogs:" + songGroup.getParent() + ":" + e.getMessage(), e);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);

            if(!isMatchSongsComplete)
            {
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
            }
        }
        catch (OutOfMemoryError ome)
        {
            SessionUtil.rollback(session);

            // After an out-of-memory error, the changes are rolled back and no SongSaver is queued
            // for the group.
            ExceptionHandling.handleOutOfMemory(ome,songGroup);
        }
        finally
        {
            SessionUtil.commitAndClose(session, songGroup);
            MainAnalyserService.getInstanceOf().workDone(this);
        }
        // This line is reached only after a caught exception; a normal finish returns true and the
        // stop or empty case returns false earlier.
        return false;
    }



}
