/*
 * Loads a song group's songs in its own transaction, makes acoustic fingerprints and matches
 * recordings by AcoustID, then splits the songs by the album metadata gathered and submits each
 * part to a later matcher or saver. A static PipelineCount shared by every instance tracks queued,
 * called, completed and file totals for this stage. The constructor counts the task as queued,
 * call() counts the call, and the outer finally always counts completion and reports workDone to
 * MainAnalyserService. A failure inside the matching step is logged and counted but regrouping
 * still runs; a failure elsewhere makes call() return false.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.match.MetadataGatherer;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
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
 * Matches songs with poor metadata to recordings by acoustid fingerprint, then regroups them by the
 * metadata found and submits each group for further matching.
 */
public class SongPrematcherMatcher extends CancelableTask implements Callable<Boolean> {
    /**
     * Shared by all instances, so the counts are totals for this pipeline stage rather than per
     * task; resetPipelineCount clears all of them at once.
     */
    private static PipelineCount pipelineCount = new PipelineCount();

    public static int getPipelineQueuedCount() {
        return pipelineCount.getQueuedCount();
    }

    public static int getPipelineCallCount() {
        return pipelineCount.getCallCount();
    }

    public static void resetPipelineCount() {
        pipelineCount.resetCounts();
    }

    public static int getPipelineFileCount() {
        return pipelineCount.getFileCount();
    }

    public static int getPipelineCompletedCount() {
        return pipelineCount.getCompletedCount();
    }    

    private SongGroup songGroup;

    /**
     * Opened in call() and kept as a field so the catch handlers and the finally block can reach
     * it; it is still unset if call() returns on stop or cancel.
     */
    private Session session;

    public SongGroup getSongGroup() {
        return songGroup;
    }

    /**
     * Counting happens at construction, so the queued count rises when a task is created for
     * submission, not when it runs; the file count grows by the number of song ids in the group.
     */
    public SongPrematcherMatcher(SongGroup songGroup) {
        SongKong.logger.severe("Queue:"+songGroup.getKey());
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
        this.songGroup = songGroup;
    }

