/*
 * Re-applies Discogs data to a group of songs using the release id already stored in each song's
 * Discogs release URL field, without any search. call loads the group in one Hibernate transaction
 * and collects the distinct release ids. With exactly one id it updates the whole group; with
 * several it splits the group by release; with none, or when Discogs is turned off, it changes
 * nothing. The finally block always counts completion, commits and closes through SessionUtil, and
 * submits the whole group to a SongSaver.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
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

/**
 * Update files from existing Discogs information
 *
 */
public class DiscogsUpdateSongGroup extends AbstractDiscogsSongGroupMatcher implements Callable<Boolean>
{
    /**
     * This class declares its own static counter, songGroup and session. They hide the same-named
     * fields inherited from the parent, and the code here uses these copies.
     */
    private static PipelineCount pipelineCount = new PipelineCount();
    protected SongGroup             songGroup;

    public static int  getPipelineQueuedCount()
    {
        return pipelineCount.getQueuedCount();
    }

    public static int  getPipelineCallCount()
    {
        return pipelineCount.getCallCount();
    }

    public static int  getPipelineCompletedCount()
    {
        return pipelineCount.getCompletedCount();
    }

    public static void resetPipelineCount()
    {
        pipelineCount.resetCounts();
    }


    public static int  getPipelineFileCount()
    {
        return pipelineCount.getFileCount();
    }

    protected Session session;

    /**
     * The constructor does not pass the group to the parent, so only this class's songGroup field
     * is set. The file count grows by the group size, so a group of 12 songs adds 12.
     */
    public DiscogsUpdateSongGroup(SongGroup songGroup)
    {
        this.songGroup = songGroup;
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    public SongGroup getSongGroup()
    {
        return songGroup;
    }

    public Boolean call()
    {
        try
        {
            //Cancel this thread if requested
            if (SongKong.isStopTask())
            {
                return false;
            }

            pipelineCount.incCallCount();
            MainWindow.logger.warning("DiscogsUpdateSongGroup:start:" + songGroup.getParent() + ":" + songGroup.getSongIds().size());

            //Load each song in the group
            session = HibernateUtil.beginTransaction();
            List<Song> songs = songGroup.getSongs(session);

            if (UserPreferences.getInstance().isUseDiscogs())
            {
                // The set removes duplicate ids, and songs whose field gives no id are skipped.
                // For example, ids 123, 123 and null give a set of size 1, so all three songs,
                // including the one without an id, are updated from release 123.
                Set<String> discogsReleaseIds = new HashSet<>();
                for (Song song : songs)
                {
                    String reid = DiscogsUpdate.parseReleaseId(song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE));
                    if (reid != null)
                    {
                        discogsReleaseIds.add(reid);
                    }
                }

                //Only one discogs release found so just update these songs
                if (discogsReleaseIds.size() == 1)
                {
                    DiscogsUpdate sdu = new DiscogsUpdate(session);
                    sdu.updateFromExistingDiscogs(new HashSet<Song>(songs), discogsReleaseIds.iterator().next());
                    MatchedToDiscogsCache.saveMatchInfoForRelease(session, songs);
                    MatchedToDiscogsCache.updateProgressAndCounts(new HashSet<Song>(songs));
                }

                //Multiple discogs releases found, split the group up by the discogs release each file
                //is already matched to
                else if (discogsReleaseIds.size() > 1)
                {
                    // For ids 1, 1 and 2 this should give two subgroups. The release id for each
                    // subgroup is read from its first song, so this relies on every song in a
                    // subgroup sharing one release, and empty subgroups are skipped.
                    List<SongGroup> sgs = SongGroup.createSongGroupsForMatchedDiscogsSongsOnly(songGroup, songs);
                    for (SongGroup sg : sgs)
                    {
                        if(sg.getSongIds().size()>0)
                        {
                            List<Song> songsInGroup = sg.getSongs(session);
                            String reid = DiscogsUpdate.parseReleaseId(songsInGroup.iterator().next().getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE));
                            new DiscogsUpdate(session).updateFromExistingDiscogs(new HashSet<Song>(songsInGroup), reid);
                            MatchedToDiscogsCache.saveMatchInfoForRelease(session, songsInGroup);
                            MatchedToDiscogsCache.updateProgressAndCounts(new HashSet<Song>(songsInGroup));
                        }
                    }
                }

            }


            //Save
            session             .getTransaction()
                                .commit();

            // The session is closed here on success, and SessionUtil.commitAndClose in finally
            // runs again on every path.
            HibernateUtil       .closeSession(session);

        }
        catch(GenericJDBCException jde)
        {
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsUpdateSongGroup" + jde.getMessage(), jde);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsUpdateSongGroup"+ jde.getMessage(), jde);
            // Database errors go to the shared handler without a rollback here; finally still runs
            // commitAndClose.
            ExceptionHandling.handleDatabaseException(jde);
            return false;
        }
        catch(Exception e)
        {
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsUpdateSongGroup" + e.getMessage(), e);
            // Other exceptions roll back the transaction and are recorded as a user-visible error
            // before finally runs.
            SessionUtil.rollback(session);
            Errors.addError("Unable to Update Group from Discogs:" + songGroup.getParent() + ":" + e.getMessage(), e);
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
        finally
        {
            // Whether the task succeeded, failed or was stopped, the whole group is submitted for
            // saving, then workDone is reported.
            pipelineCount.incCompletedCount();
            SessionUtil.commitAndClose(session, songGroup);
            //Even if error we still save results
            MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(),songGroup.getSongIds()));
            MainAnalyserService.getInstanceOf().workDone(this);
        }
        return true;
    }
}
