/*
 * Matches a whole song group against Discogs as a Callable task, falling back to matching its
 * subgroups when the group as a whole does not match. The group's songs are loaded inside a
 * transaction and passed to matchSongs; on a match the match info is stored and the group is
 * queued for saving, otherwise each non-empty subgroup is queued for a MusicBrainz or Discogs
 * matcher, chosen by a user option. Failures queue the group to be saved as it stands. The finally
 * block runs on every path and reports the task finished to the main analyser service.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.StaleObjectStateException;

/**
 * Looks for Matches to the entire songgroup.
 * <p/>
 * If we cant match the songgroup at this level then split it into subsonggroups and match those instead.
 * </p>
 */
public class DiscogsMultiFolderSongGroupMatcher extends AbstractDiscogsSongGroupMatcher implements Callable<Boolean> {
    /**
     * Constructor
     *
     * @param songGroup
     */
    public DiscogsMultiFolderSongGroupMatcher(SongGroup songGroup) {
        super(songGroup);
    }

    public Boolean call() {
        try {
            //User has requested cancellation or nothing to match
            if (SongKong.isStopTask() || songGroup.getSongIds().size() == 0) {
                // The early return still passes through finally, so workDone is reported even
                // though nothing was checked in or counted.
                return Boolean.FALSE;
            }
            SongKong.checkIn();

            pipelineCount.incCallCount();
            MainWindow.logger.warning("DiscogsMultiFolderSongGroupMatcher:start:" + songGroup.getParent() + ":" + songGroup.getSongIds().size());
            // The transaction stays open while the songs are loaded and matched; it is committed
            // on both branches below before any other task is queued.
            session = HibernateUtil.beginTransaction();
            List<Song> songs = songGroup.getSongs(session);
            //Matched at this level, store the match info and submit for saving
            if (matchSongs(songGroup, songs)) {
                // Match info must be written within the still-open session before the commit that
                // follows.
                MatchedToDiscogsCache.saveMatchInfoForRelease(session, songs);
                MatchedToDiscogsCache.updateProgressAndCounts(new HashSet<Song>(songs));
                session.getTransaction().commit();
                HibernateUtil.closeSession(session);
                // The save task is queued only after the commit and close, so this task's
                // transaction is finished before another task takes the group.
                SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            }
            //Entire group didnt match so submit each subgroup for matching
            else {
                session.getTransaction().commit();
                HibernateUtil.closeSession(session);
                // With the option set, subgroups go to MusicBrainzSongGroupMatcher2; otherwise to
                // DiscogsSongGroupMatcher. Subgroups with no song ids are skipped on both
                // branches.
                if (UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue()) {
                    for (SongGroup sg : songGroup.getSubSongGroups()) {
                        if (sg.getSongIds().size() > 0) {
                            MainWindow.logger.info("Submitting Sub Song Group To MusicBrainzSongGroupMatcher2:" + sg.getParent().toFile().getName() + ":" + sg.getSongIds().size());
                            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongGroupMatcher2(sg));
                        }
                    }
                } else {
                    for (SongGroup sg : songGroup.getSubSongGroups()) {
                        if (sg.getSongIds().size() > 0) {
                            MainWindow.logger.info("Submitting Sub Song Group To DiscogsSongGroupMatcher:" + sg.getParent().toFile().getName() + ":" + sg.getSongIds().size());
                            MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(sg));
                        }
                    }
                }
            }
            // Completion is counted only on this success path; early returns and exceptions leave
            // the completed count unchanged.
            pipelineCount.incCompletedCount();
            return Boolean.TRUE;
    	}
    	/**
    	 * Cannot resubmit because executor service has been shutdown, so just save the songs as they are.
    	 */
        catch (StaleObjectStateException sose) {
            MainWindow.logger.log(Level.SEVERE, "Cannot resubmit DiscogsMultiFolderSongGroupMatcher because executor shutdown going to Save instead", sose);
            // No rollback is made here; the group is saved unmatched instead of being resubmitted.
            SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            return Boolean.FALSE;
		} catch (InterruptedException ie) {
        	MainWindow.logger.log(Level.SEVERE, "---DiscogsSongGroupMatcher:" + Strings.nullToEmpty(ie.getMessage()), ie);
            MainWindow.userInfoLogger.log(Level.SEVERE, "---DiscogsSongGroupMatcher:" + Strings.nullToEmpty(ie.getMessage()), ie);
            // The group is queued for saving only when matching had not completed, so a group
            // matchSongs already handled is not queued again here.
            if(!isMatchSongsComplete) {
            	SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            }
        	return Boolean.FALSE;
        } catch (Exception e) {
            MainWindow.logger.log(Level.SEVERE, "----DiscogsSongGroupMatcher:" + Strings.nullToEmpty(e.getMessage()), e);
            // Roll back first so the failed work is not persisted before the error is recorded and
            // the group is queued to save.
            SessionUtil.rollback(session);
            Errors.addError("Unable to match group to Discogs:" + songGroup.getParent() + ":" + Strings.nullToEmpty(e.getMessage()), e);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            //Revert to save as we are in an unpredictable state
            if(!isMatchSongsComplete) {
            	SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            }
            return Boolean.FALSE;
        } catch (OutOfMemoryError ome) {
            // Unlike the other failures, no save task is queued for the group here.
            ExceptionHandling.handleOutOfMemory(ome, songGroup);
            SessionUtil.rollback(session);
            return Boolean.FALSE;
        } finally {
            // Runs on every exit, including the early return and all caught failures.
            SessionUtil.commitAndClose(session, songGroup);
            MainAnalyserService.getInstanceOf().workDone(this);
        }
    }

}
