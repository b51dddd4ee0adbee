/*
 * Finds candidate MusicBrainz releases for one song, scores them and writes the best one back to
 * the song. The query methods wrap the song in a one-element list and can run a metadata search
 * first. getReleasesByAcoustid then appends acoustid-matched releases to the same mutable list,
 * taking them from ReleaseCache or from one batched web-service query. matchSingleSongToRelease
 * chains a query with scoreAndUpdateWithBestMatch, which rejects weak scores, updates the song
 * from the winning track, updates progress counts and optionally applies Discogs data. The second
 * scoring method does the same work but skips the progress-count update.
 */
package com.bravaza.songkong.analyse.analyser;

import com.google.common.collect.ListMultimap;
import com.bravaza.jthinksearch.client.MusicBrainzSearchRelease;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.acoustid.AcoustId;
import com.bravaza.songkong.analyse.acoustid.AcoustIdSkeleton;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.musicbrainz.FindReleaseCandidateNames;
import com.bravaza.songkong.analyse.musicbrainz.MusicbrainzFindReleaseCandidateNames;
import com.bravaza.songkong.analyse.musicbrainz.UpdateTrackFromMusicbrainzRelease;
import com.bravaza.songkong.analyse.musicbrainz.scoring.MusicBrainzScorer;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReleaseCache;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.hibernate.Session;

public class SingleSongMatcher
{

    /**
     * Upper bound on how many uncached release ids getReleasesByAcoustid sends to the web service
     * in its single batched query.
     */
    public static final int MAXIMUM_NO_OF_RELEASEIDS_TO_GET_FOR_ACOUSTIDS = 20;

    /**
     * Appends to the caller's releases list in place instead of returning a new one. songs must be
     * non-empty because the log lines read songs.get(0).
     */
    public void getReleasesByAcoustid(Session session, List<Song> songs, List<Release> releases, MusicBrainzSearchRelease dsr, boolean isOnlyUseRecordingWithMostSources, ListMultimap<String, String> mbidAcoustidMap)
    {
        final AcoustId recordCIDs = new AcoustId(session);
        final Set<AcoustIdSkeleton> releaseIds = recordCIDs.getReleasesThatMatchSongs(songs, mbidAcoustidMap, isOnlyUseRecordingWithMostSources);
        MainWindow.logger.severe("Release Matches Found by Acoustid:" + songs.get(0).getFilename() + ":" + releaseIds.size() + ":limit:" + releaseIds.size());

        //We only need to query bravaza for releases we havent already found (subject to preferences)
        Map<String, Release> releaseMap = new HashMap<>();
        // Indexes the releases already found by id so that acoustid hits duplicating a metadata
        // result are skipped below.
        for (Release release : releases)
        {
            releaseMap.put(release.getId(), release);
        }

        //For all the release candidates,where the number of songs on the album seems to be the same
        //as the number of tracks we are looking to match, or contains more than tracks we are trying to match.
        List<String> releasesWeNeedToGetFromBravaza = new ArrayList<>();
        for (AcoustIdSkeleton acoustIdSkeleton : releaseIds)
        {
            // Track-count filter. With match-all-songs on, the release's track count must equal
            // songs.size(); otherwise it must be at least that. For a single song (size 1),
            // match-all keeps only one-track releases, while the default keeps any release with
            // one or more tracks.
            if (UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly())
            {
                if (acoustIdSkeleton.getTrackCount().intValue() != songs.size())
                {
                    continue;
                }
            }
            else
            {
                if (acoustIdSkeleton.getTrackCount().intValue() < songs.size())
                {
                    continue;
                }
            }
            // The releaseMap is built only from releases present before this loop, so releases
            // added from the cache inside the loop are not recorded in it.
            if (releaseMap.containsKey(acoustIdSkeleton.getReleaseId()))
            {
                continue;
            }

            //Use the cached release if we already have it
            if (ReleaseCache.get(acoustIdSkeleton.getReleaseId()) != null)
            {
                // A cached release goes straight into the list and uses none of the web-service
                // cap.
                releases.add(ReleaseCache.get(acoustIdSkeleton.getReleaseId()));
            }
            else
            {
                //We need to also do a ws query with this id
                releasesWeNeedToGetFromBravaza.add(acoustIdSkeleton.getReleaseId());

                // The cap is checked after the add, so at most 20 ids go into the one web service
                // query. Releases served from ReleaseCache do not count toward this cap.
                if (releasesWeNeedToGetFromBravaza.size() >= MAXIMUM_NO_OF_RELEASEIDS_TO_GET_FOR_ACOUSTIDS)
                {
                    break;
                }
            }
        }
        // The web service is called only when at least one uncached id survived the filters, and
        // its results are appended after the cached ones.
        if (releasesWeNeedToGetFromBravaza.size() > 0)
        {
            releases.addAll(dsr.queryByReleaseId(releasesWeNeedToGetFromBravaza));

        }
        MainWindow.logger.severe("Release Matches Found Combined:" + songs.get(0).getFilename() + ":" + releases.size());

    }

