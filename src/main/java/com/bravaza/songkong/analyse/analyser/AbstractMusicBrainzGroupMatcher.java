package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.jthinksearch.client.MusicBrainzSearchRelease;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.acoustid.AcoustIdSkeleton;
import com.bravaza.songkong.analyse.acoustid.AcoustidHelper;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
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
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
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

//TODO need to rename now only does Musicbrainz matching
public abstract class AbstractMusicBrainzGroupMatcher extends CancelableTask implements Callable<Boolean>
{

    /**
     * The more tracks the slower the query so set an upper level, the odds are if no match with less than this number
     * then
     */
    public static final int MAX_NO_OF_TRACK_TITLES_TO_SEARCH_FOR_IN_ONE_QUERY = 20;

    //TODO test higher value in future
    public static final int MINIMUM_MUSICBRAINZ_TRACK_SCORE_FOR_AUTO_MATCH = 35;


    public static final int MINIMUM_MUSICBRAINZ_TRACK_MODE_SCORE = 26;

    public static final int MINIMUM_MUSICBRAINZ_TRACK_MODE_SCORE_WHEN_NO_METADATA = 25;

    /**
     * The more artists the slower the query so set an upper level
     */
    public static final int MAX_ARTISTS_TO_SEARCH_FOR_IN_ONE_RELEASE_QUERY = 10;

    /**
     * Try querying for songs using different artist, release etc combinations if fewer than this number but the more
     * differing combinations to search for the slower the query.
     */
    public static final int MIN_RELEASES_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE = 10;

    public static final int MIN_SONGS_IN_FOLDER_TO_IGNORE_ITUNES_UNKNOWN_ARTIST_ALBUM_FOLDER = 20;

    public static final int MINIMUM_MUSICBRAINZ_TRACK_SCORE_FOR_AUTO_MATCH_WHEN_NO_METADATA = 25;

    public static final int MAX_NO_OF_POSSIBLE_LOW_QUALITY_RELEASE_ARTIST_MATCHES = 3;


    private static final int MAX_MUSICBRAINZ_RELEASES_TO_SCORE_FOR_ONE_RELEASE = 20;

    private static final int MAX_N1_MUSICBRAINZ_RELEASES_TO_SCORE_FOR_ONE_RELEASE = 5;

    //TODO do we need this otherwise might find too many releases and cause outofmemory when doing sort
    public static final int MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA = 20;

    public static final int MAX_EXTRA_ACOUSTID_MATCHES_WHEN_ALREADY_HAVE_METADATA_MATCHES = 20;

    /**
     * Subclasses supply the task body that the executor runs.
     */
    @Override
    public abstract Boolean call();

    /**
     * N1 mode scores at most 5 releases found by acoustid, otherwise 20.
     */
    private static int getMaxNumberOfReleasesToScoreFoorOneRelease()
    {
        if(SongKong.songKong.config.isN1())
        {
            return MAX_N1_MUSICBRAINZ_RELEASES_TO_SCORE_FOR_ONE_RELEASE;
        }
        else
        {
            return MAX_MUSICBRAINZ_RELEASES_TO_SCORE_FOR_ONE_RELEASE;
        }
    }

    /**
     * Complete
     */
    protected boolean isMatchSongsComplete = false;


