package com.bravaza.songkong.analyse.discogs;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.classical.ComposerInTitleChecker;
import com.bravaza.songkong.analyse.classical.DiscogsClassicalChecker;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.analyse.musicbrainz.RemoteArtworkLookup;
import com.bravaza.songkong.analyse.musicbrainz.SaveCoverImage;
import com.bravaza.songkong.analyse.track.TrackWithTrackDiscTotals;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.hibernate.Session;

/**
 * Applies one Discogs release to a group of songs. Every song must first be matched to a track,
 * then artwork, classical handling, album artist, the per-song fields and the album composers are
 * set in that order.
 */
public class DiscogsUpdate
{
    /**
     * If more than 7 distinct album composers are selected, ALBUM_COMPOSER is set to the single
     * value VARIOUS_ARTISTS instead. With exactly 7, all of them are kept.
     */
    public static final int MAX_COMPOSERS_BEFORE_CONSIDER_VARIOUS_ARTISTS = 7;
    /**
     * Roles MusicBrainz can set per track. When the songs were matched via MusicBrainz, any of
     * these that is filled on some songs but not all is left out of the Discogs release-level
     * update.
     */
    private static final Set<SongFieldKey> MUSICBRAINZ_TRACK_SPECIFIC_ROLES =
            Collections.unmodifiableSet(
                    EnumSet.of(
                            SongFieldKey.CHOIR,
                            SongFieldKey.ORCHESTRA,
                            SongFieldKey.ARRANGER,
                            SongFieldKey.COMPOSER,
                            SongFieldKey.CONDUCTOR,
                            SongFieldKey.DJMIXER,
                            SongFieldKey.ENGINEER,
                            SongFieldKey.AUDIO_ENGINEER,
                            SongFieldKey.BALANCE_ENGINEER,
                            SongFieldKey.MASTERING,
                            SongFieldKey.RECORDING_ENGINEER,
                            SongFieldKey.SOUND_ENGINEER,
                            SongFieldKey.LYRICIST,
                            SongFieldKey.MIXER,
                            SongFieldKey.PRODUCER,
                            SongFieldKey.REMIXER));
    public static final String VARIOUS_ARTISTS = "Various Artists";

    private Session session;

    public DiscogsUpdate(Session session)
    {
        this.session = session;
    }

    /**
     * Public and writable, and the getter returns it directly, so assigning it changes
     * availability for every caller at once.
     */
    public static boolean isServiceAvailableForSession = true;

    /**
     * Determine whether discogs is available for this user session.
     *
     * @return if Discogs available for user session
     */
    public static boolean isServiceAvailableForSession()
    {
        return isServiceAvailableForSession;
    }

    /**
     * Construct OneMusicArchive Discogs URL from release
     *
     * @param releaseId
     * @return
     */
    public static String constructOneMusicArchiveFromDiscogsRelease(String releaseId) {
        //Always ask for first image
        return "http://api.onemusicapi.com/20171116/images/discogs/" +  releaseId + "/1";
    }

    /**
     * Get Discogs CoverImage for release
     *
     * @param release
     * @return The Best Discogs Image to use for this release, or null if not found
     */
    public CoverImage getDiscogsCoverImageForRelease(Release release)
    {
        // Stays null unless a cached image is found or a downloaded one passes the size check. An
        // exception keeps whatever was last assigned, so a failed resize still returns the cached
        // image unresized.
        CoverImage coverImage = null;

        try {
            //Look for image already cached for this release id
            coverImage = ImageCache.findImageBySource(session, release.getId());
            // The release id is the cache key (source) for images fetched for this release.
            if (coverImage == null) {
                String omaUrl = DiscogsUpdate.constructOneMusicArchiveFromDiscogsRelease(String.valueOf(release.getId()));
                byte[] imageData = RemoteArtworkLookup.getDirectImageFromOma(omaUrl);
                if (imageData != null) {
                    BufferedImage buffered = ArtworkHelper.createBufferedImageFromRawData(imageData, release.getId());
                    if (buffered != null) {
                        // Width must be strictly greater than the minimum, so a download exactly
                        // at the minimum width is rejected.
                        if (buffered.getWidth() > UserOption.ARTWORK_MIN_SIZE.getIntValue()) {
                            coverImage = ImageCache.createNewCoverImageFromData(buffered, imageData);
                        }
                    }
                }
            }
            else
            {
                //Cached image found, resize as required
                coverImage = ArtworkHelper.resizeImage(session, release.getId(), coverImage);
            }
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
        }

        if (coverImage != null) {
            // Only images actually returned are recorded for the report.
            SongCache.saveImagesForReport(coverImage);
        }
        return coverImage;
    }

