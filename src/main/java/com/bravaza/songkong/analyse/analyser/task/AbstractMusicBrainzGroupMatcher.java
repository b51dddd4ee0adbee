package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.jthinksearch.client.MusicBrainzSearchRelease;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.acoustid.AcoustIdSkeleton;
import com.bravaza.songkong.analyse.acoustid.AcoustidHelper;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.comparator.ReleaseComparator;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.ActivityLogMessages;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.ReleaseNameSubjunctivesToIgnore;
import com.bravaza.songkong.analyse.musicbrainz.BadReleaseMatcher;
import com.bravaza.songkong.analyse.musicbrainz.FindReleaseCandidateNames;
import com.bravaza.songkong.analyse.musicbrainz.MusicbrainzFindReleaseCandidateNames;
import com.bravaza.songkong.analyse.musicbrainz.UpdateTrackFromMusicbrainzRelease;
import com.bravaza.songkong.analyse.musicbrainz.scoring.MusicBrainzScorer;
import com.bravaza.songkong.analyse.toplevelanalyzer.MatchType;
import com.bravaza.songkong.analyse.toplevelanalyzer.UserLogMatches;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.match.MetadataGatherer;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.match.SongHelper;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.Session;

/**
 * Matches songs to MusicBrainz Releases.
 */
public abstract class AbstractMusicBrainzGroupMatcher extends CancelableTask implements Callable<Boolean> {
    /**
     * Batch size for AcoustId release queries; longer lists are split across several calls.
     */
    public static final int MAX_ACOUSTIDS_SUBMISSION_IN_ONE_API_CALL = 100;

    /**
     * Releases will only be matched against a boxset style album if the number of matching song AcoustIds is higher
     * than this
     */
    public static final int MIN_ACOUSTID_MATCHES_TO_ALLOW_MATCHES_TO_BOXSETS = 200;

    /**
     * The maximum number of track titles that will be included in a Musicbrainz track query
     */
    public static final int MAX_NO_OF_TRACK_TITLES_TO_SEARCH_FOR_IN_ONE_QUERY = 20;

    /**
     * Minimum average track score for a reliable match
     */
    public static final int MINIMUM_MUSICBRAINZ_TRACK_SCORE_FOR_AUTO_MATCH = 35;
    /**
     * Rejection threshold for the mode track score of the matching tracks, checked after the
     * average score.
     */
    public static final int MINIMUM_MUSICBRAINZ_TRACK_MODE_SCORE = 26;
    /**
     * Used instead of 26 when the songs have no scoring metadata.
     */
    public static final int MINIMUM_MUSICBRAINZ_TRACK_MODE_SCORE_WHEN_NO_METADATA = 25;


    /**
     * Also the artist count above which the metadata search swaps the artist names for Various
     * Artists and a shared album artist.
     */
    public static final int MAX_ARTISTS_TO_SEARCH_FOR_IN_ONE_RELEASE_QUERY = 10;

    /**
     * If there are more release names than this (together with many artists and songs) the folder is considered
     * too varied to match to one release
     */
    public static final int MIN_RELEASES_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE = 10;

    /**
     * If an iTunes unknown artist/unknown album folder has more than this number of songs it is probably a mix of
     * different albums so we don't try matching it to one release
     */
    public static final int MIN_SONGS_IN_FOLDER_TO_IGNORE_ITUNES_UNKNOWN_ARTIST_ALBUM_FOLDER = 20;

    /**
     * When the songs have no scoring metadata a lower average track level score is accepted
     */
    public static final int MINIMUM_MUSICBRAINZ_TRACK_SCORE_FOR_AUTO_MATCH_WHEN_NO_METADATA = 25;

    /**
     * Maximum number of releases retrieved by the fallback release name query
     */
    public static final int MAX_NO_OF_POSSIBLE_LOW_QUALITY_RELEASE_ARTIST_MATCHES = 3;

    @Override
    public abstract Boolean call();

    /**
     * N1 mode limits AcoustID DB candidates to 5 instead of 20.
     */
    private static int getMaxNumberOfReleasesToScoreForOneRelease() {
        if (SongKong.songKong.config.isN1()) {
            return MAX_N1_MUSICBRAINZ_RELEASES_TO_SCORE_FOR_ONE_RELEASE;
        } else {
            return MAX_MUSICBRAINZ_RELEASES_TO_SCORE_FOR_ONE_RELEASE;
        }
    }

    private static final int MAX_MUSICBRAINZ_RELEASES_TO_SCORE_FOR_ONE_RELEASE = 20;
    /**
     * Limit used when running as N1
     */
    private static final int MAX_N1_MUSICBRAINZ_RELEASES_TO_SCORE_FOR_ONE_RELEASE = 5;


    /**
     * Search methods can return lots of releases not neccessarily all duplicates so limit the number we try
     */
    public static final int MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA = 20;

    public static final int MAX_EXTRA_ACOUSTID_MATCHES_WHEN_ALREADY_HAVE_METADATA_MATCHES = 20;

    /**
     * Set by matchSongs to true once it finishes an attempt on a non-empty or multi-disc group,
     * whether or not a release matched.
     */
    protected boolean isMatchSongsComplete = false;