    /**
     * Passed as the maximum result count to both metadata searches.
     */
    public static final int MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA = 20;
    public static final int MAXIMUM_NO_OF_RELEASES_TO_STILL_BOTHER_DOING_ACOUSTID_MATCH = 10;
    /**
     * This will use metadata from track, or acoustid if enabled
     *
     * @param groupSession
     * @param song
     * @param isSearchUsingMetadata
     * @return
     */
    public List<Release> queryForCandidateReleasesForSingleSong(Session groupSession,  Song song, boolean isSearchUsingMetadata, ListMultimap<String, String> mbidAcoustIdMap)
    {
        // When a stop has been requested this returns an empty list, which
        // matchSingleSongToRelease treats the same as finding no candidates, returning null.
        if (SongKong.isStopTask())
        {
            return new ArrayList<>();
        }
        SongKong.checkIn();

        // The name finders and the acoustid lookup take lists, so the song is wrapped.
        // songs.size() is therefore 1 in every track-count comparison.
        List<Song> songs = new ArrayList<>();
        songs.add(song);

        List<Release> releases = new ArrayList<>();
        MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();

        //Search bravaza for releases that match the metadata we are trying to match
        if (isSearchUsingMetadata)
        {
            FindReleaseCandidateNames findNames = MusicbrainzFindReleaseCandidateNames.getInstance();
            // Folder sizes computed for the song feed into the release-name candidates. Both name
            // sets then drive a single combined release-and-artist search.
            HashSet<String> releaseNames = findNames.queryForCandidateReleases(songs, findNames.queryForFolderSizes(songs), true);
            HashSet<String> artistNames = findNames.queryForCandidateArtists(songs, true);
            releases = (dsr.queryByReleasesAndArtists(artistNames, releaseNames, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, songs.size(), false)).getRelease();
            //If we get no results then try again, unless all songs on the release must match
            if (!UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly())
            {
                // The retry is made only when the first search returned nothing and
                // match-all-songs is off. It repeats the same query with the final flag switched
                // to true.
                if (releases.size() == 0)
                {
                    releases = (dsr.queryByReleasesAndArtists(artistNames, releaseNames, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, songs.size(), true)).getRelease();
                }
            }
            MainWindow.logger.severe("Release Matches for song found by Metadata:" + song.getFilename() + ":" + releases.size());
        }

        //Search acoustid for releases that match the mbids we have found
        getReleasesByAcoustid(groupSession, songs, releases, dsr, !isSearchUsingMetadata, mbidAcoustIdMap);
        // The list holds the metadata hits first, followed by acoustid additions. When metadata
        // search is off, the acoustid lookup is asked to use only the recording with the most
        // sources.
        return releases;
    }

    /**
     * This method just matches Track Title by Artist
     *
     * @param groupSession
     * @param song
     * @param isSearchUsingMetadata
     * @return
     */
    public List<Release> queryForCandidateReleasesByTrackTitleForSingleSong(Session groupSession,  Song song, boolean isSearchUsingMetadata, ListMultimap<String, String> mbidAcoustidMap)
    {
        if (SongKong.isStopTask())
        {
            return new ArrayList<>();
        }
        SongKong.checkIn();
        List<Song> songs = new ArrayList<>();
        songs.add(song);

        List<Release> releases = new ArrayList<>();
        MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();

        //Search bravaza for releases that match the metadata we are trying to match
        if (isSearchUsingMetadata)
        {
            // Searches by the song's artist and title only. Unlike the release-name search, it
            // makes no retry when nothing is found.
            releases = (dsr.queryByTrackAndArtists(song.getArtist(), song.getTitle(), MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true)).getRelease();
            MainWindow.logger.severe("Release Matches for song found by Metadata:" + song.getFilename() + ":" + releases.size());
        }

        //Search acoustid for releases that match the mbids we have found
        getReleasesByAcoustid(groupSession, songs, releases, dsr, !isSearchUsingMetadata, mbidAcoustidMap);
        // Same ordering as the other query: title/artist hits first, then acoustid additions.
        return releases;
    }

