package com.bravaza.songkong.analyse.analyser.task;

import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.albunack.DiscogsAlbunackIdMatcher;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.discogs.DiscogsScorer;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * Finds Discogs matches for a song group, either from a known Discogs id or by an Albunack
 * and metadata search, adding the resulting scores to the supplied list.
 */
public class DiscogsMatchAlbumMatcher extends AbstractDiscogsSongGroupMatcher implements Callable<Boolean> {
    /**
     * Shared by every instance, so the counts cover all matchers of this type together.
     */
    private static PipelineCount pipelineCount = new PipelineCount();

    /**
     * How many calls of DiscogsMatchAlbumMatcher::call are waiting to run
     * @return
     */
    public static int getPipelineQueuedCount() {
        return pipelineCount.getQueuedCount();
    }

    /**
     * How many calls of DiscogsMatchAlbumMatcher::call are currently running
     * @return
     */
    public static int getPipelineCallCount() {
        return pipelineCount.getCallCount();
    }

    /**
     * How many calls of DiscogsMatchAlbumMatcher::call have completed
     * @return
     */
    public static int getPipelineCompletedCount() {
        return pipelineCount.getCompletedCount();
    }

    /**
     * Reset Counters to zero
     */
    public static void resetPipelineCount() {
        pipelineCount.resetCounts();
    }

    /**
     * How many files being processed by this matcher
     * @return
     */
    public static int getPipelineFileCount() {
        return pipelineCount.getFileCount();
    }

    private List<Score> scores;

    private Integer discogsId;

    public DiscogsMatchAlbumMatcher(SongGroup songGroup, List<Score> scores) {
        super(songGroup);
        this.scores = scores;
        // Counted as queued, with its files added, at construction, before call runs.
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    public DiscogsMatchAlbumMatcher(SongGroup songGroup, List<Score> scores, Integer discogsId) {
        super(songGroup);
        this.scores = scores;
        this.discogsId = discogsId;
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    public Boolean call() {
        try {
            SessionUtil.log(this.getClass().getName(), songGroup, true);
            // This early return skips checkIn and the call count, but the finally block still
            // counts the task as completed.
            if (SongKong.isStopTask() || songGroup.getSongIds().size() == 0) {
                return Boolean.FALSE;
            }
            SongKong.checkIn();
            pipelineCount.incCallCount();
            MainWindow.logger.warning("DiscogsMatchAlbumMatcher:start:" + songGroup.getParent() + ":" + songGroup.getSongIds().size());
            session = HibernateUtil.beginTransaction();
            List<Song> songs = songGroup.getSongs(session);

            //Use Discogs id if we have one
            if (discogsId != null) {
                // On the id-based path only the cached release is scored; if nothing is cached, no
                // scores are added.
                Release release = DiscogsReleaseCache.getInstanceOf().get(String.valueOf(discogsId));
                if (release != null) {
                    AnalysisStats actualStats = new AnalysisStats();
                    HashSet<Release> releases = new HashSet<Release>();
                    releases.add(release);
                    // The local list shadows the field, so results must be added through
                    // this.scores.
                    List<Score> scores = DiscogsScorer.getInstance().calculateReleaseScores(songGroup, songs, releases,false, true, actualStats, this, true);
                    this.scores.addAll(scores);
                }
            } else {
                //Do a AlbunackSearch, only if at least 4 songs in the folder
                if (songs.size() >= 4) {
                    DiscogsAlbunackIdMatcher am = new DiscogsAlbunackIdMatcher(session, this, songGroup, songs);
                    scores.addAll(am.findAllMatches());
                }

                //Also do a metadata match, we may find other matches
                scores.addAll(findAndScoreOnlyByMetadata(songGroup, songs, null));
            }


            session.getTransaction().commit();
            HibernateUtil.closeSession(session);
            return Boolean.TRUE;
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            SessionUtil.rollback(session);
            return Boolean.FALSE;
        } catch (OutOfMemoryError ome) {
            ExceptionHandling.handleOutOfMemory(ome, songGroup);
            SessionUtil.rollback(session);
            return Boolean.FALSE;
        } finally {
            // Runs on every exit path, including the early return and failures.
            pipelineCount.incCompletedCount();
            SessionUtil.commitAndClose(session, songGroup);
            SessionUtil.log(this.getClass().getName(), songGroup, false);
        }

    }
}
