package com.bravaza.songkong.analyse.analyser.task;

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
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.SongPotentialMatch;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.artist.ArtistTitleAlbum;
import com.bravaza.songkong.analyse.classical.ClassicalChecker;
import com.bravaza.songkong.analyse.classical.MusicBrainzClassicalUpdateSong;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.ArtistNameHandler;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.ReleaseNameHandler;
import com.bravaza.songkong.analyse.musicbrainz.ArtistRelationshipsAndCredits;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzProcessRecordingRelations;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzRecordingUpdateSong;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzUpdateSong;
import com.bravaza.songkong.analyse.musicbrainz.SaveCoverImage;
import com.bravaza.songkong.analyse.musicbrainz.scoring.CompilationHelper;
import com.bravaza.songkong.analyse.toplevelanalyzer.Matched;
import com.bravaza.songkong.analyse.track.TrackNameHandler;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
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
 * Used to identify at recording not track level only.
 * <p>
 * It uses the data from the tags of each Song together with the Acoustid.
 */
public class RecordingOnlyMatcher {
    /**
     * Largest allowed difference, exclusive, between the song's parsed duration and a candidate
     * pair's duration in filterOutBadArps. Both values are compared in whatever unit the song and
     * the pair report.
     */
    public static final int DURATION_LIMIT = 20;

    /**
     * Look up Acoustids using cache or database.
     *
     * @param songGroup
     * @param songsAcoustidOnly
     * @param songPotentialMatchMap
     * @param songsUserMeta
     * @param songsUserMetaFailedMBReleaseLookup
     * @param failedMbReleaseLookups
     * @throws NetworkRetriesExceededException
     */
    private void matchSongsToAcoustIdPairs(SongGroup songGroup, List<Song> songsAcoustidOnly,
                                           Map<Song, SongPotentialMatch> songPotentialMatchMap,
                                           List<Song> songsUserMeta, List<Song> songsUserMetaFailedMBReleaseLookup,
                                           Set<String> failedMbReleaseLookups)
            throws NetworkRetriesExceededException {

        Map<Song, Result> songResults = AcoustidHelper.getMusicBrainzSongAcoustidResultsFromCacheOrDb(songsAcoustidOnly);
        Map<Song, AcoustIdPairs> songAcoustIdPairs = new LinkedHashMap<>();
        for (Map.Entry<Song, Result> entry : songResults.entrySet()) {
            // Songs whose Result is null never enter songAcoustIdPairs. They reach neither
            // user-meta list, so they get no match from this method.
            if (entry.getValue() != null) {//Note can be null
                AcoustIdPairs aip = AcoustidHelper.convertResultToAcoustIdPairs(entry.getValue());
                songAcoustIdPairs.put(entry.getKey(), aip);
            }
        }

        //Find the most used releaseId for whole songgroup
        TreeMultiset<String> releaseIdCounts = TreeMultiset.create();
        Set<String> releaseIdsInSong;
        for (AcoustIdPairs next : songAcoustIdPairs.values()) {
            // A fresh set per song means each release id counts at most once per song, even when
            // several of that song's pairs list it. The count is therefore the number of songs
            // that mention the release. For example, 3 songs mentioning R1 give R1 a count of 3.
            releaseIdsInSong = new LinkedHashSet<>();
            for (AcoustIdPair nextArp : next.getAcoustidPairs()) {
                for (ReleaseIdType releaseId : nextArp.getReleases()) {
                    releaseIdsInSong.add(releaseId.getReleaseId());
                }
            }
            releaseIdCounts.addAll(releaseIdsInSong);
        }
        // Puts release ids in descending count order. Because the source is a TreeMultiset, ids
        // with equal counts stay in natural string order. Both findAcousticPairsForSongs and
        // findMostPopularReleaseId rely on the first element having the highest count.
        Multiset<String> releaseIds = Multisets.copyHighestCountFirst(releaseIdCounts);

        for (String next : releaseIds.elementSet()) {
            MainWindow.userInfoLogger.severe(String.format(">>%s:releaseId:%s:count:%d", songGroup.getShortKey(), next, releaseIds.count(next)));
        }

        //Look for matches for all the songs in the group
        for (Song song : songAcoustIdPairs.keySet()) {
            AcoustIdPairs songRecordings = songAcoustIdPairs.get(song);
            //Song may have an empty acoustidpairs
            if (songRecordings == null || songRecordings.getAcoustidPairs().size() <= 0) {
                // getMatched() is a bit field indexed by Matched bit numbers. BigInteger is used
                // here only for testBit/setBit.
                BigInteger matched = BigInteger.valueOf(song.getMatched());
                //Only do userMeta lookup if not already matched to acoustid release
                if (!matched.testBit(Matched.ACOUSTID_RELEASE.getBitNo())) {
                    songsUserMeta.add(song);
                }
            }
            //Matches found
            else {
                // Songs that do have pairs but end with no retrievable release are added to
                // songsUserMetaFailedMBReleaseLookup, not to songsUserMeta.
                findAcousticPairsForSongs(songGroup, song, songRecordings, songPotentialMatchMap, releaseIds, songsUserMetaFailedMBReleaseLookup, failedMbReleaseLookups);
            }
        }
    }