    /**
     * Attempt to match songs in song group to a Musicbrainz release.
     *
     * @param groupSession open session that can be used for caching and updating information
     * @param songGroup    the songs to be matched
     * @param songs        the songs from the songgroup to be matched
     * @param isMatchRecordingOnly true all songs should be matched against Musicbrainz recordings if have not been
     *                             able to match against a Release
     * @return Score for the matched release or null
     * @throws Exception On any <code>Exception</code>
     */
    protected Score matchSongs(Session groupSession, SongGroup songGroup, List<Song> songs, AnalysisStats stats,
                             boolean isMatchRecordingOnly) throws Exception {
        try {
            // Short means a release with fewer tracks than songs and long means more; each match
            // option turns one of these off.
            boolean isAllowShortAlbums = !UserOption.IS_MATCH_BY_FOLDER_ONLY.getBooleanValue();
            boolean isAllowLongAlbums = !UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue();

            //MultiDisc groups are treated as multisong
            if (songs.size() > 1 || songGroup.isMultiDisc()) {
                MainWindow.logger.severe("AboutToMatch:" + songs.size() + ":" + songGroup.getSongIds().size());
                //'Multiple Songs to Multiple Tracks'
                Score score = matchSongsToRelease(groupSession, songGroup, songs, stats, isAllowShortAlbums, isAllowLongAlbums);
                if (score != null) {
                    if (score.getUnmatchedSongs().size() == 0) {
                        isMatchSongsComplete = true;
                    } else {
                        // Unmatched songs get a recording-only AcoustId match under a new group,
                        // but the release score is still returned and the group counts as
                        // complete.
                        if (isMatchRecordingOnly) {
                            //Some songs didn't match the release so try and match them against recordings instead
                            SongGroup sg = SongGroup.createSongGroupForSongs(songGroup, score.getUnmatchedSongs());
                            new RecordingOnlyMatcher().matchRecordingsOnlyByAcoustid(groupSession, sg, score.getUnmatchedSongs(), stats);
                        }
                        isMatchSongsComplete = true;
                    }
                    return score;
                } else {
                    // With no acceptable release, every song falls back to recording-only matching
                    // when the option is on; null is returned either way.
                    if (isMatchRecordingOnly) {
                        new RecordingOnlyMatcher().matchRecordingsOnlyByAcoustid(groupSession, songGroup, songs, stats);
                    }
                    isMatchSongsComplete = true;
                }
            }
            //'Single Songs to One Recording'
            else if (songs.size() == 1) {
                MusicBrainzSingleSongMatcher ssm = new MusicBrainzSingleSongMatcher(songGroup);
                Score score = ssm.match(groupSession, songs.get(0), isAllowLongAlbums, stats, this);
                isMatchSongsComplete = true;
                return score;
            }
            else {
                // Only an empty song list on a non multi-disc group leaves the match marked
                // incomplete.
                isMatchSongsComplete = false;
            }
        }
        catch(NetworkRetriesExceededException ne) {
            // Network failures are logged and handed to ExceptionHandling instead of rethrown. The
            // method then returns null and isMatchSongsComplete keeps whatever value it had.
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(ne);
        }
        catch(UnknownHostException une) {
            MainWindow.userInfoLogger.severe(une.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(une);
        }
        catch(Exception ex) {
            // Any other exception is logged with the open connection count and rethrown.
            MainWindow.logger.severe("DbConnectionsOpen:" + HibernateUtil.getOpenConnectionCount());
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        }
        return null;
    }


    /**
     * Match Songs To Release
     *
     * @param groupSession
     * @param songGroup
     * @param songs
     * @param stats
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @return Score For the Best Release found or null if no matches found or only found poor matches
     */

    protected Score matchSongsToRelease(Session groupSession, SongGroup songGroup, List<Song> songs, AnalysisStats stats, boolean isAllowShortAlbums, boolean isAllowLongAlbums)
            throws Exception {
        MainWindow.userInfoLogger.severe(songGroup.getShortKey()  + "MusicBrainzMatcher:start:isAllowShort:" + isAllowShortAlbums + ":isAllowLong:" + isAllowLongAlbums + ":songCount:" + songs.size());
        MainWindow.logger.warning(songGroup.getKey() + ":start:isAllowShort:" + isAllowShortAlbums + ":isAllowLong:" + isAllowLongAlbums + ":songCount:" + songs.size());

        //Releases already checked, used to prevent redundant queries
        Set<String> releaseIdsPreviouslyChecked = new HashSet<String>();

        MainWindow.userInfoLogger.severe(songGroup.getShortKey()  + ":start:matchReleaseByExistingIdOrAlbunackAcoustids:songCount:" + songs.size());
        // One set is shared by all three stages, so each later stage skips releases an earlier
        // stage already examined. Each later stage runs only when the previous one returned null.
        // Null covers both finding no candidates and rejecting the best candidate on its scores.
        Score score = matchReleaseByExistingIdOrAlbunackAcoustids(groupSession, stats, songGroup, releaseIdsPreviouslyChecked, songs, isAllowShortAlbums, isAllowLongAlbums);
        //Not found exact Match By Acoustids, so lets try the metadata instead
        if (score == null) {
            MainWindow.userInfoLogger.severe(songGroup.getShortKey()  + ":start:matchReleaseByMetadata:songCount:" + songs.size());
             score = matchReleaseByMetadata(groupSession, stats, songGroup, releaseIdsPreviouslyChecked, songs, isAllowShortAlbums, isAllowLongAlbums);
            //Not found any Matches by Acoustids or Metadata, so lets try the Acoustid DB
            if (score == null) {
                MainWindow.userInfoLogger.severe(songGroup.getShortKey() + ":start:matchReleaseByAcoustidDb:songCount:" + songs.size());
                score = matchReleaseByAcoustidDb(groupSession, stats, songGroup, releaseIdsPreviouslyChecked, songs, isAllowShortAlbums, isAllowLongAlbums);
            }
        }

        return score;
    }


    /**
     * Score all the releases passed and update with the best match (OK match) and log to user
     *
     * @param groupSession
     * @param songGroup
     * @param releaseList    the releases to score
     * @param songs
     * @param stats
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @param matchType
     * @return Score For the Best Release found or null if no matches found or only found poor matches
     * @throws Exception
     */
    public Score scoreAndUpdateWithBestMatch(Session groupSession, SongGroup songGroup, List<Release> releaseList, List<Song> songs, AnalysisStats stats, boolean isAllowShortAlbums, boolean isAllowLongAlbums, MatchType matchType) throws Exception {
        if (SongKong.isStopTask() || isCancelTask()) {
            return null;
        }
        // The list is copied into a HashSet, so a release listed twice is scored once.
        Score releaseScore = MusicBrainzScorer.getInstance().calculateBestReleaseScore(songGroup, songs, new HashSet<Release>(releaseList), isAllowShortAlbums, isAllowLongAlbums, false, stats, this, false);
        if (releaseScore != null) {
            MainWindow.userInfoLogger.severe("------" + songGroup.getShortKey() + "Best Release score is:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + ":" + releaseScore);
            // The thresholds compare the truncated integer value, so an average of 34.9 becomes 34
            // and is rejected against 35. Without scoring metadata both limits drop to 25. The
            // average is checked before the mode, so a release failing both is logged as an
            // average rejection.
            int avgTrackScore = MINIMUM_MUSICBRAINZ_TRACK_SCORE_FOR_AUTO_MATCH;
            int modeTrackScore = MINIMUM_MUSICBRAINZ_TRACK_MODE_SCORE;
            if (SongHelper.isNoScoringMetadata(songs)) {
                avgTrackScore = MINIMUM_MUSICBRAINZ_TRACK_SCORE_FOR_AUTO_MATCH_WHEN_NO_METADATA;
                modeTrackScore = MINIMUM_MUSICBRAINZ_TRACK_MODE_SCORE_WHEN_NO_METADATA;
            }

            if (releaseScore.getAverageTrackLevelScore().intValue() < avgTrackScore) {
                MainWindow.userInfoLogger.severe("------" + songGroup.getShortKey() + "Rejecting match because low average track score:" + releaseScore.getAverageTrackLevelScore() + " for release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
                ActivityLogMessages.logRejectMusicBrainzMatchAverageTrackScore(songGroup, releaseScore);
                return null;
            } else if (releaseScore.getModeTrackLevelScoreForMatchingTracks().intValue() < modeTrackScore) {
                MainWindow.userInfoLogger.severe("------" + songGroup.getShortKey() + "Rejecting match for:" + releaseScore.getRelease().getTitle() +
                        " because low mode score:" + releaseScore.getModeTrackLevelScoreForMatchingTracks() + " for release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
                ActivityLogMessages.logRejectMusicBrainzMatchModeTrackScore(songGroup, releaseScore);
                return null;
            } else {
                // Checked again after scoring, so a stop that arrives during scoring returns null
                // before any song is written or logged as matched.
                if (SongKong.isStopTask() || isCancelTask()) {
                    return null;
                }
                ActivityLogMessages.logMusicBrainzMatch(songGroup, releaseScore);

                //Saves information using Musicbrainz as source
                Map<Song, Integer> songTracks = releaseScore.getMatchedSongsToTrackPositionMap();
                MainWindow.logger.warning(songGroup.getKey() + ":Updating " + songTracks.keySet().size() + " songs from Release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
                // The Discogs step below reads the first song's fields after this update has run.
                new UpdateTrackFromMusicbrainzRelease(groupSession).updateSongsFromRelease(songTracks, releaseScore.getRelease());

                //Log into songlevel stats
                UserLogMatches.logMatchedToMusicBrainzRelease(songGroup, releaseScore, matchType);

                //Update progress and counts for the matched songs
                MatchedToMusicBrainzCache.updateProgressAndCounts(songTracks.keySet());

                //Also updates from Discogs using the Musicbrainz link to a Discogs release
                try {
                    // Any failure in the Discogs step is only logged and the MusicBrainz match is
                    // still returned. This includes an empty song map, where next() throws
                    // NoSuchElementException.
                    Song song = songTracks.keySet().iterator().next();
                    // Only the first song's Discogs link is read, and the Discogs release it gives
                    // is applied to every matched song.
                    String releaseOrMaster = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
                    String releaseId = DiscogsUpdate.parseReleaseId(releaseOrMaster);
                    // A link that yields no release ID is only logged. A valid one still needs
                    // IS_USE_DISCOGS before anything is logged or updated.
                    if (releaseId != null) {

                        if (UserOption.IS_USE_DISCOGS.getBooleanValue()) {
                            UserLogMatches.logMatchedToLinkedDiscogsRelease(songGroup, releaseScore, releaseId);
                            ActivityLogMessages.logLinkedDiscogsMatch(songGroup, releaseScore, releaseId);
                            new DiscogsUpdate(groupSession).updateFromDiscogs(songTracks.keySet(), releaseId, releaseScore.getRelease());
                        }
                    } else {
                        MainWindow.logger.log(Level.WARNING, "MusicBrainzToDiscogsMasterLink:" + releaseScore.getRelease().getId() + ":" + releaseOrMaster);
                    }
                }
                catch (Exception ex) {
                    MainWindow.logger.log(Level.WARNING, ex.getMessage(), ex);
                }
                return releaseScore;
            }
        } else {
            return null;
        }
    }


    /**
     * Score all the releases passed
     *
     * @param groupSession
     * @param songGroup
     * @param releaseList    the releases to score
     * @param songs
     * @param stats
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @param matchType
     * @param isAllowTracksOutOfDuration definition in Scorer
     * @param isForceAllowPoorMatches definition in Scorer
     * @return Scores for the releases, or null if the task was stopped or cancelled
     * @throws Exception
     */
    public List<Score> scoreOnly(Session groupSession, SongGroup songGroup, List<Release> releaseList, List<Song> songs, AnalysisStats stats,
                            boolean isAllowShortAlbums, boolean isAllowLongAlbums, MatchType matchType, boolean isAllowTracksOutOfDuration,
                            boolean isForceAllowPoorMatches) throws Exception {
        // Returns null, not an empty list, when stopped or cancelled.
        if (SongKong.isStopTask() || isCancelTask()) {
            return null;
        }
        List<Score> releaseScores = MusicBrainzScorer.getInstance().calculateAllReleaseScores(songGroup, songs, new HashSet<Release>(releaseList), isAllowShortAlbums, isAllowLongAlbums, isAllowTracksOutOfDuration, stats, this, false, isForceAllowPoorMatches);
        return releaseScores;
    }


    /**
     * Uses the existing MBID or Albunack AcoustIds to attempt to find an exact match
     *
     * @param groupSession
     * @param songGroup
     * @param releasesPreviouslyChecked
     * @param songs
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @return
     */
    public Score matchReleaseByExistingIdOrAlbunackAcoustids(Session groupSession, AnalysisStats stats, SongGroup songGroup, Set<String> releasesPreviouslyChecked, List<Song> songs, boolean isAllowShortAlbums, boolean isAllowLongAlbums) throws Exception {
        // Null from the finder and an empty set both give a null score.
        Set<Release> releasesSet = findReleaseByExistingIdOrAlbunackAcoustids(songGroup, releasesPreviouslyChecked, songs, isAllowShortAlbums, isAllowLongAlbums);
        Score score = null;
        if (releasesSet != null && !releasesSet.isEmpty()) {
            score = scoreAndUpdateWithBestMatch(groupSession, songGroup, new ArrayList<Release>(releasesSet), songs, stats, isAllowShortAlbums, isAllowLongAlbums, MatchType.ALBUNACK_ACOUSTID_MATCH);
        }
        return score;
    }

    /**
     * Find releases by existingID or AlbunackAcoustIDs and then score them
     *
     * @param groupSession
     * @param stats
     * @param songGroup
     * @param releasesPreviouslyChecked
     * @param songs
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @return
     * @throws Exception
     */
    public List<Score> findAndScoreReleaseByExistingIdOrAlbunackAcoustids(Session groupSession, AnalysisStats stats, SongGroup songGroup, Set<String> releasesPreviouslyChecked, List<Song> songs, boolean isAllowShortAlbums, boolean isAllowLongAlbums) throws Exception {
        Set<Release> releasesSet = findReleaseByExistingIdOrAlbunackAcoustids(songGroup, releasesPreviouslyChecked, songs, isAllowShortAlbums, isAllowLongAlbums);
        List<Score> scores = new ArrayList<Score>();
        if (releasesSet != null && !releasesSet.isEmpty()) {
            List<Score> releaseScores = scoreOnly(groupSession, songGroup, new ArrayList<Release>(releasesSet), songs, stats, isAllowShortAlbums, isAllowLongAlbums, MatchType.ALBUNACK_ACOUSTID_MATCH, false, false);
            if (releaseScores != null) {
                scores.addAll(releaseScores);
            }
        }
        return scores;
    }

    /**
     * Find releases by MBID or Acoustids
     * <p/>
     * This is the main routine for trying to find a match, the parameters isAllowShortAlbums and isAllowLongAlbums,
     * are used to optimize the query so we can be sure we are only identifying possible matches for us rather
     * than all matches.
     *
     * @param songGroup
     * @param releasesPreviouslyChecked
     * @param songs
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @return
     * @throws Exception
     */
    public Set<Release> findReleaseByExistingIdOrAlbunackAcoustids(SongGroup songGroup, Set<String> releasesPreviouslyChecked, List<Song> songs, boolean isAllowShortAlbums, boolean isAllowLongAlbums) throws Exception {
        // Returns null when stopped or cancelled; callers treat null like an empty result.
        if (SongKong.isStopTask() || isCancelTask()) {
            return null;
        }
        //Make sure not used up all our tokens
        SongKong.checkIn();

        //Releases that are rejected without having to score there are added to this List
        //Inorder to prevent being queried again and again even though there are no possibility of matching.
        //they are still added to previouslyChecked
        Set<String> releasesRejectedWithoutScoring = new HashSet<String>();

        // One search client serves both the existing-MBID lookup and the AcoustId queries.
        MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();
        // Runs before the AcoustId search and adds valid existing MBIDs straight into the checked
        // set, so they are loaded and scored together with the AcoustId candidates.
        findMatchesUsingExistingIds(songGroup, dsr, songs, releasesPreviouslyChecked,  isAllowShortAlbums, isAllowLongAlbums);

        // Only songs with a non-empty AcoustId contribute, so the list can be shorter than songs;
        // duplicates are kept.
        List<String> acoustIds = getAcoustIds(songs);
        // Null means no lower bound on the release track count.
        Integer minTrackCount = getMinTrackCount(songs, isAllowLongAlbums);
        if (isWorthTryingAlbunackAcoustIdMatch(songs, acoustIds)) {
            findAlbunackAcoustIdMatches(songGroup, releasesPreviouslyChecked, releasesRejectedWithoutScoring, songs, isAllowShortAlbums, isAllowLongAlbums, dsr, acoustIds, minTrackCount);
        } else {
            logAcoustIdMatchingNotAttempted(songGroup, songs, acoustIds);
        }

        logScoreByAlbunackAcoustIdsSummary(songGroup, releasesPreviouslyChecked);
        // Every ID in the checked set is loaded, including any the caller put there before this
        // call; IDs the cache cannot resolve to a release are left out.
        Set<Release> releasesToScore = loadPreviouslyCheckedReleases(songGroup, releasesPreviouslyChecked);
        // Rejected IDs join the checked set only after the releases to score have been loaded. So
        // they are never scored here, yet the metadata and AcoustID DB stages that share this set
        // still skip them.
        releasesPreviouslyChecked.addAll(releasesRejectedWithoutScoring);
        return releasesToScore;
    }

    /**
     * The AcoustIds of the songs that have one
     *
     * @param songs
     * @return
     */
    private List<String> getAcoustIds(List<Song> songs) {
        List<String> acoustIds = new ArrayList<String>();
        for (Song song : songs) {
            String acoustId = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
            if (!Strings.isNullOrEmpty(acoustId)) {
                acoustIds.add(acoustId);
            }
        }
        return acoustIds;
    }

    /**
     * Calculate Minimum Track Count for our search, when long albums are not allowed this is the number of songs,
     * otherwise there is no minimum (null)
     *
     * @param songs
     * @param isAllowLongAlbums
     * @return
     */
    private Integer getMinTrackCount(List<Song> songs, boolean isAllowLongAlbums) {
        Integer minTrackCount = null;
        if (!isAllowLongAlbums) {
            minTrackCount = songs.size();
        }
        return minTrackCount;
    }

    private boolean isWorthTryingAlbunackAcoustIdMatch(List<Song> songs, List<String> acoustIds) {
        // Needs at least two songs and two AcoustIds, and at least four in five songs carrying
        // one. 10 songs with 8 AcoustIds gives 1.25 and passes, with 7 it gives about 1.43 and
        // fails. The size checks come first, so the division never has a zero divisor. Duplicate
        // AcoustIds count toward the total.
        return songs.size() > 1 && acoustIds.size() > 1 && (float)(songs.size()) / (float)acoustIds.size() <= 1.25f;
    }

    /**
     * Upper track count bound for the AcoustId query when long albums are allowed; null means no
     * upper bound. 5 songs allow 35 tracks, 10 allow 40, 11 allow 17 (ceil of 16.5), 30 allow 45
     * and 50 allow 100. A single song, or more than 100 songs, gets no bound.
     */
    private Integer getMaxTrackCountForAcoustIdLookup(List<Song> songs) {
        int songCount = songs.size();
        if (songCount <= 1) {
            return null;
        } else if (songCount <= 10) {
            return songCount + 30;
        } else if (songCount<=30) {
            return (int)Math.ceil((double)songCount  * 1.5);
        } else if (songCount<=100) {
            return songCount * 2;
        } else {
            return null;
        }
    }
    private void findAlbunackAcoustIdMatches(SongGroup songGroup, Set<String> releasesIdPreviouslyMatched,
                                             Set<String> releasesRejectedWithoutScoring, List<Song> songs, boolean isAllowShortAlbums,
                                             boolean isAllowLongAlbums, MusicBrainzSearchRelease dsr, List<String> acoustIds,
                                             Integer minTrackCount) throws Exception {
        Set<Release> releases;
        // Without long albums the minimum and maximum are both the song count, so only releases
        // with exactly that many tracks are asked for.
        if (!isAllowLongAlbums) {
            releases = findReleasesByMatchingAcoustIds(songGroup, dsr, acoustIds, minTrackCount, songs.size());
        } else {
            releases = findReleasesByMatchingAcoustIds(songGroup, dsr, acoustIds, minTrackCount, getMaxTrackCountForAcoustIdLookup(songs));
        }

        MainWindow.logger.severe(songGroup.getShortKey() + ":RetrievedAcoustidReleases:" + releases.size());

        // When the query finds nothing, the releases already in the checked set, such as those
        // added from existing MBIDs, are loaded through the cache into the empty result. They then
        // go through the same track count and match filtering below.
        if (releases.size() == 0) {
            logNoAlbunackAcoustIdMatches(songGroup);

            //We want to prevent more searches for the same songs in the same releases
            addPreviouslyCheckedReleasesToAcoustidMatches(releasesIdPreviouslyMatched, releases);
        }

        Map<String, Release> releaseIdReleaseMap = createReleaseMap(releases);
        logNoOfPossibleAlbunackReleases(songGroup, releaseIdReleaseMap);

        // The per-release match count uses this set, so a duplicate AcoustId among the songs
        // counts once.
        Set<String> acoustIdsAsSet = new HashSet<String>(acoustIds);
        processPossibleAlbunackMatches(songGroup, releasesIdPreviouslyMatched, releasesRejectedWithoutScoring, songs,
                isAllowShortAlbums, acoustIdsAsSet, releaseIdReleaseMap);
        // The set also holds releases added from existing MBIDs, so this reports no matches only
        // when neither source left anything to score.
        if (releasesIdPreviouslyMatched.size() == 0) {
            MainWindow.logger.warning(songGroup.getKey() + ":AlbunackAcoustIdMatches:No Matches With more than half of songs included");
            MainWindow.userInfoLogger.severe(("--" + songGroup.getShortKey()) + "AlbunackAcoustIdMatches:No Matches With more than half of songs included");
        }
        MainWindow.logger.severe(songGroup.getShortKey() + ":PotentialAcoustidReleases:" + releasesIdPreviouslyMatched.size());
    }

    private Set<Release> findReleasesByMatchingAcoustIds(SongGroup songGroup, MusicBrainzSearchRelease dsr,
                                                         List<String> acoustIds, Integer minTrackCount,
                                                         Integer maxTrackCount)  throws NetworkRetriesExceededException {
        Set<Release> releases = new HashSet<Release>();
        List<String> remainingAcoustIds = acoustIds;
        // Sends the AcoustIds in batches of at most 100 per call and merges the releases into one
        // set. 250 ids make calls of 100, 100 and 50, while exactly 100 skips the loop and makes
        // one call. An empty list makes no call and returns an empty set. The sublists are views
        // of the caller's list, which must not change while this runs.
        while (remainingAcoustIds.size() > MAX_ACOUSTIDS_SUBMISSION_IN_ONE_API_CALL) {
            List<String> batchAcoustIds = remainingAcoustIds.subList(0, MAX_ACOUSTIDS_SUBMISSION_IN_ONE_API_CALL);
            List<Release> releaseList = dsr.queryByAllOrAcoustId(songGroup.getKey(), batchAcoustIds, minTrackCount,
                    maxTrackCount, 0).getRelease();
            MainWindow.logger.warning(songGroup.getKey() + ":Releases Found:" + releaseList.size());
            releases.addAll(releaseList);
            remainingAcoustIds = remainingAcoustIds.subList(MAX_ACOUSTIDS_SUBMISSION_IN_ONE_API_CALL, remainingAcoustIds.size());
        }

        if (remainingAcoustIds.size() > 0) {
            List<Release> releaseList = dsr.queryByAllOrAcoustId(songGroup.getKey(), remainingAcoustIds,
                    minTrackCount, maxTrackCount, 0).getRelease();
            MainWindow.logger.warning(songGroup.getKey() + ":Releases Found:" + releaseList.size());
            releases.addAll(releaseList);
        }
        return releases;
    }

    private void logNoAlbunackAcoustIdMatches(SongGroup songGroup) {
        MainWindow.logger.warning(songGroup.getKey() + ":AlbunackAcoustIdMatches:No Matches");
        MainWindow.userInfoLogger.severe(("--" + songGroup.getShortKey()) + "AlbunackAcoustIdMatches:No Matches");
    }

    private void addPreviouslyCheckedReleasesToAcoustidMatches(Set<String> releasesPreviouslyChecked, Set<Release> acoustidMatches) throws NetworkRetriesExceededException {
        for (String id : releasesPreviouslyChecked) {
            Release release = MusicBrainzReleaseCache.getInstanceOf().getOrAdd(id);
            if (release != null) {
                acoustidMatches.add(release);
            }
        }
    }

    /**
     * Keyed by release ID, so releases sharing an ID collapse to one entry.
     */
    private Map<String, Release> createReleaseMap(Set<Release> acoustidMatches) {
        Map<String, Release> acoustidMatchesMap = new HashMap<String, Release>();
        for (Release next : acoustidMatches) {
            acoustidMatchesMap.put(next.getId(), next);
        }
        return acoustidMatchesMap;
    }

    private void logNoOfPossibleAlbunackReleases(SongGroup songGroup, Map<String, Release> acoustidMatchesMap) {
        MainWindow.logger.severe(("--" + songGroup.getKey()) + "AlbunackAcoustIdMatches:NoOfPossibleReleases:" + acoustidMatchesMap.size());
        MainWindow.userInfoLogger.severe(("--" + songGroup.getShortKey()) + "AlbunackAcoustIdMatches:NoOfPossibleReleases:" + acoustidMatchesMap.size());
    }

    /**
     * Every candidate ends up in exactly one of the two sets, the one to score or the one rejected
     * without scoring; both sets belong to the caller and are changed in place.
     */
    private void processPossibleAlbunackMatches(SongGroup songGroup, Set<String> releaseWorthScoring,
                                                Set<String> releasesRejectedWithoutScoring, List<Song> songs,
                                                boolean isAllowShortAlbums, Set<String> acoustIdsAsSet,
                                                Map<String, Release> releaseIdReleaseMap) {
        for (Release next : releaseIdReleaseMap.values()) {
            int releaseMatchingAcoustIdsCount = AcoustidHelper.countMatchingAcoustIdsInRelease(acoustIdsAsSet, next);
            int releaseTrackCount = ReleaseHelper.countTracksInRelease(next);

            // When short albums are not allowed, releases with fewer tracks than songs are
            // rejected first. Next come releases with over 20 mediums that fail
            // shouldScoreHugeRelease. Rejected IDs never reach the scorer.
            if (!isAllowShortAlbums && (releaseTrackCount < songs.size())) {
                logRejectedAlbunackMatchNotEnoughTracks(songGroup, songs, next, releaseTrackCount);
                releasesRejectedWithoutScoring.add(next.getId());
            } else {
                if (!shouldScoreHugeRelease(next, songs, releaseMatchingAcoustIdsCount, releaseTrackCount)) {
                    logRejectedAlbunackMatchBecauseBoxsetPoorMatch(songGroup, songs, next, releaseTrackCount);
                    releasesRejectedWithoutScoring.add(next.getId());
                } else {
                    // Accepts when more than half the songs match, by integer division: 9 songs
                    // need 5 matches and 10 need 6. Also accepts when there is only one song, or
                    // when over 200 AcoustIds match whatever the song count.
                    if ((releaseMatchingAcoustIdsCount > (songs.size() / 2)) || (songs.size() == 1)
                            || (releaseMatchingAcoustIdsCount > MIN_ACOUSTID_MATCHES_TO_ALLOW_MATCHES_TO_BOXSETS)) {
                        logPossibleAlbunackMatch(songGroup, songs, next, releaseMatchingAcoustIdsCount);
                        releaseWorthScoring.add(next.getId());
                    } else {
                        logRejectedAlbunackMatch(songGroup, songs, next, releaseMatchingAcoustIdsCount);
                        releasesRejectedWithoutScoring.add(next.getId());
                    }
                }
            }
        }
    }


    private void logRejectedAlbunackMatchNotEnoughTracks(SongGroup songGroup, List<Song> songs, Release release, int releaseTrackCount) {
        MainWindow.userInfoLogger.severe(("----" + songGroup.getShortKey()) + "RejectedMatch:Not Enough Tracks:AlbunackAcoustIds:" + release.getId() + ":" + release.getTitle() + ":" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":ReleaseTrackCount:" + releaseTrackCount + ":SongCount:" + songs.size());
        MainWindow.userInfoLogger.severe(("----" + songGroup.getKey()) + "RejectedMatch:Not Enough Tracks:AlbunackAcoustIds:" + release.getId() + ":" + release.getTitle() + ":" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":ReleaseTrackCount:" + releaseTrackCount + ":SongCount:" + songs.size());
    }

    private void logRejectedAlbunackMatchBecauseBoxsetPoorMatch(SongGroup songGroup, List<Song> songs, Release release, int releaseTrackCount) {
        MainWindow.userInfoLogger.severe(("----" + songGroup.getShortKey()) + "RejectedMatch:SeemsBadMatchingBoxSet:" + release.getId() + ":" + release.getTitle() + ":" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":ReleaseTrackCount:" + releaseTrackCount + ":SongCount:" + songs.size());
        MainWindow.userInfoLogger.severe(("----" + songGroup.getKey()) + "RejectedMatch:SeemsBadMatchingBoxSet:" + release.getId() + ":" + release.getTitle() + ":" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":ReleaseTrackCount:" + releaseTrackCount + ":SongCount:" + songs.size());
    }

    private void logPossibleAlbunackMatch(SongGroup songGroup, List<Song> songs, Release release, int count) {
        MainWindow.userInfoLogger.severe(("----" + songGroup.getShortKey()) + "PossibleMatch:AlbunackAcoustIds:" + release.getId() + ":" + release.getTitle() + ":" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":AcoustidCount:" + count + ":SongCount:" + songs.size());
        MainWindow.logger.severe(("----" + songGroup.getKey()) + "PossibleMatch:AlbunackAcoustIds:" + release.getId() + ":" + release.getTitle() + ":" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":AcoustidCount:" + count + ":SongCount:" + songs.size());
    }

    private void logRejectedAlbunackMatch(SongGroup songGroup, List<Song> songs, Release release, int count) {
        MainWindow.userInfoLogger.severe(("----" + songGroup.getShortKey()) + "RejectedMatch:AlbunackAcoustIds:" + release.getId() + ":" + release.getTitle() + ":" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":AcoustidMatch:" + count + ":SongCount:" + songs.size());
        MainWindow.logger.severe(("----" + songGroup.getKey()) + "RejectedMatch:AlbunackAcoustIds:" + release.getId() + ":" + release.getTitle() + ":" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":AcoustidMatch:" + count + ":SongCount:" + songs.size());
    }

    private void logAcoustIdMatchingNotAttempted(SongGroup songGroup, List<Song> songs, List<String> acoustIds) {
        String msg = String.format("%s:MusicBrainz Acoustid Matching not attempted because too many missing AcoustIds:acoustIds%d:songs:%d", songGroup.getKey(), acoustIds.size(), songs.size());
        MainWindow.userInfoLogger.warning(msg);
        MainWindow.logger.warning(msg);
    }

    private void logScoreByAlbunackAcoustIdsSummary(SongGroup songGroup, Set<String> releasesPreviouslyChecked) {
        MainWindow.userInfoLogger.severe(songGroup.getShortKey() + "ScoreByAlbunackAcoustIds:NoOfReleases:" + releasesPreviouslyChecked.size());
        MainWindow.logger.severe((songGroup.getKey() + "---ScoreByAlbunackAcoustIds:NoOfReleases:") + releasesPreviouslyChecked.size());
    }

    private Set<Release> loadPreviouslyCheckedReleases(SongGroup songGroup, Set<String> releasesPreviouslyChecked) throws NetworkRetriesExceededException {
        Set<Release> releases = new HashSet<Release>();
        for (String releaseId : releasesPreviouslyChecked) {

            Release release =  MusicBrainzReleaseCache.getInstanceOf().getOrAdd(releaseId);
            if (release != null) {
                MainWindow.userInfoLogger.severe(songGroup.getShortKey() + "ScoreByAlbunackAcoustIds:PotentialRelease:" + releaseId + ":" + release.getTitle());
                MainWindow.logger.severe(songGroup.getKey() + "---ScoreByAlbunackAcoustIds:PotentialRelease:" + releaseId + ":" + release.getTitle());
                releases.add(release);
            }
        }
        return releases;
    }

    /**
     * Use the Metadata in the Tag to try and find matching releases
     *
     * @param groupSession
     * @param songGroup
     * @param releasesPreviouslyChecked
     * @param songs
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @return
     */
    public Score matchReleaseByMetadata(Session groupSession, AnalysisStats stats, SongGroup songGroup, Set<String> releasesPreviouslyChecked, List<Song> songs, boolean isAllowShortAlbums, boolean isAllowLongAlbums) throws Exception {
        Set<Release> releases = findReleaseByMetadata(groupSession, stats, songGroup, releasesPreviouslyChecked, songs, isAllowShortAlbums, isAllowLongAlbums);
        Score score = null;

        if (releases != null && !releases.isEmpty()) {
            score = scoreAndUpdateWithBestMatch(groupSession, songGroup, new ArrayList<Release>(releases), songs, stats, isAllowShortAlbums, isAllowLongAlbums, MatchType.METADATA);
        }

        return score;
    }

    /**
     * Use the Metadata in the Tag to try and find matching releases and then score them
     *
     * @param groupSession
     * @param songGroup
     * @param releasesPreviouslyChecked
     * @param songs
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @return
     */
    public List<Score> findAndScoreReleaseByMetadata(Session groupSession, AnalysisStats stats, SongGroup songGroup, Set<String> releasesPreviouslyChecked, List<Song> songs, boolean isAllowShortAlbums, boolean isAllowLongAlbums) throws Exception {
        Set<Release> releases = findReleaseByMetadata(groupSession, stats, songGroup, releasesPreviouslyChecked, songs, isAllowShortAlbums, isAllowLongAlbums);
        List<Score> scores = new ArrayList<Score>();

        if (releases != null && !releases.isEmpty()) {
            List<Score> releaseScores = scoreOnly(groupSession, songGroup, new ArrayList<Release>(releases), songs, stats, isAllowShortAlbums, isAllowLongAlbums, MatchType.METADATA, false, false);
            if (releaseScores != null) {
                scores.addAll(releaseScores);
            }
        }

        return scores;
    }

    /**
     * Use the Metadata in the Tag to try and find matching releases
     * <p/>
     * isAllowShortAlbum isAllowLongAlbum are used to optimise to ensure we only return valid matches (eg no need for
     * a short album match if not allow shortalbum)
     * <p/>
     * OK so we only try to find matches using Musicbrainz search where those searches would find possible matches
     * within the context of config. There are three methods of finding a possible match.
     * <p/>
     * 1.  Using existing MBID or Albunack Acoustids
     * 2.  Using Metadata Query (this method)
     * 3.  Acoustid DB
     * <p/>
     * and only attempts one of these based on priority (and continiung to the next in turn if no possible matches
     * found)
     *
     * @param groupSession
     * @param songGroup
     * @param previouslyCheckedReleases
     * @param songs
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @return
     * @throws Exception
     */
    protected Set<Release> findReleaseByMetadata(Session groupSession, AnalysisStats stats, SongGroup songGroup, Set<String> previouslyCheckedReleases, List<Song> songs, boolean isAllowShortAlbums, boolean isAllowLongAlbums) throws Exception {
        // Releases are deduplicated by ReleaseComparator rather than by equals, and this set is
        // what gets returned.
        Set<Release> releasesAsSet = new TreeSet<Release>(new ReleaseComparator());
        // Only a stop is checked here, not cancellation, and the result is empty rather than null.
        if (SongKong.isStopTask()) {
            return releasesAsSet;
        }

        //Make sure not used up all our tokens
        SongKong.checkIn();

        MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();

        //Find the candidate releases and artist names to try
        FindReleaseCandidateNames findNames = MusicbrainzFindReleaseCandidateNames.getInstance();

        HashSet<String> releaseNames = findNames.queryForCandidateReleases(songGroup, songs, songGroup.isMetadataOnly(), false);
        HashSet<String> artistNames = findNames.queryForCandidateArtists(songGroup, songs, songGroup.isMetadataOnly());

        //Its too many which implies an unknown album or artist, or at leat seperate values, so dont try this method
        if (songs.size() > 200 && artistNames.size() > MAX_ARTISTS_TO_SEARCH_FOR_IN_ONE_RELEASE_QUERY && releaseNames.size() > MIN_RELEASES_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE) {
            String subFolderPath = new File(songs.get(0).getFilename()).getParentFile().getAbsolutePath();
            MainWindow.logger.warning(songGroup.getKey() + ":Not trying to match files to one MusicBrainz release too much variation:" + subFolderPath);
            return releasesAsSet;
        }

        //Dont try to match where many different iTunes unknown artist/unknown album songs in the same folder because mix of different albums
        if (MusicbrainzFindReleaseCandidateNames.getInstance().isITunesUnknownArtistUnknownAlbumFolder(songGroup) && songs.size() > MIN_SONGS_IN_FOLDER_TO_IGNORE_ITUNES_UNKNOWN_ARTIST_ALBUM_FOLDER) {
            String subFolderPath = new File(songs.get(0).getFilename()).getParentFile().getAbsolutePath();
            MainWindow.logger.warning(songGroup.getKey() + ":Not trying to match Itunes Unknown Artist/Unknown Album to one release:" + subFolderPath);
            return releasesAsSet;
        }

        //Gross assumption but if there are too many artists then probably (usually) only album artists specified
        //as artist so maybe just try "Various Artists" or the single album artist
        if (artistNames.size() > MAX_ARTISTS_TO_SEARCH_FOR_IN_ONE_RELEASE_QUERY) {
            // Lower-casing into a set means the album artist is added only when every song carries
            // the same one ignoring case, and it is not Various Artists.
            HashSet<String> albumArtists = new HashSet<String>();
            for (Song song : songs) {
                albumArtists.add(song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST).toLowerCase());
            }
            // A LinkedHashSet keeps Various Artists first in iteration order.
            artistNames = new LinkedHashSet<String>();
            artistNames.add("Various Artists".toLowerCase());
            if ((albumArtists.size() == 1) && !albumArtists.iterator().next().equals("Various Artists".toLowerCase())) {
                artistNames.add(albumArtists.iterator().next());
            }
        }

        //Search Musicbrainz for releases that match the releases and artist
        if (artistNames.size() > 0 && releaseNames.size() > 0) {
            //Try and find releases by matching both album and artist
             releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, songs.size(), false).getRelease());
            MainWindow.logger.warning(songGroup.getKey() + ":ArtistAndReleaseSearchWithMatchingNoTracks:" + releasesAsSet.size());

            //Otherwise just search by album only
            if (releasesAsSet.size() == 0) {
                // Falls back to release names alone only when the artist and release query
                // returned nothing; the artist names become an empty set.
                releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), new HashSet<String>(), releaseNames, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, songs.size(), false).getRelease());
                MainWindow.logger.warning(songGroup.getKey() + ":ReleaseSearchWithMatchingNoTracks:" + releasesAsSet.size());
            }

            //Otherwise try matching by album and artist but with a release with more tracks
            if (releasesAsSet.size() == 0) {
                // Reached only when both earlier queries found nothing, so the full limit of 20 is
                // available to it.
                findMoreMatchesUsingAlbumsWitMoreTracks(songGroup, songs, releasesAsSet, releaseNames, dsr, isAllowLongAlbums, artistNames);
                MainWindow.logger.warning(songGroup.getKey() + ":ArtistReleaseSearchWithMoreTracks:" + releasesAsSet.size());

            }

            //Should helps us find albums with mispelt names
            if (releasesAsSet.size() < MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA) {
                // Runs whenever fewer than 20 releases were found, but the method does nothing
                // unless there is exactly one artist name.
                findMoreMatchesUsingTrackTitleMetadata(songGroup, songs, releasesAsSet, dsr, isAllowLongAlbums, artistNames);
                MainWindow.logger.warning(songGroup.getKey() + ":ArtistAndTrackTitleSearch:" + releasesAsSet.size());
            }

            MainWindow.logger.warning(songGroup.getKey() + ":Release Matches Found by Metadata:" + releasesAsSet.size());
        } else if (artistNames.size() == 0 && releaseNames.size() > 0) {
            // Only release names are known here, so artistNames is empty in this query.
            releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, songs.size(), false).getRelease());
            MainWindow.logger.warning(songGroup.getKey() + ":ReleasesWithMatchingReleaseNames:" + releasesAsSet.size());
        } else if (artistNames.size() == 1) {
            //No release names but one artist so try searching by track titles
            findMoreMatchesUsingTrackTitleMetadata(songGroup, songs, releasesAsSet, dsr, isAllowLongAlbums, artistNames);
            // Here there are no release names and exactly one artist. Two or more artists with no
            // release names search nothing.
            MainWindow.logger.warning(songGroup.getKey() + ":ArtistAndTrackTitleSearch:" + releasesAsSet.size());
        }

        //If nothing found try again using release names without subjunctives, first with the artists then without
        if (releasesAsSet.size() == 0) {
            // The retry needs both artists and release names and caps the results at 3.
            if (artistNames.size() > 0 && releaseNames.size() > 0) {
                 StringBuilder sbArtists = new StringBuilder();
                for (String next : artistNames) {
                    sbArtists.append(next + ",");
                }

                //This can help sometimes to get a match to the right release, but sometimes it just gets releases
                //that are clearly not right
                HashSet<String> releaseNamesWithoutSubjunctives = ReleaseNameSubjunctivesToIgnore.releaseNamesWithoutSubjunctives(releaseNames);
                // If removing subjunctives leaves no name, the original names are used unchanged.
                if (releaseNamesWithoutSubjunctives.size() == 0) {
                    releaseNamesWithoutSubjunctives = releaseNames;
                }
                StringBuilder sbReleases = new StringBuilder();
                for (String next : releaseNamesWithoutSubjunctives) {
                    sbReleases.append(next + ",");
                }
                // Drops the trailing comma, so "a,b," becomes "a,b". The joined strings are only
                // used in the log lines.
                if (sbReleases.length() > 1) {
                    sbReleases.setLength(sbReleases.length() - 1);
                }

                releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames,
                        releaseNamesWithoutSubjunctives, MAX_NO_OF_POSSIBLE_LOW_QUALITY_RELEASE_ARTIST_MATCHES,
                        true, songs.size(), false, songs.size(), false).getRelease());
                if (releasesAsSet.size() > 0) {
                    MainWindow.logger.warning(songGroup.getKey() + ":MUSICBRAINZ_FOUND_RELEASES_BY_OR_ARTIST_RELEASE:noOfReleases:" + releaseNamesWithoutSubjunctives.size() + ":noOfArtistNames:" + artistNames.size() + ":" + sbArtists + ":" + sbReleases);
                } else {
                    // Second retry without artists, run only when the artist retry found nothing.
                    releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), new HashSet<String>(),
                            releaseNamesWithoutSubjunctives, MAX_NO_OF_POSSIBLE_LOW_QUALITY_RELEASE_ARTIST_MATCHES,
                            true, songs.size(), false, songs.size(), false).getRelease());
                    if (releasesAsSet.size() > 0) {
                        MainWindow.logger.warning(songGroup.getKey() + ":MUSICBRAINZ_FOUND_RELEASES_BY_OR_RELEASE:noOfReleases:" + releaseNamesWithoutSubjunctives.size()  + ":" + sbArtists + ":" + sbReleases);
                    } else {
                        MainWindow.logger.warning(songGroup.getKey() + ":MUSICBRAINZ_NO_RELEASES_FOUND:noOfReleasesNames:" + releaseNamesWithoutSubjunctives.size() + ":" + sbArtists + ":" + sbReleases);
                    }
                }
            } else {
                MainWindow.logger.warning(songGroup.getKey() +
                        ":MUSICBRAINZ_NO_MATCHES_FOUND");
            }
        }

        //Remove releases already checked so they are not scored again
        for (Iterator<Release> i = releasesAsSet.iterator(); i.hasNext();) {
            Release release = i.next();
            for (String id : previouslyCheckedReleases) {
                if (release.getId().equals(id)) {
                    i.remove();
                }
            }
        }
        //Remove All the Releases that are known to be bad
        BadReleaseMatcher.removeMatchingReleases(releasesAsSet);
        if (releasesAsSet.size() == 0) {
            MainWindow.userInfoLogger.severe(String.format("--%sFound no potential Metadata Release Matches", songGroup.getShortKey()));
        } else if (releasesAsSet.size() > 0) {
            MainWindow.userInfoLogger.severe(String.format("--%sFound %d potential Metadata Release Matches", songGroup.getShortKey(), releasesAsSet.size()));
            for (Release release: releasesAsSet) {
                MainWindow.userInfoLogger.severe(String.format("--%sPotential Match %s:%s ", songGroup.getShortKey(), release.getId(), release.getTitle()));
            }
        }

        //And now we mark the remaining releasses as processed
        for (Release release : releasesAsSet) {
            // The surviving releases are marked checked, so the AcoustID DB stage will not fetch
            // them again.
            previouslyCheckedReleases.add(release.getId());
        }
        return releasesAsSet;
    }


    /**
     * Finds releases using Acoustid DB then score and updates the best found
     *
     * @param groupSession
     * @param songGroup
     * @param releasesPreviouslyChecked
     * @param songs
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @return
     * @throws Exception
     */
    public Score matchReleaseByAcoustidDb(Session groupSession, AnalysisStats stats, SongGroup songGroup, Set<String> releasesPreviouslyChecked, List<Song> songs, boolean isAllowShortAlbums, boolean isAllowLongAlbums) throws Exception {
        Set<Release> releasesAsSet = findReleaseByAcoustidDb(songGroup, releasesPreviouslyChecked, songs, isAllowShortAlbums, isAllowLongAlbums);
        Score score = null;
        if (releasesAsSet != null && !releasesAsSet.isEmpty()) {
            score = scoreAndUpdateWithBestMatch(groupSession, songGroup, new ArrayList<Release>(releasesAsSet), songs, stats, isAllowShortAlbums, isAllowLongAlbums, MatchType.ACOUSTID);
        }
        return score;
    }


    /**
     * Finds releases using Acoustid DB then score them
     *
     * @param groupSession
     * @param songGroup
     * @param releasesPreviouslyChecked
     * @param songs
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @return
     * @throws Exception
     */
    public List<Score> findAndScoreReleaseByAcoustidDb(Session groupSession, AnalysisStats stats, SongGroup songGroup, Set<String> releasesPreviouslyChecked, List<Song> songs, boolean isAllowShortAlbums, boolean isAllowLongAlbums) throws Exception {
        Set<Release> releasesAsSet = findReleaseByAcoustidDb(songGroup, releasesPreviouslyChecked, songs, isAllowShortAlbums, isAllowLongAlbums);
        List<Score> scores = new ArrayList<Score>();
        if (releasesAsSet != null && !releasesAsSet.isEmpty()) {
            List<Score> releaseScores = scoreOnly(groupSession, songGroup, new ArrayList<Release>(releasesAsSet), songs, stats, isAllowShortAlbums, isAllowLongAlbums, MatchType.ACOUSTID, false, false);
            if (releaseScores != null) {
                scores.addAll(releaseScores);
            }
        }
        return scores;
    }

    /**
     * Remove skeletons whose release has already been checked against this group
     *
     * @param songGroup
     * @param releasesPreviouslyChecked
     * @param acoustIdSkeletons
     */
    private void removeSkeletonsIfReleasePreviouslyChecked(SongGroup songGroup, Set<String> releasesPreviouslyChecked, List<AcoustIdSkeleton> acoustIdSkeletons) {
        Iterator<AcoustIdSkeleton> li = acoustIdSkeletons.iterator();
        while (li.hasNext()) {
            AcoustIdSkeleton next = li.next();
            if (releasesPreviouslyChecked.contains(next.getReleaseId())) {
                MainWindow.logger.severe(String.format("%s Removing release %s because already checked against this group", songGroup.getKey(), next.getReleaseId()));
                MainWindow.userInfoLogger.severe(String.format("--%s Removing release %s because already checked against this group", songGroup.getShortKey(), next.getReleaseId()));
                li.remove();
            }
        }
    }


    /**
     * Find releases using MusicBrainz Acoustid database
     *
     * @param songGroup                 the songs to be matched
     * @param releasesPreviouslyChecked set of MBID that have already been checked so wont auto add
     * @param songs                     songs that comprise the songgroup
     * @param isAllowShortAlbums        true can match against releses with less tracks in pattern than number of songs
     * @param isAllowLongAlbums         true can match against releses with more tracks in pattern than number of songs
     * @return releases found match
     * @throws Exception
     */
    protected Set<Release> findReleaseByAcoustidDb(SongGroup songGroup, Set<String> releasesPreviouslyChecked, List<Song> songs, boolean isAllowShortAlbums, boolean isAllowLongAlbums) throws Exception {
        Set<Release> releasesAsSet = new TreeSet<Release>(new ReleaseComparator());
        // Returns null when stopped or cancelled, but an empty set when no candidates remain.
        if (SongKong.isStopTask() || isCancelTask()) {
            return null;
        }

        //Make sure not used up all our tokens
        SongKong.checkIn();

        //Get the AcoustId results for the songs
        Map<String, Result> results = AcoustidHelper.getMusicBrainzAcoustidResultsFromCacheOrDb(songs);
        MainWindow.logger.severe(String.format("%s Found %d potential AcoustId Results", songGroup.getKey(), results.size()));
        List<AcoustIdSkeleton> acoustIdSkeletons = AcoustidHelper.convertResultsToAcoustIdSkeletons(results, false);
        MainWindow.logger.severe(String.format("%s Found %d potential AcoustId Release Matches", songGroup.getKey(), acoustIdSkeletons.size()));
        MainWindow.userInfoLogger.severe(String.format("--%s Found %d potential AcoustId Release Matches", songGroup.getShortKey(), acoustIdSkeletons.size()));

        // The checked set also holds releases rejected without scoring in the first stage, so
        // those are dropped here too.
        removeSkeletonsIfReleasePreviouslyChecked(songGroup, releasesPreviouslyChecked, acoustIdSkeletons);

        if (acoustIdSkeletons.size() == 0) {
            MainWindow.logger.severe(String.format("%s Found no AcoustId Release Matches after filtering", songGroup.getKey()));
            MainWindow.userInfoLogger.severe(String.format("--%s Found no AcoustId Release Matches after filtering", songGroup.getShortKey()));
            return releasesAsSet;
        }

        List<String> releaseIdsToRetrieve = new ArrayList<String>();
        List<AcoustIdSkeleton> filteredList = new ArrayList<AcoustIdSkeleton>();
        // The first filter that applies removes the skeleton. The filters, in order, are: over 200
        // tracks while there are fewer than 100 songs; fewer tracks than songs, whatever
        // isAllowShortAlbums says; more tracks than songs when long albums are off; and only one
        // matching AcoustId.
        for (AcoustIdSkeleton nextAcoustidSkeleton : acoustIdSkeletons) {
            //This is an album with a lot more tracks than our list, probably wrong match, especially when we
            //do allow long albums (such as Various Artists)
            if ((songs.size() < 100) && nextAcoustidSkeleton.getTrackCount() > 200) {
                MainWindow.logger.severe(String.format("%s Removing release %s because looks like a bad boxset match, songCount %d: trackCount %d: acoustid matches:%d", songGroup.getKey(), nextAcoustidSkeleton.getReleaseId(), songs.size(), nextAcoustidSkeleton.getTrackCount(), nextAcoustidSkeleton.getAcoustIds().size()));
                MainWindow.userInfoLogger.severe(String.format("--%s Removing release %s because looks like a bad boxset match, songCount %d: trackCount %d: acoustid matches:%d", songGroup.getShortKey(), nextAcoustidSkeleton.getReleaseId(), songs.size(), nextAcoustidSkeleton.getTrackCount(), nextAcoustidSkeleton.getAcoustIds().size()));
            } else if (nextAcoustidSkeleton.getTrackCount() < songs.size()) {
                MainWindow.logger.severe(String.format("%s Removing release %s because not enough tracks, songCount %d: trackCount %d: acoustid matches:%d", songGroup.getKey(), nextAcoustidSkeleton.getReleaseId(), songs.size(), nextAcoustidSkeleton.getTrackCount(), nextAcoustidSkeleton.getAcoustIds().size()));
                MainWindow.userInfoLogger.severe(String.format("--%s Removing release %s because not enough tracks, songCount %d: trackCount %d: acoustid matches:%d", songGroup.getShortKey(), nextAcoustidSkeleton.getReleaseId(), songs.size(), nextAcoustidSkeleton.getTrackCount(), nextAcoustidSkeleton.getAcoustIds().size()));
            } else if (!isAllowLongAlbums && nextAcoustidSkeleton.getTrackCount() > songs.size()) {
                //Too many tracks and long albums not allowed
                MainWindow.logger.severe(String.format("%s Removing release %s because too many tracks, songCount %d: trackCount %d: acoustid matches:%d", songGroup.getKey(), nextAcoustidSkeleton.getReleaseId(), songs.size(), nextAcoustidSkeleton.getTrackCount(), nextAcoustidSkeleton.getAcoustIds().size()));
                MainWindow.userInfoLogger.severe(String.format("--%s Removing release %s because too many tracks, songCount %d: trackCount %d: acoustid matches:%d", songGroup.getShortKey(), nextAcoustidSkeleton.getReleaseId(), songs.size(), nextAcoustidSkeleton.getTrackCount(), nextAcoustidSkeleton.getAcoustIds().size()));
            } else if (nextAcoustidSkeleton.getAcoustIds().size() == 1) {
                MainWindow.logger.severe(String.format("%s Removing release %s because only song matched this release", songGroup.getKey(), nextAcoustidSkeleton.getReleaseId()));
                MainWindow.userInfoLogger.severe(String.format("--%s Removing release %s because only one song matched this release", songGroup.getShortKey(), nextAcoustidSkeleton.getReleaseId()));
            } else {
                MainWindow.logger.severe(String.format("%s Keep release %s, songCount %d: trackCount %d: acoustid matches:%d", songGroup.getKey(), nextAcoustidSkeleton.getReleaseId(), songs.size(), nextAcoustidSkeleton.getTrackCount(), nextAcoustidSkeleton.getAcoustIds().size()));
                MainWindow.userInfoLogger.severe(String.format("--%s Keep release %s because, songCount %d: trackCount %d: acoustid matches:%d", songGroup.getShortKey(), nextAcoustidSkeleton.getReleaseId(), songs.size(), nextAcoustidSkeleton.getTrackCount(), nextAcoustidSkeleton.getAcoustIds().size()));
                filteredList.add(nextAcoustidSkeleton);
                releaseIdsToRetrieve.add(nextAcoustidSkeleton.getReleaseId());
            }
        }
        MainWindow.logger.severe(String.format("%sReleaseToRetrieveSize %d", songGroup.getKey(), releaseIdsToRetrieve.size()));
        MainWindow.userInfoLogger.severe(String.format("--%sReleaseToRetrieveSize %d", songGroup.getShortKey(), releaseIdsToRetrieve.size()));

        // Keeps only the first 20 candidates in skeleton order, or 5 in N1 mode. The two lists
        // stay aligned because they were filled together and are cut to the same length.
        if (releaseIdsToRetrieve.size() > getMaxNumberOfReleasesToScoreForOneRelease()) {
            filteredList = filteredList.subList(0, getMaxNumberOfReleasesToScoreForOneRelease());
            releaseIdsToRetrieve = releaseIdsToRetrieve.subList(0, getMaxNumberOfReleasesToScoreForOneRelease());
        }
        MainWindow.logger.severe(String.format("--%s Found %d potential AcoustId Release Matches after filtering", songGroup.getKey(), releaseIdsToRetrieve.size()));
        MainWindow.userInfoLogger.severe(String.format("--%s Found %d potential AcoustId Release Matches after filtering", songGroup.getShortKey(), releaseIdsToRetrieve.size()));
        for (AcoustIdSkeleton ais : filteredList) {
            MainWindow.logger.severe(String.format("----%s ReleaseId:%s:AcoustidCount:%d:TrackCount:%d", songGroup.getKey(), ais.getReleaseId(), ais.getAcoustIds().size(), ais.getTrackCount()));
             MainWindow.userInfoLogger.severe(String.format("----%s ReleaseId:%s:AcoustIdCount:%d:TrackCount:%d", songGroup.getShortKey(), ais.getReleaseId(), ais.getAcoustIds().size(), ais.getTrackCount()));
        }

        if (releaseIdsToRetrieve.size() > 0) {
            //Try the cache first
            List<String> releaseIdsToGet = new ArrayList<String>();
            for (String releaseId : releaseIdsToRetrieve) {
                // Uses get rather than getOrAdd, so the misses are collected and fetched from
                // MusicBrainz in one queryByReleaseId call.
                Release release = MusicBrainzReleaseCache.getInstanceOf().get(releaseId);

                if (release != null) {
                    releasesAsSet.add(release);
                } else {
                    releaseIdsToGet.add(releaseId);
                }

            }
            if (releaseIdsToGet.size() > 0) {
                MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();
                List<Release> newReleases =  dsr.queryByReleaseId(songGroup.getKey(), releaseIdsToGet);
                releasesAsSet.addAll(newReleases);
            }
        }
        // Every returned release is marked checked.
        for (Release next : releasesAsSet) {
            releasesPreviouslyChecked.add(next.getId());
        }
        return releasesAsSet;
    }

    /**
     * Search for more matches using releases with more tracks than songs
     *
     * @param songGroup
     * @param songs
     * @param releasesAsSet
     * @param releaseNames
     * @param dsr
     * @param isAllowLongAlbums
     * @param artistNames
     * @throws com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException
     */
    private void findMoreMatchesUsingAlbumsWitMoreTracks(SongGroup songGroup, List<Song> songs, Set<Release> releasesAsSet, HashSet<String> releaseNames, MusicBrainzSearchRelease dsr, boolean isAllowLongAlbums, HashSet<String> artistNames) throws NetworkRetriesExceededException {
        //Query again but this time to find an album with more tracks 
        List<Release> releases = dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA - releasesAsSet.size(), true, songs.size()+1, true).getRelease();
        // With long albums allowed every result is kept. Otherwise a release is kept only when it
        // has more than one disc and one disc has exactly as many tracks as there are songs. 12
        // songs keep a release with discs of 12 and 10 tracks, but never a single-disc release.
        if (isAllowLongAlbums) {
            int releasesBefore = releasesAsSet.size();
            releasesAsSet.addAll(releases);
            MainWindow.logger.warning(songGroup.getKey() + ":ReleasesWithMoreThanNoTracks:" + (releasesAsSet.size() - releasesBefore));
        }
        //We can always just match the disc we need
        else {
            int releasesBefore = releasesAsSet.size();
            for (Release release : releases) {
                List<Integer> discNos = ReleaseHelper.countTracksPerDiscInRelease(release);
                if (discNos.size() > 1) {
                    for (Integer next : discNos) {
                        if (songs.size() == next) {
                            releasesAsSet.add(release);
                        }
                    }
                }
            }
            MainWindow.logger.warning(songGroup.getKey() + ":MultiDiscReleasesWithMoreThanNoTracks:" + (releasesAsSet.size() - releasesBefore));
        }
    }

    /**
     * Find more matches through track title metadata.
     * <p/>
     * Intended to be used as a secondary method of finding possible matches if the main methods have not returned matches
     *
     * @param songGroup         the group of songs to find matches for
     * @param songs             songs within the group
     * @param releasesAsSet     the match that we are going to find
     * @param dsr               used to perform the search
     * @param isAllowLongAlbums true if allows to match to album with more tracks
     * @param artistNames       artist to search for
     * @throws NetworkRetriesExceededException
     */
    private void findMoreMatchesUsingTrackTitleMetadata(SongGroup songGroup, List<Song> songs, Set<Release> releasesAsSet, MusicBrainzSearchRelease dsr, boolean isAllowLongAlbums, HashSet<String> artistNames) throws NetworkRetriesExceededException {
        // Track title search runs only with exactly one artist name, and only when
        // MetadataGatherer judges the track titles good enough.
        if (artistNames.size() == 1) {
            MetadataGatherer mg = new MetadataGatherer(songs);
            if (mg.isTracksEnoughQualityForTrackSearch(songs)) {
                Set<String> tracksToSearch = restrictNumberOfTracks(mg.getTracks().keySet());
                // Asks for no more than the room left under the limit of 20 results.
                List<Release> releases = dsr.queryByTracksAndArtist(songGroup.getKey(),artistNames.iterator().next(), tracksToSearch, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA - releasesAsSet.size(), true, songs.size(), isAllowLongAlbums, 500).getRelease();
                int releasesBefore = releasesAsSet.size();
                releasesAsSet.addAll(releases);
                if (isAllowLongAlbums) {
                    MainWindow.logger.warning(songGroup.getKey() + ":ReleasesByTrackNameMoreThanNoTracks:" + (releasesAsSet.size() - releasesBefore));
                } else {
                    MainWindow.logger.warning(songGroup.getKey() + ":ReleasesByTrackNameSameNoTracks:" + (releasesAsSet.size() - releasesBefore));
                }
            }
        }
    }

    /**
     * Find matches using existing MBID if set
     *
     * @param songGroup                 the group of songs to find matches for
     * @param dsr                       used to perform the search
     * @param songs                     songs within the group
     * @param releasePreviouslyChecked  releases previously checked so can be ignored
     * @param isAllowShortAlbums        releases of right size or less if true
     * @param isAllowLongAlbums         releases of right size or more if true
     * @throws NetworkRetriesExceededException  if network retries are exceeded
     */
    private void findMatchesUsingExistingIds(SongGroup songGroup, MusicBrainzSearchRelease dsr, List<Song> songs,  Set<String> releasePreviouslyChecked, boolean isAllowShortAlbums, boolean isAllowLongAlbums) throws NetworkRetriesExceededException {
        //Collect the distinct MBIDs of the songs
        Set<String> mbReleaseIds = new HashSet<String>();
        // Distinct non-empty MBIDs only, so songs from one release cause one lookup.
        for (Song song : songs) {
            String mbid = song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID);
            if (!Strings.isNullOrEmpty(mbid)) {
                mbReleaseIds.add(mbid);
            }
        }

        List<String> mbReleaseIdsRequired = new ArrayList<String>();

        //Try and find each one in the cache if not got then will have to retrieve direct from Musicbrainz
        for (String mbReleaseId : mbReleaseIds) {
            // IDs already checked are skipped before any cache or network lookup.
            if (!releasePreviouslyChecked.contains(mbReleaseId)) {
                Release r = MusicBrainzReleaseCache.getInstanceOf().get(mbReleaseId);

                if (r != null) {
                    // A cached release is marked checked only when its track count fits the
                    // options.
                    if (isReleaseValidTrackCountForOptions(r, songs, isAllowShortAlbums, isAllowLongAlbums)) {
                        MainWindow.logger.warning(songGroup.getKey() + ":Added MBID:" + mbReleaseId);
                        // Being marked checked is what puts the release into the set that is later
                        // loaded and scored.
                        releasePreviouslyChecked.add(r.getId());
                    }
                } else {
                    mbReleaseIdsRequired.add(mbReleaseId);
                }
            }
        }

        //Not all MBID have been cached
        if (mbReleaseIdsRequired.size() > 0) {
            // Cache misses are fetched in one call. Only fetched releases that pass the track
            // count check are added to the cache and marked checked.
            List<Release> releases = dsr.queryByReleaseId(songGroup.getKey(), mbReleaseIdsRequired);
            for (Release r : releases) {
                if (isReleaseValidTrackCountForOptions(r, songs, isAllowShortAlbums, isAllowLongAlbums)) {
                    MusicBrainzReleaseCache.getInstanceOf().add(r);
                    MainWindow.logger.warning(songGroup.getKey() + ":Added MBID:" + r.getId());
                    releasePreviouslyChecked.add(r.getId());
                }
            }
        }
    }

    /**
     * Check whether the release has a valid track count for our options
     *
     * @param r
     * @param songs
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @return
     */
    private boolean isReleaseValidTrackCountForOptions(Release r, List<Song> songs, boolean isAllowShortAlbums, boolean isAllowLongAlbums) {
        // With 10 songs: both allowed accepts any count, short only accepts at most 10 tracks,
        // long only at least 10, and neither exactly 10.
        if (isAllowShortAlbums && isAllowLongAlbums) {
            return true;
        } else if (isAllowShortAlbums && !isAllowLongAlbums) {
            if (ReleaseHelper.countTracksInRelease(r) <= songs.size()) {
                return true;
            }
        } else if (!isAllowShortAlbums && isAllowLongAlbums) {
            if (ReleaseHelper.countTracksInRelease(r) >= songs.size()) {
                return true;
            }
        } else if (!isAllowShortAlbums && !isAllowLongAlbums) {
            if (ReleaseHelper.countTracksInRelease(r) == songs.size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for an empty list; stops at the first song whose Discogs link is empty.
     */
    protected boolean isAllSongsHaveDiscogsLink(List<Song> songs) {
        boolean isDiscogs = true;
        for (Song next : songs) {
            isDiscogs = next.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE).length() > 0;
            if (!isDiscogs) {
                break;
            }
        }
        return isDiscogs;
    }

    /**
     * Starting points for processing full matched release
     *
     * @param session
     * @param songs
     * @param matchedAllTracksOnRelease
     */
    protected void processFullMatchedReleaseStart(Session session, List<Song> songs, boolean matchedAllTracksOnRelease) {
        //Submit to AcoustId
        if (matchedAllTracksOnRelease) {
            // Reached only when every track on the release was matched.
            AcoustidSubmitter.submitSongsToAcoustId(session, songs);
        }
        //Update info in cache
        MatchedToMusicBrainzCache.saveMatchInfoForRelease(session, songs);

        // The Discogs cache and counts are updated only when every song already has a Discogs
        // link; otherwise processFullMatchedReleaseFinish may queue a Discogs search.
        if (isAllSongsHaveDiscogsLink(songs)) {
            //Update Info in the Cache
            MatchedToDiscogsCache.saveMatchInfoForRelease(session, songs);

            //Update progress and counts for songs already linked to Discogs
            MatchedToDiscogsCache.updateProgressAndCounts(new HashSet<Song>(songs));
        }
    }

    /**
     * Processes full matched release in Finished
     * @param songGroup
     * @param songs
     */
    protected void processFullMatchedReleaseFinish(SongGroup songGroup, List<Song> songs) {
        // Groups lacking a full set of Discogs links go to a Discogs matcher when Discogs
        // searching is on. Otherwise they go straight to the saver, as fully linked groups do.
        if (!isAllSongsHaveDiscogsLink(songs)) {
            if (UserOption.IS_SEARCH_DISCOGS.getBooleanValue()) {
                //Try and match against discogs
                if (songGroup.getSongIds().size() == 1) {
                    // The choice of song or group matcher uses the group's song ID count, not the
                    // size of songs.
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongMatcher(songGroup));
                } else {
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(songGroup));
                }
            } else {
                SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            }

        }
        else {
            SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
        }
    }

    /**
     * Only use a subset of the tracks to query if there are too many so don't end up with a tracklist query that is
     * too long
     *
     * @param trackKeySet set of keys that will be used to query MusicBrainz
     * @return set of keys we should use for query which will be no more than MAX_NO_OF_TRACK_TITLES_TO_SEARCH_FOR_IN_ONE_QUERY
     */
    private Set<String> restrictNumberOfTracks(Set<String> trackKeySet) {
        Set<String> tracksToSearch;
        // Over 20 keys, the first 20 in the set's iteration order are kept, and for a HashSet that
        // order is not defined. A set of 20 or fewer is returned itself, not copied.
        if (trackKeySet.size() > MAX_NO_OF_TRACK_TITLES_TO_SEARCH_FOR_IN_ONE_QUERY) {
            tracksToSearch = new HashSet<String>();
            int count = 0;
            for (String next : trackKeySet) {
                if (count >= MAX_NO_OF_TRACK_TITLES_TO_SEARCH_FOR_IN_ONE_QUERY) {
                    break;
                }
                tracksToSearch.add(next);
                count++;
            }
        } else {
            tracksToSearch = trackKeySet;
        }
        return tracksToSearch;
    }

    /**
     * Check if we should score this release, releases with more than 20 mediums are only scored if there are many
     * songs or matches or the release is not much bigger than the song count
     *
     * @param release
     * @param songs
     * @param releaseMatchingAcoustIdsCount
     * @param releaseTrackCount
     * @return true is OK to score this release
     */
    private boolean shouldScoreHugeRelease(Release release, List<Song> songs, int releaseMatchingAcoustIdsCount, int releaseTrackCount) {
        // Releases of up to 20 mediums always pass. Larger ones pass only with at least 100 songs,
        // at least 100 matching AcoustIds, or no more than twice as many tracks as songs. 30 songs
        // against a 70 track, 25 medium release with 10 matches is rejected, since 70 exceeds 60.
        int mediums = release.getMediumList().getMedium().size();
        if (mediums <= 20) {
            return true;
        } else if (songs.size() >= 100 || releaseMatchingAcoustIdsCount >= 100 || releaseTrackCount <= (songs.size() * 2)) {
            return true;
        } else {
            return false;
        }
    }


}
