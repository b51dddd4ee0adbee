package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;
import com.google.common.collect.TreeMultiset;
import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.acoustid.AcoustIdPair;
import com.bravaza.songkong.analyse.acoustid.AcoustIdPairSourceComparator;
import com.bravaza.songkong.analyse.acoustid.AcoustIdPairs;
import com.bravaza.songkong.analyse.acoustid.AcoustidHelper;
import com.bravaza.songkong.analyse.acoustid.ReleaseIdType;
import com.bravaza.songkong.analyse.acoustid.UserSubmittedAcoustidData;
import com.bravaza.songkong.analyse.acoustid.UserSubmittedAcoustidDatas;
import com.bravaza.songkong.analyse.classical.MusicBrainzClassicalChecker;
import com.bravaza.songkong.analyse.classical.MusicBrainzClassicalUpdateSong;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.ArtistNameHandler;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.ReleaseNameHandler;
import com.bravaza.songkong.analyse.musicbrainz.ArtistRelationshipsAndCredits;
import com.bravaza.songkong.analyse.musicbrainz.ArtworkReleaseLookup;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzProcessRecordingRelations;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzRecordingUpdateSong;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzUpdateSong;
import com.bravaza.songkong.analyse.musicbrainz.scoring.CompilationHelper;
import com.bravaza.songkong.analyse.toplevelanalyzer.Matched;
import com.bravaza.songkong.analyse.track.TrackNameHandler;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * Matches by acoustid fingerprint but when runninf SongKong in SongOnly mode
 *
 * Songs are allocated all the track details found in the acoustid recording including recordingId
 *
 */
public class RecordingOnlyMatcher {

    /**
     * Strict upper bound on the gap between song and pair durations, in the same units as both.
     */
    public static final int DURATION_LIMIT = 20;

    /**
     *
     * Finds best matching Acopustid Pairs (records as at least one if exists), then from this find the
     * matching MB Release and put in songPotentialMatchMap.
     *
     * @param songs
     * @param songPotentialMatchMap
     */
    private void matchSongsToAcoustIdPairs(List<Song> songs,
                                          Map<Song, SongPotentialMatch> songPotentialMatchMap,
                                          List<Song> songsUserMeta,
                                          List<Song> songsUserMetaBadLookups,
                                          Set<String> failedMbReleaseLookups
    ) throws NetworkRetriesExceededException {
        Map<Song, Result> songResults = AcoustidHelper.getMusicBrainzSongAcoustidResultsFromCacheOrDb(songs);

        Map<Song, AcoustIdPairs> songAcoustIdPairs = new LinkedHashMap<>();
        for (Map.Entry<Song, Result> entry : songResults.entrySet()) {

            // A song whose result is null gets no entry here, so it is left out of both the pair
            // matching and songsUserMeta below.
            if(entry.getValue() != null) {
                AcoustIdPairs aip = AcoustidHelper.convertResultToAcoustIdPairs(entry.getValue(), 5);
                songAcoustIdPairs.put(entry.getKey(), aip);
            }
        }

        //Count how many songs each release appears in
        Multiset<String> releaseIdCount = TreeMultiset.create();
        Multiset<String> releaseIds = TreeMultiset.create();

        for(AcoustIdPairs next : songAcoustIdPairs.values()) {
            // A set, so a release is counted once per song however many of the song's pairs list
            // it. For example, release A in two pairs of song 1 and in one pair of song 2 gives A
            // a count of 2, not 3.
            Set<String> releaseIdsInSong = new LinkedHashSet<>();
            for(AcoustIdPair nextArp : next.getAcoustidPairs()) {
                for(ReleaseIdType releaseIdType : nextArp.getReleases()) {
                    releaseIdsInSong.add(releaseIdType.getReleaseId());
                }
            }
            releaseIds.addAll(releaseIdsInSong);
        }
        // Reorders by count, highest first. Ties keep the TreeMultiset's order, so they go by
        // ascending release id. The copy is immutable and shared by every song in the group.
        releaseIds = Multisets.copyHighestCountFirst(releaseIds);
        for(Song song : songAcoustIdPairs.keySet()) {
            AcoustIdPairs songRecordings = songAcoustIdPairs.get(song);
            if (songRecordings != null && songRecordings.getAcoustidPairs().size() > 0) {
                MainWindow.userInfoLogger.severe(">>>>" + song.getFilename() + ":" + songRecordings.getAcoustidPairs().size());
                findAcousticPairsForSongs(song,songRecordings,songPotentialMatchMap,releaseIds,songsUserMetaBadLookups,failedMbReleaseLookups);
            }
            else {
                //If already matched to musicbrainz fine otherwise it should do a metadata match
                BigInteger matched = BigInteger.valueOf(song.getMatched());
                // A song with no usable pairs goes to metadata matching only if its
                // ACOUSTID_RELEASE bit is not already set.
                if (!matched.testBit(Matched.ACOUSTID_RELEASE.getBitNo())) {
                    songsUserMeta.add(song);
                }
            }
        }
    }

    /**
     * Tries the releases shared by two or more songs in the group, most shared first, and records
     * the first one that loads against this song. Returns false if none load.
     */
    private boolean findMostPopularReleaseId(Song song,
                                             List<AcoustIdPair> arps,
                                             Map<Song, SongPotentialMatch> songPotentialMatchMap,
                                             Multiset<String> releaseIds,
                                             Set<String> failedMbReleaseLookups
                                            ) throws NetworkRetriesExceededException
    {
        //Find an album that matches by working through the most popular albums over all songs, if
        //album all found in this song use the song with the most sources.
        for(String releaseId : releaseIds.elementSet()) {
            // Counts only fall from here on, so the first count of 1 means no later release is
            // shared by two songs. Only releases found in at least two songs are tried.
            if(releaseIds.count(releaseId) > 1) {
                for(AcoustIdPair arp : arps) {
                    //Loop through the releases for this andPair to see if most popular occurs here
                    for(ReleaseIdType releaseIdInArp : arp.getReleases()) {

                        if(releaseIdInArp.getReleaseId().equals(releaseId)) {
                            // A release id that once failed to load is skipped for every later
                            // song in this group, which avoids repeated lookups.
                            if(!failedMbReleaseLookups.contains(releaseId)) {

                                Release release = MusicBrainzReleaseCache.getInstanceOf().getOrAdd(releaseId);
                                if (release != null) {
                                    // The first hit wins. Releases are tried most popular first,
                                    // and for each release the pairs are tried in their sorted
                                    // order.
                                    songPotentialMatchMap.put(song, new SongPotentialMatch(arp, release));
                                    return true;
                                }
                                failedMbReleaseLookups.add(releaseId);
                            }
                        }
                    }
                }
            }
            else {
                break;
            }
        }
        return false;
    }

