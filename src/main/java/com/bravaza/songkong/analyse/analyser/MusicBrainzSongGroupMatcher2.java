package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.musicbrainz.MusicbrainzFindReleaseCandidateNames;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;

import java.util.List;

/**
 * Looks for Matches using MusicBrainz Metadata
 *
 * If the group cannot be matched, it is split up or passed on to other matchers
 */
public class MusicBrainzSongGroupMatcher2 extends MusicBrainzSongGroupMatcher {

    /**
     * This is static, so the counts are shared by every MusicBrainzSongGroupMatcher2 instance
     * until resetPipelineCount is called.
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

    public static void resetPipelineCount() {
        pipelineCount.resetCounts();
    }

    public static int getPipelineFileCount() {
        return pipelineCount.getFileCount();
    }

    /**
     * @param songGroup list of songs to be submitted to musicbrainz metadata search
     */
    public MusicBrainzSongGroupMatcher2(SongGroup songGroup) {
        super(songGroup);
        // Counted when the task is created, before it runs: queued goes up by one and the file
        // count by the group's song count.
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    @Override
    public Boolean call() {
        try {
            // A stopped or cancelled task still passes through finally, so it is counted as
            // completed and reported to workDone.
            if(SongKong.isStopTask() || (isCancelTask())){
                return false;
            }
            SongKong.checkIn();
            pipelineCount.incCallCount();
            Boolean result = super.call();
            return result;
        }
        //Log anything thrown so the pipeline is not held up
        catch(Throwable t) {
            // Catching Throwable means nothing escapes to the executor, and the method then
            // returns false.
            Errors.addError(t.getMessage(), t);
        }
        finally {
            // This runs on every path, including the early return, so each call is counted as
            // completed exactly once.
            pipelineCount.incCompletedCount();
            MainAnalyserService.getInstanceOf().workDone(this);          
        }
        //Not matched so failure
        return false;
    }

    /**
     * Take action on return of an unmatched result.
     *
     * @param songGroup
     * @param songs
     * @param stats
     */
    @Override
    protected void processUnmatched(SongGroup songGroup, List<Song> songs, AnalysisStats stats) {
        // The branches are tried in order and only the first that applies acts. The duplicate
        // check needs at least two songs.
        if (songs.size() > 1 && processFoldersContainingDuplicateSongs(songGroup, songs)) {
            MainWindow.logger.warning(songGroup.getKey() + ":DuplicatesWereFound");
        }
        //Looks as if iTunes files that we couldnt get data for but should now have it.
        else if (MusicbrainzFindReleaseCandidateNames.getInstance().isITunesUnknownArtistUnknownAlbumFolder(songGroup) && isItunesSongsNowMatched(songs))   {
            MainWindow.logger.warning(songGroup.getKey() + ":SubmitUnmatchedSongsToMetadataMatcher");
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzMetadataMatcher(songGroup));
        }
        else if (isOneArtistMultipleReleasesFolder(songGroup, songs)) {
            MainWindow.logger.warning(songGroup.getKey() + ":isOneArtistMultipleReleases");
            submitArtistFolderAsOneGroupingPerRelease(songGroup, songs);
        } else if (isRandomFolder(songs)) {
            MainWindow.logger.warning(songGroup.getKey() + ":isRandomFolder");
            submitRandomFolderAsOneGroupingPerRelease(songGroup, songs);
        }
        //User has said only attempt to match by folder, so try Discogs, a single song match or just save
        else if (UserPreferences.getInstance().isMatchByFolderOnly()) {
            MainWindow.logger.warning(songGroup.getKey() + ":isMatchByFolderOnly");
            SongGroup unmatchedToDiscogsReleaseGroup = SongGroup.createSongGroupForUnmatchedDiscogsSongsOnly(songGroup, songs);
            // When every song already has a Discogs match, those matches are updated instead of
            // searching again.
            if ((UserPreferences.getInstance().isUseDiscogs()) && (unmatchedToDiscogsReleaseGroup.getSongIds().size() == 0)) {
                List<SongGroup> matchedGroup = SongGroup.createSongGroupsForMatchedDiscogsSongsOnly(songGroup, songs);
                for (SongGroup next : matchedGroup) {
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsUpdateSongGroup(next));
                }
            } else if (UserPreferences.getInstance().isSearchDiscogs() && (songGroup.getSongIds().size() > 1)) {
                // A Discogs search is tried only for groups of more than one song.
                MainWindow.logger.warning(songGroup.getKey() + ":DiscogsSongGroupMatcher");
                MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(songGroup));
            }
            //User has not restricted matching to whole releases and this is a single song
            else if (!UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly() && (songGroup.getSongIds().size() == 1)) {
                MainWindow.logger.warning(songGroup.getKey() + ":SubmitSingleSongMatcher");
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(songGroup, songGroup.getSongIds().get(0)));
            } else {
                //Save any merged tags.
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
            }
        } else if (songGroup.getSongIds().size() == 1) {
            // Outside folder-only mode a single song always goes to the single-song matcher, and
            // larger groups go to the metadata matcher.
            MainWindow.logger.warning(songGroup.getKey() + ":SubmitSingleSongMatcher(2)");
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(songGroup, songGroup.getSongIds().get(0)));
        } else {
            MainWindow.logger.warning(songGroup.getKey() + ":SubmitUnmatchedSongsToMetadataMatcher(2)");
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzMetadataMatcher(songGroup));
        }
    }

}
