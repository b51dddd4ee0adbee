/*
 * Runs MusicBrainz matching of one SongGroup as a counted pipeline task, like
 * MusicBrainzSongGroupMatcher2 but with its own static PipelineCount. Each constructed task adds
 * to the queued count and to the song count, and each run adds to the call count and then to the
 * completed count. Unlike MusicBrainzSongGroupMatcher2, processUnmatched skips the duplicate,
 * iTunes, artist-folder and random-folder tests. It routes an unmatched group by folder-only mode,
 * the Discogs options and the group size alone.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;

import java.util.List;

/**
 * Works like {@link MusicBrainzSongGroupMatcher} with its own counts of queued attempts, calls and completions,
 * and passes unmatched songs on to the Discogs or MusicBrainz song and metadata matchers.
 */
public class MusicBrainzSongGroupMatcher4 extends MusicBrainzSongGroupMatcher {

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

    public static void resetPipelineCount() {
        pipelineCount.resetCounts();
    }

    public static int getPipelineFileCount() {
        return pipelineCount.getFileCount();
    }

    /**
     * Counted as queued on construction, with the file count raised by the group's song id count.
     */
    public MusicBrainzSongGroupMatcher4(SongGroup songGroup) {
        super(songGroup);
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    @Override
    public Boolean call() {
        try {
            // On stop or cancel no call is counted, but the finally block still adds a completion.
            if (SongKong.isStopTask() || isCancelTask()) {
                return false;
            }
            SongKong.checkIn();
            pipelineCount.incCallCount();
            // The parent call does the matching, and its result is passed back as is.
            Boolean result = super.call();
            return result;
        } catch (Throwable t) {
            // Every Throwable is recorded and turned into false, so the executor never sees it.
            Errors.addError(t.getMessage(), t);
            return false;
        } finally {
            // Runs after every outcome, so each call notifies workDone once and adds one
            // completion.
            pipelineCount.incCompletedCount();
            MainAnalyserService.getInstanceOf().workDone(this);
        }
    }

    /**
     * Decides which matcher or saver the unmatched songs are passed on to.
     */
    @Override
    protected void processUnmatched(SongGroup songGroup, List<Song> songs, AnalysisStats stats) {
        //MusicBrainz was match-by-folder-only but no matches so use Discogs instead if option specified
        if (UserOption.IS_MATCH_BY_FOLDER_ONLY.getBooleanValue()) {
            SongGroup unmatchedToDiscogsReleaseGroup = SongGroup.createSongGroupForUnmatchedDiscogsSongsOnly(songGroup, songs);
            // Discogs updates are made only when Discogs use is on and no song lacks a Discogs
            // release; one task is submitted per group of matched songs.
            if(UserOption.IS_USE_DISCOGS.getBooleanValue() && unmatchedToDiscogsReleaseGroup.getSongIds().size()==0){
                List<SongGroup> matchedGroup= SongGroup.createSongGroupsForMatchedDiscogsSongsOnly(songGroup,songs);
                for(SongGroup next:matchedGroup){
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsUpdateSongGroup(next));
                }
            }
            else if (UserOption.IS_SEARCH_DISCOGS.getBooleanValue() && songGroup.getSongIds().size() > 1) {
                // A Discogs search is made only for groups of more than one song.
                MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(songGroup));
            }
            //Match the single song on its own instead
            else if (!UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue() && songGroup.getSongIds().size() == 1 && !songGroup.isMultiDisc()) {
                MainWindow.logger.warning(songGroup.getKey()+":SubmitSingleSongMatcher");
                // A lone song is matched on its own, except when every song on the release is
                // required or the group is multi-disc.
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(songGroup));
            } else {
                // If no other choice applies, the group goes to the saver without a match.
                SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            }
        } else {
            // Outside folder-only mode, the group size alone picks the song matcher for one song
            // or the metadata matcher otherwise.
            if (songGroup.getSongIds().size() == 1) {
                MainWindow.logger.warning(songGroup.getKey()+":SubmitSingleSongMatcher");
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(songGroup));
            } else {
                MainWindow.logger.warning(songGroup.getKey()+":SubmitUnmatchedSongsToMetadataMatcher");
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzMetadataMatcher(songGroup));
            }
        }
    }

}