    /**
     * Find the most popular releaseid for this song
     *
     * @param songGroup
     * @param song
     * @param arps
     * @param songPotentialMatchMap
     * @param releaseIds
     * @param failedMbReleaseLookups
     * @return true if found
     * @throws NetworkRetriesExceededException
     */
    private boolean findMostPopularReleaseId(SongGroup songGroup, Song song, List<AcoustIdPair> arps, Map<Song, SongPotentialMatch> songPotentialMatchMap, Multiset<String> releaseIds, Set<String> failedMbReleaseLookups) throws NetworkRetriesExceededException {
        Release release;
        // Ids arrive highest count first, so the first id with a count of 1 means all the rest are
        // 1 too. The method stops there instead of trying each of them.
        for (String releaseId : releaseIds.elementSet()) {
            if (releaseIds.count(releaseId) > 1) {
                // Pairs are scanned in arps order, most sources first. The first pair listing this
                // release id whose release can be retrieved becomes the song's match.
                for (AcoustIdPair arp : arps) {
                    MainWindow.logger.severe(String.format(">>releaseId:%s:%d:arp:Artist:%s:Title:%s", releaseId, song.getRecNo(), arp.getArtist(), arp.getTitle()));
                    for (ReleaseIdType releaseIdInArp : arp.getReleases()) {
                        if (releaseIdInArp.getReleaseId().equals(releaseId)) {

                            //Don't try to lookup releaseids that have already failed
                            if (failedMbReleaseLookups.contains(releaseId)) {
                                MainWindow.userInfoLogger.severe(String.format(">>>>%s:song:%s:Already Failed to Retrieve Release%s", songGroup.getShortKey(), song.getFilename(), releaseId));
                                continue;
                            }

                            release = MusicBrainzReleaseCache.getInstanceOf().getOrAdd(releaseId);
                            if (release != null) {
                                MainWindow.userInfoLogger.severe(String.format(">>>>%s:song:%s:Added Match:%s", songGroup.getShortKey(), song.getFilename(), releaseId));
                                songPotentialMatchMap.put(song, new SongPotentialMatch(arp, releaseId));
                                return true;
                            } else {
                                MainWindow.userInfoLogger.severe(String.format(">>>>%s:song:%s:Failed to Retrieve Release%s", songGroup.getShortKey(), song.getFilename(), releaseId));
                                // The set is shared across the whole group, so later songs skip
                                // this id instead of fetching it again.
                                failedMbReleaseLookups.add(releaseId);
                            }
                        }
                    }
                }
            } else {
                MainWindow.userInfoLogger.severe(">>" + song.getRecNo() + "No releases");
                return false;
            }
        }
        return false;
    }

    /**
     * Examine each releaseid in this arp until one can be retrieved as a release.
     *
     * @param song
     * @param songPotentialMatchMap
     * @param ap
     * @param failedMbReleaseLookups
     * @return true if found
     * @throws NetworkRetriesExceededException
     */
    private boolean findArpWithValidRelease(Song song, Map<Song, SongPotentialMatch> songPotentialMatchMap, AcoustIdPair ap, Set<String> failedMbReleaseLookups) throws NetworkRetriesExceededException {
        Release release;
        // Releases are tried in the order the pair lists them, skipping ids already known to fail,
        // and the first one retrieved is used. A null result here does not stop the loop.
        for (ReleaseIdType releaseIdInArp : ap.getReleases()) {
            //Don't try to lookup releaseids that have already failed
            if (failedMbReleaseLookups.contains(releaseIdInArp.getReleaseId())) {
                continue;
            }

            release = MusicBrainzReleaseCache.getInstanceOf().getOrAdd(releaseIdInArp.getReleaseId());
            if (release != null) {
                songPotentialMatchMap.put(song, new SongPotentialMatch(ap, releaseIdInArp.getReleaseId()));
                return true;
            }
        }

        return false;
    }


