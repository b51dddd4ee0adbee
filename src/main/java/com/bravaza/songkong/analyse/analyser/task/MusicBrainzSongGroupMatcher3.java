/*
 * Matches the SongGroups of a DuplicateSongGroupMatchContext one after another inside a single
 * task, so later groups first try the release an earlier group matched. call loops over the
 * context's groups in list order, pointing the inherited songGroup field at each one and resetting
 * isMatchSongsComplete before running the inherited call. doTask loads the group's songs, tries
 * the context's preferred release id through matchSongsToPreferredRelease, and falls back to
 * matchSongs if that fails. The first release matched becomes the preferred id for the groups that
 * follow. Static counters work as in the other pass classes, but one task counts the songs of
 * every group in the context.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.toplevelanalyzer.MatchType;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.Collections;
import java.util.List;

/**
 * Matches the SongGroups of a duplicate match context one after another, trying the release the first matched
 * group was matched to before the normal matching.
 */
public class MusicBrainzSongGroupMatcher3 extends MusicBrainzSongGroupMatcher {

    /**
     * Holds the groups and the preferred release id for the whole loop; doTask writes the id back
     * here, so the value carries from one group to the next.
     */
    private final DuplicateSongGroupMatchContext duplicateMatchContext;


    // Counts queued, called and completed tasks of this pass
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

    /**
     * The first group is handed to super so the inherited songGroup starts valid. One task is
     * counted as queued for the whole context, and the file count takes the songs of all groups,
     * e.g. three groups of 10 add 30.
     */
    public MusicBrainzSongGroupMatcher3(DuplicateSongGroupMatchContext duplicateMatchContext) {
        super(duplicateMatchContext.getFirstSongGroup());
        this.duplicateMatchContext = duplicateMatchContext;
        pipelineCount.incQueuedCount();

        //Count the songs of all SongGroups in the context
        pipelineCount.incFileCount(duplicateMatchContext.getSongCount());
    }

    /**
     * Returns null when there is no context, no preferred id, the release cannot be loaded or it
     * does not score as a match; doTask treats null as a cue to run normal matching.
     */
    private Score matchSongsToPreferredRelease(List<Song> songs, AnalysisStats stats) throws Exception {

        if (duplicateMatchContext == null) {
            return null;
        }

        String preferredReleaseId = duplicateMatchContext.getPreferredReleaseId();
        // An empty id is treated the same as a missing one.
        if (preferredReleaseId == null || preferredReleaseId.length() == 0) {
            return null;
        }

        MainWindow.logger.warning(songGroup.getKey()+":TryingPreferredMusicBrainzRelease:"+preferredReleaseId);

        // The release is fetched through the release cache, which may add it, and is not searched
        // for.
        Release preferredRelease = MusicBrainzReleaseCache.getInstanceOf().getOrAdd(preferredReleaseId);
        if (preferredRelease == null) {
            MainWindow.logger.warning(songGroup.getKey()+":UnableToLoadPreferredMusicBrainzRelease:"+preferredReleaseId);
            return null;
        }

        //Short albums only allowed when not matching by folder only
        boolean isAllowShortAlbums = !UserOption.IS_MATCH_BY_FOLDER_ONLY.getBooleanValue();
        // Long albums are always allowed against the preferred release.
        boolean isAllowLongAlbums=true;
        // Only the one preferred release is scored, with match type METADATA.
        Score
                score =
                scoreAndUpdateWithBestMatch(session, songGroup,
                    Collections.singletonList(preferredRelease),
                    songs, stats, isAllowShortAlbums, isAllowLongAlbums,MatchType.METADATA);
        if (score != null) {
            MainWindow.logger.warning(songGroup.getKey()+":MatchedPreferredMusicBrainzRelease:"+preferredReleaseId);
            // Songs the release left unmatched are put in a group of their own and matched by
            // AcoustID against recordings only.
            if (score.getUnmatchedSongs().size() > 0) {
                SongGroup unmatchedGroup = SongGroup.createSongGroupForSongs(songGroup, score.getUnmatchedSongs());
                RecordingOnlyMatcher matcher = new RecordingOnlyMatcher();
                matcher.matchRecordingsOnlyByAcoustid(session, unmatchedGroup, score.getUnmatchedSongs(),stats);
            }
            // Marks matching as done for this group; call sets the flag back to false before the
            // next group so it does not carry over.
            isMatchSongsComplete = true;
        }
        else {
            MainWindow.logger.warning(songGroup.getKey()+":PreferredMusicBrainzReleaseDidNotMatch:"+preferredReleaseId);
        }
        return score;
    }

