/*
 * Refreshes songs that already carry a Discogs release URL from that release, then queues the
 * group for saving. It parses a release id from each song's Discogs release site field. One
 * distinct id updates the whole group, several ids split it into per-release groups, and none
 * leaves the songs untouched. The work runs in one transaction, with match info and progress
 * written alongside the update. The finally block submits the group to the saver and reports
 * workDone on every exit, including stops and errors, and true is returned only when the try block
 * completes.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.Session;
import org.hibernate.exception.GenericJDBCException;

public class DiscogsUpdateSongGroup extends AbstractDiscogsSongGroupMatcher implements Callable<Boolean>
{
    /**
     * This static counter, like songGroup and session below, is declared in this class and hides
     * any inherited field of the same name. Code here and the static getters therefore use only
     * this class's values.
     */
    private static PipelineCount pipelineCount = new PipelineCount();

    public static int getPipelineQueuedCount()
    {
        return pipelineCount.getQueuedCount();
    }

    public static int getPipelineCallCount()
    {
        return pipelineCount.getCallCount();
    }

    public static int getPipelineCompletedCount()
    {
        return pipelineCount.getCompletedCount();
    }

    public static void resetPipelineCount()
    {
        pipelineCount.resetCounts();
    }

    public static int getPipelineFileCount()
    {
        return pipelineCount.getFileCount();
    }
    protected SongGroup songGroup;
    protected Session session;

    public DiscogsUpdateSongGroup(SongGroup songGroup)
    {
        // Counts one queued task and as many files as the group holds ids, so a group of 4 songs
        // adds 1 and 4.
        this.songGroup = songGroup;
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    /**
     * Overridden to return the field set by this class's constructor.
     */
    @Override
    public SongGroup getSongGroup()
    {
        return songGroup;
    }

    @Override
    public Boolean call()
    {
        try
        {
            // A stop returns false before the call count is incremented, but the finally block
            // still queues the group for saving.
            if (SongKong.isStopTask())
            {
                return false;
            }
            pipelineCount.incCallCount();

            MainWindow.logger.warning("DiscogsUpdateSongGroup:start:" + songGroup.getParent() + ":" + songGroup.getSongIds().size());

            session = HibernateUtil.beginTransaction();

            List<Song> songs = songGroup.getSongs(session);

            // With Discogs use turned off, nothing is updated and the group is only committed and
            // passed to the saver.
            if (UserOption.IS_USE_DISCOGS.getBooleanValue())
            {
                // A set, so songs on the same release yield one id. A field that cannot be parsed
                // gives null and is skipped. For example, URLs for releases A, A and B give a set
                // of size 2, which takes the split branch.
                Set<String> discogsReleaseIds = new HashSet<String>();
                for (Song song : songs)
                {
                    String reid = DiscogsUpdate.parseReleaseId(song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE));
                    if (reid != null)
                    {
                        discogsReleaseIds.add(reid);
                    }
                }

                if (discogsReleaseIds.size() == 1)
                {
                    // Exactly one release: every loaded song is updated from it, then its match
                    // info and progress are written in this session.
                    new DiscogsUpdate(session).updateFromDiscogs(new HashSet<Song>(songs), discogsReleaseIds.iterator().next(), null);
                    MatchedToDiscogsCache.saveMatchInfoForRelease(session, songs);
                    MatchedToDiscogsCache.updateProgressAndCounts(new HashSet<Song>(songs));
                }
                else if (discogsReleaseIds.size() > 1)
                {
                    // Several releases: the group is split into sub-groups, and each sub-group is
                    // updated from the id parsed from its first song. Empty sub-groups are skipped
                    // because iterator().next() on an empty list would throw
                    // NoSuchElementException.
                    List<SongGroup> sgs = SongGroup.createSongGroupsForMatchedDiscogsSongsOnly(songGroup, songs);
                    for (SongGroup sg : sgs)
                    {
                        if (sg.getSongIds().size() > 0)
                        {
                            List<Song> songsInGroup = sg.getSongs(session);
                            String reid = DiscogsUpdate.parseReleaseId(songsInGroup.iterator().next().getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE));
                            new DiscogsUpdate(session).updateFromDiscogs(new HashSet<Song>(songsInGroup), reid, null);
                            MatchedToDiscogsCache.saveMatchInfoForRelease(session, songsInGroup);
                            MatchedToDiscogsCache.updateProgressAndCounts(new HashSet<Song>(songsInGroup));
                        }
                    }
                }
            }

            // Commits the update before the finally block makes its own commitAndClose call for
            // the group.
            SessionUtil.commitAndClose(session);
        }
        catch (GenericJDBCException jde)
        {
            SessionUtil.rollback(session);
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsUpdateSongGroup" + Strings.nullToEmpty(jde.getMessage()), jde);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsUpdateSongGroup" + Strings.nullToEmpty(jde.getMessage()), jde);
            ExceptionHandling.handleDatabaseException(jde);
            return false;
        }
        catch (Exception e)
        {
            // Any other exception is rolled back, logged, listed as an error and counted, and the
            // group still goes to the saver in finally.
            SessionUtil.rollback(session);
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsUpdateSongGroup" + e.getMessage(), e);
            Errors.addError("Unable to Update Group from Discogs:" + songGroup.getParent() + ":"+ Strings.nullToEmpty(e.getMessage()), e);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }
        catch (OutOfMemoryError ome)
        {
            // Needs its own handler because OutOfMemoryError is not an Exception.
            SessionUtil.rollback(session);
            ExceptionHandling.handleOutOfMemory(ome, songGroup);
            SessionUtil.rollback(session);
            return false;
        }
        finally
        {
            pipelineCount.incCompletedCount();
            SessionUtil.commitAndClose(session, songGroup);
            // Queued on every exit, so the songs are saved whether the update succeeded, failed or
            // was skipped.
            SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            MainAnalyserService.getInstanceOf().workDone(this);
        }
        return true;
    }
}