    /**
     * Attempt to find the best arp for a song by matching artist.
     * <p>
     * The arp is only returned if we can find a valid release in that arp.
     *
     * @param song
     * @param songPotentialMatchMap
     * @param arps
     * @param failedMbReleaseLookups
     * @return true if found
     * @throws NetworkRetriesExceededException
     */
    private boolean findBestArp(Song song, Map<Song, SongPotentialMatch> songPotentialMatchMap, List<AcoustIdPair> arps, Set<String> failedMbReleaseLookups) throws NetworkRetriesExceededException {
        AcoustIdPair apWithMostSources;
        //Compare with user tagged artist
        if (!Strings.isNullOrEmpty(song.getArtist())) {
            List<AcoustIdPair> artistArpMatchExistingArtist = new ArrayList<AcoustIdPair>();

            // Artist and title are compared only after simplification on both sides, so the match
            // is on the simplified forms, not on the raw tag text.
            String simplifiedSongArtist = ArtistNameHandler.simplifyArtistName(Strings.nullToEmpty(song.getArtist()));
            String simplifiedSongTrack = TrackNameHandler.simplifyTitleWhenSongHasTitle(Strings.nullToEmpty(song.getTitle()));
            for (AcoustIdPair next : arps) {
                if (ArtistNameHandler.simplifyArtistName(Strings.nullToEmpty(next.getArtist())).equals(simplifiedSongArtist)) {
                    artistArpMatchExistingArtist.add(next);
                }
            }

            if (artistArpMatchExistingArtist.size() > 0) {
                //Try and match on track as well
                if (!Strings.isNullOrEmpty(song.getTitle())) {
                    //Artist and Track Match, Use it as its good enough should find a valid release
                    for (AcoustIdPair next : artistArpMatchExistingArtist) {
                        if (TrackNameHandler.simplifyTitleWhenSongHasTitle(next.getTitle()).equals(simplifiedSongTrack)) {
                            if (findArpWithValidRelease(song, songPotentialMatchMap, next, failedMbReleaseLookups)) {
                                return true;
                            }
                        }
                    }
                    //No Artist and Track Match, Try and find Artist Match with more sources.
                    apWithMostSources = artistArpMatchExistingArtist.get(0);
                    if (findArpWithValidRelease(song, songPotentialMatchMap, apWithMostSources, failedMbReleaseLookups)) {
                        return true;
                    }
                }
                //Isn't title, use the artist arp with the most sources instead
                else {
                    apWithMostSources = artistArpMatchExistingArtist.get(0);
                    if (findArpWithValidRelease(song, songPotentialMatchMap, apWithMostSources, failedMbReleaseLookups)) {
                        return true;
                    }
                }
            }
            //Couldn't find artist match just use the arp with the most sources
            else {
                // When no pair matches the song's artist, only the single pair with the most
                // sources is tried. The other pairs are not examined.
                apWithMostSources = arps.get(0);
                if (findArpWithValidRelease(song, songPotentialMatchMap, apWithMostSources, failedMbReleaseLookups)) {
                    return true;
                }
            }
        }
        //Song doesnt have Artist, so just use acoustidpair with most sources
        else {
            apWithMostSources = arps.get(0);
            if (findArpWithValidRelease(song, songPotentialMatchMap, apWithMostSources, failedMbReleaseLookups)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does the actual work to find a valid arp match for this song.
     *
     * @param song
     * @param songRecordings
     * @param songPotentialMatchMap
     * @param releaseIds
     * @param songsUserMetaBadLookups
     * @throws NetworkRetriesExceededException
     */
    private void findAcousticPairsForSongs(SongGroup songGroup, Song song, AcoustIdPairs songRecordings,
                                           Map<Song, SongPotentialMatch> songPotentialMatchMap, Multiset<String> releaseIds,
                                           List<Song> songsUserMetaBadLookups, Set<String> failedMbReleaseLookups)
            throws NetworkRetriesExceededException {

        //List of AcoustIdPairs ordered by sources with poorly supported ones filtered out
        List<AcoustIdPair> arps = filterOutBadArps(
                songGroup, song, songRecordings.getAcoustidPairs()
        );
        MainWindow.userInfoLogger.severe(String.format(">>%s:song:%s:AcoustidPairsSizeOriginal:%d:SizeFiltered:%d:ReleaseIds:%d",
                songGroup.getShortKey(), song.getFilename(), songRecordings.getAcoustidPairs().size(), arps.size(), releaseIds.size()));

        // The arps list can be empty once filtering removes every pair. The get(0) calls in
        // findBestArp depend on this check.
        if (arps.size() > 0 ) {
            // The size check guards iterator().next() on an empty multiset. The group-wide search
            // is only attempted when the top release id is shared by at least two songs; otherwise
            // findMostPopularReleaseId would return false at once.
            if(releaseIds.size()>0 && releaseIds.count(releaseIds.elementSet().iterator().next()) > 1) {
                if (findMostPopularReleaseId(songGroup, song, arps, songPotentialMatchMap, releaseIds, failedMbReleaseLookups)) {
                    return;
                }
            }

            if (findBestArp(song, songPotentialMatchMap, arps, failedMbReleaseLookups)) {
                return;
            }
        }

        //BadArps means no best match found so do userofsubmitted metadata lookup instead
        MainWindow.logger.severe(">>" + songGroup.getKey() + "No arps remaining, do metadata match instead:" + song.getFilename() + ":" + song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID));
        MainWindow.userInfoLogger.severe(">>" + songGroup.getShortKey() + "No arps remaining, do metadata match instead:" + song.getFilename() + ":" + song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID));
        songsUserMetaBadLookups.add(song);
    }


    /**
     * If a Various Artists song has a title of the form 'artist - title', split it into artist and title
     *
     * @param song
     */
    private void updateArtistTitleFromTitle(Song song) {
        // Applied only when both album artist and artist are exactly "Various Artists". The split
        // values are written only where DoUpdate permits each field.
        if (song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST).equals("Various Artists")
                && song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST).equals("Various Artists")
                && song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE).contains(" - ")) {
            try {
                MainWindow.logger.severe("LocalFix:" + song.getFilename());
                String fullTitle = song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE);
                // The text is split at the first " - ", and 3 is the length of that separator. For
                // example, "Abba - Waterloo" gives artist "Abba" and title "Waterloo".
                String artistFromTitle = fullTitle.substring(0, fullTitle.indexOf(" - "));
                String titleFromTitle = fullTitle.substring(fullTitle.indexOf(" - ") + 3);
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
        BigInteger matched;
        matched = BigInteger.valueOf(song.getMatched());

        // The bit makes the counter increment only once per song. The recording match is saved on
        // every call.
        if (!matched.testBit(Matched.MUSICBRAINZ_SONG.getBitNo())) {
            Counters.getSongOnlyMatchedMusicBrainz().increment();
            song.setMatched(matched.setBit(Matched.MUSICBRAINZ_SONG.getBitNo()).intValue());
        }

        SongKong.refreshProgress(5);
        SongKong.refreshProgress(15);
        MatchedToMusicBrainzCache.saveMatchedToRecording(session, song, ReportCache.getCurrentReportId(session));
    }

    /**
     * Are we likely to be dealing with a Various Aritsts album
     *
     * @param songs
     * @param songGroup
     * @return
     */
    private boolean isGroupingIndicateVariousArtistsAlbum(List<Song> songs, SongGroup songGroup) {
        //Grouped under a folder indicating various Artists
        if (songGroup.getParent().toString().toLowerCase().contains("various")) {
            return true;
        }

        //Any song with Various Artists album artist is indicative
        int vaCount = 0;
        for (Song song : songs) {
            if (song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST).equals("Various Artists")) {
                vaCount++;
            }
        }
        // A single song with album artist exactly "Various Artists" is enough to treat the whole
        // group as a Various Artists album.
        return vaCount > 0;
    }


    /**
     * Attempts to match songs using the Acoustid.
     * <p>
     * <p>For each song in the group, should we creater an arp, if we cant them should we store UserOfSubmittedData
     *
     * @param songGroup
     * @param songs
     * @param stats
     */
    public void matchRecordingsOnlyByAcoustid(Session session, SongGroup songGroup, List<Song> songs, AnalysisStats stats) {
        MainWindow.userInfoLogger.severe(songGroup.getShortKey() + ":RecordingOnlyMatch:" + songs.size());

        try {
            Map<Song, SongPotentialMatch> songPotentialMatchMap = new HashMap<>();
            List<Song> songsUserMeta = new ArrayList<>();//No Acoustid Matches
            List<Song> songsUserMetaFailedMBReleaseLookup = new ArrayList<>();//Failed a release lookup based on acoustid info
            Set<String> failedMbReleaseLookups = new LinkedHashSet<>();
            //Filter by songs that have no MBID and in case wasnt matched acoustid so we can use this as well
            List<Song> songOnlyMatches = new ArrayList<>();
            List<Song> songNoMatches = new ArrayList<>();

            for (Song song : songs) {
                //Only do Acoustid match if not already matched
                if (Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID))
                        && !Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID))) {
                    songOnlyMatches.add(song);
                }
                //Already Matched to Release, No Need for Song level match
                else if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID))
                        && Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID))) {
                    updateCounterAlreadyMatchedToMusicBrainz(session, song);
                } else if (Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID))
                        && Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID))) {
                    songNoMatches.add(song);
                    updateArtistTitleFromTitle(song);
                }
            }

            //Acoustid Matching for songs without MusicBrainz Ids (songonly matching)
            if (songOnlyMatches.size() > 0) {
                MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + "RecordingOnlyMatcher:CheckingAcoustidForMbSongOnlyMatches:" + songOnlyMatches.size());
                MainWindow.logger.severe(songGroup.getShortKey() + "CheckingAcoustidForMbSongOnlyMatches:" + songOnlyMatches.size());

                MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + "RecordingOnlyMatcher:WithoutAcoustIdCount:" + songNoMatches.size());
                MainWindow.logger.severe(songGroup.getShortKey() + "RecordingOnlyMatcher:WithoutAcoustIdCount:" + songNoMatches.size());
                for (Song song : songNoMatches) {
                    MainWindow.userInfoLogger.severe(songGroup.getShortKey() + "NoAcoustid:" + song.getFilename());
                    MainWindow.logger.severe(songGroup.getShortKey() + "NoAcoustid:" + song.getFilename());
                }

                matchSongsToAcoustIdPairs(songGroup, songOnlyMatches, songPotentialMatchMap, songsUserMeta, songsUserMetaFailedMBReleaseLookup, failedMbReleaseLookups);

                //Songs that failed a release lookup, try usersubmitted data instead
                if (songsUserMetaFailedMBReleaseLookup.size() > 0) {
                    MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + "CheckingAcoustidForUserMetaSongOnlyBadLookup:" + songsUserMetaFailedMBReleaseLookup.size());
                    MainWindow.logger.severe(songGroup.getShortKey() + "CheckingAcoustidForUserMetaSongOnlyMatchesBadLookup:" + songsUserMetaFailedMBReleaseLookup.size());
                    findUserSubmittedDataForSong(songGroup, songsUserMetaFailedMBReleaseLookup, songPotentialMatchMap, false);
                }
                //Acoustid match failed, so we try match based on usersubmitted data instead
                if (songsUserMeta.size() > 0) {
                    MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + "CheckingAcoustidForUserMetaSongOnlyMatches:" + songsUserMeta.size());
                    MainWindow.logger.severe(songGroup.getShortKey() + "CheckingAcoustidForUserMetaSongOnlyMatches:" + songsUserMeta.size());
                    findUserSubmittedDataForSong(songGroup, songsUserMeta, songPotentialMatchMap, true);
                }

                //Parameter to Acoustid Matching
                boolean isVaGrouping = isGroupingIndicateVariousArtistsAlbum(songs, songGroup);
                Set<String> albumCount = new HashSet<>();
                Set<String> albumArtistCount = new HashSet<>();
                Release release;
                boolean isDisableAlbumBecauseMissingRelease = false;
                for (Map.Entry<Song, SongPotentialMatch> next : songPotentialMatchMap.entrySet()) {
                    //If we don't have an Ap then this is from UserSubmittedAcoustidData so not using releaseids
                    if (next.getValue() != null && next.getValue().getAp() != null) {
                        if (next.getValue().getReleaseId() != null) {
                            release = MusicBrainzReleaseCache.getInstanceOf().getOrAdd(next.getValue().getReleaseId());
                            albumCount.add(release.getTitle());
                            albumArtistCount.add(ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()));
                        } else {
                            isDisableAlbumBecauseMissingRelease = true;
                        }
                    } else if (next.getValue() != null && next.getValue().getAta() != null) {
                        //TODO what if the bestmatch did not match on album
                        albumCount.add(next.getValue().getAta().getAlbum());
                        albumArtistCount.add(next.getValue().getAta().getArtist());
                    }
                }
                //If we have a match for every song in the songgroup then we can update the album
                boolean isUpdateAlbum = songNoMatches.size() == 0 && songPotentialMatchMap.keySet().size() == songs.size() && isDisableAlbumBecauseMissingRelease == false && albumCount.size() == 1;
                //Update the artists if all songs are matched and same album aritst across all songs
                boolean isUpdateAlbumArtist = songNoMatches.size() == 0 && songPotentialMatchMap.keySet().size() == songs.size() && isDisableAlbumBecauseMissingRelease == false && albumArtistCount.size() == 1;

                MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + "AcoustidMatches:" + songPotentialMatchMap.size() + ":NoMatches:" + songNoMatches.size() + ":isVaGrouping:" + isVaGrouping + ":isUpdateAlbumArtist:" + isUpdateAlbum + ":isUpdateArtist:" + isUpdateAlbumArtist);
                for (Map.Entry<Song, SongPotentialMatch> next : songPotentialMatchMap.entrySet()) {
                    SongPotentialMatch spm = next.getValue();
                    if (spm != null) {
                        if (spm.getAp() != null) {
                            // The release is fetched again from the cache. If it is null,
                            // updateSongWithDetailsFromArp falls back to the pair's own artist and
                            // title.
                            release = MusicBrainzReleaseCache.getInstanceOf().getOrAdd(spm.getReleaseId());
                            updateSongWithDetailsFromArp(songGroup, session, next.getKey(), spm.getAp(), release, isUpdateAlbum);
                        } else if (spm.getAta() != null) {
                            BigInteger matched = BigInteger.valueOf(next.getKey().getMatched());
                            // Songs already flagged with the acoustid release bit are not
                            // overwritten from user-submitted data.
                            if (!matched.testBit(Matched.ACOUSTID_RELEASE.getBitNo())) {
                                updateSongFromUserSubmittedArtistAlbumTitle(songGroup, next.getKey(), spm.getAta(), isVaGrouping, isUpdateAlbumArtist, isUpdateAlbum, session);
                            }
                        }
                    }
                }
            }
        } catch (HibernateException ex) {
            // Only Hibernate failures roll the session back. Any other exception is only logged
            // and counted as an error.
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
            Errors.addError(ex.getMessage(), ex);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
            Errors.addError(ex.getMessage(), ex);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
    }

    /**
     * Filters out acoustid pairs that seem less likely based on the number of sources and the duration.
     *
     * @param song
     * @param origArps
     * @return
     */
    private List<AcoustIdPair> filterOutBadArps(SongGroup songGroup, Song song, List<AcoustIdPair> origArps) {

        int noOfSources = 0;
        // The source threshold grows with the number of candidates: more than 100 pairs need more
        // than 3 sources, more than 30 need more than 2, more than 5 need more than 1, and 5 or
        // fewer need at least 1. For example, with 40 pairs a pair with 3 sources is kept and one
        // with 2 is dropped.
        if (origArps.size() > 100) {
            noOfSources = 3;
        } else if (origArps.size() > 30) {
            noOfSources = 2;
        } else if (origArps.size() > 5) {
            noOfSources = 1;
        }
        List<AcoustIdPair> arps;
        //Duration isnt present, we cannot do any further filtering
        if (getSongDuration(song) == null) {
            arps = origArps;
        } else {
            //Duration is present, candidate match must have matching duration too
            arps = new ArrayList<>();
            for (AcoustIdPair next : origArps) {
                if (next.getDuration() == null) {
                    if (next.getSources() > noOfSources) {
                        arps.add(next);//More sources than required
                    } else {
                        MainWindow.userInfoLogger.severe(String.format(">>%s:song:%s:Acoustid:%s:StrippingOutArp:" +
                                        "ReqSources:%d:NumSources:%d:Artist:%s:Title:%s",
                                songGroup.getShortKey(), song.getFilename(), next.getId(), noOfSources,
                                next.getSources(), next.getArtist(), next.getTitle()));
                    }
                } else {

                    // The difference must be strictly below DURATION_LIMIT. With a song duration
                    // of 200, a pair with 219 passes the duration check and a pair with 220 is
                    // stripped.
                    if (Math.abs(getSongDuration(song) - next.getDuration()) < DURATION_LIMIT) {
                        if (next.getSources() > noOfSources) {
                            arps.add(next);//More sources than required
                        } else {
                            MainWindow.userInfoLogger.severe(String.format(">>%s:song:%s:AcoustId:%s:StrippingOutArp:" +
                                            "ReqSources:%d:NumSources:%d:Artist:%s:Title:%s",
                                    songGroup.getShortKey(), song.getFilename(), next.getId(), noOfSources,
                                    next.getSources(), next.getArtist(), next.getTitle()));
                        }

                    } else {
                        MainWindow.userInfoLogger.severe(String.format(">>%s:song:%s:AcoustId:%s:StrippingOutArp:" +
                                        "Duration:DurationSong:%d:DurationMatch:%d:Artist:%s:Title:%s",
                                songGroup.getShortKey(), song.getFilename(), next.getId(), getSongDuration(song),
                                next.getDuration(), next.getArtist(), next.getTitle()));

                    }
                }
            }
        }
        //Order by sources, most sources first
        Collections.sort(arps, new AcoustIdPairSourceComparator());
        Collections.reverse(arps);
        return arps;


    }

    /**
     * Can we make a match to the acoustid using the usersubmitted data for this song.
     *
     * @param songGroup
     * @param songs
     * @param songAtaMap                 add any matches to here
     * @param ignoreMusicBrainzMatches - only matches where acoustid not matched to musicbrains ?
     */
    private void findUserSubmittedDataForSong(SongGroup songGroup,
                                              List<Song> songs,
                                              Map<Song, SongPotentialMatch> songAtaMap,
                                              boolean ignoreMusicBrainzMatches) {

        if (SongKong.isStopTask()) {
            return;
        }


        List<UserSubmittedAcoustidDatas> usadList = UserSubmittedAcoustidDatas.findMissingUsadsForSongs(songGroup, songs, ignoreMusicBrainzMatches);
        // Each user-submitted entry adds one count to its album. Repeated entries for the same
        // acoustid therefore raise the album's count each time.
        Multiset<String> albums = HashMultiset.create();
        ArrayListMultimap<String, ArtistTitleAlbum> acoustidAta = ArrayListMultimap.create();
        ArrayListMultimap<String, String> albumAcoustId = ArrayListMultimap.create();
        ArtistTitleAlbum ata;
        for (UserSubmittedAcoustidDatas usads : usadList) {
            for (UserSubmittedAcoustidData usad : usads.getUsadList()) {
                ata = populateArtistAlbumTitle(usad);
                if (ata != null) {
                    acoustidAta.put(usad.getAcoustId(), ata);
                    albums.add(ata.getAlbum());
                    albumAcoustId.put(ata.getAlbum(), usad.getAcoustId());
                }
            }
        }
        // Puts albums in descending count order. As the source is a HashMultiset, the order among
        // equal counts is not defined. The result is an immutable copy.
        albums = Multisets.copyHighestCountFirst(albums);

        for (Song song : songs) {
            // A song whose acoustid has no usable entry gets an empty list and is logged as having
            // no acoustid metadata.
            findUserSubmittedDataForSong(songGroup, songAtaMap, song, albums, acoustidAta.get(song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID)), albumAcoustId);
        }

    }

    /**
     * @param songGroup                for logging only
     * @param songAtaMap               map to populate with
     * @param song
     * @param albums
     * @param atas
     * @param albumAcoustIdLookup
     */
    private void findUserSubmittedDataForSong(SongGroup songGroup,
                                              Map<Song, SongPotentialMatch> songAtaMap,
                                              Song song,
                                              Multiset<String> albums,
                                              List<ArtistTitleAlbum> atas,
                                              ArrayListMultimap<String, String> albumAcoustIdLookup) {

        // Equal ArtistTitleAlbum values collapse into one element with a count, so duplicates
        // among the submissions raise that value's rank.
        Multiset<ArtistTitleAlbum> orderedAtas = HashMultiset.create();
        orderedAtas.addAll(atas);
        orderedAtas = Multisets.copyHighestCountFirst(orderedAtas);

        // When atas is non-empty, albums is non-empty too, because every ata stored by acoustid
        // was also added to albums. That keeps iterator().next() on albums from failing.
        if (orderedAtas.size() > 0) {
            //Is the most popular album used by more than one acoustid
            if (albumAcoustIdLookup.get(albums.elementSet().iterator().next()).size() > 1) {
                //Use the first ata matching the most popular album
                for (String album : albums.elementSet()) {
                    for (ArtistTitleAlbum ata : orderedAtas.elementSet()) {
                        if (ata.getAlbum().equals(album)) {
                            songAtaMap.put(song, new SongPotentialMatch(ata));
                            return;
                        }
                    }
                }
            }
            //Most popular album only used by one acoustid
            else {
                findUserSubmittedDataForSong(song, songAtaMap, orderedAtas);
            }
        } else {
            MainWindow.logger.severe(songGroup.getGCounter() + "No Acoustid Metadata for Song:" + song.getRecNo() + ":" + song.getFilename() + ":AcoustId:" + song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID));
            MainWindow.userInfoLogger.severe(">>>>" + songGroup.getGCounter() + "No Acoustid Metadata for Song:" + song.getRecNo() + ":" + song.getFilename() + ":AcoustId:" + song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID));
        }
    }

    /**
     * @param song
     * @param songAtaMap
     * @param orderedAtas
     */
    private void findUserSubmittedDataForSong(Song song,
                                              Map<Song, SongPotentialMatch> songAtaMap,
                                              Multiset<ArtistTitleAlbum> orderedAtas) {
        //Find UsadId that appear maximum number of times, use this as the match unless it is in the minimum
        if (orderedAtas.count(orderedAtas.elementSet().iterator().next()) > 1) {
            songAtaMap.put(song, new SongPotentialMatch(orderedAtas.elementSet().iterator().next()));
        }
        //even the most popular is only in the minimum
        else {
            if (!Strings.isNullOrEmpty(song.getArtist())) {
                List<ArtistTitleAlbum> artistTrackAlbumMatchExistingArtist = new ArrayList<>();
                for (ArtistTitleAlbum next : orderedAtas.elementSet()) {
                    // Artist and title are compared case-insensitively without further
                    // simplification, unlike the acoustid pair matching in findBestArp.
                    if (next.getArtist().toLowerCase().equals(song.getArtist().toLowerCase())) {
                        artistTrackAlbumMatchExistingArtist.add(next);
                    }
                }

                if (artistTrackAlbumMatchExistingArtist.size() > 0) {
                    //Try and match on track as well
                    if (!Strings.isNullOrEmpty(song.getTitle())) {
                        for (ArtistTitleAlbum next : artistTrackAlbumMatchExistingArtist) {
                            if (next.getTitle().toLowerCase().equals(song.getTitle().toLowerCase())) {
                                songAtaMap.put(song, new SongPotentialMatch(next));
                                return;
                            }
                        }
                        //Not matched on track as well, use first choice - which will be the most popular
                        songAtaMap.put(song, new SongPotentialMatch(artistTrackAlbumMatchExistingArtist.get(0)));
                    }
                    //Isn't title, use the first choice
                    else {
                        songAtaMap.put(song, new SongPotentialMatch(artistTrackAlbumMatchExistingArtist.get(0)));
                    }
                }
                //Couldn't find artist match so just find most popular stuff
                else {
                    findMostPopularArtistTitleAlbumForSong(song, songAtaMap, orderedAtas);
                }
            }
            //Song doesnt have Artist, so just look for most popular from whole list
            else {
                findMostPopularArtistTitleAlbumForSong(song, songAtaMap, orderedAtas);
            }
        }
    }

    /**
     * @param song
     * @param songAtaMap
     * @param orderedAtas
     */
    private void findMostPopularArtistTitleAlbumForSong(Song song, Map<Song, SongPotentialMatch> songAtaMap, Multiset<ArtistTitleAlbum> orderedAtas) {
        //Now choose most popular artist from list
        ArrayListMultimap<String, ArtistTitleAlbum> artistAtaMap = ArrayListMultimap.create();
        for (ArtistTitleAlbum ata : orderedAtas.elementSet()) {
            artistAtaMap.put(ata.getArtist(), ata);
        }
        Multiset<String> orderedArtists = HashMultiset.create();
        orderedArtists.addAll(artistAtaMap.keys());
        orderedArtists = Multisets.copyHighestCountFirst(orderedArtists);
        // orderedAtas is non-empty, as both callers pass it only after the check in the overload
        // above, so iterator().next() has an element.
        songAtaMap.put(song, new SongPotentialMatch(artistAtaMap.get(orderedArtists.elementSet().iterator().next()).get(0)));
    }

    /**
     * @param session
     * @param songGroup
     * @param song
     */
    private void updateCountersforMatch(Session session, SongGroup songGroup, Song song) {
        BigInteger matched = BigInteger.valueOf(song.getMatched());
        // The bit guard makes both counters and the save happen only once per song, even when a
        // song is updated again.
        if (!matched.testBit(Matched.ACOUSTID_SONG.getBitNo())) {
            Counters.getSongOnlyMatchedAcoustid().increment();
            Counters.getSongMatchedAcoustid().increment();
            matched = BigInteger.valueOf(song.getMatched());
            song.setMatched(matched.setBit(Matched.ACOUSTID_SONG.getBitNo()).intValue());
            SongKong.refreshProgress(15);
            MatchedToMusicBrainzCache.saveMatchedToAcoustIdSong(session, song, ReportCache.getCurrentReportId(session));
        }
    }

    /**
     * @param s
     * @return true if the text contains ideographic, Katakana or Han characters
     */
    public static boolean containsSouthEastAsian(String s) {
        // Any single ideographic, Katakana or Han code point anywhere in the text is enough to
        // return true. An empty string returns false.
        return (s.codePoints().anyMatch(codepoint -> Character.isIdeographic(codepoint))
                || s.codePoints().anyMatch(codepoint -> Character.UnicodeScript.of(codepoint) == Character.UnicodeScript.KATAKANA)
                || s.codePoints().anyMatch(codepoint -> Character.UnicodeScript.of(codepoint) == Character.UnicodeScript.HAN)
        );
    }

    /**
     * Can user submitted  data be used to populate an ArtistTitleAlbum, it must contain all 3 fields and cannot
     * contain asian characters
     *
     * @param usad
     * @return
     */
    private ArtistTitleAlbum populateArtistAlbumTitle(UserSubmittedAcoustidData usad) {
        ArtistTitleAlbum ata = new ArtistTitleAlbum();

        boolean isArtist = ArtistNameHandler.isArtistNameValid(usad.getArtist());
        boolean isTrack = TrackNameHandler.isTrackNameValid(usad.getRecording());
        boolean isRelease = ReleaseNameHandler.isReleaseNameValid(usad.getRelease());
        // All three fields must pass validation, and none may contain ideographic, Katakana or Han
        // characters. Otherwise null is returned and the entry is ignored. Stored values are
        // trimmed.
        if (isArtist && isTrack && isRelease) {
            //Filter out East Asian text
            if (containsSouthEastAsian(Strings.nullToEmpty(usad.getArtist()))
                    || containsSouthEastAsian(Strings.nullToEmpty(usad.getRecording()))
                    || containsSouthEastAsian(Strings.nullToEmpty(usad.getRelease()))){
                return null;
            }

            if (!Strings.isNullOrEmpty(usad.getArtist())) {
                ata.setArtist(usad.getArtist().trim());
            }
            if (!Strings.isNullOrEmpty(usad.getRecording())) {
                ata.setTitle(usad.getRecording().trim());
            }
            if (!Strings.isNullOrEmpty(usad.getRelease())) {
                ata.setAlbum(usad.getRelease().trim());
            }

            return ata;
        } else {
            MainWindow.userInfoLogger.severe(">>>>BadUsdMetadata:" + usad.getAcoustId() + ":" + isArtist + ":" + isTrack + ":" + isRelease + ":" + usad.getArtist() + ":" + usad.getRecording() + ":" + usad.getRelease());
            return null;
        }
    }

    /**
     * Update song from artist,title,album data
     *
     * @param song
     * @param ata
     * @param isAllVariousArtists
     * @param isUpdateAlbumArtist
     * @param isUpdateAlbum
     * @param session
     */
    private void updateSongFromUserSubmittedArtistAlbumTitle(SongGroup songGroup,
                                                             Song song,
                                                             ArtistTitleAlbum ata,
                                                             boolean isAllVariousArtists,
                                                             boolean isUpdateAlbumArtist,
                                                             boolean isUpdateAlbum,
                                                             Session session) {


        MainWindow.logger.severe(String.format(">>%sUpdate From Usad:%s:%s", songGroup.getKey(), song.getFilename(), ata));
        MainWindow.userInfoLogger.severe(String.format(">>%sUpdate From Usad:%s:%s", songGroup.getShortKey(), song.getFilename(), ata));

        if (SongKong.isStopTask()) {
            return;
        }

        //Update fields, if song has existing valid data then no need to update
        if (Strings.isNullOrEmpty(song.getArtist()) || !ArtistNameHandler.isArtistNameValid(song.getArtist())) {
            if (!Strings.isNullOrEmpty(ata.getArtist())) {
                if (DoUpdate.doUpdateField(song, SongFieldName.ARTIST, false)) {
                    song.setArtist(ata.getArtist());
                }
            }
        }
        if (Strings.isNullOrEmpty(song.getTitle()) || !TrackNameHandler.isTrackNameValid(song.getTitle())) {
            if (!Strings.isNullOrEmpty(ata.getTitle())) {
                if (DoUpdate.doUpdateField(song, SongFieldName.TITLE, false)) {
                    song.setTitle(ata.getTitle());
                }
            }
        }
        //Various Artists song with title of the form 'artist - title', so replace title
        else if (song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST).equals("Various Artists")
                && song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE).contains(" - ")) {
            if (!Strings.isNullOrEmpty(ata.getTitle())) {
                if (DoUpdate.doUpdateField(song, SongFieldName.TITLE, false)) {
                    song.setTitle(ata.getTitle());
                }
            }
        }

        // With no album artist and an ensemble of "Various Artists", album artist fields are set
        // to Various. This takes precedence over the single-artist update below.
        if (Strings.isNullOrEmpty(song.getAlbumArtist()) && song.getFieldValueOrEmptyString(SongFieldKey.ENSEMBLE).equals("Various Artists")) {
            ArtistCreditHelper.setAlbumArtistFieldsToVarious(song);
        }
        //We are actually in some compilation so rather be safe than sorry
        else if (!isAllVariousArtists && !CompilationHelper.isCompilationBasedOnNameOnly(ata.getAlbum()) && !CompilationHelper.isCompilationBasedOnNameOnly(song.getAlbum())) {
            //TODO this doesnt cover because our ata is always populated so should we call it album match instead said differently if
            //all songs match to same album they are all in compilation ?
            if (isUpdateAlbumArtist) {
                if (Strings.isNullOrEmpty(song.getAlbumArtist()) || !ArtistNameHandler.isArtistNameValid(song.getAlbumArtist())) {
                    if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST, true)) {
                        song.setAlbumArtist(ata.getArtist());
                    }
                }
            }
        }

        if (isUpdateAlbum) {
            if (Strings.isNullOrEmpty(song.getAlbum()) || !ReleaseNameHandler.isReleaseNameValid(song.getAlbum())) {
                if (!Strings.isNullOrEmpty(ata.getAlbum())) {
                    if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM, false)) {
                        song.setAlbum(ata.getAlbum());
                    }
                }
            }
        }

        updateCountersforMatch(session, songGroup, song);
    }

    /**
     * Update song with details from musicbrainz release
     *
     * @param session
     * @param song
     * @param release
     * @param arp
     * @param isUpdateAlbum
     */
    private void updateSongWithDetailsFromMusicBrainzRelease(Session session, Song song, Release release, AcoustIdPair arp, boolean isUpdateAlbum) {
        MusicBrainzRecordingUpdateSong mbrus;
        MusicBrainzClassicalUpdateSong mbcus;

        List<Medium.TrackList.Track> tracks = ReleaseHelper.createListOfTracksInRelease(release);
        for (Medium.TrackList.Track track : tracks) {
            // Only tracks whose recording id equals the pair's recording id update the song. If
            // the release has that recording on several tracks, each of them updates the song in
            // turn.
            if (track.getRecording().getId().equals(arp.getRecordingId())) {
                Map<Song, Medium.TrackList.Track> songTrackMap = new LinkedHashMap<>();
                songTrackMap.put(song, track);
                ArtistRelationshipsAndCredits arac = new ArtistRelationshipsAndCredits(true);

                // Classical songs take composer and artists from the combined track and recording
                // credits. Other songs use the recording update path. Both then apply the manually
                // tagged relationships.
                if (ClassicalChecker.isTreatAsClassical(song)) {
                    MusicBrainzProcessRecordingRelations.processRecordingRelations(song, track, arac);
                    ArtistCredit mbtrac = ArtistCreditHelper.getCombinedTrackRecordingArtistCreditForClassical(track, release);
                    ArtistCredit tac = ArtistCreditHelper.getTrackLevelArtistCredit(track, release);
                    arac.deriveArtistsFromArtistCredits(song, mbtrac, release);
                    arac.deriveComposerFromTrackArtistCredit(tac);

                    mbcus = new MusicBrainzClassicalUpdateSong(arac);
                    mbcus.update(song, track, release, null);

                    //Updates manually tagged relationships
                    arac.updateFields(song);
                } else {
                    MusicBrainzProcessRecordingRelations.processRecordingRelations(song, track, arac);
                    mbrus = new MusicBrainzRecordingUpdateSong(true);
                    mbrus.update(song, track, false, true);
                    mbrus.updateNonClassicalBasics(song, track, release);

                    //Updates manually tagged relationships
                    arac.updateFields(song);
                }
            }
        }

        // Album fields are only touched when isUpdateAlbum holds, meaning every song in the group
        // matched to a single album title.
        if (isUpdateAlbum) {
            if (Strings.isNullOrEmpty(song.getAlbumArtist()) && song.getFieldValueOrEmptyString(SongFieldKey.ENSEMBLE).equals("Various Artists")) {
                ArtistCreditHelper.setAlbumArtistFieldsToVarious(song);
            } else {
                if (Strings.isNullOrEmpty(song.getAlbum()) || !ReleaseNameHandler.isReleaseNameValid(song.getAlbum())) {
                    if (!Strings.isNullOrEmpty(release.getTitle())) {
                        if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM, true)) {
                            song.setAlbum(release.getTitle());
                        }
                    }
                }

                //We are actually in some compilation so rather be safe than sorry
                if (CompilationHelper.isCompilation(release) == false) {
                    if (Strings.isNullOrEmpty(song.getAlbumArtist())) {
                        if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST, true)) {
                            MainWindow.userInfoLogger.severe(">>>>>>Set Album Artist from MBSongOnly:" + song.getFilename() + ":" + song.getArtist());
                            song.setAlbumArtist(ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()));
                        }
                        //Get some extra album info
                        MusicBrainzUpdateSong mus = new MusicBrainzUpdateSong(session);
                        mus.updateExtraAlbumInfoForSongOnlyMatch(song, release, ClassicalChecker.isTreatAsClassical(song));

                        if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue()) {
                            //Do we need to add artwork
                            if (song.getCoverArts().size() == 0) {
                                String frontCoverImageDataKey = SaveCoverImage.findCreateAndSaveFrontCoverArt(release);
                                if (frontCoverImageDataKey != null) {
                                    CoverImage frontCoverImage = ImageCache.findImageByDataKey(session, frontCoverImageDataKey);
                                    ArtworkHelper.updateSongWithFrontCoverArtAndSort(song, frontCoverImage, release.getTitle());
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * @param songGroup
     * @param song
     * @param arp
     * @param release
     * @param isUpdateAlbum
     */
    private void updateSongWithDetailsFromArp(SongGroup songGroup, Session groupSession, Song song, AcoustIdPair arp, Release release, boolean isUpdateAlbum) {
        BigInteger matched;

        if (SongKong.isStopTask()) {
            return;
        }
        if (release != null) {
            MainWindow.logger.severe(">>" + songGroup.getKey() + "Update from Arp:IsUpdateAlbum:" + isUpdateAlbum + ":Filename:" + song.getFilename() + ":Artist:" + arp.getArtist() + ":Title:" + arp.getTitle() + ":Release:" + release.getTitle() + ":ReleaseId:" + release.getId());
            MainWindow.userInfoLogger.severe(">>" + songGroup.getShortKey() + "Update from Arp:IsUpdateAlbum:" + isUpdateAlbum + "Filename:" + song.getFilename() + ":Artist:" + arp.getArtist() + ":Title:" + arp.getTitle() + ":Release:" + release.getTitle() + ":ReleaseId:" + release.getId());

            updateSongWithDetailsFromMusicBrainzRelease(groupSession, song, release, arp, isUpdateAlbum);

            // A MusicBrainz match supersedes the acoustid-only flags. Each cleared flag decrements
            // its counter, so the song is reported under MusicBrainz instead.
            matched = BigInteger.valueOf(song.getMatched());
            if (matched.testBit(Matched.ACOUSTID_SONG.getBitNo())) {
                Counters.getSongOnlyMatchedAcoustid().decrement();
                matched = matched.clearBit(Matched.ACOUSTID_SONG.getBitNo());
            }
            if (matched.testBit(Matched.ACOUSTID_RELEASE.getBitNo())) {
                Counters.getSongMatchedAcoustidAlbum().decrement();
                matched = matched.clearBit(Matched.ACOUSTID_RELEASE.getBitNo());
            }
            if (!matched.testBit(Matched.MUSICBRAINZ_SONG.getBitNo())) {
                Counters.getSongOnlyMatchedMusicBrainz().increment();
            }
            song.setMatched(matched.setBit(Matched.MUSICBRAINZ_SONG.getBitNo()).intValue());
            SongKong.refreshProgress(5);
            SongKong.refreshProgress(15);
            SongKong.refreshProgress(14);
            MatchedToMusicBrainzCache.saveMatchedToRecording(groupSession, song, ReportCache.getCurrentReportId(groupSession));
        }
        //No release, so just use the arp title and artist
        else {
            MainWindow.logger.severe(">>" + songGroup.getKey() + "Update from Arp No Release:" + song.getFilename() + ":" + arp.getArtist() + ":" + arp.getTitle());
            MainWindow.userInfoLogger.severe(">>" + songGroup.getShortKey() + "Update from Arp No Release:" + song.getFilename() + ":" + arp.getArtist() + ":" + arp.getTitle());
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

            matched = BigInteger.valueOf(song.getMatched());
            if (!matched.testBit(Matched.ACOUSTID_SONG.getBitNo())) {
                Counters.getSongOnlyMatchedAcoustid().increment();
                song.setMatched(matched.setBit(Matched.ACOUSTID_SONG.getBitNo()).intValue());
            }
            SongKong.refreshProgress(15);
        }
    }



    /**
     * @param song
     * @return duration of song or null if not present or not a number
     */
    private Integer getSongDuration(Song song) {
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so both cases return null.
            int duration = Integer.parseInt(song.getDuration());
            return duration;
        } catch (NumberFormatException nfe) {
            return null;
        }
    }


}