    @Override
    protected boolean doTask() throws Exception {
        MainWindow.logger.warning(songGroup.getKey()+":start:"+songGroup.getSongIds().size());
        List<Song> songs = songGroup.getSongs(session);
        // With no songs loaded, the error is recorded, the session is committed and closed, the
        // group counts as already matched and goes to the saver. true is returned so the group
        // does not count as a failure.
        if (songs.size() == 0) {
            Errors.addError("Unable to retrieve songs from database for " + songGroup.getKey());
            session.getTransaction().commit();
            HibernateUtil.closeSession(session);
            Counters.getAlreadyMatched().add(songGroup.getSongIds().size());
            SongKong.refreshProgress(3);
            SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup, true));
            return true;
        }

        AnalysisStats stats = new AnalysisStats();
        // The preferred release is always tried before normal matching.
        Score score = matchSongsToPreferredRelease(songs, stats);
        //Not matched by preferred release so carry on with normal logic
        if(score==null) {
            // Runs only when the preferred release gave no score.
            score = matchSongs(session, songGroup, songs, stats, true);
        }

        if (score != null) {
            //Preferred release was null so set the preferred release
            if (Strings.isNullOrEmpty(duplicateMatchContext.getPreferredReleaseId())) {
                duplicateMatchContext.setPreferredReleaseId(score.getRelease().getId());
                CmdLogger.writeToBothLogs(songGroup,":SetPreferredMusicBrainzRelease:" + score.getRelease().getId());
            }
            processMatched(score, songGroup, songs, stats);
            return true;
        } else {
            // The session is committed and closed before the unmatched group is routed to other
            // tasks.
            SessionUtil.commitAndClose(session, songGroup);
            processUnmatched(songGroup, songs, stats);
            return true;
        }
    }

    /**
     * Matches each SongGroup of the duplicate match context in turn.
     */
    @Override
    public Boolean call() {
        // Stays true only while every group returns TRUE; a false or null from one group makes it
        // false, but the loop still goes on to the remaining groups.
        boolean result=true;
        try {
            if (SongKong.isStopTask() || isCancelTask()) {
                return false;
            }
            SongKong.checkIn();
            pipelineCount.incCallCount();
            List<SongGroup> songGroups = duplicateMatchContext.getSongGroups();
            // List order decides which group can set the preferred release for the rest.
            for (int i = 0; i < songGroups.size(); i++) {
                CmdLogger.writeToBothLogs(songGroups.get(i), "Duplicates Checking SongGroup:" + i);
                // Checked before each group; returning here leaves the later groups unmatched,
                // though the finally block still counts one completion.
                if (SongKong.isStopTask() || isCancelTask()) {
                    return false;
                }
                SongKong.checkIn();
                // Overwriting the inherited field points the parent call at this group.
                songGroup = songGroups.get(i);
                isMatchSongsComplete =  false;
                Boolean nextResult= super.call();
                if(!Boolean.TRUE.equals(nextResult)) {
                    result=false;
                }
            }
            return result;
        } catch (Throwable t) {
            Errors.addError(t.getMessage(), t);
            return false;
        } finally {
            // Counted once per context, not once per group.
            pipelineCount.incCompletedCount();
            MainAnalyserService.getInstanceOf().workDone(this);
        }
    }

    /**
     * Unlike MusicBrainzSongGroupMatcher2, there are no duplicate or iTunes checks, and outside
     * folder-only mode even a one-song group goes to the metadata matcher.
     */
    @Override
    protected void processUnmatched(SongGroup songGroup, List<Song> songs, AnalysisStats stats) {
        MainWindow.logger.warning(songGroup.getKey()+":MusicBrainzSongGroupMatcher3:Unmatched:"+songGroup.getSongIds().size());
        if (isOneArtistMultipleReleasesFolder(songGroup, songs)) {
            submitArtistFolderAsOneGroupingPerRelease(songGroup, songs);
        } else if (isRandomFolder(songs)) {
            submitRandomFolderAsOneGroupingPerRelease(songGroup, songs);
        } else if (UserOption.IS_MATCH_BY_FOLDER_ONLY.getBooleanValue()) {
            //MusicBrainz was match-by-folder-only but no matches so use Discogs instead if option specified
            SongGroup unmatchedToDiscogsReleaseGroup = SongGroup.createSongGroupForUnmatchedDiscogsSongsOnly(songGroup, songs);
            // Discogs updates are submitted only when Discogs use is on and no song is left
            // without a Discogs release. One DiscogsUpdateSongGroup is submitted per group of
            // matched songs.
            if(UserOption.IS_USE_DISCOGS.getBooleanValue() && unmatchedToDiscogsReleaseGroup.getSongIds().size()==0){
                //Create new groups that only contain the matched songs
                List<SongGroup> matchedGroup= SongGroup.createSongGroupsForMatchedDiscogsSongsOnly(songGroup,songs);
                for(SongGroup next:matchedGroup){
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsUpdateSongGroup(next));
                }
            }
            else if (UserOption.IS_SEARCH_DISCOGS.getBooleanValue() && songGroup.getSongIds().size() > 1) {
                // A Discogs search needs more than one song in the group.
                MainWindow.logger.warning(songGroup.getKey()+":MusicBrainzSongGroupMatcher3:SubmitDiscogs:"+songGroup.getSongIds().size());
                MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(songGroup));
            }
            //Match the single song on its own instead, not for multi-disc releases
            else if (!UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue() && songGroup.getSongIds().size() == 1 && !songGroup.isMultiDisc()) {
                // A single song is matched alone unless every song on the release is required or
                // the group is multi-disc.
                MainWindow.logger.warning(songGroup.getKey()+":MusicBrainzSongGroupMatcher3:SongMatcher:"+songGroup.getSongIds().size());
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(songGroup));
            }
            else {
                // When no matcher applies, the group goes to the saver unmatched.
                MainWindow.logger.warning(songGroup.getKey()+":MusicBrainzSongGroupMatcher3:SaveOnly:"+songGroup.getSongIds().size());
                SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            }
        } else {
            // Every group unmatched outside folder-only mode goes to the metadata matcher,
            // whatever its size.
            MainWindow.logger.warning(songGroup.getKey()+":MusicBrainzSongGroupMatcher3:MetadataMatcher:"+songGroup.getSongIds().size());
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzMetadataMatcher(songGroup));
        }
    }
}