    /**
     * Match Songs to Tracks on a Discogs Release and use release to set fields
     *
     * @param songTrackPosMapping Maps each Song to the correct track position within the release
     * @param release
     */
    public void updateSongsFromRelease(Map<Song, Integer> songTrackPosMapping, Release release)
    {
        //Found match so add to cache
        if(!DiscogsReleaseCache.getInstanceOf().isInCache(release.getId()))
        {
            // The release is cached before track matching, so it stays cached even if a song below
            // fails to match.
            DiscogsReleaseCache.getInstanceOf().add(release);
        }
        LinkedHashMap<Song, Medium.TrackList.Track> songTrackMap = new LinkedHashMap<Song, Medium.TrackList.Track>();
        LinkedHashMap<Song, TrackWithTrackDiscTotals> songTrackTotalMap = new LinkedHashMap<Song, TrackWithTrackDiscTotals>();
        List<Medium.TrackList.Track> tracksInRelease = ReleaseHelper.createListOfTracksInRelease(release);

        //Get list of tracks we are updating these songs from
        for (Map.Entry<Song, Integer> next : songTrackPosMapping.entrySet()) {
            Song song = next.getKey();

            // The mapped Integer is used both as the index into this list and as the track index
            // for the totals lookup, so both must use the same numbering.
            Medium.TrackList.Track currTrack = tracksInRelease.get(next.getValue());
            if(currTrack!=null)
            {
                songTrackMap.put(song, currTrack);
                TrackWithTrackDiscTotals tdt = TrackWithTrackDiscTotals.findTrackInReleaseByTrackIndex(release, next.getValue());
                songTrackTotalMap.put(song, tdt);
            }
            else
            {
                //This shouldnt occur
                MainWindow.logger.warning("Unable to find match for "+song.getRecNo()+":"+next.getValue());
                // Gives up before any song is written, including songs already matched earlier in
                // this loop.
                return;
            }
        }
        // false means not matched to MusicBrainz, so no roles are withheld.
        findSharedReleaseInfoAndUpdateSongs(release, songTrackMap, songTrackTotalMap, false);
    }

    /**
     * A classical album artist is tried only when the release is classical and the remove-composer
     * option is on. Every other path uses the release artist credit.
     */
    private List<NameCredit> findAlbumArtistForRelease(boolean isClassical, LinkedHashMap<Song, Medium.TrackList.Track> songTrackMap, Release release) {
        if (isClassical && UserOption.IS_CLASSICAL_REMOVE_COMPOSER.getBooleanValue()) {
            List<NameCredit> nameCredits = new ArtistCreditHelper().getDiscogsClassicalAlbumArtist(release);
            if (nameCredits != null && nameCredits.size() > 0) {
                return nameCredits;
            } else {
                //No classical album artist found, use the release artist credit
                if(release.getMediumList().getMedium().size()>=5)
                {
                    return ArtistCreditHelper.getNameCreditFromAlbumArtistCreditConsiderFeaturedAlbumArtistOption(release.getArtistCredit());            }
                else
                {
                    return ArtistCreditHelper.getNameCreditFromAlbumArtistCreditConsiderFeaturedAlbumArtistOption(release.getArtistCredit());
                }
            }
        }
        else
        {
            return ArtistCreditHelper.getNameCreditFromAlbumArtistCreditConsiderFeaturedAlbumArtistOption(release.getArtistCredit());
        }
    }

    /**
     * Actually perform the update of the songs from the Discogs release information.
     * @param songTrackMap
     * @param release
     * @return
     */
    private boolean findSharedReleaseInfoAndUpdateSongs(Release release, LinkedHashMap<Song, Medium.TrackList.Track> songTrackMap, LinkedHashMap<Song, TrackWithTrackDiscTotals> songTrackWithTotalsMap, boolean matchedToMusicBrainz)
    {
        //Find Discogs artwork if existing artwork is not good enough
        CoverImage coverImage = null;
        // The found image is saved and then reloaded through this session by its data key, and
        // that reloaded instance is what gets passed to every song.
        if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue()) {
            coverImage = findBestDiscogsCoverArt(songTrackMap.keySet(), release);
            //Now we have discogs artwork
            if (coverImage != null) {
                coverImage = SaveCoverImage.saveCoverImageToDatabase(coverImage, release, true);
                coverImage = ImageCache.findImageByDataKey(session, coverImage.getDataKey());
            }
        }

        DiscogsClassicalChecker discogsClassicalChecker = new DiscogsClassicalChecker();
        // Must run before findAlbumArtistForRelease, which depends on the classical flag.
        boolean isClassical = discogsClassicalChecker.updateClassical(songTrackMap.keySet(), release);
        String releasePrependClassical = ComposerInTitleChecker.addMissingComposerToAlbumTitle(release, songTrackMap);
        List<NameCredit> releaseNameCredit = findAlbumArtistForRelease(isClassical, songTrackMap, release);

