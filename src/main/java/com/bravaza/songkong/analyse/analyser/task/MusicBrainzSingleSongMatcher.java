/*
 * Matches one song to a MusicBrainz release through a chain of fallbacks: the song's acoustid id
 * first, then its existing tags (filled from the filename when some are empty), then metadata that
 * users submitted to AcoustID. Each route builds a list of ReleaseWrap candidates and passes it to
 * scoreAndUpdateWithBestMatch. That method picks the best release, rejects it when the average
 * track score is under 40, and otherwise writes the release, and Discogs data when enabled, into
 * the song. The metadata routes add releases found through acoustid results to their own hits by
 * calling getReleasesByAcoustid, which edits the caller's list in place. Temporary edits to the
 * song are held in a MiniSongCache or SongAcoustIdTempCache and are reverted before any match is
 * written.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.jthinksearch.client.MusicBrainzSearchRelease;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.MusicBrainzNameParser;
import com.bravaza.musicschema.Release;
import com.bravaza.musicschema.ReleaseList;
import com.bravaza.songkong.analyse.acoustid.AcoustId;
import com.bravaza.songkong.analyse.acoustid.AcoustIdSkeleton;
import com.bravaza.songkong.analyse.acoustid.AcoustidHelper;
import com.bravaza.songkong.analyse.acoustid.UserSubmittedAcoustidDatas;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.monitoring.ReleaseWrap;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.ActivityLogMessages;
import com.bravaza.songkong.analyse.general.MiniSongCache;
import com.bravaza.songkong.analyse.musicbrainz.FindReleaseCandidateNames;
import com.bravaza.songkong.analyse.musicbrainz.MusicbrainzFindReleaseCandidateNames;
import com.bravaza.songkong.analyse.musicbrainz.ParseMetadataFromFilename;
import com.bravaza.songkong.analyse.musicbrainz.UpdateTrackFromMusicbrainzRelease;
import com.bravaza.songkong.analyse.musicbrainz.scoring.MusicBrainzScorer;
import com.bravaza.songkong.analyse.toplevelanalyzer.Matched;
import com.bravaza.songkong.analyse.toplevelanalyzer.UserLogMatches;
import com.bravaza.songkong.cache.AcoustIdUserSubmittedCache;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.match.SongAcoustIdTempCache;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.hibernate.Session;

/**
 * Attempts to match songs to MusicBrainz  Releases
 * <p/>
 * <p>This class attempts to match single song to musicbrainz so you arent forced to supply the whole album
 */
public class MusicBrainzSingleSongMatcher {
    /**
     * Result limit passed to every metadata query for releases in this class, so each query
     * returns at most 20 releases.
     */
    public static final int MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA = 20;
    /**
     * Cap on how many release ids getReleasesByAcoustid fetches in its single batch request;
     * releases already in the list or in the release cache do not count toward it.
     */
    public static final int MAXIMUM_NO_OF_RELEASEIDS_TO_GET_FOR_ACOUSTIDS = 20;

    /**
     * Matches are not written if the average track score is below this score
     */
    protected static final int MINIMUM_TRACK_SCORE_FOR_AUTO_MATCH = 40;
    /**
     * Compared with the lowercased artist tag, so "Unknown Artist" or "UNKNOWN ARTIST" is treated
     * as having no usable artist.
     */
    public static final String UNKNOWN_ARTIST_LOWERCASE = "unknown artist";
    /**
     * Compared with the lowercased album tag; an album equal to this sends the song to the
     * candidate-name search instead of the artist/title/album search.
     */
    public static final String UNKNOWN_ALBUM_LOWERCASE = "unknown album";

    /**
     * Set once by the constructor; its key prefixes log lines and is passed to every query, except
     * where a method takes its own songGroup parameter.
     */
    private SongGroup songGroup;

    public MusicBrainzSingleSongMatcher(SongGroup songGroup) {
        this.songGroup = songGroup;
    }

