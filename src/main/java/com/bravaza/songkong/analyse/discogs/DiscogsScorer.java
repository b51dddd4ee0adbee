package com.bravaza.songkong.analyse.discogs;

import com.google.common.collect.ListMultimap;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.LabelInfo;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.analyse.general.SongKongError;
import com.bravaza.songkong.analyse.general.TrackHelper;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.match.ReleaseScoreWeighting;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.match.Scorer;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Scorer used for Discogs searches rather than the normal MusicBrainz search.
 */
public class DiscogsScorer extends Scorer
{
    // Don't do matching for release with more than this number of tracks on one disc
    public static int MAX_NO_OF_TRACKS_ON_DISC_TO_CALC_SCORE = 100;
    /**
     * Shared instance handed out by getInstance. It stays null until first requested.
     */
    private static DiscogsScorer scorer;

    protected static Logger logger;

    /**
     * Picks a Discogs release for a group of songs, but rejects any release that would give an
     * already identified song a clearly different title.
     */
    public Score calculateBestReleaseScore(
            SongGroup songGroup,
            List<Song> songs,
            Set<Release> releases,
            boolean isAllowShortAlbums,
            boolean isAllowTrackDurationsOutOfRange,
            AnalysisStats stats,
            CancelableTask task)
    {
        // Stopping yields null, the same as when no release qualifies.
        if (SongKong.isStopTask() || task.isCancelTask())
        {
            return null;
        }

        List<Score> list = calculateReleaseScores(songGroup, songs, releases, isAllowShortAlbums, isAllowTrackDurationsOutOfRange, stats, task, false);
        if ((list == null) || list.isEmpty())
        {
            return null;
        }
        //Try and return the first list item that doesn't have a title mismatch, if they all do then returns null
        Outer: for (Score score : list)
        {
            // Track positions index this flattened list of every track in the release, across all
            // discs, not a per-disc list.
            List<Medium.TrackList.Track> dis = ReleaseHelper.createListOfTracksInRelease(score.getRelease());
            for (Map.Entry<Song, Integer> next : score.getMatchedSongsToTrackPositionMap().entrySet())
            {
                Song song = next.getKey();
                Medium.TrackList.Track track = dis.get(next.getValue());

                //Existing Song has an recording id and a title which is not matched well by the track in this release so discard it
                if (song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID).length() > 0)  {
                    if (song.getFieldValueOrEmptyString(SongFieldKey.TITLE).length() > 0) {
                        // A title similarity below 0.3 discards the whole release. The labelled
                        // continue skips that release's remaining songs and moves to the next
                        // score.
                        if (compareValues(SongFieldKey.TITLE.ordinal(), song.getTitle(), TrackHelper.getTitle(track)) < 0.3F) {
                            MainWindow.logger.severe(songGroup.getShortKey() + ":Ignoring release:" + score.getRelease().getId() + "because existing song title:" + song.getFieldValueOrEmptyString(SongFieldKey.TITLE) + "not matched well by:" + TrackHelper.getTitle(track));
                            continue Outer;
                        }
                    }
                }
            }
            // Reached only when no matched song failed the title check. The result is the first
            // acceptable score in the order calculateReleaseScores returned, not necessarily the
            // highest.
            return score;
        }
        // Every scored release was vetoed by a title mismatch.
        return null;
    }

    /**
     * Calculate Best Release Score for a Single Song, returning the highest scoring one
     *
     * @param songGroup
     * @param song
     * @param releases
     * @param isAllowShortAlbums
     * @param isAllowTrackDurationsOutOfRange
     * @param stats
     * @param acoustIdMap
     * @param task
     * @return
     */
    public Score calculateBestReleaseScoreForSingleSong(SongGroup songGroup, Song song, Set<Release> releases,
                                                        boolean isAllowShortAlbums,
                                                        boolean isAllowTrackDurationsOutOfRange,
                                                        AnalysisStats stats,
                                                        ListMultimap<String, String> acoustIdMap,
                                                        CancelableTask task)
    {
        // A stopped run or cancelled task yields no score at all rather than a partial one.
        if (SongKong.isStopTask() || task.isCancelTask())
        {
            return null;
        }
        List<Score> list = calculateReleaseScoresForSingleSong(songGroup, song, releases, isAllowShortAlbums, isAllowTrackDurationsOutOfRange, stats, acoustIdMap, task);
        if ((list != null) && !list.isEmpty())
        {
            // Sorting by Score's natural order and then reversing puts the greatest score first,
            // which is the one returned.
            Collections.sort(list);
            Collections.reverse(list);
            for (Score next : list)
            {
                // Logs every candidate from best to worst for tracing the choice.
                MainWindow.logger.config("MatchesInOrder:" + next.getRelease().getId() + ":" + next.getScore());
            }
            return list.get(0);
        }
        return null;
    }

    /**
     * Calculate a Discogs Score for a release.
     *
     * @param songGroup
     * @param songs
     * @param release
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @param isAllowTrackDurationsOutOfRange
     * @param stats
     * @param task
     * @param isDiagonalMatrixOnly        This is an optimisation when you only want to calculate scores along the diagonals
     * @return
     */
    @Override
    public Score calculateReleaseScore(SongGroup songGroup,
                                       List<Song> songs,
                                       Release release,
                                       boolean isAllowShortAlbums,
                                       boolean isAllowLongAlbums,
                                       boolean isAllowTrackDurationsOutOfRange,
                                       AnalysisStats stats,
                                       CancelableTask task,
                                       boolean isDiagonalMatrixOnly)
    {
        // Checked before any work so a cancelled run does not add disc warnings to the group.
        if (SongKong.isStopTask() || task.isCancelTask())
        {
            return null;
        }

        //If there are to many tracks on a single disc, ignore this release
        List<Integer> discs = ReleaseHelper.countTracksPerDiscInRelease(release);
        // Disc numbers count from 1 in the order countTracksPerDiscInRelease returns them, for the
        // warning text only.
        int discNo = 0;
        for (int i : discs)
        {
            discNo++;
            // The limit is strict: a disc of exactly 100 tracks is still scored. The first
            // oversized disc rejects the whole release, with a warning added to the group's
            // messages. The caller then also records its own no-match warning for the same
            // release.
            if (i > MAX_NO_OF_TRACKS_ON_DISC_TO_CALC_SCORE)
            {
                String msgTxt = String.format(InfoMessage.MSG_DISCOGS_TOO_MANY_SONGS_ON_DISC.getMsg(), songGroup.getParent(),
                        discs.size(),
                        discNo,
                        release.getId(),
                        release.getTitle());
                MainWindow.logger.warning(msgTxt);
                SongKongError msg = new SongKongError(msgTxt);
                msg.setWarning(true);
                songGroup.getMessages().add(msg);
                return null;
            }
        }

        // Scoring itself is left to Scorer. This class only adds the per-disc track limit
        // beforehand.
        return super.calculateReleaseScore(songGroup, songs, release, isAllowShortAlbums, isAllowLongAlbums, isAllowTrackDurationsOutOfRange, stats, task, false);
    }

    /**
     * Calculate Discogs Score for a list of releases returning list of scores found.
     *
     * @param songGroup
     * @param songs
     * @param releases
     * @param isAllowShortAlbums
     * @param isAllowTrackDurationsOutOfRange
     * @param stats
     * @param task
     * @param isAllowPoorMatches              If true allow poor matches through
     * @return
     */
    public List<Score> calculateReleaseScores(
            SongGroup songGroup,
            List<Song> songs,
            Set<Release> releases,
            boolean isAllowShortAlbums,
            boolean isAllowTrackDurationsOutOfRange,
            AnalysisStats stats,
            CancelableTask task,
            boolean isAllowPoorMatches)
    {
        if (SongKong.isStopTask() || task.isCancelTask())
        {
            return null;
        }
        List<Score> intermediateResult = new ArrayList<Score>();
        List<Score> results = new ArrayList<Score>();

        // An empty release set gives null rather than an empty list, so callers must handle both.
        if (releases.isEmpty())
        {
            return null;
        }

        for (Release release : releases)
        {
            //Always accept long albums at this setup, must change method if not
            Score score = DiscogsScorer.getInstance().calculateReleaseScore(songGroup, songs, release, isAllowShortAlbums, true, isAllowTrackDurationsOutOfRange, stats, task, false);
            if (score != null)
            {
                MainWindow.userInfoLogger.severe("----" + songGroup.getShortKey() + release.getId() + ":" + release.getTitle() + ":AvgTrackScore:" + score.getAverageTrackLevelScore());
                intermediateResult.add(score);
            }
            else
            {
                MainWindow.userInfoLogger.severe("----" + songGroup.getShortKey() + release.getId() + ":" + release.getTitle() + ":NoScore");
                String msgTxt = String.format(InfoMessage.MSG_NO_MATCH.getMsg(), songGroup.getParent(), release.getId(), release.getTitle());
                SongKongError.addWarningMessage(songGroup, msgTxt);
            }
        }

        //Release where one or more of the songs durations are out of range, ie same disc but a different release with different times for this track
        //There are two choices, either not use it for renaming, then it can only be used for tags, this way everything gets matched;
        //but we make it difficult to rename properly.
        //Or ignore it completely and accept that some songs won't get matched by anything.
        // Currently using the later, should make this an option
        if (!isAllowTrackDurationsOutOfRange)
        {
            for (Score score : intermediateResult)
            {
                if (score.getSongsOutOfDuration().size() == 0)
                {
                    Score newScore = calculateReleaseScore2(score, songGroup, score.getRelease(), null, task);
                    if (newScore != null)
                    {
                        results.add(newScore);
                    }
                }
                else
                {
                    Release release = score.getRelease();
                    String msgTxt = String.format(InfoMessage.MSG_NO_TRACK_DURATIONS.getMsg(), songGroup.getParent(), release.getId(), release.getTitle(), score.getSongsOutOfDuration().size());
                    SongKongError.addWarningMessage(songGroup, msgTxt);
                }
            }
        }
        else
        {
            // Poor matches keep every intermediate score without the calculateReleaseScore2 check.
            if (isAllowPoorMatches)
            {
                results.addAll(intermediateResult);
            }
            else
            {
                // Releases for which calculateReleaseScore2 returns null are dropped.
                for (Score score : intermediateResult)
                {
                    Score newScore = calculateReleaseScore2(score, songGroup, score.getRelease(), null, task);
                    if (newScore != null)
                    {
                        results.add(score);
                    }
                }
            }
        }

        // An empty catalogue number set is passed, so calculateMatchingCatNo always contributes 0
        // on this path.
        calcReleaseLevelScores(songs.size(), results, new HashSet<String>());
        return results;

    }

    /**
     * Lazily creates the single shared instance on first call. Later calls return the same object.
     */
    public static DiscogsScorer getInstance()
    {
        if (scorer == null)
        {
            scorer = new DiscogsScorer();
        }
        return scorer;
    }


    /**
     * Calculate a Discogs Score for a single song release for each of the releases.
     * <p/>
     * This is for when library songs that do not already have a recordingid are having tags written and
     * we dont expect to be able to match a single song but want to match what we can because at the
     * very least we will be able to write a recordingid and tags.
     * <p/>
     * Also used for identifying songs where fingerprint does not match.
     * <p/>
     * TODO This could be a cmdline option in these contexts.
     *
     * @param songGroup
     * @param song
     * @param releases
     * @param isAllowShortAlbums
     * @param isAllowTrackDurationsOutOfRange
     * @param stats
     * @param acoustIdMap
     * @param task
     * @return
     */
    public List<Score> calculateReleaseScoresForSingleSong(SongGroup songGroup,
                                                           Song song,
                                                           Set<Release> releases,
                                                           boolean isAllowShortAlbums,
                                                           boolean isAllowTrackDurationsOutOfRange,
                                                           AnalysisStats stats,
                                                           ListMultimap<String, String> acoustIdMap, CancelableTask task)
    {
        // Only the global stop flag is checked here. The per-task cancel flag is not.
        if (SongKong.isStopTask())
        {
            return null;
        }
        List<Score> result = new ArrayList<Score>();

        // No releases gives null, but releases with no match give an empty list.
        if (releases.isEmpty())
        {
            return null;
        }
        for (Release release : releases)
        {
            Score score = DiscogsScorer.getInstance().calculateReleaseScoreForSingleSong(songGroup, song, release, isAllowShortAlbums, isAllowTrackDurationsOutOfRange, stats, task);
            if (score != null)
            {
                result.add(score);
            }
        }

        if (result.isEmpty())
        {
            MainWindow.logger.warning("Unable to find any match for the song" + song.getRecNo() + ":" + song.getFilename() + " from " + releases.size() + " releases");
            return result;
        }
        // The song count is 1 because only this single song is being matched.
        calcReleaseLevelScores(1, result, new HashSet<String>());
        return result;
    }

    /**
     * Score for whether songs have already been matched against the release by other findby queries.
     *  @param release
     * @param noOfTracks Number of tracks the file has (discogs data may be futher extended by other songs)
     * @param totalScore
     */
    private int calculateOtherSongsHaveBeenMatchedToRelease(Release release, int noOfTracks, int totalScore)
    {
        //shortcut
        if (SongKong.isStopTask())
        {
            return 0;
        }

        //If the release only has the same number of tracks then definatley it cant be extended by other songs
        int tracksInRelease = ReleaseHelper.countTracksInRelease(release);
        // Example: a 12-track release against 12 files gives diff 0 and the full score at once.
        // With 14 tracks against 12 files, the full score is given only if the cache already holds
        // at least one match to this release in the current report. A negative diff takes the same
        // cache path.
        int diff = tracksInRelease - noOfTracks;
        if (diff == 0)
        {
            return totalScore;
        }

        // Only the count of cached matches matters. Any count above zero earns the full score.
        int tracksAlreadyMatched = MatchedToDiscogsCache.findReportByReportIdAndDiscogsReleaseId(
                ReportCache.getCurrentReportId(), release.getId()).size();

        if (tracksAlreadyMatched == 0)
        {
            return 0;
        }
        else
        {
            return totalScore;
        }
    }

    /**
     * What are the release level attributes worth ?
     * <p/>
     * These scores are never done at a track level
     * <p/>
     * These arent weigthed but the weighting is handle by the actual scoring constants used
     *
     * @param release
     * @param releases
     * @param noOfSongs
     * @param catNos
     * @return
     */
    @Override
    protected Integer calculateReleaseLevelScore(Release release,
                                                 List<Release> releases,
                                                 int noOfSongs,
                                                 Set<String> catNos)
    {
        //shortcut
        if (SongKong.isStopTask())
        {
            // When stopping, every release scores 0 at release level, so none is favoured.
            return 0;
        }
        // Each part returns either 0 or its weighting constant, so the weights alone decide each
        // part's influence on the total.
        int score = 0;
        int result = calculateCountryScore(release, ReleaseScoreWeighting.getReleaseCountryScore());
        MainWindow.logger.fine("Release:" + release.getId() + ":" + release.getTitle() + ":Country Score:" + result);
        score += result;

        result = calculateEarliestReleaseDateScore(release, releases, ReleaseScoreWeighting.getReleaseDateScore());
        MainWindow.logger.fine("Release:" + release.getId() + ":" + release.getTitle() + ":Release Date Score:" + result);
        score += result;

        result = calculateMatchingFormat(release, ReleaseScoreWeighting.getReleaseFormatScore());
        MainWindow.logger.fine("Release:" + release.getId() + ":" + release.getTitle() + ":Release Format Score:" + result);
        score += result;

        result = calculateMatchingTotalTracks(release, noOfSongs, ReleaseScoreWeighting.getReleaseTrackTotalScore());
        MainWindow.logger.fine("Release:" + release.getId() + ":" + release.getTitle() + ":Total Tracks Score:" + result);
        score += result;

        result = calculateOriginalAlbumsScore(release, ReleaseScoreWeighting.getReleaseOriginal());
        MainWindow.logger.fine("Release:" + release.getId() + ":" + release.getTitle() + ":Original Album Score:" + result);
        score += result;

        result = calculateIsNotSaCompilation(release, ReleaseScoreWeighting.getReleaseNotSa());
        MainWindow.logger.fine("Release:" + release.getId() + ":" + release.getTitle() + ":Not Sa Score:" + result);
        score += result;

        result = calculateIsNotVaCompilation(release, ReleaseScoreWeighting.getReleaseNotVa());
        MainWindow.logger.fine("Release:" + release.getId() + ":" + release.getTitle() + ":Not Va Score:" + result);
        score += result;

        result = calculateOfficialAlbumsScore(release, ReleaseScoreWeighting.getReleaseOfficial());
        MainWindow.logger.fine("Release:" + release.getId() + ":" + release.getTitle() + ":Official Album Score:" + result);
        score += result;

        result = calculateOtherSongsHaveBeenMatchedToRelease(release, noOfSongs, ReleaseScoreWeighting.getSongsAlreadyMatchedToThisRelease());
        MainWindow.logger.fine("Release:" + release.getId() + ":" + release.getTitle() + ":Release already matched by another song or TotalMatch:" + result);
        score += result;

        //TODO This should be a variable
        //Decent metadata is only logged, it is not added to the score
        result = calculateHasDecentMetadata(release, 7);
        MainWindow.logger.fine("Release:" + release.getId() + ":" + release.getTitle() + ":Decent Metadata:" + result);

        // Catalogue numbers are scored last. They count only when the caller supplies a non-empty
        // set.
        result = calculateMatchingCatNo(release, ReleaseScoreWeighting.getReleaseCatNoScore(), catNos);
        MainWindow.logger.fine("Release:" + release.getId() + ":" + release.getTitle() + ":Matching CatNos:" + result);
        score += result;

        MainWindow.logger.info("Release:" + release.getId() + ":" + release.getTitle() + ":Score:" + score);
        return score;

    }

    /**
     * What are the catalogue numbers worth
     *
     * @return
     */
    protected int calculateMatchingCatNo(
            Release release,
            int totalScore,
            Set<String> catNos)
    {
        // No catalogue numbers to compare scores 0 rather than penalising the release.
        if (catNos.size() == 0)
        {
            return 0;
        }

        // A release without label info cannot match a catalogue number.
        if ((release.getLabelInfoList() == null) || (release.getLabelInfoList().getLabelInfo() == null))
        {
            return 0;
        }

        if (release.getLabelInfoList().getLabelInfo().size() > 0)
        {
            for (LabelInfo labelInfo : release.getLabelInfoList().getLabelInfo())
            {
                // Labels without a catalogue number are skipped rather than compared.
                if (labelInfo.getCatalogNumber() != null)
                {
                    for ( String releaseCatno:catNos)
                    {
                        // The comparison ignores case. The first match on any label returns the
                        // full score once; further matches add nothing.
                        if (releaseCatno.equalsIgnoreCase(labelInfo.getCatalogNumber()))
                        {
                            return totalScore;
                        }
                    }
                }
            }
            return 0;
        }
        return 0;
    }


}