        DiscogsUpdateSong updateSong = new DiscogsUpdateSong();
        // Roles are only withheld when MusicBrainz data is present. Otherwise the empty set lets
        // every Discogs role through.
        Set<SongFieldKey> releaseRolesToIgnore = matchedToMusicBrainz
            ? findPartiallyPopulatedMusicBrainzRoles(songTrackWithTotalsMap.keySet())
            : Collections.<SongFieldKey>emptySet();

        // Songs are updated in insertion order. On the first exception or false result the method
        // returns: earlier songs stay updated, later ones are untouched, and album composers are
        // not set.
        for (Map.Entry<Song, TrackWithTrackDiscTotals> next : songTrackWithTotalsMap.entrySet()) {
            boolean result = false;
            try {
                result = updateSong.updateSong(next.getKey(), next.getValue(), release, releasePrependClassical, coverImage,
                        releaseNameCredit, isClassical, releaseRolesToIgnore);
            } catch (Exception ex) {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            if (!result) {
                MainWindow.logger.warning("Failed to update song:" + next.getKey() + " from " + next.getKey().getUrlDiscogsReleaseSite());
                return false;
            }
        }

        //Now set the album composers common to the tracks
        addAlbumComposersBasedOnTrackComposers(songTrackWithTotalsMap.keySet());

        return true;
    }

    /**
     * For example, with 10 songs, COMPOSER set on 4 is ignored, but set on 0 or all 10 it is not.
     * A null or empty collection yields an empty set.
     */
    private Set<SongFieldKey> findPartiallyPopulatedMusicBrainzRoles(Collection<Song> songs) {
        EnumSet<SongFieldKey> rolesToIgnore = EnumSet.noneOf(SongFieldKey.class);

        if (songs == null || songs.isEmpty()) {
            return rolesToIgnore;
        }

        for (SongFieldKey fieldKey : MUSICBRAINZ_TRACK_SPECIFIC_ROLES) {
            int populatedCount = 0;

            for (Song song : songs) {
                if (song.isFieldHasValue(fieldKey)) {
                    populatedCount++;
                }
            }

            if (populatedCount > 0 && populatedCount < songs.size()) {
                rolesToIgnore.add(fieldKey);
                MainWindow.logger.fine("Ignoring unscoped Discogs release-level role " + fieldKey
                        + " because MusicBrainz populated it for " + populatedCount + " of " + songs.size() + " tracks");
            }
        }

        return rolesToIgnore;
    }

    /**
     * @param songs
     * @param discogsRelease
     * @return the Discogs coverart to be used for these songs or null if existing front cover is large enough
     */
    private CoverImage findBestDiscogsCoverArt(Set<Song> songs, Release discogsRelease)
    {
        // Only the first song in iteration order is checked; for a LinkedHashMap key set that is
        // the first matched song. An empty set throws here.
        Song firstSongOnRelease = songs.iterator().next();

        //Search the song that is first on the release
        List<CoverArt> coverArts = firstSongOnRelease.getCoverArts();
        // The first front cover found decides. If there is no front cover, Discogs artwork is
        // always looked up.
        for (CoverArt ca : coverArts) {
            //Only handle front cover
            if (ca.getImageType() == PictureTypeLabel.FRONT_COVER.getType()) {

                //If less than minimum artwork size then we need to replace embedded artwork
                if (ca.getWidth() < (Integer) UserOption.ARTWORK_MIN_SIZE.getUserPref().getValue()) {
                    // Below the minimum width the embedded art is replaced; at or above it, null
                    // keeps the existing art.
                    return getDiscogsCoverImageForRelease(discogsRelease);
                }
                //Else we already have required embedded artwork
                else
                {
                    return null;
                }
            }
        }
        return getDiscogsCoverImageForRelease(discogsRelease);
    }