    /**
     * Match a single song by acoustid, then by existing metadata, then by user submitted metadata
     *
     * @param groupSession
     * @param song
     * @param isAllowLongAlbums
     * @param stats
     * @param cancelableTask
     * @return the best score, or null if no match
     * @throws Exception
     */
    public Score match(Session groupSession, Song song, boolean isAllowLongAlbums, AnalysisStats stats, CancelableTask cancelableTask) throws Exception {
        MainWindow.logger.severe(songGroup.getKey() + ":isAllowLongAlbums:" + isAllowLongAlbums);

        Score score = null;
        // Snapshot of the song that scoreAndUpdateWithBestMatch reverts after scoring, so edits
        // made during the acoustid route are undone.
        MiniSongCache mss = new MiniSongCache(song);
        MusicBrainzSearchRelease msr = new MusicBrainzSearchRelease();
        // Left null unless the all-songs-on-release option is on, in which case 1 is passed as the
        // track count to the acoustid query.
        Integer trackCount = null;
        List<ReleaseWrap> releaseWrapList = new ArrayList<ReleaseWrap>();

        if (UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue()) {
            trackCount = 1;
        }

        //MatchByAcoustId
        if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID))) {
            // Every release returned for the acoustid id is wrapped with its acoustid flag set to
            // true, because it was reached through the fingerprint and not through tags.
            ReleaseList releaseList = msr.queryByAcoustId(songGroup.getKey(), song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID), trackCount, 0);
            for (Release release : releaseList.getRelease()) {
                releaseWrapList.add(new ReleaseWrap(release, true));
            }
            // Scoring runs only when at least one release came back; otherwise score stays null
            // and the metadata routes are tried.
            if (releaseWrapList.size() > 0) {
                score = scoreAndUpdateWithBestMatch(groupSession, releaseWrapList, song, isAllowLongAlbums, stats, cancelableTask, mss);
            }
        }

        // Each later route runs only when the one before gave null, whether it found no candidates
        // or its best score fell under the minimum.
        if (score == null) {
            //Match by Existing Metadata
            score = matchSingleSongToReleaseUsingExistingFileMetadata(groupSession, song, isAllowLongAlbums, stats, cancelableTask);

            //Match by User contributed metadata
            if (score == null) {
                score = matchSingleSongToReleaseUsingUserSubmittedMetadata(groupSession, song, isAllowLongAlbums, stats, cancelableTask);
            }

        }
        // Null when all three routes fail; otherwise the accepted Score, whose release has already
        // been written into the song.
        return score;
    }


    /**
     * Get releases by acoustid, optionally only using the recording with the most sources
     * <p/>
     * <p>It limits the number of releases queried
     *
     * @param groupSession
     * @param songs
     * @param releaseWraps releases found by metadata, replaced with the combined releases found by metadata and acoustid
     * @param sr
     * @param isOnlyUseRecordingWithMostSources
     * @throws NetworkRetriesExceededException
     */
    public void getReleasesByAcoustid(SongGroup songGroup,Session groupSession,List<Song> songs, List<ReleaseWrap> releaseWraps, MusicBrainzSearchRelease sr, boolean isOnlyUseRecordingWithMostSources,boolean isAllowLongAlbums) throws NetworkRetriesExceededException {
        ArrayListMultimap.create();

        // Acoustid results for the songs, keyed by string, taken from the cache or the database.
        Map<String, Result> results = AcoustidHelper.getMusicBrainzAcoustidResultsFromCacheOrDb(songs);
        // Both callers in this class pass true here, so only the recording with the most sources
        // is used to build the release skeletons.
        List<AcoustIdSkeleton> acoustIdSkeletons = AcoustidHelper.convertResultsToAcoustIdSkeletons(results, isOnlyUseRecordingWithMostSources);
        MainWindow.logger.warning(songGroup.getKey() + ":" + "Release Matches Found by Acoustid:" + songs.get(0).getFilename() + ":" + acoustIdSkeletons.size() + ":limit:" + acoustIdSkeletons.size());

        for (AcoustIdSkeleton ais : acoustIdSkeletons) {
            MainWindow.logger.info(songGroup.getKey() + ":" + "ReleaseId:" + ais.getReleaseId() + ":Trackcount:" + ais.getTrackCount());
        }

        // Keying by release id removes duplicates. Releases found by metadata go in first, so an
        // acoustid hit on the same id only sets the flag on the existing wrap instead of adding a
        // second one.
        Map<String, ReleaseWrap> releaseWrapMap = new HashMap<String, ReleaseWrap>();
        for (ReleaseWrap releaseWrap : releaseWraps) {
            releaseWrapMap.put(releaseWrap.getRelease().getId(), releaseWrap);
        }

        // Final list of ids to fetch, filled in priority order: non-compilations, then
        // single-artist compilations, then various-artist compilations.
        List<String> releasesWeNeedToGetFromBravaza = new ArrayList<String>();

        List<String> notCompReleasesWeNeedToGetFromBravaza = new ArrayList<String>();
        List<String> saReleasesWeNeedToGetFromBravaza = new ArrayList<String>();
        List<String> vaReleasesWeNeedToGetFromBravaza = new ArrayList<String>();

        //Sort releases not already known into non compilations, single artist and various artist compilations
        for (AcoustIdSkeleton acoustIdSkeleton : acoustIdSkeletons) {
            // With long albums disallowed, only skeletons whose track count is exactly 1 are kept.
            // For example, a 12-track release is discarded here, while a 1-track single carries
            // on.
            if (!isAllowLongAlbums && acoustIdSkeleton.getTrackCount() != 1) {
                MainWindow.logger.info(songGroup.getKey() + ":" + "Discard Release:" + acoustIdSkeleton.getReleaseId());
                continue;
            }
            // Already found by metadata: mark it as an acoustid match as well, with no fetch
            // needed.
            if (releaseWrapMap.containsKey(acoustIdSkeleton.getReleaseId())) {
                releaseWrapMap.get(acoustIdSkeleton.getReleaseId()).setAcoustidMatch(true);
                MainWindow.logger.info(songGroup.getKey() + ":" + "Adding Release:" + acoustIdSkeleton.getReleaseId());
                continue;
            }
            else if (MusicBrainzReleaseCache.getInstanceOf().isInCache(acoustIdSkeleton.getReleaseId())) {
                MainWindow.logger.info(songGroup.getKey() + ":" + "Already in Cache Adding Release:" + acoustIdSkeleton.getReleaseId());
                releaseWrapMap.put(acoustIdSkeleton.getReleaseId(), new ReleaseWrap(MusicBrainzReleaseCache.getInstanceOf().get(acoustIdSkeleton.getReleaseId()), true));
                continue;
            }

            // Skeletons left over are sorted into three buckets. A compilation that is neither
            // single-artist nor various-artist lands in no bucket and is not fetched.
            if (!acoustIdSkeleton.isCompilation()) {
                notCompReleasesWeNeedToGetFromBravaza.add(acoustIdSkeleton.getReleaseId());
                continue;
            }
            else if (acoustIdSkeleton.isSaCompilation()) {
                saReleasesWeNeedToGetFromBravaza.add(acoustIdSkeleton.getReleaseId());
                continue;
            }
            else if (acoustIdSkeleton.isVaCompilation()) {
                vaReleasesWeNeedToGetFromBravaza.add(acoustIdSkeleton.getReleaseId());
                continue;
            }
        }

        //Now we try and fill up to max with any albums not Compilations;
        MainWindow.logger.severe(songGroup.getKey() + String.format("NotCompRelease:%d SaRelease:%d VaRelease:%d",
                notCompReleasesWeNeedToGetFromBravaza.size(), saReleasesWeNeedToGetFromBravaza.size(), vaReleasesWeNeedToGetFromBravaza.size()));
        // Worked example: with 15 non-compilation, 8 single-artist and 5 various-artist ids, all
        // 15 non-compilations go in, then 5 single-artist ids fill the list to 20, and no
        // various-artist ids are taken.
        for (String releaseId : notCompReleasesWeNeedToGetFromBravaza) {
            releasesWeNeedToGetFromBravaza.add(releaseId);
            if (releasesWeNeedToGetFromBravaza.size() >= MAXIMUM_NO_OF_RELEASEIDS_TO_GET_FOR_ACOUSTIDS) {
                break;
            }
        }

        //Take SA releases only if not filled up with non compliations
        if (releasesWeNeedToGetFromBravaza.size() < MAXIMUM_NO_OF_RELEASEIDS_TO_GET_FOR_ACOUSTIDS) {
            // Reached only when the non-compilations left room under the cap; the loop stops as
            // soon as the list reaches 20.
            for (String releaseId : saReleasesWeNeedToGetFromBravaza) {
                releasesWeNeedToGetFromBravaza.add(releaseId);
                if (releasesWeNeedToGetFromBravaza.size() >= MAXIMUM_NO_OF_RELEASEIDS_TO_GET_FOR_ACOUSTIDS) {
                    break;
                }
            }
        }

        //Take VA releases only if not filled up with non compliations
        if (releasesWeNeedToGetFromBravaza.size() < MAXIMUM_NO_OF_RELEASEIDS_TO_GET_FOR_ACOUSTIDS) {
            // Various-artist compilations get only the room left after both earlier buckets.
            for (String releaseId : vaReleasesWeNeedToGetFromBravaza) {
                releasesWeNeedToGetFromBravaza.add(releaseId);
                if (releasesWeNeedToGetFromBravaza.size() >= MAXIMUM_NO_OF_RELEASEIDS_TO_GET_FOR_ACOUSTIDS) {
                    break;
                }
            }
        }

        // All chosen ids are fetched in one query, and each returned release is wrapped with its
        // acoustid flag set. None of these ids were in the map, so nothing is overwritten.
        if (releasesWeNeedToGetFromBravaza.size() > 0) {
            List<Release> releases = sr.queryByReleaseId(songGroup.getKey(), releasesWeNeedToGetFromBravaza);
            for (Release next : releases) {
                releaseWrapMap.put(next.getId(), new ReleaseWrap(next, true));
            }
        }

        MainWindow.logger.warning(songGroup.getKey() + ":" + "Release Matches Found Combined:" + songs.get(0).getFilename() + ":" + releaseWrapMap.values().size());

        // The caller's list is cleared and refilled in place, so it now holds metadata and
        // acoustid releases together, in HashMap iteration order rather than the order they were
        // found.
        releaseWraps.clear();
        for (ReleaseWrap next : releaseWrapMap.values()) {
            MainWindow.logger.warning(songGroup.getKey() + ":" + "Added Release:" + next.getRelease().getId() + ":" + next.getRelease().getTitle());
            releaseWraps.add(next);
        }
    }

    /**
     * Find candidate releases for single song
     * @param groupSession
     * @param songGroup
     * @param song
     * @param isAllowLongAlbums
     * @return
     * @throws NetworkRetriesExceededException
     */
    public List<ReleaseWrap> queryForCandidateReleasesForSingleSong(Session groupSession,SongGroup songGroup,Song song, boolean isAllowLongAlbums) throws NetworkRetriesExceededException {
        // Returns an empty list at once when the stop check reports true, which callers treat as
        // no candidates.
        if (SongKong.isStopTask()) {
            return new ArrayList<ReleaseWrap>();
        }
        // Reports progress before the network queries below begin.
        SongKong.checkIn();

        List<Song> songs = new ArrayList<Song>();
        songs.add(song);

        List<Release> releases = new ArrayList<Release>();
        MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();
        FindReleaseCandidateNames findNames = MusicbrainzFindReleaseCandidateNames.getInstance();
        // Candidate release and artist names are worked out from the single song, and the two sets
        // are passed together to the combined query below.
        HashSet<String> releaseNames = findNames.queryForCandidateReleases(songGroup, songs, true, false);
        HashSet<String> artistNames = findNames.queryForCandidateArtists(songGroup, songs, true);

        // The first query passes false as its last argument. The same query is repeated with true
        // only when long albums are allowed and the first query returned nothing.
        releases = dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, 1,false).getRelease();
        if (isAllowLongAlbums) {
            if (releases.size() == 0) {
                releases = dsr.queryByReleasesAndArtists(songGroup.getKey(),artistNames, releaseNames, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, 1,true).getRelease();
            }
        }
        MainWindow.logger.warning(songGroup.getKey() + ":" + "Release Matches for song found by Metadata:" + song.getFilename() + ":count:" + releases.size());
        List<ReleaseWrap> releaseWraps = new ArrayList<ReleaseWrap>();
        for (Release next : releases) {
            MainWindow.logger.warning(songGroup.getKey() + ":" + next.getId() + ":" + next.getTitle());
            releaseWraps.add(new ReleaseWrap(next, false));
        }

        // Adds releases reached through the song's acoustid results to the metadata hits and marks
        // any overlap; with long albums off, acoustid releases with more than one track are
        // dropped.
        getReleasesByAcoustid(songGroup, groupSession, songs, releaseWraps, dsr, true, isAllowLongAlbums);
        return releaseWraps;
    }

    /**
     * Query musicbrainz for candidate releases using the song's artist, title and album
     *
     * @param song
     * @return a list of ReleaseWrap or an empty list if no matches found
     * @throws NetworkRetriesExceededException
     */
    public List<ReleaseWrap> queryForCandidateReleasesByArtistTitleAndReleaseForSingleSong(Session groupSession, Song song) throws NetworkRetriesExceededException {
        MainWindow.logger.info("queryForCandidateReleasesByArtistTitleAndReleaseForSingleSong:start");

        if (SongKong.isStopTask()) {
            return new ArrayList<ReleaseWrap>();
        }
        SongKong.checkIn();
        List<Song> songs = new ArrayList<Song>();
        songs.add(song);

        List<Release> releases = new ArrayList<Release>();
        MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();
        // Null unless the all-songs-on-release option is on, in which case every track-level query
        // below passes 1.
        Integer trackCount = null;

        if (UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue()) {
            trackCount = 1;
        }

        //Remove artist joinphrases
        String artist = MusicBrainzNameParser.getArtistCreditWithoutJoinPhrases(song.getArtist());

        // With an album tag the query also filters by the short album form; without one it
        // searches by track and artist only.
        if (!Strings.isNullOrEmpty(song.getAlbum())) {
             releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(), artist, MusicBrainzNameParser.getShortTitle(song.getTitle()), MusicBrainzNameParser.getShortAlbum(song.getAlbum()), null, false, trackCount, MusicBrainzSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();

        } else {
            releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artist, MusicBrainzNameParser.getShortTitle(song.getTitle()), null, false, trackCount, MusicBrainzSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
        }

        //Only requery if first attempt failed;
        if (releases.size() == 0 && MusicBrainzNameParser.isNameWithFeaturedArtist(artist)) {
            String artistWithoutFeatured = MusicBrainzNameParser.getNameWithoutFeaturedArtist(artist);
            if (!Strings.isNullOrEmpty(song.getAlbum())) {
                releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(), artistWithoutFeatured, MusicBrainzNameParser.getShortTitle(song.getTitle()), MusicBrainzNameParser.getShortAlbum(song.getAlbum()), null, false, trackCount, MusicBrainzSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();

            } else {
                releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artistWithoutFeatured, MusicBrainzNameParser.getShortTitle(song.getTitle()), null, false, trackCount, MusicBrainzSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
            }
        } else if (releases.size() == 0 && MusicBrainzNameParser.isNameWithFeaturedArtist2(artist)) {
            String artistWithoutFeatured = MusicBrainzNameParser.getNameWithoutFeaturedArtist2(artist);
            if (!Strings.isNullOrEmpty(song.getAlbum())) {
                releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(), artistWithoutFeatured, MusicBrainzNameParser.getShortTitle(song.getTitle()), MusicBrainzNameParser.getShortAlbum(song.getAlbum()), null, false, trackCount, MusicBrainzSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();

            } else {
                releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artistWithoutFeatured, MusicBrainzNameParser.getShortTitle(song.getTitle()), null, false, trackCount, MusicBrainzSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
            }
        } else if (releases.size() == 0) {
            //Try again by track and artist only
            releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artist, MusicBrainzNameParser.getShortTitle(song.getTitle()), null, false, trackCount, MusicBrainzSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();

            //Then try by candidate release and artist names
            if (releases.size() == 0) {
                // Reached only when the artist matched neither featured form and the
                // track-and-artist retry also came back empty. It falls back to the candidate-name
                // search used by queryForCandidateReleasesForSingleSong.
                FindReleaseCandidateNames findNames = MusicbrainzFindReleaseCandidateNames.getInstance();
                HashSet<String> releaseNames = findNames.queryForCandidateReleases(songGroup, songs, true, false);
                HashSet<String> artistNames = findNames.queryForCandidateArtists(songGroup, songs, true);

                // The last argument is the inverse of the all-songs-on-release option, matching
                // the long-album rule used in the acoustid merge below.
                releases = dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, 1,!UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue()).getRelease();
            }
        }

        MainWindow.logger.warning(songGroup.getKey() + ":" + "Release Matches for song found by Metadata:" + song.getFilename() + ":Count:" + releases.size());
        List<ReleaseWrap> releaseWraps = new ArrayList<ReleaseWrap>();
        for (Release next : releases) {
            MainWindow.logger.warning(songGroup.getKey() + ":" + next.getId() + ":" + next.getTitle());
            releaseWraps.add(new ReleaseWrap(next, false));
        }
        // Long albums are allowed in the acoustid merge only when the all-songs-on-release option
        // is off.
        getReleasesByAcoustid(songGroup,groupSession, songs, releaseWraps, dsr, true, !UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue());
        return releaseWraps;
    }


    /**
     * Base on existing metadata
     *
     * @param groupSession
     * @param song
     * @param isAllowLongAlbums
     * @param stats
     * @param cancelableTask
     * @return
     * @throws Exception
     */
    protected Score matchSingleSongToReleaseUsingExistingFileMetadata(Session groupSession, Song song,boolean isAllowLongAlbums, AnalysisStats stats, CancelableTask cancelableTask) throws Exception {
        List<ReleaseWrap> releaseWrapList = new ArrayList<ReleaseWrap>();

        //Update in memory song from filename metadata
        MiniSongCache mss = new MiniSongCache(song);

        // Unless folder metadata is ignored, empty artist, album or title tags are filled in
        // memory from the filename. The flag is recorded on the snapshot so the change can be
        // undone.
        if (!UserOption.IS_IGNORE_FOLDER_METADATA_SONG.getBooleanValue()) {
            if (Strings.isNullOrEmpty(song.getArtist()) || Strings.isNullOrEmpty(song.getAlbum()) || Strings.isNullOrEmpty(song.getTitle())) {
                ParseMetadataFromFilename.parseSongArtistAlbumTitleDiscNoTrackNo(song, true);
                mss.setUpdatedSongFromFilename(true);
            }
        }

        // Needs a non-empty artist and title, with neither the artist nor the album equal to the
        // unknown marker. An empty album still passes, and the query then skips the album filter.
        // For example, artist "Unknown Artist" goes to the candidate-name branch.
        if (!Strings.isNullOrEmpty(song.getArtist()) && !song.getFieldValueOrEmptyString(SongFieldKey.ARTIST).toLowerCase().equals(UNKNOWN_ARTIST_LOWERCASE) && !song.getFieldValueOrEmptyString(SongFieldKey.ALBUM).toLowerCase().equals(UNKNOWN_ALBUM_LOWERCASE) && !Strings.isNullOrEmpty(song.getTitle())) {
            releaseWrapList = queryForCandidateReleasesByArtistTitleAndReleaseForSingleSong(groupSession, song);
        } else {
            //Only allow long albums if not matching by all songs on release only
            releaseWrapList = queryForCandidateReleasesForSingleSong(groupSession,songGroup, song, !UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue());
        }

        // Nothing found: the filename-derived values are reverted, and null lets match move on to
        // the user-submitted route.
        if (releaseWrapList.size() == 0) {
            mss.revertSong();
            return null;
        }

        //Score and Update
        Score score = scoreAndUpdateWithBestMatch(groupSession, releaseWrapList, song, isAllowLongAlbums, stats, cancelableTask, mss);
        // Null if scoring picked nothing or the score fell under the minimum; the song has already
        // been reverted in either case.
        return score;
    }

    /**
     * Score list and update with best match
     *
     * @param session
     * @param releaseList
     * @param song
     * @param isAllowLongAlbums
     * @param stats
     * @param cancelableTask
     * @param mss
     * @return the best score, or null if no acceptable match
     */
    public Score scoreAndUpdateWithBestMatch(Session session, List<ReleaseWrap> releaseList, Song song, boolean isAllowLongAlbums, AnalysisStats stats, CancelableTask cancelableTask, MiniSongCache mss) {
        // The isAllowLongAlbums argument comes from the caller of match and is passed on to the
        // scorer.
        MainWindow.logger.warning(songGroup.getKey() + ":" + song.getRecNo() + ":isAllowLongAlbums:" + isAllowLongAlbums + ":ReleasesToScore:" + releaseList.size());
        //Now Score
        Score releaseScore = MusicBrainzScorer.getInstance().calculateBestReleaseScoreForSingleSong(songGroup, song, new HashSet<ReleaseWrap>(releaseList), false, isAllowLongAlbums, false, stats, cancelableTask);
        // Undoes the temporary tag edits as soon as scoring has used them, before the match is
        // accepted or rejected. A rejected match therefore leaves the song as it was.
        mss.revertSong();
        if (releaseScore != null) {
            MainWindow.logger.warning(songGroup.getKey() + ":" + song.getRecNo() + ":" + "Best Release score is:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + ":" + releaseScore);
            // The average track-level score must reach 40. For example, 35 returns null and makes
            // match try the next route, while 40 is accepted.
            if (releaseScore.getAverageTrackLevelScore() < MINIMUM_TRACK_SCORE_FOR_AUTO_MATCH) {
                MainWindow.logger.warning(songGroup.getKey() + ":" + song.getRecNo() + ":" + "Rejecting match for because too low score:" + releaseScore.getAverageTrackLevelScore() + " for track on release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
                return null;
            }
            //Update Song with the first result
            Map<Song, Integer> songTracks = new LinkedHashMap<Song, Integer>();
            // Only the first entry of the score's results is used. Its Integer value is paired
            // with this one song in the map passed to the release update.
            songTracks.put(song, releaseScore.getResults().entrySet().iterator().next().getValue());

            
            MainWindow.logger.warning(songGroup.getKey() + ":" + song.getRecNo() + ":" + "Updating " + songTracks.keySet().size() + " songs from MusicBrainz Release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
            // Writes the chosen release's data into the song through the group session; the
            // logging and progress counts that follow depend on this match.
            new UpdateTrackFromMusicbrainzRelease(session).updateSongsFromRelease(songTracks, releaseScore.getRelease());
            UserLogMatches.logMatchedSingleSongToMusicBrainzRelease(songGroup,releaseScore);
            ActivityLogMessages.logMusicBrainzMatch(songGroup, releaseScore);
            // Updates progress and match counts for the one song just written.
            MatchedToMusicBrainzCache.updateProgressAndCounts(new HashSet<Song>(songTracks.keySet()));

            // The Discogs step is wrapped so that any exception is only logged. The MusicBrainz
            // match already written stays, and the score is still returned.
            try {
                //Lookup  Discogs
                String releaseOrMaster = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
                String releaseId = DiscogsUpdate.parseReleaseId(releaseOrMaster);
                // A Discogs update runs only when an id parses from the URL and the Discogs option
                // is on; when no id parses, the raw value is logged.
                if (releaseId != null) {
                    if (UserOption.IS_USE_DISCOGS.getBooleanValue()) {
                        UserLogMatches.logMatchedSingleSongToDiscogsRelease(songGroup, releaseScore, releaseId);
                        ActivityLogMessages.logMusicBrainzMatch(songGroup, releaseScore);
                        new DiscogsUpdate(session).updateFromDiscogs(songTracks.keySet(), releaseId, releaseScore.getRelease());
                    }
                }
                else {
                    MainWindow.logger.log(Level.WARNING, songGroup.getKey() + ":" + song.getRecNo() + ":" + "MusicBrainzRelease:" + releaseScore.getRelease() + ":DiscogsMaster:" + releaseOrMaster);
                }
            } catch (Exception ex) {
                MainWindow.logger.log(Level.WARNING, ex.getMessage(), ex);
            }

            // Returned after the song update, whether or not the Discogs step succeeded.
            return releaseScore;
        }
        return null;
    }


    /**
     * Look up file by acoustid to find user contributed metadata
     *
     * @param session
     * @param song
     * @return
     */
    private UserSubmittedAcoustidDatas findMetadatabyUserSubmittedAcoustId(Session session, Song song) {
        // An empty acoustid id skips the cache check and goes straight to the AcoustID lookup.
        String acoustId = song.getAcoustidId();

        //Check cache first
        if (!Strings.isNullOrEmpty(acoustId)) {
            UserSubmittedAcoustidDatas usads = AcoustIdUserSubmittedCache.getInstanceOf().get(acoustId);
            if (usads != null) {
                return usads;
            }
        }

        //Use AcoustID method
        MainWindow.logger.warning(songGroup.getKey() + ":" + "Searching for Acoustid User Submitted metadata");
        List<Song> songs = new ArrayList<Song>();
        songs.add(song);
        new AcoustId();
        // Results are added to the user-submitted cache so later songs with the same id hit the
        // cache. Only the first result is returned; an empty result gives null.
        List<UserSubmittedAcoustidDatas> newUsads = AcoustId.lookupRecordingsWithUsermetaThatMatchSongs(songGroup, songs, true);
        if (newUsads.size() > 0) {
            AcoustIdUserSubmittedCache.getInstanceOf().addToCache(newUsads);
            return newUsads.get(0);
        }
        return null;
    }

    

    /**
     * Match Song to Releases using information contained in user contributed acoustid
     *
     * @param groupSession
     * @param song
     * @param isAllowLongAlbums
     * @param stats
     * @param cancelableTask
     * @return
     * @throws Exception
     */

    protected Score matchSingleSongToReleaseUsingUserSubmittedMetadata(Session groupSession, Song song, boolean isAllowLongAlbums, AnalysisStats stats, CancelableTask cancelableTask) throws Exception {
        MainWindow.logger.warning(songGroup.getKey() + ":Checking single song:" + song.getTitle() + ":" + song.getArtist());

        // The song's match flags form a bit set; if the MusicBrainz release bit is already set,
        // this route does nothing.
        BigInteger matched = BigInteger.valueOf(song.getMatched());
        if (matched.testBit(Matched.MUSICBRAINZ_RELEASE.getBitNo())) {
            MainWindow.logger.warning(songGroup.getKey() + ":" + song.getRecNo() + ":" + "SongAlreadyMatched:" + song.getMatched());
            return null;
        }


        List<ReleaseWrap> releaseList = null;
        // User-submitted metadata is looked up only when the artist, album or title tag is empty;
        // fully tagged songs return null here.
        if (Strings.isNullOrEmpty(song.getArtist()) || Strings.isNullOrEmpty(song.getAlbum()) || Strings.isNullOrEmpty(song.getTitle())) {
            UserSubmittedAcoustidDatas usads = findMetadatabyUserSubmittedAcoustId(groupSession, song);
            if (usads != null) {
                // Applies the user-submitted data to the song in memory. Candidate search and
                // scoring go ahead only when the temp cache reports that the song was updated.
                SongAcoustIdTempCache satc = new SongAcoustIdTempCache(song, usads.getUsadList());
                if (satc.isUpdatedSongFromFilename()) {

                    // Unlike the existing-metadata route, this check ignores the album, so an
                    // "Unknown Album" tag does not block the artist, title and album query.
                    if (!Strings.isNullOrEmpty(song.getArtist()) && !song.getArtist().toLowerCase().equals(UNKNOWN_ARTIST_LOWERCASE) && !Strings.isNullOrEmpty(song.getTitle())) {
                        releaseList = queryForCandidateReleasesByArtistTitleAndReleaseForSingleSong(groupSession, song);
                    } else {
                        //Only allow long albums if not matching by all songs on release only
                        releaseList = queryForCandidateReleasesForSingleSong(groupSession,songGroup, song, !UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue());
                    }

                    // Nothing found: the applied user data is reverted before returning null.
                    if (releaseList.size() == 0) {
                        satc.revertSong();
                        return null;
                    }

                    //Score and Update
                    Score score = scoreAndUpdateWithBestMatch(groupSession, releaseList, song, isAllowLongAlbums, stats, cancelableTask, satc);
                    return score;
                }
            }
        }
        // Null covers every case where no user data was found, the song was not updated from it,
        // or its tags were all present.
        return null;
    }


    /**
     * Manual test of a track, artist and release query
     *
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        // Manual check that runs one track, artist and release query and prints each returned id
        // and title; the user agent is set before any query is made.
        SongKong.setUserAgent();
        MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();
        // Passes a null group key, true for the flag the other callers set to false, and a track
        // count of 11.
        List<Release> results = dsr.queryByTrackAndArtistAndRelease(null, "The Darkness", "I Believe in a Thing Called Love", "x\\-ray cd#03", null, true, 11, MusicBrainzSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
        System.out.println("Results:" + results.size());
        for (Release next : results) {
            System.out.println(next.getId() + ":" + next.getTitle());
        }
    }


}
