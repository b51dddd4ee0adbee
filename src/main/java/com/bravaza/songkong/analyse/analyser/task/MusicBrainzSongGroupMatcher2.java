/*
 * Runs MusicBrainz matching of one SongGroup as a counted pipeline task and passes groups that
 * fail to match on to a follow-up matcher or to the saver. A static PipelineCount shared by every
 * instance records each constructed task and its song count, each started call and each finished
 * call. The static getters let a caller compare queued and completed counts to decide when this
 * pass is over, and resetPipelineCount clears them for the next pass. call wraps the parent call
 * with stop and cancel checks and always reports completion to MainAnalyserService.
 * processUnmatched works through a fixed order of folder tests and user options, and the first
 * test that holds decides where the group goes.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.musicbrainz.MusicbrainzFindReleaseCandidateNames;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;

import java.util.List;

/**
 * Works like {@link MusicBrainzSongGroupMatcher} except that number of queued attempts, calls and completions are
 * counted so can be used to know when can switch to the next stage in the processing.
 */
public class MusicBrainzSongGroupMatcher2 extends MusicBrainzSongGroupMatcher {

    // Counts queued, called and completed tasks of this pass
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

    /**
     * Clears only this class's counters; MusicBrainzSongGroupMatcher3 and
     * MusicBrainzSongGroupMatcher4 keep separate static counters.
     */
    public static void resetPipelineCount() {
        pipelineCount.resetCounts();
    }

    public static int getPipelineFileCount() {
        return pipelineCount.getFileCount();
    }



    /**
     * Counting happens on construction, so a task counts as queued once it is created, whether or
     * not it is ever run. The file count grows by the group's song id count, e.g. a 12-song group
     * adds 12.
     */
    public MusicBrainzSongGroupMatcher2(SongGroup songGroup) {
        super(songGroup);
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    @Override
    public Boolean call() {
        try {
            // On stop or cancel no call is counted, but the finally block still counts a
            // completion, so the queued and completed counts still balance.
            if (SongKong.isStopTask() || isCancelTask()) {
                return false;
            }
            SongKong.checkIn();
            pipelineCount.incCallCount();

            // The parent call does the matching, and its result is returned unchanged.
            Boolean result = super.call();
            return result;
        } catch (Throwable t) {
            // Any Throwable, errors included, is recorded and turned into false rather than thrown
            // to the executor.
            Errors.addError(t.getMessage(), t);
            return false;
        } finally {
            // Runs on every path, early returns included, so each call adds one completion and
            // calls workDone once.
            pipelineCount.incCompletedCount();
            MainAnalyserService.getInstanceOf().workDone(this);
        }
    }

    /**
     * Decides which matcher or saver the unmatched songs are passed on to.
     */
    @Override
    protected void processUnmatched(SongGroup songGroup, List<Song> songs, AnalysisStats stats) {
        //Check for duplicates
        if (songs.size() > 1 && processFoldersContainingDuplicateSongs(songGroup, songs)) {
            // The duplicate check is tried only with two or more songs. When it returns true, only
            // a warning is logged and no other branch runs.
            MainWindow.logger.warning(songGroup.getKey()+":DuplicatesWereFound");
        }
        //Check for iTunes Unknown Artist/Unknown Album folder
        else if (MusicbrainzFindReleaseCandidateNames.getInstance().isITunesUnknownArtistUnknownAlbumFolder(songGroup)
                && isItunesSongsNowMatched(songs)) {
            MainWindow.logger.warning(songGroup.getKey()+":SubmitUnmatchedSongsToMetadataMatcher");
            // An iTunes Unknown Artist/Unknown Album folder whose songs are now matched goes to
            // the metadata matcher as a whole group.
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzMetadataMatcher(songGroup));
        } else if (isOneArtistMultipleReleasesFolder(songGroup, songs)) {
            MainWindow.logger.warning(songGroup.getKey()+":isOneArtistMultipleReleases");
            // A folder of one artist with several releases is split and resubmitted as one
            // grouping per release.
            submitArtistFolderAsOneGroupingPerRelease(songGroup, songs);
        } else if (isRandomFolder(songs)) {
            MainWindow.logger.warning(songGroup.getKey()+":isRandomFolder");
            submitRandomFolderAsOneGroupingPerRelease(songGroup, songs);
        } else if (UserOption.IS_MATCH_BY_FOLDER_ONLY.getBooleanValue()) {
            // In folder-only mode the next choice depends on the Discogs options and on the group
            // size.
            MainWindow.logger.warning(songGroup.getKey()+":isMatchByFolderOnly");
            //MusicBrainz was match-by-folder-only but no matches so use Discogs instead if option specified
             SongGroup unmatchedToDiscogsReleaseGroup = SongGroup.createSongGroupForUnmatchedDiscogsSongsOnly(songGroup, songs);
             // A DiscogsUpdateSongGroup is submitted for each matched group only when Discogs use
             // is on and the group of songs without a Discogs release is empty.
             if(UserOption.IS_USE_DISCOGS.getBooleanValue() && unmatchedToDiscogsReleaseGroup.getSongIds().size()==0){
                 List<SongGroup> matchedGroup= SongGroup.createSongGroupsForMatchedDiscogsSongsOnly(songGroup,songs);
                 for(SongGroup next:matchedGroup){
                     MainAnalyserService.getInstanceOf().submit(this, new DiscogsUpdateSongGroup(next));
                 }
             }
             else if (UserOption.IS_SEARCH_DISCOGS.getBooleanValue() && songGroup.getSongIds().size() > 1) {
                // A Discogs search is made only for groups of more than one song.
                MainWindow.logger.warning(songGroup.getKey()+":DiscogsSongGroupMatcher");
                MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(songGroup));
            }
            //Match the single song on its own instead
            else if (!UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue() && songGroup.getSongIds().size() == 1 && !songGroup.isMultiDisc()) {
                // A single song is matched on its own, but not when every song on the release is
                // required or the group is multi-disc.
                MainWindow.logger.warning(songGroup.getKey()+":SubmitSingleSongMatcher");
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(songGroup));
            } else {
                // When no matcher applies, the songs are sent straight to the saver.
                SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            }
        } else {
            // Outside folder-only mode, a one-song group goes to the song matcher and a larger
            // group to the metadata matcher.
            if (songGroup.getSongIds().size() == 1) {
                MainWindow.logger.warning(songGroup.getKey()+":SubmitSingleSongMatcher(2)");
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(songGroup));
            } else {
                MainWindow.logger.warning(songGroup.getKey()+":SubmitUnmatchedSongsToMetadataMatcher(2)");
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzMetadataMatcher(songGroup));
            }
        }
    }

}