    /**
     * Records the first release of ap that loads, skipping ids already known to fail.
     */
    private boolean findArpWithValidRelease(Song song,
                                            Map<Song,
                                            SongPotentialMatch> songPotentialMatchMap,
                                            AcoustIdPair ap,
                                            Set<String> failedMbReleaseLookups
                                           ) throws NetworkRetriesExceededException {
        //Look through the Releases in arp until find one that returns an existing result from
        //musicbrains
        for(ReleaseIdType releaseIdInArp : ap.getReleases()) {

            if(failedMbReleaseLookups.contains(releaseIdInArp.getReleaseId())) {
                continue;
            }
            // A null from the cache means the release could not be loaded, and the next release id
            // of the same pair is tried.
            Release release = MusicBrainzReleaseCache.getInstanceOf().getOrAdd(releaseIdInArp.getReleaseId());
            if (release != null) {
                songPotentialMatchMap.put(song, new SongPotentialMatch(ap, release));
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers pairs whose artist, and then title, match the song, and otherwise falls back to the
     * pair with the most sources.
     */
    private boolean findBestArp(Song song,
                                Map<Song, SongPotentialMatch> songPotentialMatchMap,
                                List<AcoustIdPair> arps,
                                Set<String> failedMbReleaseLookups
                               ) throws NetworkRetriesExceededException {
        //Check to see if there is already an artist match because that may provide a means of navigating the growing alternatives more
        //quickly, if there isnt just take the most popular

        //No point doing this for null artists
        if(!Strings.isNullOrEmpty(song.getArtist())) {
            List<AcoustIdPair> artistArpMatchExistingArtist = new ArrayList<>();
            String simplifiedSongArtist = ArtistNameHandler.simplifyArtistName(Strings.nullToEmpty(song.getArtist()));
            String simplifiedSongTrack = TrackNameHandler.simplifyTitleWhenSongHasTitle(Strings.nullToEmpty(song.getTitle()));

            // Artists are compared after simplifyArtistName on both sides, so the match is looser
            // than plain equality.
            for(AcoustIdPair next : arps) {
                if(ArtistNameHandler.simplifyArtistName(Strings.nullToEmpty(next.getArtist())).equals(simplifiedSongArtist)) {
                    artistArpMatchExistingArtist.add(next);
                }
            }
            if(artistArpMatchExistingArtist.size() > 0) {
                if(!Strings.isNullOrEmpty(song.getTitle())) {
                    //Check trackname
                    for(AcoustIdPair next: artistArpMatchExistingArtist) {
                        if(
                            TrackNameHandler.simplifyTitleWhenSongHasTitle(next.getTitle()).
                                    equals(simplifiedSongTrack)
                        ) {
                            // A pair whose simplified title also matches is preferred over the one
                            // with the most sources, but its releases must still load.
                            if (findArpWithValidRelease(song, songPotentialMatchMap, next, failedMbReleaseLookups)) {
                                return true;
                            }
                        }
                    }
                    //Just try first one cos already sorted
                    AcoustIdPair apWithMostSources = artistArpMatchExistingArtist.get(0);
                    // Index 0 holds the most sources because filterOutBadArps sorted the list.
                    // Only this one pair is tried, and if none of its releases load the method
                    // returns false without trying the others.
                    if(findArpWithValidRelease(song, songPotentialMatchMap,apWithMostSources, failedMbReleaseLookups)) {
                        return true;
                    }
                }
                else {
                    //Just try first one
                    AcoustIdPair apWithMostSources = artistArpMatchExistingArtist.get(0);
                    if(findArpWithValidRelease(song, songPotentialMatchMap,apWithMostSources, failedMbReleaseLookups)) {
                        return true;
                    }
                }
            }
            else {
                //Just try first one
                AcoustIdPair apWithMostSources = arps.get(0);
                // arps is never empty here, because findAcousticPairsForSongs calls this only when
                // the filtered list has entries.
                if(findArpWithValidRelease(song, songPotentialMatchMap,apWithMostSources, failedMbReleaseLookups)) {
                    return true;
                }
            }
        }
        else {
            //Just try first one
            AcoustIdPair apWithMostSources = arps.get(0);
            if(findArpWithValidRelease(song, songPotentialMatchMap,apWithMostSources, failedMbReleaseLookups)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Match AcoustId Pairs to a release
     *
     * @param song
     * @param songRecordings
     * @param songPotentialMatchMap
     * @param releaseIds
     * @param failedMbReleaseLookups
     */
    private void findAcousticPairsForSongs(Song song,
                                           AcoustIdPairs songRecordings,
                                           Map<Song, SongPotentialMatch> songPotentialMatchMap,
                                           Multiset<String> releaseIds,
                                           List<Song> songsUserMetaBadLookups,
                                           Set<String> failedMbReleaseLookups
                                           ) throws NetworkRetriesExceededException
    {

        // The filter may remove every pair. Such a song then drops straight to
        // songsUserMetaBadLookups.
        List<AcoustIdPair> arps = filterOutBadArps(song, songRecordings.getAcoustidPairs());
        if(arps.size()>0) {
            if (releaseIds.size() > 0) {

                //MostPopularReleaseId is greater than 1 because as soon as one has a count of 1 the count will
                //be 1 for every other not yet searched
                if (releaseIds.count(releaseIds.elementSet().iterator().next()) > 1) {
                    if(findMostPopularReleaseId(song, arps, songPotentialMatchMap, releaseIds, failedMbReleaseLookups)) {
                        return;
                    }
                }
            }

            //Couldn't find a good match using release approach, so fallback on simpler approach
            if (findBestArp(song, songPotentialMatchMap, arps, failedMbReleaseLookups)) {
                return;
            }
        }

        //No ap found for Musicbrainz release, so needs to be match by user submitted metadata instead
        MainWindow.logger.severe(">>>>Unable to retrieve musicbrainz release for acoustid, do metadata match instead:" + song.getFilename() + ":" + song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID));
        MainWindow.userInfoLogger.severe(">>>>Unable to retrieve musicbrainz release for acoustid, do metadata match instead:" + song.getFilename() + ":" + song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID));
        // Reached when no pair survived the filter or when no release of the tried pairs could be
        // loaded.
        songsUserMetaBadLookups.add(song);
    }

    /**
     * For VA compilations the title may hold both artist and title separated by " - ", so split it into artist and title
     *
     * @param song
     */
    private void updateArtistTitleFromTitle(Song song) {
        // The match on "Various Artists" is exact and case-sensitive, and both album artist and
        // artist must hold it.
        if (song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST).equals("Various Artists")
                && song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST).equals("Various Artists")
                && song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE).contains(" - ")) {
            // The contains check above means indexOf never returns -1 here.
            try {
                MainWindow.logger.severe("LocalFix:"+song.getFilename());

                String fullTitle = song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE);
                // Splits at the first " - ". "Artist X - Song Y" gives artist "Artist X" and title
                // "Song Y", while "A - B - C" gives artist "A" and title "B - C". The + 3 skips
                // the separator itself.
                String artistFromTitle = fullTitle.substring(0, fullTitle.indexOf(" - "));
                String titleFromTitle = fullTitle.substring(fullTitle.indexOf(" - ") + 3);
                // Each field is written only when DoUpdate allows it, so artist and title can
                // change independently.
                if (DoUpdate.doUpdateField(song, SongFieldName.ARTIST, false)) {
                    song.setArtist(artistFromTitle);
                    song.setArtists(artistFromTitle);
                }
                if (DoUpdate.doUpdateField(song, SongFieldName.TITLE, false)) {
                    song.setTitle(titleFromTitle);
                }
            } catch (IndexOutOfBoundsException ioe) {
                MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            }
        }
    }

