/*
 * Entry task of the matching pipeline for one song group: it loads the songs, can set aside songs
 * previously checked without a match, and then, by the already-matched preference and which songs
 * already have a MusicBrainz match, submits follow-on tasks to rematch, match, update or ignore
 * them. Each branch commits and closes the session before handing work to MainAnalyserService or
 * SongSaverAnalyserService. A static PipelineCount keeps queue, call, file and completion counts
 * for this stage, separate from those of the other tasks. call() returns true when a branch
 * handles the group and false on stop, cancel, an exception, or when no branch applies.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.acoustid.exception.AcoustidException;
import com.bravaza.songkong.analyse.analyser.MatchedHelper;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
import com.bravaza.songkong.analyse.artist.ArtistPreMatcher;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.multiselectoption.ActionIfSongAlreadyMatched;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.Session;

/**
 * This is the pipeline Matcher
 */
public class StartMatcher extends CancelableTask implements Callable<Boolean> {
    /**
     * Static and shared by every StartMatcher, so its counts are totals for this stage; the
     * completed count is raised by each handling path, not by a finally block.
     */
    private static PipelineCount pipelineCount = new PipelineCount();

    public static int getPipelineQueuedCount() {
        return pipelineCount.getQueuedCount();
    }

    public static int getPipelineCallCount() {
        return pipelineCount.getCallCount();
    }

    public static int getPipelineCompletedCount() {
        return pipelineCount.getCompletedCount();
    }    

    public static int getPipelineFileCount() {
        return pipelineCount.getFileCount();
    }

    public static void resetPipelineCount() {
        pipelineCount.resetCounts();
    }  

    /**
     * Replaced by the filtered group when previously checked songs are skipped, so later branches
     * and helpers such as rematch and matchOrUpdate work on the filtered group.
     */
    private SongGroup songGroup;

    private Session session;

    public SongGroup getSongGroup() {
        return songGroup;
    }

    /**
     * Queued and file counts are raised here, when the task is built, using the size of the song
     * id list.
     */
    public StartMatcher(SongGroup songGroup) {
        SongKong.logger.severe(songGroup.getKey());
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
        this.songGroup = songGroup;
    }