    /**
     * Minimum average track-level score a best release needs before the song is updated. For
     * example, an average of 34 is rejected and 35 passes this check.
     */
    protected static final int MINIMUM_TRACK_SCORE_FOR_AUTO_MATCH = 35;
    /**
     * Second gate, applied after the average check, on the mode of the matching tracks' scores. A
     * release averaging 40 but with a mode of 20 is still rejected.
     */
    protected static final int MINIMUM_TRACK_MODE_SCORE = 26;
    /**
     * This method queries for releases that could match the given track, scores them and gets the best match
     *
     * @param groupSession
     * @return
     * @throws Exception
     */
    protected Score matchSingleSongToRelease(Session groupSession,  Song song, AnalysisStats stats, ListMultimap<String, String> mbidAcoustIdMap, final CancelableTask cancelableTask) throws Exception
    {
        MainWindow.logger.severe("** Checking single song:" + song.getTitle() + ":" + song.getArtist());

        //Never rematch
        if (song.getMatched() == 0)
        {
            // Only songs with getMatched() == 0 are searched. Metadata is used unless the
            // ignore-metadata preference is set.
            List<Release> releaseList = queryForCandidateReleasesForSingleSong(groupSession,  song, !UserPreferences.getInstance().isIgnoreMetadataWhenSongMatching(), mbidAcoustIdMap);
            if (releaseList.size() == 0)
            {
                // An empty candidate list returns null without scoring, so the scorer is never
                // handed an empty set from here.
                return null;
            }
            Score releaseScore = scoreAndUpdateWithBestMatch(groupSession, releaseList, song, stats, mbidAcoustIdMap, cancelableTask);
            return releaseScore;
        }
        else
        {
            // An already-matched song returns null, which the caller cannot tell apart from "no
            // acceptable match".
            return null;
        }
    }