    private void updateCounterAlreadyMatchedToMusicBrainz(Session session, Song song) {
        BigInteger matched = BigInteger.valueOf(song.getMatched());
        // The bit guard makes the counter count each song once however often it passes through
        // here. The save below runs every time.
        if (!matched.testBit(Matched.MUSICBRAINZ_SONG.getBitNo())) {
            Counters.getSongOnlyMatchedMusicBrainz().getCounter().incrementAndGet();
            song.setMatched(matched.setBit(Matched.MUSICBRAINZ_SONG.getBitNo()).intValue());
        }

        SongKong.refreshProgress(5);
        SongKong.refreshProgress(15);

        MatchedToMusicBrainzCache.saveMatchedToRecording(session, song, ReportCache.getCurrentReportId(session));
    }

    /**
     * For each song in group find get acoustid to use to retrieve default data.<br/>
     * Save progress after each song.
     *
     * @param session
     * @param songs
     * @param stats
     */
    public void matchRecordingsOnlyByAcoustid( Session session,
                                    SongGroup songGroup,
                                    List<Song> songs,
                                    AnalysisStats stats)
    {
        MainWindow.userInfoLogger.severe(songGroup.getShortKey()+":RecordingOnlyMatch:"+songs.size());
        try {
            Map<Song, SongPotentialMatch> songPotentialMatchMap = new HashMap<>();
            List<Song> songsUserMeta = new ArrayList<>();
            List<Song> songsUserMetaFailedMBReleaseLookup = new ArrayList<>();
            Set<String> failedMbReleaseLookups = new LinkedHashSet<>();

            List<Song> songOnlyMatches = new ArrayList<>();
            List<Song> songNoMatches = new ArrayList<>();
            //Actually match all the songs at a group level
            for (Song song : songs) {


                //Songs with an acoustid but not yet matched to a MusicBrainz recording
                if ( Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID)) &&
                        !Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID))
                        ) {
                    songOnlyMatches.add(song);
                }
                else if(!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID)) &&
                        Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID))
                        ) {

                    updateCounterAlreadyMatchedToMusicBrainz(session, song);
                }
                //Neither a recording id nor an acoustid
                else if(Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID)) &&
                        Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID))
                ) {
                    songNoMatches.add(song);
                    updateArtistTitleFromTitle(song);
                }
            }


            // Everything below runs only when the group has at least one acoustid-only song.
            // Otherwise the no-match songs get only the title split above.
            if (songOnlyMatches.size() > 0) {

                MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + "RecordingOnlyMatcher:NoAcoustIdCount:" + songNoMatches.size());
                MainWindow.logger.severe(songGroup.getShortKey() + "RecordingOnlyMatcher:NoAcoustIdCount:" + songNoMatches.size());
                for (Song song : songNoMatches) {
                    MainWindow.userInfoLogger.severe(songGroup.getShortKey() + "NoAcoustid:" + song.getFilename());
                    MainWindow.logger.severe(songGroup.getShortKey() + "NoAcoustid:" + song.getFilename());
                }

                MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + "CheckingAcoustidForMbSongOnlyMatches:" + songOnlyMatches.size());
                MainWindow.logger.severe(songGroup.getShortKey() + "CheckingAcoustidForMbSongOnlyMatches:" + songOnlyMatches.size());

                matchSongsToAcoustIdPairs(
                        songOnlyMatches,
                        songPotentialMatchMap,
                        songsUserMeta,
                        songsUserMetaFailedMBReleaseLookup,
                        failedMbReleaseLookups
                );

                 //Found acoustid but Had problem retrieving valid will lookup usermetadata instead
                if(songsUserMetaFailedMBReleaseLookup.size() > 0) {
                    MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + "CheckingAcoustidForUserMetaSongOnlyMatches(2):" + songsUserMetaFailedMBReleaseLookup.size());
                    MainWindow.logger.severe(songGroup.getShortKey() + "CheckingAcoustidForUserMetaSongOnlyMatches(2):" + songsUserMetaFailedMBReleaseLookup.size());

                    findUserSubmittedDataForSong(
                            songGroup,
                            songsUserMetaFailedMBReleaseLookup,
                            songPotentialMatchMap,
                            false
                    );
                }

                //No acoustid
                if (songsUserMeta.size() > 0) {
                    MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + "CheckingAcoustidForUserMetaSongOnlyMatches:" + songsUserMeta.size());
                    MainWindow.logger.severe(songGroup.getShortKey() + "CheckingAcoustidForUserMetaSongOnlyMatches:" + songsUserMeta.size());

                    findUserSubmittedDataForSong(
                            songGroup,
                            songsUserMeta,
                            songPotentialMatchMap,
                            true
                    );

                }

                int vaCount = 0;
                // vaCount stays 0 for a single-song group, so isVaCount can only be true for
                // groups of two or more songs.
                if (songs.size() > 1) {
                    for (Song song : songs) {
                        if (song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST).equals("Various Artists")) {
                            vaCount++;
                        }
                    }
                }

                // These sets hold the distinct album titles and album artists across all matches.
                // Ten songs all matched to album "X" give albumCount size 1 and allow album
                // updates. One song on "Y" makes the size 2 and blocks them. An empty map gives
                // size 0, which also blocks them.
                Set<String> albumCount = new HashSet<>();
                Set<String> albumArtistCount = new HashSet<>();
                boolean isDisableAlbumBecauseMissingRelease = false;
                for (Map.Entry<Song, SongPotentialMatch> next : songPotentialMatchMap.entrySet()) {
                    if (next.getValue() != null && next.getValue().getAp() != null) {
                        if (next.getValue().getRelease() != null) {
                            albumCount.add(next.getValue().getRelease().getTitle());
                            albumArtistCount.add(ArtistCreditHelper.getArtistNameFromArtistCredit(next.getValue().getRelease().getArtistCredit()));
                        } else {
                            isDisableAlbumBecauseMissingRelease = true;
                        }
                    } else if (next.getValue() != null && next.getValue().getAta() != null) {
                        albumCount.add(next.getValue().getAta().getAlbum());
                        albumArtistCount.add(next.getValue().getAta().getArtist());
                    }
                }

                boolean isVaCount = (vaCount == songs.size());
                // Album fields change only when no song in the group lacked both ids, no pair
                // match came without a release, and exactly one album was found.
                boolean isUpdateAlbum = (songNoMatches.size() == 0 && (!isDisableAlbumBecauseMissingRelease) && albumCount.size() == 1);
                boolean isUpdateAlbumArtist  = (songNoMatches.size() == 0 && (!isDisableAlbumBecauseMissingRelease) && albumArtistCount.size() == 1);
                //Check realease to avoid danger updating albumartist of releases containing lots of different version!!

                MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + "AcoustidMatches:" + songPotentialMatchMap.size() + ":NoMatches:" + songNoMatches.size() + ":isVa:" + isVaCount + ":isUpdateAlbumArtist:" + isUpdateAlbum + ":isUpdateArtist:" + isUpdateAlbumArtist);
                //Add in the songs that dont match with a null potential match
                for (Song song : songNoMatches) {
                    // No-match songs are added after the counts above, so they do not affect
                    // isUpdateAlbum. Their null values are skipped in the update loop.
                    songPotentialMatchMap.put(song, null);
                }


                // songPotentialMatchMap is a HashMap, so songs are updated in no fixed order.
                for (Map.Entry<Song, SongPotentialMatch> next : songPotentialMatchMap.entrySet()) {
                    SongPotentialMatch spm = next.getValue();
                    //From ArpMatch
                    if (spm != null) {
                        if (spm.getAp() != null) {
                            updateSongWithDetailsFromArp(session, next.getKey(), spm.getAp(), spm.getRelease(), isUpdateAlbum);
                        } else if (spm.getAta() != null) {
                            BigInteger matched = BigInteger.valueOf(next.getKey().getMatched());
                            // User submitted data is not applied to a song that already has the
                            // ACOUSTID_RELEASE bit set.
                            if (!matched.testBit(Matched.ACOUSTID_RELEASE.getBitNo())) {
                                updateSongFromUserSubmittedArtistAlbumTitle(next.getKey(), spm.getAta(), isVaCount, isUpdateAlbumArtist, isUpdateAlbum, session, songGroup);
                            }
                        }
                    }
                }
            }
        }
        catch (HibernateException ex) {
            // Only Hibernate failures roll back the session. Any other exception, including
            // NetworkRetriesExceededException, is logged and counted without a rollback. Either
            // way the rest of the group is not processed.
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
            Errors.addError(ex.getMessage(), ex);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
        }
        catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
            Errors.addError(ex.getMessage(), ex);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
        }
    }

    /**
     * Filters out acoustid pairs with too few sources or with a duration too different from the song,
     * and orders the rest with the most sources first
     *
     * @param song
     * @param origArps
     * @return
     */
    private List<AcoustIdPair> filterOutBadArps(Song song, List<AcoustIdPair> origArps) {
        // The minimum number of sources rises with the number of candidate pairs, and the test
        // below is strictly greater than. More than 100 pairs needs 4 or more sources, 31 to 100
        // needs 3, 6 to 30 needs 2, and 5 or fewer needs at least 1.
        int noOfSources = 0;
        List<AcoustIdPair> arps;
        if(origArps.size() > 100) {
            noOfSources = 3;
        }
        else if(origArps.size() > 30) {
            noOfSources = 2;
        }
        else if(origArps.size() > 5) {
            noOfSources = 1;
        }
        // With no usable song duration nothing is filtered, not even by sources, so every pair is
        // kept.
        if(getSongDuration(song)==null) {
            arps = origArps;
        }
        else {
            arps = new ArrayList<>();
            for (AcoustIdPair next : origArps) {
                if(next.getDuration()==null) {
                    if (next.getSources() > noOfSources) {
                        arps.add(next);
                    }
                }
                else if(Math.abs(getSongDuration(song)-next.getDuration())<DURATION_LIMIT) {
                    if (next.getSources() > noOfSources) {
                        arps.add(next);
                    }
                }
                else {
                    MainWindow.userInfoLogger.severe(">>>>Stripping Out Arp:Duration:"+next.getArtist()+":"+next.getTitle()+"duration:"+getSongDuration(song)+ ":"+ next.getDuration());
                }
            }
        }

        // Sorts in place and then reverses, so pairs that compare equal come out in the opposite
        // order to the stable sort. Callers take index 0 as the pair to try first. When the song
        // has no parseable duration this sorts the caller's own list rather than a new one.
        Collections.sort(arps, new AcoustIdPairSourceComparator());
        Collections.reverse(arps);
        return arps;
    }




    /**
     * Grab tracks from Userdata and store in songAtaMap with best trackdetails
     *
     *
     * @param songGroup
     * @param songs
     * @param songAtaMap
     * @param ignoreMusicBrainzMatches
     */
    private void findUserSubmittedDataForSong(SongGroup songGroup, List<Song> songs, Map<Song, SongPotentialMatch> songAtaMap, boolean ignoreMusicBrainzMatches) {
        //User has stopped in progress so break
        if(SongKong.isStopTask()) {
            return;
        }

        List<UserSubmittedAcoustidDatas> usadList = UserSubmittedAcoustidDatas.findMissingUsadsForSongs(songGroup, songs, ignoreMusicBrainzMatches);

        //Analyse the usadList
        Multiset<String> albums = HashMultiset.create();
        ArrayListMultimap<String, ArtistTitleAlbum> acoustidAta = ArrayListMultimap.create();
        ArrayListMultimap<String, String> albumAcoustId = ArrayListMultimap.create();

        for (UserSubmittedAcoustidDatas usads : usadList) {
            for (UserSubmittedAcoustidData usad : usads.getUsadList()) {

                ArtistTitleAlbum ata = populateArtistAlbumTitle(usad);
                if(ata != null) {
                    acoustidAta.put(usad.getAcoustId(), ata);
                    // albums counts every usable entry rather than songs, so an album submitted
                    // many times for one acoustid ranks high.
                    albums.add(ata.getAlbum());
                    // albumAcoustId is a list multimap, so the size of a key's list counts
                    // entries, including repeats of the same acoustid.
                    albumAcoustId.put(ata.getAlbum(), usad.getAcoustId());
                }
            }
        }

        //Order the albums by most popular first
        albums = Multisets.copyHighestCountFirst(albums);

        //Now map to the songs (some have no usadPairs, doesnt matter
        // at this point, just dont do anything).
        for (Song song : songs) {
            // Multimap get returns an empty list, never null, for an acoustid with no usable data.
            // That leads to the "No Acoustid Metadata" branch.
            findUserSubmittedDataForSong(
                    songGroup,
                    songAtaMap,
                    song,
                    albums,
                    acoustidAta.get(song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID)),
                    albumAcoustId
            );
        }
    }

    /**
     * Find the best tracks to group the song by
     *
     *
     * @param songGroup
     * @param songAtaMap
     * @param song
     * @param albums all the albums that have been identified from all the acoustid against the songs in the group
     * @param atas all the atas for the songs acoustid
     * @param albumAcoustId used to show whether a song has matches all the track data from a single acoustid or from multiple
     */
    private void findUserSubmittedDataForSong(SongGroup songGroup, Map<Song, SongPotentialMatch> songAtaMap, Song song, Multiset<String> albums, List<ArtistTitleAlbum> atas, ArrayListMultimap<String, String> albumAcoustId) {
        Multiset<ArtistTitleAlbum> orderedAtas;
        orderedAtas = HashMultiset.create();
        orderedAtas.addAll(atas);
        orderedAtas = Multisets.copyHighestCountFirst(orderedAtas);
        if(orderedAtas.size() > 0) {
            //If more than one album from different acoustids choose the most popular Album as other ones may be incorrect
            if(albumAcoustId.get(albums.elementSet().iterator().next()).size() > 1) {
                // Albums are walked most popular first, and the song takes its first ata on the
                // highest-ranked album it has.
                for(String album : albums.elementSet()) {
                    for(ArtistTitleAlbum ata : orderedAtas.elementSet()) {
                        if(ata.getAlbum().equals(album)) {
                            songAtaMap.put(song, new SongPotentialMatch(ata));
                            return;
                        }
                    }
                }
            }
            //If just one album from one acoustid choose it
            else {
                findUserSubmittedDataForSong(song, songAtaMap, orderedAtas);
            }
        }
        else {
            MainWindow.logger.severe(songGroup.getGCounter() + "No Acoustid Metadata For Song:" + song.getRecNo() + ":" + song.getFilename()+":"+song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID));
            MainWindow.userInfoLogger.info(">>>>" + songGroup.getGCounter() + "No Acoustid Metadata For Song:" + song.getRecNo() + ":" + song.getFilename()+":"+song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID));
        }
    }

    /**
     * Don't have an album that come from all the acoustid matches (most likely because none from a single release), so take most popular artist+title that occurs, with a preference for artist at song level.
     *
     * @param song
     * @param songAtaMap
     * @param orderedAtas
     */
    private void findUserSubmittedDataForSong(Song song, Map<Song, SongPotentialMatch> songAtaMap, Multiset<ArtistTitleAlbum> orderedAtas) {
        //Select the most popular artist+title across all albums for this song
        if (orderedAtas.count(orderedAtas.elementSet().iterator().next()) > 1) {
            // A count above 1 means the same artist, title and album came from more than one
            // submission for this acoustid.
            songAtaMap.put(song, new SongPotentialMatch(orderedAtas.elementSet().iterator().next()));
        }
        //Now check to see if there is already an artist match because that may provide a means of navigating the growing alternatives more
        //quickly, if there isnt just take the most popular
        else {
            if (!Strings.isNullOrEmpty(song.getArtist())) {
                List<ArtistTitleAlbum> artistTrackAlbumMatchExistingArtist = new ArrayList<>();
                // Every ata has a count of 1 here, so elementSet order is the HashMultiset's order
                // and not popularity.
                for (ArtistTitleAlbum next : orderedAtas.elementSet()) {
                    // Comparison is case-insensitive through toLowerCase with the default locale.
                    // Unlike findBestArp, names are not simplified.
                    if (next.getArtist().toLowerCase().equals(song.getArtist().toLowerCase())) {
                        artistTrackAlbumMatchExistingArtist.add(next);
                    }
                }
                if (artistTrackAlbumMatchExistingArtist.size() > 0) {
                    if (!Strings.isNullOrEmpty(song.getTitle())) {
                        //Check trackname, still only deal with the most populAr for now
                        for (ArtistTitleAlbum next : artistTrackAlbumMatchExistingArtist) {
                            if (next.getTitle().toLowerCase().equals(song.getTitle().toLowerCase())) {
                                songAtaMap.put(song, new SongPotentialMatch(next));
                                return;
                            }
                        }
                        songAtaMap.put(song, new SongPotentialMatch(artistTrackAlbumMatchExistingArtist.get(0)));
                        return;
                    } else {
                        songAtaMap.put(song, new SongPotentialMatch(artistTrackAlbumMatchExistingArtist.get(0)));
                        return;
                    }
                }
            }
            findMostPopularArtistTitleAlbumForSong(song, songAtaMap, orderedAtas);
        }
    }

    /**
     * Find most popular artist/ title combo for song
     *
     * @param song
     * @param songAtaMap
     * @param orderedAtas
     */
    private void findMostPopularArtistTitleAlbumForSong(Song song, Map<Song, SongPotentialMatch> songAtaMap, Multiset<ArtistTitleAlbum> orderedAtas) {
        ArrayListMultimap<String, ArtistTitleAlbum> artistAtaMap = ArrayListMultimap.create();
        for (ArtistTitleAlbum ata : orderedAtas.elementSet()) {
            artistAtaMap.put(ata.getArtist(), ata);
        }
        Multiset<String> orderedArtists = HashMultiset.create();
        orderedArtists.addAll(artistAtaMap.keys());
        orderedArtists = Multisets.copyHighestCountFirst(orderedArtists);
        // Groups distinct atas by artist and picks the artist with the most of them. For example,
        // (A,t1,x), (A,t2,y) and (B,t1,z) give A twice and B once, so an ata of A is used.
        // orderedAtas is non-empty because the caller checked its size.
        songAtaMap.put(song, new SongPotentialMatch(artistAtaMap.get(orderedArtists.elementSet().iterator().next()).get(0)));
    }


    /**
     * Update Counters when match to an Acoustid, as at the point we use usersubmitted data we only want to
     * update this when really something has been matched.
     *
     * @param session
     * @param songGroup
     * @param song
     */
    private void updateCountersforMatch(Session session, SongGroup songGroup, Song song) {

        BigInteger matched = BigInteger.valueOf(song.getMatched());
        // Guarded by the bit, so the counters and the save happen only the first time a song is
        // matched this way.
        if (!matched.testBit(Matched.ACOUSTID_SONG.getBitNo())) {
            Counters.getSongOnlyMatchedAcoustid().getCounter().incrementAndGet();
            Counters.getSongMatchedAcoustid().getCounter().incrementAndGet();
            matched = BigInteger.valueOf(song.getMatched());
            song.setMatched(matched.setBit(Matched.ACOUSTID_SONG.getBitNo()).intValue());
            SongKong.refreshProgress(15);

            MatchedToMusicBrainzCache.saveMatchedToAcoustIdSong(session, song, ReportCache.getCurrentReportId(session));
        }
    }

    /**
     * Does String contain ideographic, Han or Katakana characters
     *
     * @param s
     * @return
     */
    public static boolean containsSouthEastAsian(String s) {
        // True if any code point is ideographic or of Katakana or Han script. An empty string
        // gives false.
        return s.codePoints().anyMatch(codepoint -> Character.isIdeographic(codepoint))
                || s.codePoints().anyMatch(codepoint ->
                    Character.UnicodeScript.of(codepoint) == Character.UnicodeScript.KATAKANA)
                || s.codePoints().anyMatch(codepoint ->
                    Character.UnicodeScript.of(codepoint) == Character.UnicodeScript.HAN);
    }


    /**
     * Create an Artist Track Title combo from the Known User Submitted Fields for this 
     * AcoustId, these may be null if the user didn't supply this info
     *
     * @param usad
     * @return
     */
    private ArtistTitleAlbum populateArtistAlbumTitle(UserSubmittedAcoustidData usad) {
        ArtistTitleAlbum ata = new ArtistTitleAlbum();
        boolean isArtist = ArtistNameHandler.isArtistNameValid(usad.getArtist());
        boolean isTrack = TrackNameHandler.isTrackNameValid(usad.getRecording());
        boolean isRelease = ReleaseNameHandler.isReleaseNameValid(usad.getRelease());

        // Rejects the entry when any of artist, recording or release fails validation. Callers
        // drop null results.
        if(!isArtist || !isTrack || !isRelease) {
            MainWindow.userInfoLogger.severe(">>>>BadUsdMetadata:"+usad.getAcoustId()+":"+isArtist+":"+isTrack+":"+isRelease+":"+usad.getArtist()+":"+ usad.getRecording()+":"+usad.getRelease());
            return null;
        }
        //Avoiding tracks with south east asian symbols
        else if(
            containsSouthEastAsian(Strings.nullToEmpty(usad.getArtist())) ||
            containsSouthEastAsian(Strings.nullToEmpty(usad.getRecording())) ||
            containsSouthEastAsian(Strings.nullToEmpty(usad.getRelease()))
        ) {
            // Entries whose artist, recording or release holds such characters are also dropped,
            // with no log line.
            return null;
        }

        if(!Strings.isNullOrEmpty(usad.getArtist())) {
            // Values are trimmed before they are stored.
            ata.setArtist(usad.getArtist().trim());
        }
        if(!Strings.isNullOrEmpty(usad.getRecording())) {
            ata.setTitle(usad.getRecording().trim());
        }
        if(!Strings.isNullOrEmpty(usad.getRelease())) {
            ata.setAlbum(usad.getRelease().trim());
        }

        return ata;
    }

    /**
     * Update song from user submitted artist, title and album
     *
     * @param song
     * @param ata
     */
    private void updateSongFromUserSubmittedArtistAlbumTitle(Song song, ArtistTitleAlbum ata, boolean isAllVariousArtists, boolean isUpdateAlbumArtist, boolean isUpdateAlbum, Session session, SongGroup songGroup) {
        MainWindow.logger.severe(">>>>Update From Usad:"+song.getFilename()+":"+ata);
        MainWindow.userInfoLogger.severe(">>>>Update From Usad:"+song.getFilename()+":"+ata);

        //User has stopped in progress so break
        if(SongKong.isStopTask()) {
            return;
        }

        
        // Artist is replaced only when it is empty or invalid.
        if (Strings.isNullOrEmpty(song.getArtist()) || !ArtistNameHandler.isArtistNameValid(song.getArtist())) {
            if (!Strings.isNullOrEmpty(ata.getArtist())) {
                if (DoUpdate.doUpdateField(song, SongFieldName.ARTIST, false)) {
                    song.setArtist(ata.getArtist());
                }
            }
        }

        // A valid title is kept unless the album artist is "Various Artists" and the title holds "
        // - ". An empty or invalid title is replaced by the ata title when one is present.
        if(!Strings.isNullOrEmpty(song.getTitle()) && TrackNameHandler.isTrackNameValid(song.getTitle())) {
            //For VA releases a title containing " - " probably holds more than the track name, so replace it
            if (song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST).equals("Various Artists")
                && song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE).contains(" - ")) {
                    if(!Strings.isNullOrEmpty(ata.getTitle())) {
                        if(DoUpdate.doUpdateField(song, SongFieldName.TITLE, false)) {
                            song.setTitle(ata.getTitle());
                        }
                    }
            }
        }
        else {
            if (!Strings.isNullOrEmpty(ata.getTitle())) {
                if(DoUpdate.doUpdateField(song, SongFieldName.TITLE, false)) {
                    song.setTitle(ata.getTitle());
                }
            }
        }

        //If ensemble is various artists video compilation then thats an enough to set album artist to various artists too
        if (Strings.isNullOrEmpty(song.getAlbumArtist()) && (song.getFieldValueOrEmptyString(SongFieldKey.ENSEMBLE).equals("Various Artists"))) {
            // An empty album artist with ensemble "Various Artists" is set to various artists,
            // which skips the album artist update below.
            ArtistCreditHelper.setAlbumArtistFieldsToVarious(song);
        }
        //Make sure its not obviously a Various Aritsts compilation either because of a lot of differnt albumartists, or
        //because it is called Various Artists in the album it might just happen if we get one match for the album
        else if(!isAllVariousArtists
            && !CompilationHelper.isCompilationBasedOnNameOnly(ata.getAlbum())
            && !CompilationHelper.isCompilationBasedOnNameOnly(song.getAlbum())
        ) {
            // Album artist is set from the user submitted track artist, and only when the group
            // has a single album artist, is not all "Various Artists", and neither album name
            // reads as a compilation.
            if(isUpdateAlbumArtist) {
                if (Strings.isNullOrEmpty(song.getAlbumArtist()) || !ArtistNameHandler.isArtistNameValid(song.getAlbumArtist())) {
                    if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST, true)) {
                        song.setAlbumArtist(ata.getArtist());
                    }
                }
            }
        }

        if (isUpdateAlbum && (Strings.isNullOrEmpty(song.getAlbum()) || !ReleaseNameHandler.isReleaseNameValid(song.getAlbum()))) {
            if(!Strings.isNullOrEmpty(ata.getAlbum())) {
                if(DoUpdate.doUpdateField(song, SongFieldName.ALBUM, false)) {
                    song.setAlbum(ata.getAlbum());
                }
            }
        }

        // Counters update even when no field was changed, but not when the task was stopped above.
        updateCountersforMatch(session, songGroup, song);
    }



    /**
     * Update song from the track in the MusicBrainz release that has the acoustid recording
     *
     * @param song
     * @param release
     * @param arp
     * @param isUpdateAlbum
     */
    private void updateSongWithDetailsFromMusicBrainzRelease(Session session, Song song, Release release, AcoustIdPair arp, boolean isUpdateAlbum) {
        //Just go through tracks until find one with the correct recording and then
        //once found the logic treats it as any other Musicbrainz match
        List<Medium.TrackList.Track> tracks = ReleaseHelper.createListOfTracksInRelease(release);
        // There is no break after a match, so if the recording appears on several tracks of the
        // release, the song is updated from each in turn and the last one wins. If no track
        // matches, only the album-level updates below apply.
        for(Medium.TrackList.Track track : tracks) {

            if(track.getRecording().getId().equals(arp.getRecordingId())) {
                LinkedHashMap<Song, Medium.TrackList.Track> songTrackMap = new LinkedHashMap<>();
                songTrackMap.put(song, track);
                new MusicBrainzClassicalChecker().updateClassical(songTrackMap, release);

                ArtistRelationshipsAndCredits arac = new ArtistRelationshipsAndCredits(true);

                if (MusicBrainzClassicalChecker.isTreatAsClassical(song)) {

                    MusicBrainzProcessRecordingRelations.processRecordingRelations(song, track, arac);

                    ArtistCredit mbtrac = ArtistCreditHelper.getCombinedTrackRecordingArtistCreditForClassical(track, release);
                    ArtistCredit tac = ArtistCreditHelper.getTrackLevelArtistCredit(track, release);
                    arac.deriveArtistsFromArtistCredits(song, mbtrac, release);
                    arac.deriveComposerOrConductorFromTrackArtistCredit(tac);

                    MusicBrainzClassicalUpdateSong mbcus = new MusicBrainzClassicalUpdateSong(arac);
                    mbcus.update(song, track, release, null);
                    arac.updateFields(song);
                }
                //Song is normal or pop music
                else {
                    MusicBrainzProcessRecordingRelations.processRecordingRelations(song, track, arac);
                    MusicBrainzRecordingUpdateSong mus = new MusicBrainzRecordingUpdateSong(true);
                    mus.update(song, track, false);
                    mus.updateNonClassicalBasics(song, track, release);

                    arac.updateFields(song);
                }
            }
        }
        if(isUpdateAlbum) {
            //If ensemble is various artists video compilation then thats an enough to set album artist to various artists too
            if (Strings.isNullOrEmpty(song.getAlbumArtist()) && (song.getFieldValueOrEmptyString(SongFieldKey.ENSEMBLE).equals("Various Artists"))) {
                ArtistCreditHelper.setAlbumArtistFieldsToVarious(song);
            } else {

                if ((Strings.isNullOrEmpty(song.getAlbum()) || !ReleaseNameHandler.isReleaseNameValid(song.getAlbum()))) {
                    if (!Strings.isNullOrEmpty(release.getTitle())) {
                        if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM, true)) {
                            song.setAlbum(release.getTitle());
                        }
                    }
                }

                // Album artist, extra album info and artwork are handled only for non-compilation
                // releases whose song has no album artist yet.
                if (!CompilationHelper.isCompilation(release) && Strings.isNullOrEmpty(song.getAlbumArtist())) {
                    if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST, true)) {
                        MainWindow.userInfoLogger.severe(">>>>>>Set Album Artist from MBSongOnly:" + song.getFilename()+":"+song.getArtist());
                        song.setAlbumArtist(ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()));
                    }

                    //We can do some more album updates
                    MusicBrainzUpdateSong mus = new MusicBrainzUpdateSong(session);
                    mus.updateExtraAlbumInfoForSongOnlyMatch(song,release,MusicBrainzClassicalChecker.isTreatAsClassical(song));
                    if (UserPreferences.getInstance().isModifyArtwork()) {
                        // Cover art is looked up only when artwork changes are allowed and the
                        // song has none.
                        if(song.getCoverArts().size()==0) {
                            CoverImage coverImage = new ArtworkReleaseLookup().lookupFrontCover(release, session);
                            if (coverImage != null) {
                                ArtworkHelper.updateSongWithFrontCoverArtAndSort(song, coverImage, release.getTitle());
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Update song and counters on GUI but no attempt made to write details into field
     *
     * @param groupSession
     * @param song
     * @param arp
     * @param release
     * @param isUpdateAlbum
     */
    private void updateSongWithDetailsFromArp(
            Session groupSession,
            Song song,
            AcoustIdPair arp,
            Release release,
            boolean isUpdateAlbum
            )
    {
        //User has stopped in progress so break
        if(SongKong.isStopTask()) {
            return;
        }

        if(release!=null) {
            MainWindow.userInfoLogger.severe(">>>>Update from Arp:"+song.getFilename()+":"+arp.getArtist()+":"+arp.getTitle()+":"+release.getTitle()+":"+release.getId());
            MainWindow.logger.severe(">>>>Update from Arp:"+song.getFilename()+":"+arp.getArtist()+":"+arp.getTitle()+":"+release.getTitle()+":"+release.getId());

            updateSongWithDetailsFromMusicBrainzRelease(groupSession, song, release, arp, isUpdateAlbum);

            // Moving a song to a MusicBrainz match clears its acoustid bits and takes it off those
            // counters, so it is counted in one category only.
            BigInteger matched = BigInteger.valueOf(song.getMatched());
            if (matched.testBit(Matched.ACOUSTID_SONG.getBitNo())) {
                Counters.getSongOnlyMatchedAcoustid().decrement();
                matched = matched.clearBit(Matched.ACOUSTID_SONG.getBitNo());
            }

            if (matched.testBit(Matched.ACOUSTID_RELEASE.getBitNo())) {
                Counters.getSongMatchedAcoustidAlbum().decrement();
                matched = matched.clearBit(Matched.ACOUSTID_RELEASE.getBitNo());
            }

            if (!matched.testBit(Matched.MUSICBRAINZ_SONG.getBitNo())) {
                Counters.getSongOnlyMatchedMusicBrainz().getCounter().incrementAndGet();
            }
            song.setMatched(matched.setBit(Matched.MUSICBRAINZ_SONG.getBitNo()).intValue());
            SongKong.refreshProgress(5);
            SongKong.refreshProgress(15);
            SongKong.refreshProgress(14);

            MatchedToMusicBrainzCache.saveMatchedToRecording(groupSession, song, ReportCache.getCurrentReportId(groupSession));

        } else {
            MainWindow.userInfoLogger.severe(">>>>Update from Arp (no release):"+song.getFilename()+":"+arp.getArtist()+":"+arp.getTitle());
            MainWindow.logger.severe(">>>>Update from Arp (no release):"+song.getFilename()+":"+arp.getArtist()+":"+arp.getTitle());

            if (!Strings.isNullOrEmpty(arp.getTitle()) && Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.TITLE))) {
                if (DoUpdate.doUpdateField(song, SongFieldName.TITLE, true)) {
                    song.setTitle(arp.getTitle());
                }
            }
            if (!Strings.isNullOrEmpty(arp.getArtist()) && Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ARTIST))) {
                if (DoUpdate.doUpdateField(song, SongFieldName.ARTIST, true)) {
                    song.setArtist(arp.getArtist());
                }
            }

            //Hasn't added any tags but matched sufficiently to set matched field
            BigInteger matched = BigInteger.valueOf(song.getMatched());
            if(!matched.testBit(Matched.ACOUSTID_SONG.getBitNo())) {
                Counters.getSongOnlyMatchedMusicBrainz().getCounter().incrementAndGet();
                song.setMatched(matched.setBit(Matched.ACOUSTID_SONG.getBitNo()).intValue());
            }
            SongKong.refreshProgress(15);

            //Dont save to groupMetadataCache (no groupMetadata)
        }
    }

    /**
     * The song's duration as an integer, or null when it is not a plain integer.
     */
    private Integer getSongDuration(Song song) {
        Integer duration;
        try {
            // Any unparseable duration, including null or "3:20", gives null, and duration
            // filtering is then turned off.
            duration = Integer.parseInt(song.getDuration());
            return duration;
        } catch (NumberFormatException nfe) {
            return null;
        }
    }
}