    public Boolean call() throws AcoustidException, FileNotFoundException {
        SessionUtil.log(getClass().getName(), true);
        SongKong.logger.severe(songGroup.getKey());
        // This check is outside the try, so a stopped or cancelled task is neither reported to
        // workDone nor counted completed.
        if (SongKong.isStopTask() || isCancelTask()) {
            SongKong.logger.severe("Cancelled:"+songGroup.getKey());
            return false;
        }
        SongKong.checkIn();
        pipelineCount.incCallCount();

        try {

            /**
             *  Load songs from database
             */
            session = HibernateUtil.beginTransaction();
            // Songs are looked up by id inside a new transaction; ids whose songs no longer exist
            // give a shorter list.
            List<Song> songs = SongCache.getSongsFromDatabase(session, songGroup.getSongIds());

            MatchedHelper.reset(session, songs);

            /**
             * All songs could have already been deleted, if so remove from count and return
             */
            if (songs.size() == 0) {
                // Nothing was loaded, so the requested ids are added to the done count, and
                // completion is counted here because this path skips the helper methods that count
                // it.
                Counters.getDone().add(songGroup.getSongIds().size());
                SongKong.refreshProgress(11);
                SongKong.logger.severe(songGroup.getKey()+":STARTMATCH:IgnoringEmpty:"+songGroup.getSongIds().size());
                SessionUtil.commitAndClose(session, songGroup);
                pipelineCount.incCompletedCount();
                return true;
            }

            /**
             *  Ignore songs if we have checked them previously and they havent changed and not been
             *  matched now so there is no point trying to match them again
             */
            if ((Boolean) UserOption.IS_IGNORE_PREVIOUSLY_CHECKED_FILES.getUserPref().getValue()) {
                // For example, 12 loaded songs with 4 previously checked and failed leaves 8 to
                // process; the 4 are counted already-matched and sent to the saver by
                // processIgnored.
                SongGroup songGroupToProcess = SongGroup.createSongGroupForNotPreviouslyCheckedAndFailedSongsOnly(songGroup, songs);
                int ignored = songs.size() - songGroupToProcess.getSongIds().size();
                if (ignored > 0) {
                    SongGroup songGroupToIgnore = SongGroup.createSongGroupPreviouslyCheckedAndFailedSongsOnly(songGroup, songs);
                    SongKong.logger.severe(songGroup.getKey()+":STARTMATCH:IgnoringPreviouslyCheckedButNotMatched:" + ignored);
                    processIgnored(songGroupToIgnore);
                }
                songGroup = songGroupToProcess;
                // Every song was set aside, so the task commits, counts completion and ends; the
                // set-aside songs were already counted by processIgnored.
                if (songGroup.getSongIds().size() == 0) {
                    Counters.getDone().add(songGroup.getSongIds().size());
                    SongKong.refreshProgress(11);
                    SongKong.logger.severe(songGroup.getKey()+":STARTMATCH:IgnoringNowEmpty:"+songGroup.getSongIds().size());
                    SessionUtil.commitAndClose(session, songGroup);
                    pipelineCount.incCompletedCount();
                    return true;
                }
            }

            // Built from the possibly filtered group: the songs that have no MusicBrainz match
            // yet.
            SongGroup unmatchedToMBReleaseGroup = SongGroup.createSongGroupForUnmatchedMusicBrainzSongsOnly(songGroup, songs);

            // The preference holds an ordinal of ActionIfSongAlreadyMatched. REMATCH resends the
            // whole group whatever its match state, validating artists only when some songs are
            // unmatched.
            if (UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.REMATCH.ordinal()) {
                SongKong.logger.severe(songGroup.getKey()+":STARTMATCH:Rematch");
                if (unmatchedToMBReleaseGroup.getSongIds().size() > 0) {
                    validateArtists(songs, unmatchedToMBReleaseGroup);
                }
                // The commit comes before rematch so the follow-on tasks are submitted after this
                // task's changes are committed; the finally block closes the session again.
                SessionUtil.commitAndClose(session, songGroup);
                return rematch(songs);
            } else if(UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.REMATCH_IF_PARTIAL.ordinal() &&
                    (unmatchedToMBReleaseGroup.getSongIds().size() > 0)){
                SongKong.logger.severe(songGroup.getKey()+":STARTMATCH:RematchIfPartial");
                validateArtists(songs, unmatchedToMBReleaseGroup);
                SessionUtil.commitAndClose(session, songGroup);
                return rematch(songs);
            }

            /**
             * Some songs are not yet matched, so validate their artists before matching
             */
            if (unmatchedToMBReleaseGroup.getSongIds().size() > 0) {
                    // Reached only for preferences other than REMATCH; the unmatched songs are
                    // matched, and matchOrUpdate decides what happens to the matched ones.
                    SongKong.logger.severe(songGroup.getKey()+":STARTMATCH:MatchOrUpdate");
                    validateArtists(songs, unmatchedToMBReleaseGroup);
                    SessionUtil.commitAndClose(session, songGroup);
                    return matchOrUpdate(songs, unmatchedToMBReleaseGroup);

            }
            /**
              * Update
             */
            else if (UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.UPDATE.ordinal() ||
                     UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.REMATCH_IF_PARTIAL.ordinal()) {
                // Every song is already matched, and UPDATE or a fully matched REMATCH_IF_PARTIAL
                // group refreshes them from their releases.
                SongKong.logger.severe(songGroup.getKey()+":STARTMATCH:Update");
                SessionUtil.commitAndClose(session, songGroup);
                return update(songs, songGroup);
            }
            /**
             * Ignore
             */
            else if (UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.IGNORE.ordinal()) {
                SongKong.logger.severe(songGroup.getKey()+":STARTMATCH:Ignore");
                SessionUtil.commitAndClose(session, songGroup);
                return ignore(songGroup);
            }
        } catch (OutOfMemoryError ome) {
            // Out-of-memory is handed to ExceptionHandling and the session rolled back; other
            // exceptions are logged, recorded with the group's parent and counted, and call() then
            // returns false.
            ExceptionHandling.handleOutOfMemory(ome, songGroup);
            SessionUtil.rollback(session);
        } catch (Exception e) {
            MainWindow.logger.log(Level.SEVERE, "----StartMatcher:" + e.getMessage(), e);
            SessionUtil.rollback(session);
            Errors.addError("Problem with Start matcher for grouping:" + songGroup.getParent() + ":" + Strings.nullToEmpty(e.getMessage()), e);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);

        } finally {
            // Runs for every exit inside the try, including the early true returns, so workDone is
            // reported once per task that gets past the stop check.
            MainAnalyserService.getInstanceOf().workDone(this);
            HibernateUtil.closeSession(session);
            SessionUtil.log(getClass().getName(), false);
        }
        return false;
    }

    /**
     * Validates the artists of the songs not yet matched to a MusicBrainz release
     */
    private void validateArtists(List<Song> songs, SongGroup unmatchedToMBReleaseGroup) {
        // A set of the unmatched ids gives quick lookups while the loop keeps the songs in their
        // loaded order for ArtistPreMatcher.
        Set<Integer> unmatchedSongIds = new HashSet();
        unmatchedSongIds.addAll(unmatchedToMBReleaseGroup.getSongIds());
        List<Song> unmatchedSongs = new ArrayList();
        for(Song song:songs){
            if(unmatchedSongIds.contains(song.getRecNo())){
                unmatchedSongs.add(song);
            }
        }
        ArtistPreMatcher artistPrematcher = new ArtistPreMatcher(unmatchedToMBReleaseGroup, unmatchedSongs);
        artistPrematcher.validate();

    }

    /**
     * Rematch
     *
     * @param allSongs
     * @return
     */

    private Boolean rematch(List<Song> allSongs) {
        // Completion is counted before the follow-on task is submitted; groups flagged as random
        // folders with no metadata go to the fingerprint prematcher, others to standard matching.
        pipelineCount.incCompletedCount();
        if (songGroup.isRandomFolderNoMetadata()) {
            return processFolderWithPoorMetadata(songGroup);
        } else {
            return processStandardSongGroup(allSongs, songGroup);
        }
    }

    /**
     * Ignore if just been matched
     *
     * @param songGroup
     * @return
     */
    private Boolean ignore(SongGroup songGroup) {
        // Counts and saves the group as already matched, then marks this task complete.
        processIgnored(songGroup);
        pipelineCount.incCompletedCount();
        return true;
    }

    /**
     * Update
     *
     * @param songs
     * @return
     */
    private Boolean update(List<Song> songs, SongGroup songGroup) {
        // Submits one update task per release, then marks this task complete.
        processUpdate(songGroup, songs);
        pipelineCount.incCompletedCount();
        return true;
    }

    private Boolean matchOrUpdate(List<Song> allSongs, SongGroup unmatchedGroup) {
        // For example, 10 songs with 7 unmatched and 3 matched: the 7 go to partial matching, then
        // the 3 are ignored or updated by the preference. With no matched songs the whole group is
        // sent to standard matching, and a poor-metadata unmatched group goes to the prematcher.
        SongGroup matchedGroup = SongGroup.createSongGroupForMatchedMusicBrainzSongsOnly(songGroup, allSongs);
        MainWindow.userInfoLogger.severe(">>StartMatcher:MatchOrUpdate:Unmatched:"+unmatchedGroup.getShortKey()+":NoOfSongs:"+unmatchedGroup.getSongIds().size()+":Matched:"+matchedGroup.getShortKey()+":NoOfSongs:"+matchedGroup.getSongIds().size() );

        if (unmatchedGroup.isRandomFolderNoMetadata()) {
            processFolderWithPoorMetadata(unmatchedGroup);
        } else if (matchedGroup.getSongIds().size() == 0){
            processStandardSongGroup(allSongs, songGroup);
        }
        else {
            processPartiallyMatchedStandardSongGroup(allSongs, unmatchedGroup);
        }
        if (matchedGroup.getSongIds().size() > 0) {

            // Only IGNORE and UPDATE act on the matched songs here; with any other value they get
            // no follow-on task.
            if (UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.IGNORE.ordinal()) {
                processIgnored(matchedGroup);

            } else if (UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.UPDATE.ordinal()) {
                processUpdate(matchedGroup, allSongs);
            }
        }
        pipelineCount.incCompletedCount();
        return true;
    }

    /**
     * Standard processing of a group
     * 
     * @param allSongs
     * @return
     */
    private boolean processStandardSongGroup(List<Song> allSongs, SongGroup sg) {
        // With MusicBrainz search on, the group is submitted to a MusicBrainzSongGroupMatcher1;
        // otherwise it goes to Discogs-only processing or saving. Always returns true.
        if (UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue()) {
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongGroupMatcher1(sg));
        } else {
            ProcessAsDiscogsOrSave.processDiscogsOnly(this, allSongs, sg);
        }
        return true;
    }

    /**
     * Submits the unmatched songs of a partially matched group for matching
     * 
     * @param allSongs
     * @return
     */
    private boolean processPartiallyMatchedStandardSongGroup(List<Song> allSongs, SongGroup sg) {
        // Same dispatch as processStandardSongGroup, but given only the unmatched group while
        // allSongs still holds every loaded song.
        if (UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue()) {
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongGroupMatcher1(sg));
        } else {
            ProcessAsDiscogsOrSave.processDiscogsOnly(this,allSongs, sg);
        }
        return true;
    }

    private void processIgnored(SongGroup songGroup) {
        // The songs count as already matched in the progress counters before being sent to the
        // saver with the extra true argument.
        Counters.getAlreadyMatched().add(songGroup.getSongIds().size());
        SongKong.refreshProgress(3);
        SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup, true));
    }

    private void processUpdate(SongGroup songGroup, List<Song> songs) {
        // One update task per release id among the matched songs, so matched songs from two
        // releases give two MusicBrainzUpdateSongAlreadyMatched tasks.
        List<SongGroup> songGroups = SongGroup.createSongGroupForEachReleaseIdForMatchedMusicBrainzSongsOnly(songGroup, songs);
        for (SongGroup next : songGroups) {
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzUpdateSongAlreadyMatched(next));
        }
    }

    private boolean processFolderWithPoorMetadata(SongGroup songGroup) {
        // Poor-metadata groups are queued to SongPrematcherMatcher, which fingerprints them and
        // later resubmits the regrouped songs.
        MainAnalyserService.getInstanceOf().submit(this, new SongPrematcherMatcher(songGroup));
        return true;
    }
}
