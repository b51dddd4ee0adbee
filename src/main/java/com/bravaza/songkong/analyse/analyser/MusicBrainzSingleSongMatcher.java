/*
 * Finds the MusicBrainz release that best fits one song and then rewrites the song from it. match
 * tries up to three sources in turn and stops at the first that yields a score: the song's stored
 * acoustid id, then the file's own artist, album and title tags (filled in from the filename when
 * allowed), then user-submitted acoustid metadata. Each metadata path gathers candidates through
 * one of two query methods, and both merge in releases reached via acoustid results through
 * getReleasesByAcoustid. Every path ends in scoreAndUpdateWithBestMatch, which scores the
 * candidates, rejects weak matches and writes the winner to the song, the progress cache and, when
 * enabled, Discogs data. The song group given to the constructor supplies the key sent with the
 * queries and log lines.
 */
package com.bravaza.songkong.analyse.analyser;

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
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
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
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.hibernate.Session;

/**
 * Matches individual songs to MusicBrainz releases.
 */
public class MusicBrainzSingleSongMatcher {

    /**
     * Caps how many releases each metadata search asks the server for; it is passed as the limit
     * argument of every queryBy... call in the two candidate query methods.
     */
    public static final int MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA = 20;
    /**
     * Upper bound on how many release ids getReleasesByAcoustid fetches from the server in one
     * batch; releases already in hand or found in the release cache do not count against it.
     */
    public static final int MAXIMUM_NO_OF_RELEASEIDS_TO_GET_FOR_ACOUSTIDS = 20;

    /**
     * Lowest average track-level score that scoreAndUpdateWithBestMatch accepts; the test is a
     * strict less-than, so an average of 39 is rejected and 40 is accepted.
     */
    protected static final int MINIMUM_TRACK_SCORE_FOR_AUTO_MATCH = 40;
    /**
     * Compared against lower-cased tag values, so "Unknown Artist" or "UNKNOWN ARTIST" in a tag is
     * treated like a missing artist when choosing the search method.
     */
    public final static String UNKNOWN_ARTIST_LOWERCASE = "unknown artist";
    public final static String UNKNOWN_ALBUM_LOWERCASE = "unknown album";

    /**
     * Group this matcher works for; its key goes into the server queries and log lines. Two public
     * methods take their own songGroup parameter, which shadows this field inside them.
     */
    private SongGroup songGroup;

    public MusicBrainzSingleSongMatcher(SongGroup songGroup) {
        this.songGroup = songGroup;
    }