    /**
     * Find the song in the release with these details
     * @param songs
     * @param releaseId
     * @param mbRelease
     * @return
     * @throws NetworkRetriesExceededException
     */
    public boolean updateFromDiscogs(Set<Song> songs, String releaseId, Release mbRelease) throws NetworkRetriesExceededException {
        SessionUtil.log(getClass().getName()+":updateFromDiscogs",true);
        MainWindow.logger.warning("Updating "+songs.size()+" songs from Discogs:"+releaseId);
        //Find this release in Discogs
        Release release = DiscogsReleaseCache.getInstanceOf().getOrAdd(releaseId);
        // The release could not be found or loaded, so no song is touched.
        if(release == null)
        {
            MainWindow.logger.warning("Discogs release:" + releaseId + "missing from Discogs Database Cache");
            return false;
        }

        LinkedHashMap<Song, TrackWithTrackDiscTotals> songTrackWithTotalsMap = new LinkedHashMap<Song, TrackWithTrackDiscTotals>();
        LinkedHashMap<Song, Medium.TrackList.Track> songTrackMap = new LinkedHashMap<Song, Medium.TrackList.Track>();

        //Now update the Songs with the release
        for (Song next : songs) {
            // Null entries are skipped rather than treated as a failed match.
            if (next == null) {
                continue;
            }
            // Stays null unless both DISC_NO and TRACK are non-empty, so a song missing either one
            // ends the whole update below.
            TrackWithTrackDiscTotals tdt = null;
            //Find using disc no and track no if they are available
            if (!(Strings.isNullOrEmpty(next.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.DISC_NO)))
                    && !(Strings.isNullOrEmpty(next.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.TRACK)))) {
                tdt = TrackWithTrackDiscTotals.findTrackInReleaseByTrackNoAndDiscNoOrMBPosition(release, next.getFieldValueAsInt(SongFieldKey.DISC_NO),
                        next.getFieldValueAsInt(SongFieldKey.TRACK), next.getFieldValue(SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID), mbRelease);
            }

            //Now performs the updates
            try {
                if(tdt!=null)
                {
                    songTrackWithTotalsMap.put(next,tdt);
                    songTrackMap.put(next, tdt.getTrack());
                }
                else
                {
                    // Failing any single song stops the update before any song is written.
                    MainWindow.userInfoLogger.severe(">>Unable to update songs from Discogs, could not find matching track:"+
                        next.getRecNo()+":filename:"+next.getFilename()+":discno:"+next.getDiscNo()+":trackno:"+next.getTrack()+":releaseid:"+releaseId);
                    //If any song fails to match we give up
                    return false;
                }
            } catch (Exception ex) {
                // An exception here is logged and the song left unmapped; the loop carries on with
                // the next song.
                MainWindow.logger.log(Level.WARNING,ex.getMessage(),ex);
            }
        }

        // A non-null MusicBrainz release switches on withholding of partially populated
        // MusicBrainz roles.
        return findSharedReleaseInfoAndUpdateSongs(release,songTrackMap, songTrackWithTotalsMap, mbRelease!=null);
    }


    /**
     * Parse the release id from the part of the url after "release/"
     * @param url
     * @return just the releaseid
     */
    public static String parseReleaseId(String url)
    {
        if(Strings.isNullOrEmpty(url))
        {
            return null;
        }
        // The last occurrence wins. For "a/release/b/release/42" the result is "42". Everything
        // after the marker is returned, including any trailing text.
        int matchIndex = url.lastIndexOf("release/");
        if(matchIndex==-1)
        {
            return null;
        }
        String releaseid = url.substring(matchIndex + "release/".length());
        return releaseid;
    }

    /**
     * Example: songs A{X,Y}, B{X,X}, C{Z} give X a count of 2, so only X becomes album composer. A
     * repeat within one song counts once.
     */
    private void addAlbumComposersBasedOnTrackComposers(Set<Song> songs) {
        Multiset<String> composerCounts = HashMultiset.create();
        // Count unique composers per song so a composer is only counted once per track
        for (Song song : songs) {
            Set<String> uniqueComposersPerTrack = new HashSet<>(song.getFieldValues(SongFieldKey.COMPOSER));
            composerCounts.addAll(uniqueComposersPerTrack);
        }

        // Only if a composer shows up on more than one track should we put it in the list of album composers
        Set<String> selectedComposers = composerCounts.entrySet()
                .stream()
                .filter(entry -> entry.getCount() > 1)
                .map(Multiset.Entry::getElement)
                .collect(Collectors.toSet());

        // If nothing showed up on more than one track use all composers found at track level.
        if (selectedComposers.isEmpty()) {
            // No composer is shared by two or more songs, so all track composers are used, one
            // each.
            selectedComposers = composerCounts.elementSet();
        }

        // If more than n composers then Various Artists is used
        if (selectedComposers.size() > MAX_COMPOSERS_BEFORE_CONSIDER_VARIOUS_ARTISTS) {
            selectedComposers = new HashSet<>();
            selectedComposers.add(VARIOUS_ARTISTS);
        }

        //Now update the songs
        for (Song song : songs) {
            // Existing values are deleted first, so the result replaces rather than appends. If no
            // song has a composer, the field is just cleared.
            if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_COMPOSER, false)) {
                song.deleteField(SongFieldKey.ALBUM_COMPOSER);
                for (String composer : selectedComposers) {
                    song.addField(SongFieldKey.ALBUM_COMPOSER, composer);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println(constructOneMusicArchiveFromDiscogsRelease("1169056"));
        System.out.println(DiscogsUpdate.constructOneMusicArchiveFromDiscogsRelease("1169056"));
    }
}