    public Boolean call() {
        SessionUtil.log(getClass().getName(), true);
        try {
            SongKong.logger.severe("Start:"+songGroup.getKey());
            // A global stop or a cancel of this task ends it before any database work, but the
            // outer finally still runs, so it is still counted completed and reported to workDone.
            if (SongKong.isStopTask() || isCancelTask()) {
                return false;
            }
            SongKong.checkIn();
            pipelineCount.incCallCount();

            session = HibernateUtil.beginTransaction();

            AnalysisStats stats = new AnalysisStats();

            // The same list is fingerprinted, matched, and finally regrouped in
            // processSongsWithNewMetadata, so all three steps see the same Song objects.
            List<Song> songs = SongCache.getSongsFromDatabase(session, songGroup.getSongIds());

            //Match by fingerprint
            final AcoustIdGroupMatcher acoustIdGroupMatcher = new AcoustIdGroupMatcher(this);
            acoustIdGroupMatcher.generateFingerprints(songs);

            // This inner try keeps a matching failure from ending the task: the error is logged to
            // both loggers, recorded, counted and progress refreshed, and regrouping still runs.
            // Only a HibernateException rolls the session back first.
            try {
                RecordingOnlyMatcher matcher = new RecordingOnlyMatcher();
                matcher.matchRecordingsOnlyByAcoustid(session, songGroup, songs, stats);
            } catch (HibernateException he) {
                SessionUtil.rollback(session);

                MainWindow.userInfoLogger.log(Level.SEVERE, Strings.nullToEmpty(he.getMessage()), he);
                MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(he.getMessage()), he);
                Errors.addError(he.getMessage(), he);
                Counters.getErrors().increment();
                SongKong.refreshProgress(12);
                          
            } catch (Exception ex) {
                MainWindow.userInfoLogger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
                MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
                Errors.addError(ex.getMessage(), ex);
                Counters.getErrors().increment();
                SongKong.refreshProgress(12);

                            
            } finally {
                // Commits and closes after matching whether it succeeded or failed; the outer
                // finally calls it again for the same session.
                SessionUtil.commitAndClose(session, songGroup);
            }
            // Regrouping runs after the session is committed and closed and only submits new
            // tasks, so it needs no open transaction of its own.
            processSongsWithNewMetadata(songGroup, songs);

        } catch (Exception e) {
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey()+ "SongPrematcherMatcher:" + e.getMessage(), e);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey()+ "SongPrematcherMatcher:" + e.getMessage(), e);
            SessionUtil.rollback(session);
            return false;
        } catch (Error e) {
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey()+ "SongPrematcherMatcher:" + Strings.nullToEmpty(e.getMessage()), e);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey()+ "SongPrematcherMatcher:" + Strings.nullToEmpty(e.getMessage()), e);
            SessionUtil.rollback(session);
            return false;
        } catch (Throwable t) {
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey()+ "SongPrematcherMatcher:" + Strings.nullToEmpty(t.getMessage()), t);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "SongPrematcherMatcher:" + Strings.nullToEmpty(t.getMessage()), t);
            SessionUtil.rollback(session);
            return false;
        } finally {
            // Runs on every exit, including the early stop or cancel return and every failure, so
            // the completed count can reach the queued count.
            pipelineCount.incCompletedCount();
            SessionUtil.commitAndClose(session, songGroup);

            SongKong.logger.severe("Finish:"+songGroup.getKey());
            SessionUtil.log(getClass().getName(), false);
            // Reported last, after the session is handled and the finish is logged.
            MainAnalyserService.getInstanceOf().workDone(this);

        }
        return true;

    }

    /**
     * Now the tracks have more accurate metadata so we can further break into groups or each fully match by
     * recording name
     *
     * @param songGroup
     * @param songs
     * @return
     */
    private boolean processSongsWithNewMetadata(SongGroup songGroup, List<Song> songs){
        MainWindow.logger.info("Prematcher:"+songGroup.getKey()+":totalcount:"+songs.size());
        int count = 0;
        // MetadataGatherer sorts the songs by the album they now belong to, with a separate set
        // for songs where no release was found.
        MetadataGatherer  mg = new MetadataGatherer(songs);
        for(String album:mg.getAlbums().keySet()){
            List<Song> songsInGrouping = mg.getAlbums().get(album);
            // Count of songs handed on, compared with the total at the end to spot songs that fell
            // into neither the albums nor the no-release set.
            count += songsInGrouping.size();
            MainWindow.logger.warning("Prematcher:"+songGroup.getKey()+":"+album+":count:"+songsInGrouping.size());
            
            SongGroup sg = SongGroup.createSongGroupForSongs(songGroup,songsInGrouping);
            // Both random-folder flags are cleared so the album group is treated as an ordinary
            // group by the next matcher.
            sg.setRandomFolderNoMetadata(false);
            sg.setRandomFolder(false);

            processRandomFolder(sg, songsInGrouping);

        }
        // Songs with no release still get a group, derived from the parent, and are routed to
        // single-song matching.
        List<Song> songsWithNoInfo = new ArrayList(mg.getSongsWithNoRelease());
        if(songsWithNoInfo.size() > 0){
           count +=  songsWithNoInfo.size();
           SongGroup sgWithNoInfo = SongGroup.createSongGroupForSongs(songGroup,songsWithNoInfo);
           MainWindow.logger.warning("Prematcher:" + songGroup.getKey() + ":" + "NoMetadata:" + ":count:" + songsWithNoInfo.size());
           processRandomFolderNoMetadata(sgWithNoInfo, songsWithNoInfo);
        }
        // For example, 10 songs with 6 placed in albums and 3 in the no-release set gives a count
        // of 9, so a warning is logged and an error recorded without a stack trace. A count above
        // the total is not reported.
        if(count < songs.size()){
            MainWindow.logger.warning(songGroup.getKey() + ":Not all songs have been processed" + songs.size());
            Errors.addErrorWithoutStackTrace(songGroup.getKey() + ":Not all songs have been processed:" + songs.size());

        }
        return true;
    }

    /**
     * With MusicBrainz search on, the whole album group goes to a MusicBrainzMetadataMatcher on
     * the main service; otherwise it goes to ProcessAsDiscogsOrSave.processDiscogsOnly. Always
     * returns true.
     */
    private boolean processRandomFolder(SongGroup songGroup, List<Song> songs) {

        if (UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue()) {
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzMetadataMatcher(songGroup));
        } else {
            ProcessAsDiscogsOrSave.processDiscogsOnly(this,songs, songGroup);
        }
        return true;
    }

    /**
     * MusicBrainz, then Discogs, is chosen; either way each song gets its own group and task, so 3
     * songs with no release become 3 submitted matchers. With neither search on, the whole group
     * goes straight to the saver.
     */
    private boolean processRandomFolderNoMetadata(SongGroup songGroup, List<Song> songs) {
        if (UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue()) {
            for (Song song : songs) {
                SongGroup sg = SongGroup.createSongGroupForSongId(songGroup, song.getRecNo());
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(sg));
            }
        } else if(UserOption.IS_SEARCH_DISCOGS.getBooleanValue()){
            for (Song song : songs) {
                SongGroup sg = SongGroup.createSongGroupForSongId(songGroup, song.getRecNo());
                 MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongMatcher(sg));
            }
        }
        else {

            SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
        }
        return true;
    }

}