    /**
     * Match Songs to Release
     *
     * @param songGroup
     * @param songs
     * @param stats
     * @param isMatchRecordingOnly if true then try and match at least the recordings when user is not interested in
     *                             matching a release
     * @return
     * @throws Exception
     */
    protected Score matchSongs(Session session, SongGroup songGroup, List<Song> songs, AnalysisStats stats, boolean isMatchRecordingOnly) throws Exception
    {
        try
        {

            // A match-by-folder-only preference forbids releases with fewer tracks than songs, and
            // a match-all-songs-only preference forbids releases with more. These flags feed
            // every later track count check.
            boolean isAllowShortAlbums = !UserPreferences.getInstance().isMatchByFolderOnly();
            boolean isAllowLongAlbums  = !UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly();

            //Folder matching
            if (songs.size() > 1)
            {
                //Try matching to a release
                Score score = matchSongsToRelease(session, songGroup, songs, stats, isAllowShortAlbums, isAllowLongAlbums);

                //Match
                if (score != null)
                {
                    // A release that accounts for every song completes the group without any
                    // recording-only matching.
                    if (score.getUnmatchedSongs().size() == 0)
                    {
                        isMatchSongsComplete = true;
                        return score;
                    }
                    //Match Recordings
                    else
                    {
                        // Only the songs left unmatched by the release are passed on to acoustid
                        // recording matching, inside a group built from just those songs.
                        if(isMatchRecordingOnly)
                        {
                            //Match the song to a recording if we have the recording info, using acoustidnid
                            SongGroup sg = SongGroup.createSongGroupForSongs(songGroup, score.getUnmatchedSongs());
                            RecordingOnlyMatcher recordingsOnlyMatch = new RecordingOnlyMatcher();
                            recordingsOnlyMatch.matchRecordingsOnlyByAcoustid(session, sg, score.getUnmatchedSongs(), stats);
                        }
                        isMatchSongsComplete = true;
                        return score;
                    }
                }
                else
                {
                    // No release found, so every song in the group is tried for a recording-only
                    // match when the caller asks for it.
                    if(isMatchRecordingOnly)
                    {
                        RecordingOnlyMatcher recordingsOnlyMatch = new RecordingOnlyMatcher();
                        recordingsOnlyMatch.matchRecordingsOnlyByAcoustid(session, songGroup, songs, stats);
                    }
                    isMatchSongsComplete = true;
                    return null;
                }
            }
            //Single Song matching
            else if (songs.size() == 1)
            {
                // A single song skips release matching here and goes to the single song matcher,
                // which is handed this task.
                MusicBrainzSingleSongMatcher ssm = new MusicBrainzSingleSongMatcher(songGroup);
                Score score = ssm.match(session, songs.get(0), isAllowLongAlbums, stats, this);
                isMatchSongsComplete = true;
                return score;
            }
            //Not poss to match songs
            else
            {
                // An empty list is left marked incomplete and gives no score.
                isMatchSongsComplete = false;
                return null;
            }
        }
        //Data source network problems, handled here so parent can carry on doing other stuff
        catch (NetworkRetriesExceededException ne)
        {
            // Network failures are logged and handled here and give null, so the caller carries on
            // with other work. isMatchSongsComplete is not set on this path.
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(ne);
            return null;
        }
        catch (UnknownHostException une)
        {
            MainWindow.userInfoLogger.severe(une.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(une);
            return null;
        }

        //If get unexpected exception log open Hibernate Connections and rethrow it
        catch (Exception ex)
        {
            // Any other exception is logged along with the open database connection count and then
            // rethrown unchanged.
            MainWindow.logger.severe("DbConnectionsOpen:" + HibernateUtil.getOpenConnectionCount());
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        }

    }

    /**
     * Try to find the Score for the Release the songs match best
     * <p/>
     * <p>This method is called for either
     * 1. All the songs in a folder or
     * 2. Single songs that have Album Tags (will not include things like AA,CS Albums)
     *
     * @param session
     * @param songGroup
     * @param songs
     * @param stats
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @return
     */
    protected Score matchSongsToRelease(Session session, SongGroup songGroup, List<Song> songs, AnalysisStats stats, boolean isAllowShortAlbums, boolean isAllowLongAlbums)
            throws Exception
    {

        MainWindow.logger.warning(songGroup.getKey() + ":start:isAllowShort:" + isAllowShortAlbums + ":isAllowLong:" + isAllowLongAlbums);

        //All the matches found so far go here
        //We use the TreeSet comparator and set to keep search fast as possible
        Set<Release> releasesPreviouslyChecked = new TreeSet<Release>(new ReleaseComparator());
        Score score;

        //Based on the existing ids or acoustids find the best musicbrainz matching release
        score = matchReleaseByExistingIdOrAlbunackAcoustids(session, stats, songGroup, releasesPreviouslyChecked, songs, isAllowShortAlbums, isAllowLongAlbums);

        // Order of attempts: existing ids and acoustid ids first, then metadata, then the acoustid
        // database. Each later step runs only when the previous one gave no score. All steps share
        // releasesPreviouslyChecked so later steps can skip releases already scored.
        if (score == null)
        {
            //Based on metadata find the best musicbrainz matching release
            score = matchReleaseByMetadata(session, stats, songGroup, releasesPreviouslyChecked, songs, isAllowShortAlbums, isAllowLongAlbums);
            if (score == null)
            {
                //Based on acoustid find the best musicbrainz matching release
                score = matchReleaseByAcoustidDb(session, stats, songGroup, releasesPreviouslyChecked, songs, isAllowShortAlbums, isAllowLongAlbums);
            }
        }
        return score;
    }

    /**
     * Find the best musicbrainz matching release
     * @param session
     * @param songGroup
     * @param releaseList
     * @param songs
     * @param stats
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @param matchType
     * @return
     * @throws Exception
     */
    public Score scoreAndUpdateWithBestMatch(org.hibernate.Session session, SongGroup songGroup,
                                             List<Release> releaseList, List<Song> songs,
                                             AnalysisStats stats, boolean isAllowShortAlbums,
                                             boolean isAllowLongAlbums,  MatchType matchType) throws Exception
    {
        // Nothing is scored when the whole run is stopping or this task is cancelled. Both cases
        // return null, the same as no match.
        if (!SongKong.isStopTask() && !isCancelTask())
        {
            Score releaseScore = MusicBrainzScorer.getInstance().calculateBestReleaseScore(
                    songGroup,
                    songs,
                    new HashSet<Release>(releaseList),
                    isAllowShortAlbums,
                    isAllowLongAlbums,
                    false,
                    stats,
                    this,
                    false
            );


            if (releaseScore != null)
            {
                MainWindow.userInfoLogger.severe("------" + songGroup.getShortKey() + "Best Release score is:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + ":" + releaseScore);

                //Lower bar if songs have no scoring metadata
                int avgTrackScore = MINIMUM_MUSICBRAINZ_TRACK_SCORE_FOR_AUTO_MATCH;
                int modeTrackScore = MINIMUM_MUSICBRAINZ_TRACK_MODE_SCORE;

                // When the songs have no scoring metadata, both bars drop to 25. With metadata
                // they are 35 for the average and 26 for the mode.
                if (SongHelper.isNoScoringMetadata(songs))
                {
                    avgTrackScore = MINIMUM_MUSICBRAINZ_TRACK_SCORE_FOR_AUTO_MATCH_WHEN_NO_METADATA;
                    modeTrackScore = MINIMUM_MUSICBRAINZ_TRACK_MODE_SCORE_WHEN_NO_METADATA;
                }

                //Even the Best Release has failed to reach minimum average score so reject it
                if (releaseScore.getAverageTrackLevelScore().intValue() < avgTrackScore)
                {
                    MainWindow.userInfoLogger.severe("------" + songGroup.getShortKey() + "Rejecting match because low average track score:" + releaseScore.getAverageTrackLevelScore() + " for release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());

                    //Want to track but don't want to over-ride previous record
                    return null;
                }


                //Also check mode score
                if (releaseScore.getModeTrackLevelScoreForMatchingTracks().intValue() < modeTrackScore)
                {
                    MainWindow.userInfoLogger.severe("------" + songGroup.getShortKey() + "Rejecting match for:" + releaseScore.getRelease().getTitle() + " because low mode score:" + releaseScore.getModeTrackLevelScoreForMatchingTracks() + " for release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
                    //Want to track but don't want to over-ride previous record
                    return null;
                }

                //Save Id tagging the matches tracks
                if (!SongKong.isStopTask() && !isCancelTask())
                {
                    //Map of Best Score for each song to best matching track (remember many songs will match same
                    //track better than they match their actual best track)
                    //Ok So lets tag each of these
                    Map<Song, Integer> songTracks = releaseScore.getMatchedSongsToTrackPositionMap();

                    //Tag with best matching release(and artist)
                    MainWindow.logger.warning(songGroup.getKey() + ":Updating " + songTracks.keySet().size() + " songs from Release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
                    UpdateTrackFromMusicbrainzRelease updateFromRelease = new UpdateTrackFromMusicbrainzRelease(session);
                    updateFromRelease.updateSongsFromRelease(songTracks, releaseScore);


                    UserLogMatches.logMatchedToMusicBrainzRelease(songGroup, releaseScore, matchType);
                    MatchedToMusicBrainzCache.updateProgressAndCounts(songTracks.keySet());

                    //Now does this track have a discogs url set ?
                    //This checks the very first songs and if it matches them all
                    try
                    {
                        // Only the first song the map's key set yields is checked for a Discogs
                        // link, and its link is applied to every matched song. If the map is
                        // empty, next() throws NoSuchElementException and the catch below logs it
                        // as a warning.
                        Song song              = songTracks.keySet().iterator().next();
                        String releaseOrMaster = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
                        // A null id means the field holds no Discogs release id. That case is
                        // logged as a possible master link and the Discogs update is skipped.
                        String releaseId       = DiscogsUpdate.parseReleaseId(releaseOrMaster);
                        //It is a Discogs Link
                        if (releaseId != null)
                        {
                            if (UserPreferences.getInstance().isUseDiscogs())
                            {
                                //Log the linked Discogs match
                                UserLogMatches.logMatchedToLinkedDiscogsRelease(songGroup, releaseScore, releaseId);

                                //update from Discogs
                                DiscogsUpdate updateFromDiscogs = new DiscogsUpdate(session);
                                //Match the matched Songs with the Tracks of the linked Discogs release
                                updateFromDiscogs.updateMatchedToMusicBrainzSongsFromDiscogs(songTracks.keySet(), releaseId, releaseScore.getRelease());
                            }
                        }
                        else
                        {
                            MainWindow.logger.log(Level.WARNING, "MusicBrainzToDiscogsMasterLink:" + releaseScore.getRelease().getId() + ":" + releaseOrMaster);
                        }
                    }
                    catch (Exception ex)
                    {
                        MainWindow.logger.log(Level.WARNING, ex.getMessage(), ex);
                    }

                    //We matched to one of the options
                    return releaseScore;
                }
                else
                {
                    return null;
                }
            }
            //None of the scorers treated as possible match because too low quality (but not cancelled
            else
            {
                return null;
            }
        }
        return null;
    }

    public Score matchReleaseByExistingIdOrAlbunackAcoustids(org.hibernate.Session groupSession, AnalysisStats stats,
                                                             SongGroup songGroup, Set<Release> releases, List<Song> songs,
                                                             boolean isAllowShortAlbums, boolean isAllowLongAlbums) throws Exception
    {
        if (!SongKong.isStopTask() && !isCancelTask())
        {

            //Checks for need to pause for memlimit
            SongKong.checkIn();

            MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();
            // Adds the releases from existing MusicBrainz release ids straight into the shared
            // set. Releases whose track count does not suit the short or long options are left
            // out.
            findMatchesUsingExistingIds(songGroup, dsr, songs, releases, isAllowShortAlbums, isAllowLongAlbums);


            //The next best thing if already has album fingerprints is to use those as ide as they are accurate
            //and we dont need to generate a group acoustid
            //TODO Should we only do for a certain number of Acoustids otherwise massive release result for VA Albums
            List<String> acoustIds = new ArrayList<String>();
            for (Song song : songs)
            {
                //You cannot have an acoustid without a fingerprint;
                String acoustId = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
                if (!Strings.isNullOrEmpty(acoustId))
                {
                    acoustIds.add(acoustId);
                }
            }

            // The acoustid query runs only when every song has an acoustid. A single song without
            // one skips it, leaving only the releases found by existing ids.
            if (acoustIds.size() == songs.size())
            {
                //TODO: this has a problem for large group comprising many albums where cannot reliably detect folders by acoustid (bootlegs)or otherwise
                //Need to go through results and probably make sure does not match too many songs
                Set<String> acoustIdsAsSet = new HashSet<String>(acoustIds);
                List<Release> acoustidMatches = dsr.queryByAllOrAcoustId(songGroup.getKey(), acoustIds, songs.size(), 0).getRelease();

                if (acoustidMatches.size() == 0 && releases.size() == 0)
                {
                    // Returns straight away when the all-acoustid query finds nothing and no
                    // release was found from existing ids.
                    return null;
                }


                MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + "AlbunackAcoustIdMatches:" + "Count:" + acoustidMatches.size() + ":songsToMatch:" + songs.size());

                //Lets still check confirm more than half the tracks have acoustids matching, may not happen
                //if have got ids from somewhere but still need to check number of tracks matching
                for (Release next : acoustidMatches)
                {
                    int count = AcoustidHelper.countMatchingAcoustIdsInRelease(acoustIdsAsSet, next);

                    // A release is kept only when more than half the songs' acoustids appear on
                    // it. The half uses integer division, so 10 songs need at least 6 and 9 songs
                    // need at least 5. A group of one song is never rejected here, because 1/2 is
                    // 0 and a count of 0 would otherwise fail.
                    if ((count <= songs.size() / 2)&& songs.size() != 1)
                    {
                        MainWindow.userInfoLogger.severe("----" + songGroup.getShortKey() + "RejectedMatch:AlbunackAcoustIds:" + ArtistCreditHelper.getArtistNameFromArtistCredit(next.getArtistCredit()) + ":" + next.getId() + ":" + next.getTitle() + ":AcoustidMatch:" + count);
                    }
                    else
                    {
                        MainWindow.userInfoLogger.severe("----" + songGroup.getShortKey() + "PossibleMatch:AlbunackAcoustIds:" + ArtistCreditHelper.getArtistNameFromArtistCredit(next.getArtistCredit()) + ":" + next.getId() + ":" + next.getTitle() + ":AcoustidMatch:" + count);
                        // Accepted releases go into the caller's set, so the metadata and acoustid
                        // database steps will not score them again.
                        releases.add(next);
                    }
                }
            }


            if (releases.size() == 0)
            {
                return null;
            }
            else
            {
                for (Release release : releases)
                {
                    // Every candidate is cached before scoring so later lookups by id can skip the
                    // network.
                    MusicBrainzReleaseCache.getInstanceOf().add(release);
                }
                MainWindow.logger.severe("--- ScoreByAlbunackAcoustIds");
                Score score = scoreAndUpdateWithBestMatch(groupSession, songGroup, new ArrayList<Release>(releases), songs,
                        stats, isAllowShortAlbums, isAllowLongAlbums, MatchType.ALBUNACK_ACOUSTID_MATCH);
                return score;
            }

        }
        else
        {
            return null;
        }

    }

    public Score matchReleaseByMetadata(org.hibernate.Session groupSession, AnalysisStats stats, SongGroup songGroup, Set<Release> previouslyCheckedReleases, List<Song> songs, boolean isAllowShortAlbums, boolean isAllowLongAlbums) throws Exception
    {
        // Only the global stop is checked here. A cancelled task still gathers candidates but
        // scoring returns null.
        if (SongKong.isStopTask())
        {
            return null;
        }

        //Find Releases by Metadata
        //Checks for need to pause for memlimit
        SongKong.checkIn();

        Set<Release> releasesAsSet = new TreeSet<Release>(new ReleaseComparator());
        MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();


        FindReleaseCandidateNames findNames = MusicbrainzFindReleaseCandidateNames.getInstance();
        HashSet<String> releaseNames = findNames.queryForCandidateReleases(songGroup, songs, songGroup.isMetadataOnly());
        HashSet<String> artistNames = findNames.queryForCandidateArtists(songGroup, songs, songGroup.isMetadataOnly());

        //Large folders with many different artists and releases have too much variation to match to one release
        if (songs.size() > 200 && artistNames.size() > MAX_ARTISTS_TO_SEARCH_FOR_IN_ONE_RELEASE_QUERY && releaseNames.size() > MIN_RELEASES_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE)
        {
            // songs cannot be empty here because the size test above requires more than 200. The
            // folder path is used only in the log line.
            String subFolderPath = (new File(songs.get(0).getFilename())).getParentFile().getAbsolutePath();
            MainWindow.logger.warning(songGroup.getKey() + ":Not trying to match files to one MusicBrainz release too much variation:" + subFolderPath);
            return null;
        }

        if (MusicbrainzFindReleaseCandidateNames.getInstance().isITunesUnknownArtistUnknownAlbumFolder(songGroup))
        {
            //These are large ituns 'unknown artist'/'unknown album' folders, these should not be treated as if they were
            //all from the same artist and therefore we should never find the release by metadata.
            if (songs.size() > MIN_SONGS_IN_FOLDER_TO_IGNORE_ITUNES_UNKNOWN_ARTIST_ALBUM_FOLDER)
            {
                String subFolderPath = (new File(songs.get(0).getFilename())).getParentFile().getAbsolutePath();
                MainWindow.logger.warning(songGroup.getKey() + ":Not trying to match Itunes Unknown Artist/Unknown Album to one release:" + subFolderPath);
                return null;
            }
        }

        //Try and clean up artist names, cos if there are loads for the release its a VA album but
        if (artistNames.size() > MAX_ARTISTS_TO_SEARCH_FOR_IN_ONE_RELEASE_QUERY)
        {
            //Artistcredit
            HashSet<String> albumArtists = new HashSet<String>();
            for (Song song : songs)
            {
                // Lowercased so album artists that differ only in case count as one value.
                albumArtists.add(song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST).toLowerCase());
            }

            artistNames = new LinkedHashSet<String>();
            artistNames.add("Various Artists".toLowerCase());

            if (albumArtists.size() == 1 && !albumArtists.iterator().next().equals("Various Artists".toLowerCase()))
            {
                artistNames.add(albumArtists.iterator().next());
            }
        }

        if (artistNames.size() > 0 && releaseNames.size() > 0)
        {
            //We start with AND to get best match, and if no matches use or search instead,
            //if no match on that either try with just releases, if still no then return fail.
            //TODO in future we could try searching by album/recording first and then use artist (thats much
            //faster on these big folders.
            releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, songs.size(), false).getRelease());
            MainWindow.logger.warning(songGroup.getKey() + ":ReleasesWithMatchingNoTracks:" + releasesAsSet.size());

            //User might have omitted tracks, so also try releases with more tracks
            if (releasesAsSet.size() == 0)
            {
                findMoreMatchesUsingAlbumsWitMoreTracks(songGroup, songs, releasesAsSet, releaseNames, dsr, isAllowLongAlbums, artistNames);
            }

            //Based on number metadata matches found so far do we want to trying matching by using track name
            if (releasesAsSet.size() < MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA)
            {
                findMoreMatchesUsingTrackTitleMetadata(songGroup, songs, releasesAsSet, dsr, isAllowLongAlbums, artistNames);
            }
            MainWindow.logger.warning(songGroup.getKey() + ":Release Matches Found by Metadata:" + releasesAsSet.size());
        }
        else if (artistNames.size() == 1)
        {
            findMoreMatchesUsingTrackTitleMetadata(songGroup, songs, releasesAsSet, dsr, isAllowLongAlbums, artistNames);
            MainWindow.logger.warning(songGroup.getKey() + ":Release Matches Found by Track Metadata:" + releasesAsSet.size());
        }


        //No matches on AND search lets fall back to OR
        if (releasesAsSet.size() == 0)
        {
            //Search for Releases OR Search for Release AND Artist
            if (artistNames.size() > 0 && releaseNames.size() > 0)
            {
                StringBuilder sbArtists = new StringBuilder();
                for (String next : artistNames)
                {
                    sbArtists.append(next + ",");
                }
                StringBuilder sbReleases = new StringBuilder();
                for (String next : releaseNames)
                {
                    sbReleases.append(next + ",");
                }

                //Lets now do or
                releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, 3, true, songs.size(), false, songs.size(), false).getRelease());

                if (releasesAsSet.size() > 0)
                {
                    //Easier tp view in stats this way, each line is unquoted and greppable
                    MainWindow.logger.warning(songGroup.getKey() + ":MUSICBRAINZ_FOUND_RELEASES_BY_OR_ARTIST_RELEASE:noOfReleases:" + releaseNames.size() + ":noOfArtistNames:" + artistNames.size() + ":" + sbArtists + ":" + sbReleases);
                }
                else
                {
                    //Just release names
                    releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), new HashSet(), releaseNames, 3, true, songs.size(), false, songs.size(), false).getRelease());
                    if (releasesAsSet.size() > 0)
                    {
                        //Easier tp view in stats this way, each line is unquoted and greppable

                        MainWindow.logger.warning(songGroup.getKey() + ":MUSICBRAINZ_FOUND_RELEASES_BY_OR_RELEASE:noOfReleases:" + releaseNames.size() + ":" + sbArtists + ":" + sbReleases);
                    }
                    else
                    {
                        //Easier tp view in stats this way, each line is unquoted and greppable
                        MainWindow.logger.warning(songGroup.getKey() + ":MUSICBRAINZ_NO_RELEASES_FOUND:noOfReleasesNames:" + releaseNames.size() + ":" + sbArtists + ":" + sbReleases);
                    }
                }
            }
            else
            {
                MainWindow.logger.warning(songGroup.getKey() + ":MUSICBRAINZ_NO_MATCHES_FOUND");
            }

        }

        //Dont Try and recheck releases we have already check

        releasesAsSet.removeAll(previouslyCheckedReleases);

        //Remove those that are bad release matches
        BadReleaseMatcher.removeMatchingReleases(releasesAsSet);

        //No releases found so nothing to score
        if (releasesAsSet.size() == 0)
        {
            return null;
        }
        else
        {
            if (releasesAsSet.size() > 0)
            {
                MainWindow.userInfoLogger.severe(String.format("--%s Found %d potential Metadata Release Matches", songGroup.getShortKey(), releasesAsSet.size()));
            }

            MainWindow.logger.severe("--- ScoreByAlbunackAcoustIds");
            Score score = scoreAndUpdateWithBestMatch(groupSession, songGroup, new ArrayList<Release>(releasesAsSet), songs,
                                stats, isAllowShortAlbums, isAllowLongAlbums, MatchType.METADATA);

            // These are added only after scoring, so the acoustid database step that may follow
            // skips them.
            previouslyCheckedReleases.addAll(releasesAsSet);
            return score;
        }

    }


    /**
     * Use any previously matched release using Audio fingerprint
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
    public Score matchReleaseByAcoustidDb(org.hibernate.Session groupSession, AnalysisStats stats, SongGroup songGroup, Set<Release> releasesPreviouslyChecked, List<Song> songs, boolean isAllowShortAlbums, boolean isAllowLongAlbums) throws Exception
    {
        if (!SongKong.isStopTask() && !isCancelTask())
        {

            //Checks for need to pause for memlimit
            SongKong.checkIn();

            //Get Acoustid results for the songs from cache or database
            Map<String, Result> results = AcoustidHelper.getMusicBrainzAcoustidResultsFromCacheOrDb(songs);

            //Ok Repackage, it might be possible that the version of Acoustid return doesnt have a main releaseid ?
            List<AcoustIdSkeleton> acoustIdSkeletons = AcoustidHelper.convertResultsToAcoustIdSkeletons(results, false);

            Set<String> previousReleaseIds = new HashSet<String>();
            for (Release release : releasesPreviouslyChecked)
            {
                previousReleaseIds.add(release.getId());
            }

            //Dont recheck release already checked at release level
            Iterator<AcoustIdSkeleton> li = acoustIdSkeletons.iterator();
            while (li.hasNext())
            {
                // Skeletons whose release id was already scored at release level are removed
                // through the iterator. Removing from the list directly while looping would throw
                // ConcurrentModificationException.
                if (previousReleaseIds.contains(li.next().getReleaseId()))
                {
                    li.remove();
                }
            }
            if (acoustIdSkeletons.size() == 0)
            {
                return null;
            }
            else
            {
                MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();

                Set<Release> releasesAsSet = new TreeSet<Release>(new ReleaseComparator());

                //Get Tracks from Acoustic Db, need to filter
                List<String> releaseIdsToRetrieve = new ArrayList<String>();
                List<AcoustIdSkeleton> filteredList = new ArrayList(); //Cosmetic purposes only
                //Filter

                for (AcoustIdSkeleton next : acoustIdSkeletons)
                {
                    //N songs cannot all match a release with fewer than N tracks
                    if (!isAllowShortAlbums && next.getTrackCount() < songs.size())
                    {
                        continue;
                    }

                    //Album to long, may genuinely have missing tracks, but all album means is dont auto tag
                    if (!isAllowLongAlbums && next.getTrackCount() > songs.size())
                    {
                        continue;
                    }

                    //SpeedUp, if comes back with existing id result with just 1 song this means Musicbrainz ID is probably Recording
                    //rather than Release Id
                    if (next.getSongs().size() == 1)
                    {
                        continue;
                    }

                    filteredList.add(next);
                    releaseIdsToRetrieve.add(next.getReleaseId());
                }

                //I don't think we should retrieve many matches because each involves significant bandwidth
                if (releaseIdsToRetrieve.size() > getMaxNumberOfReleasesToScoreFoorOneRelease())
                {
                    filteredList = filteredList.subList(0, getMaxNumberOfReleasesToScoreFoorOneRelease());
                    releaseIdsToRetrieve = releaseIdsToRetrieve.subList(0, getMaxNumberOfReleasesToScoreFoorOneRelease());
                }


                //Cosmetic show releases found
                MainWindow.userInfoLogger.severe(String.format("--%s Found %d potential AcoustId Release Matches", songGroup.getShortKey(), releaseIdsToRetrieve.size()));
                for (AcoustIdSkeleton ais : filteredList)
                {
                    MainWindow.userInfoLogger.severe(String.format("----%s %s:SongCount:%d:TrackCount:%d", songGroup.getShortKey(), ais.getReleaseId(), ais.getSongs().size(), ais.getTrackCount()));
                }

                //Release ids still need to be retrieved
                if (releaseIdsToRetrieve.size() > 0)
                {
                    //Find Releases Already Retrieved
                    List<String> releaseIdsToGet = new ArrayList<String>();
                    // Cached releases are used directly. Only the ids missing from the cache are
                    // fetched, in a single query.
                    for (String releaseId : releaseIdsToRetrieve)
                    {
                        Release release = MusicBrainzReleaseCache.getInstanceOf().get(releaseId);
                        if (release != null)
                        {
                            releasesAsSet.add(release);
                        }
                        else
                        {
                            releaseIdsToGet.add(releaseId);
                        }
                    }

                    //Retrieve Missing Releases in one query
                    if (releaseIdsToGet.size() > 0)
                    {
                        List<Release> newReleases = dsr.queryByReleaseId(songGroup.getKey(), releaseIdsToGet);
                        // Newly fetched releases are cached so later groups with the same ids do
                        // not query again.
                        MusicBrainzReleaseCache.getInstanceOf().addToCache(newReleases);
                        releasesAsSet.addAll(newReleases);
                    }
                }

                //No point Rechecking these every time we below to rematch some songs, need later so potentially can use
                releasesPreviouslyChecked.addAll(releasesAsSet);
                Score score = scoreAndUpdateWithBestMatch(groupSession, songGroup, new ArrayList<Release>(releasesAsSet), songs, stats, isAllowShortAlbums, isAllowLongAlbums, MatchType.ACOUSTID);
                return score;
            }
        }
        return null;
    }


    /**
     * Use meta-data to find more releases that may be a match by searching by track titles. Only searches when there
     * is a single artist, and restricts the number of track titles searched for to
     * MAX_NO_OF_TRACK_TITLES_TO_SEARCH_FOR_IN_ONE_QUERY.
     *
     * @param songGroup
     * @param songs
     * @param releasesAsSet
     * @param dsr
     * @param isAllowLongAlbumsAllowShort
     * @throws NetworkRetriesExceededException
     */
    private void findMoreMatchesUsingTrackTitleMetadata(SongGroup songGroup, List<Song> songs, Set<Release> releasesAsSet, MusicBrainzSearchRelease dsr, boolean isAllowLongAlbumsAllowShort, HashSet<String> artistNames) throws NetworkRetriesExceededException
    {
        // Track title search is done only for a single artist. Any other count leaves the set
        // unchanged.
        if (artistNames.size() == 1)
        {
            MetadataGatherer mg = new MetadataGatherer(songs);
            if (mg.isTracksEnoughQualityForTrackSearch(songs))
            {
                //Need to just restrict keys if too many
                Set<String> tracksToSearch = restrictNumberOfTracks(mg.getTracks().keySet());

                // Asks only for the remaining room below the 20 limit, for example 20 - 7 = 13
                // when 7 releases are already held. The log line below counts only releases that
                // were new to the set.
                List<Release> releases = dsr.queryByTracksAndArtist(songGroup.getKey(), artistNames.iterator().next(), tracksToSearch, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA - releasesAsSet.size(), true, songs.size(), isAllowLongAlbumsAllowShort, 500).getRelease();
                int releasesBefore = releasesAsSet.size();
                releasesAsSet.addAll(releases);
                if (isAllowLongAlbumsAllowShort)
                {
                    MainWindow.logger.warning(songGroup.getKey() + ":ReleasesByTrackNameMoreThanNoTracks:" + (releasesAsSet.size() - releasesBefore));
                }
                else
                {
                    MainWindow.logger.warning(songGroup.getKey() + ":ReleasesByTrackNameSameNoTracks:" + (releasesAsSet.size() - releasesBefore));
                }
            }
        }
    }

    /**
     * Use the metadata to find releases with more tracks than we have songs. If long albums are not allowed only
     * multi-disc releases with a disc having the same number of tracks as we have songs are kept.
     *
     * @param songGroup
     * @param songs
     * @param releasesAsSet
     * @param releaseNames
     * @param dsr
     * @param isAllowLongAlbumsAllowShort
     * @param artistNames
     * @throws NetworkRetriesExceededException
     */
    private void findMoreMatchesUsingAlbumsWitMoreTracks(SongGroup songGroup, List<Song> songs, Set<Release> releasesAsSet, HashSet<String> releaseNames, MusicBrainzSearchRelease dsr, boolean isAllowLongAlbumsAllowShort, HashSet<String> artistNames) throws NetworkRetriesExceededException
    {
        //Actually should also include tracks with this number in the case that they have multi-disc box set
        //and only one of the disc is included in our group.
        List<Release> releases = dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA - releasesAsSet.size(), true, songs.size() + 1, true).getRelease();

        //Depends what sort of matches allowed
        if (isAllowLongAlbumsAllowShort)
        {
            int releasesBefore = releasesAsSet.size();
            releasesAsSet.addAll(releases);
            MainWindow.logger.warning(songGroup.getKey() + ":ReleasesWithMoreThanNoTracks:" + (releasesAsSet.size() - releasesBefore));
        }
        //Only interested in multi-dics with one disc matching
        else
        {
            int releasesBefore = releasesAsSet.size();
            for (Release release : releases)
            {
                // When long albums are not allowed, a release is kept only if it has more than one
                // disc and some disc has exactly as many tracks as there are songs. With 10 songs,
                // discs of 12 and 10 tracks are kept, while a single 14-track disc is dropped. A
                // release with two matching discs is added twice, but the set holds it once.
                List<Integer> discNos = ReleaseHelper.countTracksPerDiscInRelease(release);
                if (discNos.size() > 1)
                {
                    for (Integer next : discNos)
                    {
                        if (songs.size() == next)
                        {
                            releasesAsSet.add(release);
                        }
                    }
                }
            }
            MainWindow.logger.warning(songGroup.getKey() + ":MultiDiscReleasesWithMoreThanNoTracks:" + (releasesAsSet.size() - releasesBefore));
        }

    }

    /**
     * Find Releases using existing Musicbrainz release ids
     *
     * @param songGroup
     * @param dsr
     * @param songs
     * @param releasesAsSet
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @throws NetworkRetriesExceededException
     */
    private void findMatchesUsingExistingIds(SongGroup songGroup, MusicBrainzSearchRelease dsr, List<Song> songs, Set<Release> releasesAsSet, boolean isAllowShortAlbums, boolean isAllowLongAlbums) throws NetworkRetriesExceededException
    {
        //Lets do one check using the Musicbrainz Id tag if avail
        //but sometimes see single recording ids
        Set<String> mbReleaseIds = new HashSet<String>();
        // A HashSet is used so that a release id shared by many songs is looked up once.
        for (Song song : songs)
        {
            String mbid = song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID);
            if (!Strings.isNullOrEmpty(mbid))
            {
                mbReleaseIds.add(mbid);
            }
        }

        //Those not already cached need to be queried
        List<String> mbReleaseIdsRequired = new ArrayList<String>();
        for (String mbReleaseId : mbReleaseIds)
        {
            //Its not already been found in other check
            Release release = new Release();
            release.setId(mbReleaseId);
            if (!releasesAsSet.contains(release))
            {

                Release r = MusicBrainzReleaseCache.getInstanceOf().get(mbReleaseId);
                if (r != null)
                {
                    //Just if user selected a match option that is not suitable for the release
                    if (isReleaseValidTrackCountForOptions(r, songs, isAllowShortAlbums, isAllowLongAlbums))
                    {
                        MainWindow.logger.warning(songGroup.getKey() + ":Added MBID:" + mbReleaseId);
                        releasesAsSet.add(r);
                    }
                }
                else
                {
                    mbReleaseIdsRequired.add(mbReleaseId);
                }
            }
        }

        //Any new ones found get details and add to matches
        if (mbReleaseIdsRequired.size() > 0)
        {
            //Now Search
            List<Release> releases = dsr.queryByReleaseId(songGroup.getKey(), mbReleaseIdsRequired);
            for (Release r : releases)
            {
                //Just if user selected a match option that is not suitable for the release
                if (isReleaseValidTrackCountForOptions(r, songs, isAllowShortAlbums, isAllowLongAlbums))
                {
                    MainWindow.logger.warning(songGroup.getKey() + ":Added MBID:" + r.getId());
                    releasesAsSet.add(r);
                }
            }
        }
    }

    /**
     * Track count rule for N songs: short and long both allowed accepts any release. Short only
     * needs at most N tracks, long only needs at least N, and neither needs exactly N. For
     * example, with 10 songs a 12-track release passes only when long albums are allowed.
     */
    private boolean isReleaseValidTrackCountForOptions(Release r, List<Song> songs, boolean isAllowShortAlbums, boolean isAllowLongAlbums)
    {
        //Any release would do
        if (isAllowShortAlbums && isAllowLongAlbums)
        {
            return true;
        }
        else if (isAllowShortAlbums && !isAllowLongAlbums)
        {
            if (ReleaseHelper.countTracksInRelease(r) <= songs.size())
            {
                return true;
            }
        }
        else if (!isAllowShortAlbums && isAllowLongAlbums)
        {
            if (ReleaseHelper.countTracksInRelease(r) >= songs.size())
            {
                return true;
            }
        }
        else if (!isAllowShortAlbums && !isAllowLongAlbums)
        {
            //Same Number of Tracks
            if (ReleaseHelper.countTracksInRelease(r) == songs.size())
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Check to see if all Songs have Discogs ID
     *
     * @param songs
     * @return true if all of the songs have Discogs ID
     */
    protected boolean isAllSongsHaveDiscogsLink(List<Song> songs)
    {
        //Means that we have already found all the matching discogs tracks and therefore there is really no point
        //trying to match to Discogs at all because can now and use that for the tags
        boolean isDiscogs = true;
        // Stops at the first song without a Discogs link. An empty list returns true.
        for (Song next : songs)
        {
            isDiscogs = next.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE).length() > 0;
            if (!isDiscogs)
            {
                break;
            }
        }
        return isDiscogs;
    }


    /**
     * Process Fully Matched Track, called from both Musicbrainz matching process and Musicbrainz to Discogs matching
     * process
     */
    protected void processFullMatchedReleaseStart(org.hibernate.Session session, List<Song> songs, boolean isMatchedAllTracksOnRelease)
    {
        //Only submit to Acoustid when all tracks on the release were matched
        if (isMatchedAllTracksOnRelease)
        {
            AcoustidSubmitter.submitSongsToAcoustId(session, songs);
        }

        //You have a match put data so future analysis can do quick track level match by metadata
        MatchedToMusicBrainzCache.saveMatchInfoForRelease(session, songs);

        // Discogs match info is saved only when every song already carries a Discogs link.
        if (isAllSongsHaveDiscogsLink(songs))
        {
            //All songs linked to Discogs so save Discogs match info as well
            MatchedToDiscogsCache.saveMatchInfoForRelease(session, songs);
            MatchedToDiscogsCache.updateProgressAndCounts(new HashSet<Song>(songs));
        }
    }

    /**
     * Process Fully Matched Track, called from both Musicbrainz matching process and Musicbrainz to Discogs matching
     * process
     */
    protected void processFullMatchedReleaseFinish(SongGroup songGroup, List<Song> songs)
    {
        // Songs lacking a Discogs link go to Discogs matching if the user searches Discogs. In
        // every other case the group is passed straight to saving.
        if (!isAllSongsHaveDiscogsLink(songs))
        {
            if (UserPreferences.getInstance().isSearchDiscogs())
            {
                // A group of one song id uses the single song Discogs matcher, and the id is cast
                // to Integer.
                if (songGroup.getSongIds().size() == 1)
                {
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongMatcher(songGroup, (Integer)songGroup.getSongIds().get(0)));
                }
                else
                {
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(songGroup));
                }
            }
            else
            {
                //So far save to database.
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
            }
        }
        else
        {
            //So far save to database.
            MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
        }
    }

    /**
     * Restrict the number of tracks otherwise takes too long to retrieve and sort results
     *
     * @param trackKeySet
     * @return subset of track titles for callers subsequent searching
     */
    private Set<String> restrictNumberOfTracks(Set<String> trackKeySet)
    {
        Set<String> tracksToSearch;
        // When there are more than 20 titles, only the first 20 in the set's iteration order are
        // kept. A set at or under the limit is returned as the same instance.
        if (trackKeySet.size() > MAX_NO_OF_TRACK_TITLES_TO_SEARCH_FOR_IN_ONE_QUERY)
        {
            tracksToSearch = new HashSet<String>();
            int count = 0;
            for (String next : trackKeySet)
            {
                if (count >= MAX_NO_OF_TRACK_TITLES_TO_SEARCH_FOR_IN_ONE_QUERY)
                {
                    return tracksToSearch;
                }
                tracksToSearch.add(next);
                count++;
            }
        }
        else
        {
            tracksToSearch = trackKeySet;
        }
        return tracksToSearch;
    }
}