    /**
     * Match a single song to a MusicBrainz release.
     *
     * If the song has an acoustid id first try matching by that, then try using the file metadata,
     * then try using user submitted acoustid metadata.
     */
    public Score match(Session groupSession, Song song, boolean isAllowLongAlbums, AnalysisStats stats, CancelableTask cancelableTask) throws Exception
    {
        // Stays null unless a source produces an accepted match; each later source is tried only
        // while it is still null.
        Score score = null;
        MiniSongCache mss;
        // Gives scoreAndUpdateWithBestMatch something to call revertSong on; nothing on this path
        // marks it as updated from the filename, unlike the file-metadata path.
        mss = new MiniSongCache(song);

        MusicBrainzSearchRelease msr = new MusicBrainzSearchRelease();
        // Left null unless the singles-only preference is set, in which case 1 is passed to the
        // acoustid query as the track count.
        Integer trackCount = null;
        List<ReleaseWrap> releaseWrapList = new ArrayList<>();

        //Restrict to single track releases if user only wants songs matched to singles
        if(UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly())
        {
            trackCount=1;
        }

        //To use Acoustid Id
        if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID)))
        {
            // Runs only when the ACOUSTID_ID field is non-empty; every release returned is wrapped
            // with its acoustid flag set to true.
            ReleaseList releaseList = msr.queryByAcoustId(songGroup.getKey(), song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID),trackCount,0);
            for(Release release:releaseList.getRelease())
            {
                releaseWrapList.add(new ReleaseWrap(release, true));
            }

            // An empty result skips scoring and leaves score null, so the metadata paths run next;
            // a non-empty result that scoreAndUpdateWithBestMatch rejects also leaves score null
            // and falls through the same way.
            if(releaseWrapList.size() > 0)
            {
                score = scoreAndUpdateWithBestMatch(groupSession, releaseWrapList, song, isAllowLongAlbums, stats, cancelableTask, mss);
            }
        }

        //to use File Metadata
        if(score==null)
        {
            score = matchSingleSongToReleaseUsingExistingFileMetadata(groupSession, song, isAllowLongAlbums, stats, cancelableTask);

            //to use User supplied Acoustids metadata
            if (score == null) {
                // User-submitted metadata is consulted last, and only when the file-metadata path
                // returned null.
                score = matchSingleSongToReleaseUsingUserSubmittedMetadata(groupSession, song, isAllowLongAlbums, stats, cancelableTask);
            }
        }
        return score;
    }

    /**
     * Adds MusicBrainz releases found via the acoustid results of the songs to the given release list.
     *
     * @throws NetworkRetriesExceededException
     */
    public void getReleasesByAcoustid(SongGroup songGroup, Session session, List<Song> songs, List<ReleaseWrap> releaseWraps, MusicBrainzSearchRelease sr, boolean isOnlyUseRecordingWithMostSources, boolean isAllowLongAlbums) throws NetworkRetriesExceededException
    {
        ArrayListMultimap.create();
        // Acoustid results come from cache or database keyed by string; they are then flattened
        // into skeletons, each carrying a release id, its track count and compilation flags, which
        // is all the loop below reads.
        Map<String, Result> results = AcoustidHelper.getMusicBrainzAcoustidResultsFromCacheOrDb(songs);

        //Preprocess, convert into simpler form making it easier to process
        List<AcoustIdSkeleton> acoustIdSkeletons = AcoustidHelper.convertResultsToAcoustIdSkeletons(results, isOnlyUseRecordingWithMostSources);

        MainWindow.logger.warning(songGroup.getKey()+":Release Matches Found by Acoustid:"+songs.get(0).getFilename()+":"+acoustIdSkeletons.size()+":limit:"+acoustIdSkeletons.size());


        //Index the releases we already have by release id
        Map<String, ReleaseWrap> releaseWrapMap = new HashMap<>();
        // Indexing by release id lets an acoustid hit on a release already found by metadata just
        // set its acoustid flag instead of adding a duplicate; if two incoming wraps share an id,
        // the later one wins.
        for(ReleaseWrap releaseWrap:releaseWraps)
        {
            releaseWrapMap.put(releaseWrap.getRelease().getId(),releaseWrap);
        }

        //Is already present in map or in Cache or need to retrieve from server
        List<String> releasesWeNeedToGetFromBravaza = new ArrayList<>();

        // Three queues of ids still to fetch, kept apart so that non-compilations fill the limit
        // first, then single-artist compilations, then various-artist compilations.
        List<String> notCompReleasesWeNeedToGetFromBravaza = new ArrayList<>();
        List<String> saReleasesWeNeedToGetFromBravaza = new ArrayList<>();
        List<String> vaReleasesWeNeedToGetFromBravaza = new ArrayList<>();

        //See which releases we dont already have
        for (AcoustIdSkeleton acoustIdSkeleton : acoustIdSkeletons)
        {
            // When long albums are not allowed, a skeleton whose release has other than one track
            // is ignored entirely; such a release already in releaseWraps stays in the result but
            // is not marked as an acoustid match.
            if(!isAllowLongAlbums)
            {
                if (acoustIdSkeleton.getTrackCount() != 1) {
                    continue;
                }
            }

            // Each skeleton is settled in the cheapest way available: mark an existing wrap, else
            // take the release from MusicBrainzReleaseCache, else queue its id for a server fetch.
            if (releaseWrapMap.containsKey(acoustIdSkeleton.getReleaseId()))
            {
                releaseWrapMap.get(acoustIdSkeleton.getReleaseId()).setAcoustidMatch(true);
            }
            else if (MusicBrainzReleaseCache.getInstanceOf().isInCache(acoustIdSkeleton.getReleaseId()))
            {

                // A release taken from the cache is wrapped with the acoustid flag set and does
                // not count toward the fetch limit.
                releaseWrapMap.put(acoustIdSkeleton.getReleaseId(), new ReleaseWrap(MusicBrainzReleaseCache.getInstanceOf().get(acoustIdSkeleton.getReleaseId()),true));
            }
            else
            {
                //Prioritize releases, non compilations, followed by single-artist compilations followed by any other compilation
                //We enforce limit later
                if (!acoustIdSkeleton.isCompilation()) {
                    // A compilation flagged as neither single-artist nor various-artist matches no
                    // branch, so its id is queued nowhere and it is not fetched.
                    notCompReleasesWeNeedToGetFromBravaza.add(acoustIdSkeleton.getReleaseId());
                } else if (acoustIdSkeleton.isSaCompilation()) {
                    saReleasesWeNeedToGetFromBravaza.add(acoustIdSkeleton.getReleaseId());
                } else if (acoustIdSkeleton.isVaCompilation()) {
                    vaReleasesWeNeedToGetFromBravaza.add(acoustIdSkeleton.getReleaseId());
                }
            }
        }
        // Worked example with the limit of 20: with 15 non-compilation, 10 single-artist and 5
        // various-artist ids queued, all 15 are taken, the second loop adds 5 and breaks at 20,
        // and the size guard before the third loop then skips it.
        for(String releaseId:notCompReleasesWeNeedToGetFromBravaza)
        {
            releasesWeNeedToGetFromBravaza.add(releaseId);
            if(releasesWeNeedToGetFromBravaza.size()>=MAXIMUM_NO_OF_RELEASEIDS_TO_GET_FOR_ACOUSTIDS)
            {
                break;
            }

        }
        if(releasesWeNeedToGetFromBravaza.size()<MAXIMUM_NO_OF_RELEASEIDS_TO_GET_FOR_ACOUSTIDS)
        {
            for (String releaseId : saReleasesWeNeedToGetFromBravaza) {
                releasesWeNeedToGetFromBravaza.add(releaseId);
                if (releasesWeNeedToGetFromBravaza.size() >= MAXIMUM_NO_OF_RELEASEIDS_TO_GET_FOR_ACOUSTIDS) {
                    break;
                }
            }
        }
        if(releasesWeNeedToGetFromBravaza.size()<MAXIMUM_NO_OF_RELEASEIDS_TO_GET_FOR_ACOUSTIDS)
        {
            for (String releaseId : vaReleasesWeNeedToGetFromBravaza) {
                releasesWeNeedToGetFromBravaza.add(releaseId);
                if (releasesWeNeedToGetFromBravaza.size() >= MAXIMUM_NO_OF_RELEASEIDS_TO_GET_FOR_ACOUSTIDS) {
                    break;
                }
            }
        }

        // All queued ids go to the server in a single request; each returned release replaces any
        // entry with the same id and is flagged as an acoustid match.
        if (releasesWeNeedToGetFromBravaza.size() > 0)
        {
            List<Release> results2 = sr.queryByReleaseId(songGroup.getKey(), releasesWeNeedToGetFromBravaza);
            for (Release next : results2)
            {
                releaseWrapMap.put(next.getId(),new ReleaseWrap(next,true));
            }
        }
        // The caller's list is emptied and refilled from the map, so the caller sees the merged
        // result through the same list object; HashMap iteration order is unspecified, so the
        // incoming order of releaseWraps is not kept.
        releaseWraps.clear();
        for(ReleaseWrap next:releaseWrapMap.values())
        {
            releaseWraps.add(next);
        }
        // Reads songs.get(0), so songs must be non-empty; the same holds for the earlier log line.
        MainWindow.logger.warning(songGroup.getKey()+":Release Matches Found Combined:"+songs.get(0).getFilename()+":"+releaseWraps.size());
    }

    /**
     * Get list of possible matching releases using candidate release and artist names from the song metadata
     * (if enabled), combined with releases found by acoustid.
     */
    public List<ReleaseWrap> queryForCandidateReleasesForSingleSong(Session groupSession, SongGroup songGroup,  Song song, boolean isSearchUsingMetadata, boolean isAllowLongAlbums) throws NetworkRetriesExceededException
    {
        // A stop request returns an empty list at once, which callers treat as no candidates.
        if(SongKong.isStopTask())
        {
            return new ArrayList<>();
        }
        SongKong.checkIn();
        List<Song> songs = new ArrayList<>();
        songs.add(song);
        List<Release> releases = new ArrayList<>();
        MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();
        if(isSearchUsingMetadata)
        {
            FindReleaseCandidateNames findNames = MusicbrainzFindReleaseCandidateNames.getInstance();
            // Both name sets come from this single song's metadata and feed one combined
            // release-and-artist search capped at the metadata limit.
            HashSet<String> releaseNames = findNames.queryForCandidateReleases(songGroup, songs,true);
            HashSet<String> artistNames = findNames.queryForCandidateArtists(songGroup, songs,true);
            releases = dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, 1,false).getRelease();
            //Drop Back to any if no singles found
            if(isAllowLongAlbums)
            {
                // The fallback runs only when long albums are allowed and the first search found
                // nothing; it repeats the same search with the final argument switched from false
                // to true.
                if(releases.size()==0)
                {
                    releases = dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, 1, true).getRelease();
                }
            }
            MainWindow.logger.warning("Release Matches for song found by Metadata:"+song.getFilename()+":"+releases.size());
        }

        // Metadata hits are wrapped with the acoustid flag false; getReleasesByAcoustid later sets
        // the flag on any of them that acoustid also reports.
        List<ReleaseWrap> releaseWraps = new ArrayList<>();
        for(Release next:releases)
        {
            releaseWraps.add(new ReleaseWrap(next, false));
        }

        // Runs even when isSearchUsingMetadata is false, so acoustid-derived releases can be the
        // only candidates returned.
        getReleasesByAcoustid(songGroup, groupSession, songs, releaseWraps, dsr, true, isAllowLongAlbums);
        return releaseWraps;
    }


    /**
     * Get list of possible matching releases by searching on artist, title and (if present) album of the song,
     * retrying without featured artists and falling back to candidate release and artist names, combined with
     * releases found by acoustid.
     */
    public List<ReleaseWrap> queryForCandidateReleasesByArtistTitleAndReleaseForSingleSong(Session groupSession,  Song song, boolean isSearchUsingMetadata) throws NetworkRetriesExceededException {
        MainWindow.logger.info("queryForCandidateReleasesByArtistTitleAndReleaseForSingleSong:start");
        if(SongKong.isStopTask())
        {
            return new ArrayList<>();
        }
        SongKong.checkIn();
        List<Song> songs = new ArrayList<>();
        songs.add(song);
        List<Release> releases = new ArrayList<>();
        MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();

        // trackCount is 1 under the singles-only preference and null otherwise, and is passed
        // unchanged to every track query below.
        Integer trackCount = null;
        if(UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly())
        {
            trackCount=1;
        }

        if(isSearchUsingMetadata)
        {
            // The artist is reduced to its credit without join phrases before any search, while
            // title and album are shortened by MusicBrainzNameParser at each call.
            String artist = MusicBrainzNameParser.getArtistCreditWithoutJoinPhrases(song.getArtist());
            // With an album tag the search also constrains the release name; without one it
            // searches by track and artist alone.
            if (!Strings.isNullOrEmpty(song.getAlbum())) {
                releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(),
                        artist,
                        MusicBrainzNameParser.getShortTitle(song.getTitle()),
                        MusicBrainzNameParser.getShortAlbum(song.getAlbum()),
                        null,
                        false,
                        trackCount,
                        MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA,
                        true).getRelease();
            } else {
                releases = dsr.queryByTrackAndArtist(songGroup.getKey(),
                        artist,
                        MusicBrainzNameParser.getShortTitle(song.getTitle()), null, false, trackCount, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
            }


            //Try Featured
            if (releases.size() == 0 && MusicBrainzNameParser.isNameWithFeaturedArtist(artist)) {
                // Reached only when the first search found nothing and the artist matches the
                // first featured-artist form; the search is repeated with the featured part
                // removed, keeping the same with-album or without-album choice.
                String artistWithoutFeatured = MusicBrainzNameParser.getNameWithoutFeaturedArtist(artist);
                if (!Strings.isNullOrEmpty(song.getAlbum())) {
                    releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(),
                            artistWithoutFeatured,
                            MusicBrainzNameParser.getShortTitle(song.getTitle()),
                            MusicBrainzNameParser.getShortAlbum(song.getAlbum()),
                            null,
                            false,
                            trackCount,
                            MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA,
                            true).getRelease();
                } else {
                    releases = dsr.queryByTrackAndArtist(songGroup.getKey(),
                            artistWithoutFeatured,
                            MusicBrainzNameParser.getShortTitle(song.getTitle()), null, false, trackCount, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
                }
            }
            //Try the alternative featured artist form
            else if (releases.size() == 0 && MusicBrainzNameParser.isNameWithFeaturedArtist2(artist)) {
                // The second featured-artist form is tried only when the first form does not
                // apply, so at most one stripped-artist retry happens.
                String artistWithoutFeatured = MusicBrainzNameParser.getNameWithoutFeaturedArtist2(artist);
                if (!Strings.isNullOrEmpty(song.getAlbum())) {
                    releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(),
                            artistWithoutFeatured,
                            MusicBrainzNameParser.getShortTitle(song.getTitle()),
                            MusicBrainzNameParser.getShortAlbum(song.getAlbum()),
                            null,
                            false,
                            trackCount,
                            MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA,
                            true).getRelease();
                } else {
                    releases = dsr.queryByTrackAndArtist(songGroup.getKey(),
                            artistWithoutFeatured,
                            MusicBrainzNameParser.getShortTitle(song.getTitle()), null, false,trackCount, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
                }
            } else if(releases.size()==0)
            {
                // Reached when nothing was found and neither featured form applies: the search is
                // redone by track and artist without the album, and if that is still empty, by
                // candidate release and artist names. The featured-artist branches never reach
                // this name-based fallback.
                releases = dsr.queryByTrackAndArtist(songGroup.getKey(),
                        artist,
                        MusicBrainzNameParser.getShortTitle(song.getTitle()), null, false, trackCount, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();

                //Drop Back to searching using candidate release and artist names
                if(releases.size()==0)
                {
                    FindReleaseCandidateNames findNames = MusicbrainzFindReleaseCandidateNames.getInstance();

                    HashSet<String> releaseNames = findNames.queryForCandidateReleases(songGroup, songs,true);
                    HashSet<String> artistNames = findNames.queryForCandidateArtists(songGroup, songs,true);
                    // The last argument is true exactly when the singles-only preference is off,
                    // the counterpart of the isAllowLongAlbums fallback in
                    // queryForCandidateReleasesForSingleSong.
                    releases = dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, 1,!UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly()).getRelease();
                }
            }
            MainWindow.logger.warning("Release Matches for song found by Metadata:"+song.getFilename()+":"+releases.size());
        }

        List<ReleaseWrap> releaseWraps = new ArrayList<>();
        for(Release next:releases)
        {
            releaseWraps.add(new ReleaseWrap(next, false));
        }

        // Long albums are allowed for the acoustid merge exactly when the singles-only preference
        // is off.
        getReleasesByAcoustid(songGroup, groupSession, songs, releaseWraps, dsr, true,!UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly());
        return releaseWraps;
    }

    /**
     * Find matches using the metadata of the file, filling in missing artist, album or title from the filename
     * if allowed, and update the song with the best match.
     *
     * @param groupSession
     * @param song
     * @param isAllowLongAlbums
     * @param cancelableTask
     * @return score of the match, or null if not matched
     * @throws Exception
     */
    protected Score matchSingleSongToReleaseUsingExistingFileMetadata(Session groupSession, Song song, boolean isAllowLongAlbums, AnalysisStats stats, CancelableTask cancelableTask) throws Exception
    {
        List<ReleaseWrap> releaseWrapList = new ArrayList<>();
        MiniSongCache mss;
        // Records filename-derived changes so that revertSong can undo them; the song is reverted
        // here when no candidates are found, and inside scoreAndUpdateWithBestMatch otherwise.
        mss = new MiniSongCache(song);

        // Filename parsing happens only when file metadata is not ignored and at least one of
        // artist, album or title is empty. Afterwards, an empty or "unknown artist" artist, an
        // "unknown album" album, or an empty title sends the song to the name-based search;
        // otherwise the artist/title search runs, which itself drops the album constraint when the
        // album is empty.
        if(!UserPreferences.getInstance().isIgnoreFileMetadataWhenSongMatching())
        {
            //If metadata is missing try and get it from the filename
            if (Strings.isNullOrEmpty(song.getArtist())
                || Strings.isNullOrEmpty(song.getAlbum())
                || Strings.isNullOrEmpty(song.getTitle()))
            {
                ParseMetadataFromFilename.parseSongArtistAlbumTitleDiscNoTrackNo(song, true);
                mss.setUpdatedSongFromFilename(true);
            }
        }

        //to use Metadata
        if (Strings.isNullOrEmpty(song.getArtist())
            || song.getFieldValueOrEmptyString(SongFieldKey.ARTIST).toLowerCase().equals(UNKNOWN_ARTIST_LOWERCASE)
            || song.getFieldValueOrEmptyString(SongFieldKey.ALBUM).toLowerCase().equals(UNKNOWN_ALBUM_LOWERCASE)
            || Strings.isNullOrEmpty(song.getTitle()))
        {
            //Use Tags to Find Names
            releaseWrapList = queryForCandidateReleasesForSingleSong(groupSession, songGroup, song, !UserPreferences.getInstance().isIgnoreMetadataWhenSongMatching(), !UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly());
        }
        else
        {
            //Use Tags to find Tracks
            releaseWrapList = queryForCandidateReleasesByArtistTitleAndReleaseForSingleSong(groupSession, song, !UserPreferences.getInstance().isIgnoreMetadataWhenSongMatching());
        }
        // No candidates means no scoring; the song is restored, and returning null lets match try
        // user-submitted metadata next.
        if (releaseWrapList.size() == 0)
        {
            mss.revertSong();
            return null;
        }
        Score score = scoreAndUpdateWithBestMatch(groupSession, releaseWrapList, song, isAllowLongAlbums,stats, cancelableTask, mss);
        return score;
    }



    /**
     * Find best match from possible list of releases, after matched with a release the song is updated.
     *
     * @param session
     * @param releaseList
     * @param song
     * @param isAllowLongAlbums
     * @return score of the match, or null if not matched
     */
    public Score scoreAndUpdateWithBestMatch(Session session, List<ReleaseWrap> releaseList, Song song, boolean isAllowLongAlbums,
                                           AnalysisStats stats, CancelableTask cancelableTask, MiniSongCache mss) {
        //One or more releaseIds we need to collate together into an ordered list and get the candidate with the top score
        Score releaseScore = com.bravaza.songkong.analyse.musicbrainz.scoring.MusicBrainzScorer.getInstance().calculateBestReleaseScoreForSingleSong(songGroup, song, new HashSet<ReleaseWrap>(releaseList), false, isAllowLongAlbums, false, stats, cancelableTask);
        // The list is copied into a HashSet before scoring, so duplicate wraps are scored once.
        // The song is reverted through mss before the score is examined, so the revert applies
        // whether the match is then rejected or accepted and updated below.
        mss.revertSong();
        if (releaseScore != null) {
            MainWindow.logger.warning(songGroup.getKey() + ":" + song.getRecNo() + ":Best Release score is:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + ":" + releaseScore);
            // A rejected score returns null without touching the song or caches, so match moves on
            // to its next source.
            if (releaseScore.getAverageTrackLevelScore() < MINIMUM_TRACK_SCORE_FOR_AUTO_MATCH) {
                MainWindow.logger.warning(songGroup.getKey() + ":" + song.getRecNo() + ":Rejecting match for because too low score:" + releaseScore.getAverageTrackLevelScore() + " for track on release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
                return null;
            }
            Map<Song, Integer> songTracks = new LinkedHashMap<>();
            // The song is paired with the value of the first entry in the score's results; an
            // empty results map would throw NoSuchElementException here.
            songTracks.put(song, releaseScore.getResults().entrySet().iterator().next().getValue());

            MainWindow.logger.warning(songGroup.getKey() + ":" + song.getRecNo() + ":Updating " + songTracks.keySet().size() + " songs from MusicBrainz Release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
            // Order matters from here: the song is rewritten from the release first, then the
            // match is logged and progress counts updated, and only then is Discogs data applied.
            UpdateTrackFromMusicbrainzRelease utfr = new UpdateTrackFromMusicbrainzRelease(session);
            utfr.updateSongsFromRelease(songTracks, releaseScore);
            UserLogMatches.logMatchedSingleSongToMusicBrainzRelease(songGroup, releaseScore);

            //Update cache
            MatchedToMusicBrainzCache.updateProgressAndCounts(new HashSet<>(songTracks.keySet()));
            // All Discogs work sits in this try block; any exception is logged and swallowed, so a
            // Discogs problem never undoes the MusicBrainz update already made and releaseScore is
            // still returned.
            try {
                String releaseOrMaster = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
                // The Discogs id is parsed from the song's Discogs release URL field as it stands
                // after the MusicBrainz update; a null id is only logged, and a found id is used
                // only when the Discogs preference is on.
                String releaseId = DiscogsUpdate.parseReleaseId(releaseOrMaster);
                if(releaseId!=null)
                {
                    if(UserPreferences.getInstance().isUseDiscogs())
                    {
                        UserLogMatches.logMatchedSingleSongToDiscogsRelease(songGroup, releaseScore, releaseId);
                        DiscogsUpdate du;
                        du = new DiscogsUpdate(session);
                        du.updateMatchedToMusicBrainzSongsFromDiscogs(songTracks.keySet(), releaseId, releaseScore.getRelease());
                    }
                }
                else
                {
                    MainWindow.logger.log(Level.WARNING, songGroup.getKey() + ":" + song.getRecNo() + ":MusicBrainzRelease:" + releaseScore.getRelease() + ":DiscogsMaster:" + releaseOrMaster);
                }
            }
            catch(Exception ex)
            {
                MainWindow.logger.log(Level.WARNING,ex.getMessage(),ex);
            }
            return releaseScore;
        } else {
            return null;
        }
    }

    /**
     * Check to see if Acoustid has a match with User Submitted metadata for any acoustids for this file.
     *
     * @param song
     * @return
     */
    private UserSubmittedAcoustidDatas findMetadatabyUserSubmittedAcoustId(Session session, Song song)
    {
        //Check the cache first to avoid a lookup
        String acoustId = song.getAcoustidId();
        // The cache is consulted only when the song has an acoustid id; without one, every call
        // goes to the lookup below.
        if(!Strings.isNullOrEmpty(acoustId))
        {
            UserSubmittedAcoustidDatas usads = AcoustIdUserSubmittedCache.getInstanceOf().get(acoustId);
            if (usads != null) {
                return usads;
            }
        }
        MainWindow.logger.warning(songGroup.getKey()+":Searching for Acoustid User Submitted metadata");
        List<Song> songs = new ArrayList<>();
        songs.add(song);
        AcoustId acoustId2 = new AcoustId();
        // The lookup may return several results for the single song; all of them are cached, but
        // only the first is returned, and an empty list yields null.
        List<UserSubmittedAcoustidDatas> newUsads = acoustId2.lookupRecordingsWithUsermetaThatMatchSongs(songGroup,songs,true);
        if(newUsads.size()>0)
        {
            AcoustIdUserSubmittedCache.getInstanceOf().addToCache(newUsads);
            return newUsads.get(0);
        }
        return null;
    }

    /**
     * Lookup user submitted acoustid metadata for a song that is missing artist, album or title, and if that
     * updates the song try to match it to a MusicBrainz release.
     *
     * @param groupSession
     * @param song
     * @param isAllowLongAlbums
     * @return score of the match, or null if not matched
     * @throws Exception
     */
    protected Score matchSingleSongToReleaseUsingUserSubmittedMetadata(Session groupSession, Song song, boolean isAllowLongAlbums, AnalysisStats stats, CancelableTask cancelableTask) throws Exception
    {
        MainWindow.logger.warning(songGroup.getKey()+":Checking single song:"+song.getTitle()+":"+song.getArtist());

        //Make sure song not already matched to a MusicBrainz release
        BigInteger matched = BigInteger.valueOf(song.getMatched());
        // getMatched is turned into a BigInteger so that one flag bit can be tested; testBit(n) is
        // true when bit n is set, as bit 3 is for 8 (binary 1000). Songs with the
        // MusicBrainz-release bit set are skipped and only logged.
        if (!matched.testBit(Matched.MUSICBRAINZ_RELEASE.getBitNo()))
        {
            // Stays null unless the search below runs; the user-submitted lookup happens only when
            // artist, album or title is empty.
            List<ReleaseWrap> releaseList = null;

            //Only try if artist, album or title is missing from existing metadata
            if (Strings.isNullOrEmpty(song.getArtist())
                 || Strings.isNullOrEmpty(song.getAlbum())
                 || Strings.isNullOrEmpty(song.getTitle()))
            {
                UserSubmittedAcoustidDatas usads = findMetadatabyUserSubmittedAcoustId(groupSession, song);
                if (usads != null) {
                    // satc is built from the song and the user-submitted list and, like mss
                    // elsewhere, can revert the song; searching continues only when its
                    // isUpdatedSongFromFilename is true, otherwise the method ends with null.
                    SongAcoustIdTempCache satc = new SongAcoustIdTempCache(song, usads.getUsadList());
                    if (satc.isUpdatedSongFromFilename()) {
                        // Unlike the file-metadata path, this choice ignores an "unknown album"
                        // value; an empty or "unknown artist" artist, or an empty title, picks the
                        // name-based search.
                        if (Strings.isNullOrEmpty(song.getArtist()) || song.getArtist().toLowerCase().equals(UNKNOWN_ARTIST_LOWERCASE) || Strings.isNullOrEmpty(song.getTitle())) {
                            releaseList = queryForCandidateReleasesForSingleSong(groupSession, songGroup, song, !UserPreferences.getInstance().isIgnoreMetadataWhenSongMatching(), !UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly());
                        } else {
                            releaseList = queryForCandidateReleasesByArtistTitleAndReleaseForSingleSong(groupSession, song, !UserPreferences.getInstance().isIgnoreMetadataWhenSongMatching());
                        }

                        // With no candidates the song is reverted here; otherwise
                        // scoreAndUpdateWithBestMatch reverts it through satc.
                        if (releaseList.size() == 0) {
                            satc.revertSong();
                            return null;
                        }

                        Score score = scoreAndUpdateWithBestMatch(groupSession, releaseList, song, isAllowLongAlbums,stats, cancelableTask, satc);
                        return score;
                    }
                }

            }
        }
        else
        {
            MainWindow.logger.warning(songGroup.getKey()+ ":" +song.getRecNo()+":SongAlreadyMatched:"+song.getMatched());
        }
        // Null is returned for an already-matched song, for complete artist, album and title, for
        // no user-submitted data, or when satc reports no update.
        return null;
    }
}