    public Score scoreAndUpdateWithBestMatch(Session session, List<Release> releaseList, Song song, AnalysisStats stats, ListMultimap<String, String> mbidAcoustIdMap, final CancelableTask cancelableTask)
    {
        Score releaseScore;
        Map<Song, Integer> songTracks;
        Set<Song> uniqueSongList;

        MusicBrainzScorer scorer = MusicBrainzScorer.getInstance();
        // The list is copied into a HashSet, so releases that are equal collapse into one and list
        // order is not kept when scoring.
        releaseScore = scorer.calculateBestReleaseScoreForSingleSong(song, new HashSet<Release>(releaseList), false, false, stats, mbidAcoustIdMap, cancelableTask);
        if (releaseScore != null)
        {
            MainWindow.logger.severe("Best Release score is:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + ":" + releaseScore);
            // Both thresholds must pass, average first and then mode. Either failure returns null
            // before anything on the song is changed.
            if (releaseScore.getAverageTrackLevelScore() < MINIMUM_TRACK_SCORE_FOR_AUTO_MATCH)
            {
                MainWindow.logger.warning("Rejecting match for because low score:" + releaseScore.getScore() + " for release:" + releaseScore.getRelease().getId() + ':' + releaseScore.getRelease().getTitle());
                return null;
            }
            if (releaseScore.getModeTrackLevelScoreForMatchingTracks() < MINIMUM_TRACK_MODE_SCORE)
            {
                MainWindow.logger.warning("Rejecting match for:" + releaseScore.getRelease().getTitle() + " because low mode score:" + releaseScore.getModeTrackLevelScoreForMatchingTracks() + " for release:" + releaseScore.getRelease().getId() + ':' + releaseScore.getRelease().getTitle());
                return null;
            }

            // The song is paired with the value of the first entry of the score's results map. The
            // raw Map casts let that value be stored without a generic type check.
            songTracks = new LinkedHashMap<>();
            ((Map) songTracks).put(song, ((Map.Entry) releaseScore.getResults().entrySet().iterator().next()).getValue());
            // This is a live key-set view of songTracks; it is copied into a new HashSet before
            // being passed to the progress counter.
            uniqueSongList = songTracks.keySet();
            MainWindow.logger.severe("Updating " + songTracks.keySet().size() + " songs from MusicBrainz Release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
            UpdateTrackFromMusicbrainzRelease updater = new UpdateTrackFromMusicbrainzRelease(session);
            updater.updateSongsFromRelease(songTracks, releaseScore);

            // Progress counts are updated only after the song has been updated from the release.
            MatchedToMusicBrainzCache.updateProgressAndCounts(new HashSet<>(uniqueSongList));

            // The Discogs step is wrapped so that any exception here is logged and the
            // already-applied MusicBrainz update and the returned score are unaffected.
            try
            {
                // The Discogs URL is read after updateSongsFromRelease, so it reflects whatever
                // that update left on the song. An absent field yields an empty string, not null.
                String releaseOrMaster = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
                String releaseId = DiscogsUpdate.parseReleaseId(releaseOrMaster);
                // Discogs data is applied only when a release id parses and Discogs use is
                // enabled. A parsed id with Discogs disabled does nothing, and a null parse only
                // logs a warning.
                if (releaseId != null)
                {
                    if(UserPreferences.getInstance().isUseDiscogs())
                    {
                        DiscogsUpdate discosUpdate = new DiscogsUpdate(session);
                        discosUpdate.updateMatchedToMusicBrainzSongsFromDiscogs(songTracks.keySet(), releaseId, releaseScore.getRelease());
                    }
                }
                else
                {
                    MainWindow.logger.log(Level.WARNING, "MusicBrainzRelease:" + releaseScore.getRelease() + ":DiscogsMaster:" + releaseOrMaster);
                }
            }
            catch (Exception ex)
            {
                MainWindow.logger.log(Level.WARNING, ex.getMessage(), ex);
                //certainly dont want any exceptions here to affect earlier work
            }
            return releaseScore;
        }
        else
        {
            return null;
        }
    }

    /**
     * Scores the releases and updates the song from the best match without updating the progress counts
     * @param session
     * @param releaseList
     * @param song
     * @return
     */
    public Score scoreAndUpdateWithoutUpdatingCountsWithBestMatch(Session session, List<Release> releaseList, Song song, AnalysisStats stats, ListMultimap<String, String> mbidAcoustIdMap, final CancelableTask cancelableTask)
    {
        Score releaseScore;
        Map<Song, Integer> songTracks;
        MusicBrainzScorer scorer = MusicBrainzScorer.getInstance();
        // Scoring, thresholds and the song update match scoreAndUpdateWithBestMatch. The only
        // differences are that MatchedToMusicBrainzCache progress counts are not touched and the
        // Discogs-master case goes to the user-facing log.
        releaseScore = scorer.calculateBestReleaseScoreForSingleSong(song, new HashSet<Release>(releaseList), false, false, stats, mbidAcoustIdMap, cancelableTask);
        if (releaseScore != null)
        {
            MainWindow.logger.severe("----Best Release score is:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + ":" + releaseScore);
            // Rejections use the same two thresholds and order, average then mode, returning null
            // before the song is modified.
            if (releaseScore.getAverageTrackLevelScore() < MINIMUM_TRACK_SCORE_FOR_AUTO_MATCH)
            {
                MainWindow.logger.warning("Rejecting match for because low score:" + releaseScore.getScore() + " for release:" + releaseScore.getRelease().getId() + ':' + releaseScore.getRelease().getTitle());
                return null;
            }
            if (releaseScore.getModeTrackLevelScoreForMatchingTracks() < MINIMUM_TRACK_MODE_SCORE)
            {
                MainWindow.logger.warning("Rejecting match for:" + releaseScore.getRelease().getTitle() + " because low mode score:" + releaseScore.getModeTrackLevelScoreForMatchingTracks() + " for release:" + releaseScore.getRelease().getId() + ':' + releaseScore.getRelease().getTitle());
                return null;
            }


            // Builds the same one-entry song-to-result map from the first results entry, fed to
            // the updater without a progress-count step afterwards.
            songTracks = new LinkedHashMap<>();
            ((Map) songTracks).put(song, ((Map.Entry) releaseScore.getResults().entrySet().iterator().next()).getValue());
            MainWindow.logger.severe("Updating " + songTracks.keySet().size() + " songs from MusicBrainz Release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
            UpdateTrackFromMusicbrainzRelease updater = new UpdateTrackFromMusicbrainzRelease(session);
            updater.updateSongsFromRelease(songTracks, releaseScore);

            try
            {
                // Read after the MusicBrainz update, as in the counting variant.
                String releaseOrMaster = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
                String releaseId = DiscogsUpdate.parseReleaseId(releaseOrMaster);
                if (releaseId != null)
                {
                    if(UserPreferences.getInstance().isUseDiscogs())
                    {
                        DiscogsUpdate discosUpdate = new DiscogsUpdate(session);
                        discosUpdate.updateMatchedToMusicBrainzSongsFromDiscogs(songTracks.keySet(), releaseId, releaseScore.getRelease());
                    }

                }
                else
                {
                    // Unlike the counting variant, a URL that yields no release id is reported
                    // through userInfoLogger as the Discogs-master message with the URL text.
                    MainWindow.userInfoLogger.log(Level.WARNING, InfoMessage.MSG_DISCOGS_RELEASE_IS_MASTER.getMsg(releaseOrMaster));
                }
            }
            catch (Exception ex)
            {
                MainWindow.logger.log(Level.WARNING, ex.getMessage(), ex);
                //certainly dont want any exceptions here to affect earlier work
            }
            return releaseScore;
        }
        else
        {
            return null;
        }
    }
}
