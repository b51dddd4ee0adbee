/*
 * Matches songs to Discogs releases and writes release, track, label, role, media, country, date
 * and artwork data into their tags. Candidate discovery goes through queryForCandidateReleases,
 * which searches Discogs for each release-name and artist-name pair and splits the results into
 * accepted and rejected sets on a DiscogsPotentialMatches. Tag writing starts from
 * updateTagsFromReleaseScore or the updateFromExistingDiscogsId methods. These fetch a Release
 * through DiscogsReleaseCache, build a track-offset map with DiscogsTrackOffsetMapper and pass
 * both to update helpers that ask doUpdate before writing each field. Artwork is chosen from a
 * release's images, falls back to other releases of the same master, and is reused through
 * SongCache by source URL, while a static flag shared by all instances lets the error-hiding
 * wrappers skip querying.
 */
package com.bravaza.songkong.analyse.discogs;

import com.google.common.base.Strings;
import com.bravaza.discogs.discogsschema.Artist;
import com.bravaza.discogs.discogsschema.Format;
import com.bravaza.discogs.discogsschema.Image;
import com.bravaza.discogs.discogsschema.Label;
import com.bravaza.discogs.discogsschema.Master;
import com.bravaza.discogs.discogsschema.MasterRelease;
import com.bravaza.discogs.discogsschema.MasterReleases;
import com.bravaza.discogs.discogsschema.Release;
import com.bravaza.discogs.discogsschema.Result;
import com.bravaza.discogs.discogsschema.Search;
import com.bravaza.discogs.discogsschema.Track;
import com.bravaza.discogs.exception.DiscogsInvalidDiscogsQueryException;
import com.bravaza.discogs.exception.DiscogsNetworkException;
import com.bravaza.discogs.exception.DiscogsNetworkRetriesExceededException;
import com.bravaza.discogs.exception.DiscogsTooManyQueriesException;
import com.bravaza.discogs.parse.DiscogsArtistCredit;
import com.bravaza.discogs.parse.DiscogsArtistVariousType;
import com.bravaza.discogs.parse.DiscogsCompilationHelper;
import com.bravaza.discogs.parse.DiscogsComposerRole;
import com.bravaza.discogs.parse.DiscogsConductorRole;
import com.bravaza.discogs.parse.DiscogsFormat;
import com.bravaza.discogs.parse.DiscogsFormatDescription;
import com.bravaza.discogs.parse.DiscogsLyricistRole;
import com.bravaza.discogs.parse.DiscogsRemixerRole;
import com.bravaza.discogs.parse.DiscogsTrackOffsetMapper;
import com.bravaza.discogs.parse.StripDuplicateNameNumbering;
import com.bravaza.discogs.parse.TrackNoDiscNo;
import com.bravaza.discogs.query.DiscogsReleaseSearchField;
import com.bravaza.discogs.query.GetMasterQuery;
import com.bravaza.discogs.query.GetReleasesForMasterQuery;
import com.bravaza.discogs.query.SearchReleaseQuery;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.Scorer;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.analyse.musicbrainz.FindReleaseCandidateNames;
import com.bravaza.songkong.analyse.musicbrainz.MBWSCountry;
import com.bravaza.songkong.analyse.musicbrainz.MatchMediumTitle;
import com.bravaza.songkong.analyse.musicbrainz.RemoteArtworkLookup;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ArtistCache;
import com.bravaza.songkong.db.DiscogsReleaseCache;
import com.bravaza.songkong.db.ReleaseGroupCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.hibernate.Session;
import org.jaudiotagger.tag.reference.ISOCountry;
import org.musicbrainz.mmd2.Relation;
import org.musicbrainz.mmd2.RelationList;
import org.musicbrainz.mmd2.ReleaseGroup;

public class DiscogsRESTQuery
{
    public static final int MAX_ARTISTS_TO_SEARCH_FOR_IN_ONE_RELEASE_QUERY = 10;
    /**
     * Used by queryForCandidateReleases as the limit for both distinct artist names and distinct
     * release names: a folder is only refused when both counts exceed 10 and it also holds more
     * songs than the next constant allows.
     */
    public static final int MIN_RELEASES_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE = 10;
    /**
     * Song count a folder must exceed before the variation guard in queryForCandidateReleases
     * applies; with 100 songs or fewer a folder is always searched.
     */
    public static final int MIN_SONGS_IN_FOLDER_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE = 100;

    public static final String DISCOGS_VARIOUS_ARTIST = "Various";
    /**
     * Shared by every instance; initQuery sets it back to true, and both
     * updateFromExistingDiscogsIdAndHideError overloads skip all work while it is false.
     */
    public static boolean isServiceAvailableForSession = true;
    public static final int NO_OF_RETRYS_TO_DISCOGS_SERVER = 10;
    /**
     * Minimum DiscogsScorer score that findTrack needs before it writes the best-scoring track
     * into the song; below 30 the song keeps its track fields.
     */
    private static final int SCORE_THRESHOLD = 30;
    /**
     * Prefix joined to the numeric release id by updateBasics to form the release URL stored in
     * the tag, which parseReleaseId later splits apart again.
     */
    private static final String HTTP_WWW_DISCOGS_COM_RELEASE_START = "http://www.discogs.com/release/";
    /**
     * Lowest Scorer similarity between the folder's release name and a search result's title that
     * checkReleaseTitle accepts.
     */
    private static final float RELEASE_SCORER_THRESHOLD = 0.6f;

    private static final int MAX_RELEASES_TO_RETRIEVE_FOR_ONE_RELEASE_SEARCH = 5;

    private static boolean isServiceAvailableForSession()
    {
        return isServiceAvailableForSession;
    }

    /**
     * Resets the shared availability flag so a new session starts with Discogs queries allowed.
     */
    public static void initQuery()
    {
        isServiceAvailableForSession = true;
    }

    private Session session;

    public DiscogsRESTQuery(Session session)
    {
        this.session = session;
    }

    /**
     * Should field (cellIndex) be updated when performing a discogs match, taking into account user setting and
     * whether something is already set.
     *
     * @param tag
     * @param fieldName
     * @return
     */
    private boolean doUpdate(Song tag, SongFieldKey fieldName)
    {
        // The setting is a fixed local value, OVERWRITE_IF_EMPTY_OR_NO_MB_MATCH, so the chain
        // below always ends in that branch.
        DiscogsOverwriteFieldOptions userSetting = DiscogsOverwriteFieldOptions.OVERWRITE_IF_EMPTY_OR_NO_MB_MATCH;
        if ((userSetting == DiscogsOverwriteFieldOptions.OVERWRITE_ALWAYS) || (userSetting == DiscogsOverwriteFieldOptions.OVERWRITE_IF_BETTER_QUALITY))
        {
            return true;
        }
        else if (userSetting == DiscogsOverwriteFieldOptions.OVERWRITE_NEVER)
        {
            return false;
        }
        else if (userSetting == DiscogsOverwriteFieldOptions.OVERWRITE_IF_EMPTY)
        {
            return !tag.isFieldHasValue(fieldName);
        }
        else if (userSetting == DiscogsOverwriteFieldOptions.OVERWRITE_IF_EMPTY_OR_NO_MB_MATCH)
        {
            // A field is written when it is empty, or when the song carries no MusicBrainz
            // recording id, in which case filled fields are overwritten too; a song already
            // matched to MusicBrainz only has its gaps filled.
            return !tag.isFieldHasValue(fieldName) || !tag.isFieldHasValue(SongFieldKey.MUSICBRAINZ_RECORDING_ID);
        }
        else
        {
            throw new RuntimeException("Invalid setting passed to doUpdate:" + userSetting + ":cellIndex:" + fieldName);
        }
    }

    /**
     * Extract the discogs release id from url
     * Url is in format http://www.discogs.com/release/12345, the id returned is 12345
     *
     * @param url
     * @return
     */
    public static String parseReleaseId(String url)
    {
        // Uses the last occurrence, so an earlier "release/" in the URL is ignored; a URL without
        // it, including an empty string, yields null, which callers treat as having no release id.
        int matchIndex = url.lastIndexOf("release/");
        if (matchIndex == -1)
        {
            return null;
        }
        String releaseid = url.substring(matchIndex + 8);
        return releaseid;
    }

    /**
     * Extract the discogs master id from url
     * Url is in format http://www.discogs.com/master/12345, the id returned is 12345
     *
     * @param url
     * @return
     */
    public static String parseMasterId(String url)
    {
        // Same scheme as parseReleaseId but for master URLs; null means the URL has no "master/"
        // segment.
        int matchIndex = url.lastIndexOf("master/");
        if (matchIndex == -1)
        {
            return null;
        }
        // Skips the 7 characters of "master/", so a URL ending in master/678 gives "678".
        String masterid = url.substring(matchIndex + 7);
        return masterid;
    }

    /**
     * Update the songs from the release of the given release score, each song is mapped to its track offset
     *
     * @param songs
     * @param releaseScore
     * @throws DiscogsNetworkRetriesExceededException
     * @throws DiscogsTooManyQueriesException
     */
    public void updateTagsFromReleaseScore(Map<Song, Integer> songs, DiscogsReleaseScore releaseScore)
            throws DiscogsNetworkRetriesExceededException, DiscogsTooManyQueriesException
    {
        // The public entry points start with this stop check and a checkIn call, so a cancelled
        // task returns before any network or tag work.
        if (SongKong.isStopTask())
        {
            return;
        }
        SongKong.checkIn();

        //First we have to get the release details for the best matching release
        Release release = DiscogsReleaseCache.getOrAdd(String.valueOf(releaseScore.getRelease().getId()));
        // findBestArtworkForRelease returns null for a null release, so calling it before the null
        // check below does not throw.
        CoverImage ci = findBestArtworkForRelease(release);

        if (release == null)
        {
            return;
        }
        //Now we can update the tracks (this distinguishes between Multi-Disc and Compliations
        //using a track offset
        for (Map.Entry<Song, Integer> next : songs.entrySet())
        {
            Song song = next.getKey();
            updateFromDiscogsIdBasedOnMatch(song, release, next.getValue(), ci);
        }
    }

    /**
     * Only queries if the service is available for this session, errors are logged rather than thrown
     *
     * @param tag
     * @param release
     * @param ci
     * @return
     */
    public boolean updateFromExistingDiscogsIdAndHideError(Song tag, Release release, CoverImage ci)
    {
        if (SongKong.isStopTask())
        {
            return false;
        }
        SongKong.checkIn();

        // When the shared flag is false the song is not queried and false is returned.
        if (isServiceAvailableForSession())
        {
            try
            {
                boolean result = updateFromExistingDiscogsId(tag, release, ci);
                return result;
            }
            catch (Exception e)
            {
                // Any exception, including the Discogs network and rate-limit exceptions of the
                // wrapped method, is logged twice, once as a user message with the error text and
                // once with the stack trace, and the method then returns false.
                MainWindow.userInfoLogger.log(Level.SEVERE, InfoMessage.MSG_DISCOGS_QUERY_SYNTAX_ERROR
                        .getMsg(tag.getRecNo(), tag.getFilename(), e.getMessage()));
                MainWindow.logger.log(Level.SEVERE, InfoMessage.MSG_DISCOGS_QUERY_SYNTAX_ERROR
                        .getMsg(tag.getRecNo(), tag.getFilename()), e);
            }
        }
        return false;
    }

    /**
     * Only queries if the service is available for this session, errors are logged rather than thrown
     */
    public boolean updateFromExistingDiscogsIdAndHideError(Song tag)
    {
        if (SongKong.isStopTask())
        {
            return false;
        }
        SongKong.checkIn();

        if (isServiceAvailableForSession())
        {
            try
            {
                // Same wrapping as the overload above, but here the release and artwork are
                // resolved from the URL stored in the song.
                boolean result = updateFromExistingDiscogsId(tag);
                return result;
            }
            catch (Exception e)
            {
                MainWindow.userInfoLogger.log(Level.SEVERE, InfoMessage.MSG_DISCOGS_QUERY_SYNTAX_ERROR
                        .getMsg(tag.getRecNo(), tag.getFilename(), e.getMessage()));
                MainWindow.logger.log(Level.SEVERE, InfoMessage.MSG_DISCOGS_QUERY_SYNTAX_ERROR
                        .getMsg(tag.getRecNo(), tag.getFilename()), e);
            }
        }
        return false;
    }

    /**
     * Tracks alreadys has discogs id so can use this when looking up details
     *
     * @param song
     * @throws DiscogsNetworkRetriesExceededException
     * @throws DiscogsTooManyQueriesException
     */
    public boolean updateFromExistingDiscogsId(Song song) throws DiscogsNetworkRetriesExceededException, DiscogsTooManyQueriesException
    {
        if (SongKong.isStopTask())
        {
            return false;
        }
        SongKong.checkIn();

        // The stored Discogs URL may point at a release or at a master; an empty field makes both
        // parsers return null and the method returns false.
        String releaseOrMaster = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
        String releaseId = parseReleaseId(releaseOrMaster);

        if (releaseId != null)
        {
            // A null from the cache leaves the song untouched and reports false.
            Release release = DiscogsReleaseCache.getOrAdd(releaseId);
            if (release == null)
            {
                return false;
            }

            // Only the release's own images are tried here, unlike updateTagsFromReleaseScore,
            // which also falls back to other releases of the same master.
            CoverImage ci = findBestArtworkWithinRelease(release);
            return updateFromExistingDiscogsId(song, release, ci);
        }
        else
        {
            // A master URL is not followed; the user is only warned and false is returned.
            if (parseMasterId(releaseOrMaster) != null)
            {
                MainWindow.userInfoLogger.log(Level.WARNING, InfoMessage.MSG_DISCOGS_RELEASE_IS_MASTER.getMsg(releaseOrMaster));
            }
        }
        return false;
    }

    /**
     * Tracks alreadys has discogs id so can use this when looking up details
     *
     * @param tag
     * @param release
     * @param ci
     * @throws DiscogsNetworkRetriesExceededException
     * @throws DiscogsTooManyQueriesException
     */
    public boolean updateFromExistingDiscogsId(Song tag, Release release, CoverImage ci) throws DiscogsNetworkRetriesExceededException, DiscogsTooManyQueriesException
    {
        if (SongKong.isStopTask())
        {
            return false;
        }
        SongKong.checkIn();

        // The mapper maps tracklist offsets to track number, disc number and track total; every
        // update helper below reads this same map, so it is built once per release.
        DiscogsTrackOffsetMapper mapper = new DiscogsTrackOffsetMapper();
        Map<Integer, TrackNoDiscNo> map = mapper.calculateTrackOffsetMapping(release);

        //Title + Compilation Status from release name
        updateBasics(release, tag, map);

        //* Attempt to Match the Track Details using Trackno or (if fails) Fuzzy Match
        String trackNum = tag.getFieldValueOrEmptyString(SongFieldKey.TRACK);
        // A song with a track number is first located by its track and disc numbers; if no mapped
        // entry matches, or the song has no track number, findTrack falls back to scoring every
        // track against the song.
        if (trackNum.length() > 0)
        {
            boolean updated = updateExistingTrack(release, tag, map);
            if (!updated)
            {
                findTrack(release, tag, map);
            }
        }
        else
        {
            //No trackno available, so have to do FuzzyMatch
            findTrack(release, tag, map);
        }

        //* Always Updated Genre and Genre Grouping
        DiscogsGenreUpdater.updateGenre(release, tag);
        // Genre, grouping, labels, roles, media, country and date come from release-level data, so
        // they are written whichever track was matched, even when findTrack found none above the
        // threshold.
        DiscogsGenreUpdater.updateGrouping(release, tag);

        //*Label Mapping
        updateLabels(release, tag);

        //*Roles
        updateRoles(release, tag);

        //*Media
        updateMedia(release, tag);

        //*Country and Date
        updateReleaseEvent(release, tag);

        //*Artwork
        if (UserPreferences.getInstance().isModifyArtwork())
        {
            // Artwork is only written when the user allows artwork changes; a null ci is ignored
            // by updateArtwork.
            updateArtwork(tag, ci);
        }
        // Returns true once the release has been applied, whether or not a track was matched.
        return true;
    }

    /**
     * Find best artwork for this release
     *
     * @param release
     * @return
     */
    public CoverImage findBestArtworkForRelease(Release release)
    {
        // Returns null for a null release without logging.
        if (release == null)
        {
            return null;
        }

        //First we check if within this release
        CoverImage coverImage = findBestArtworkWithinRelease(release);

        //Otherwise look at the other releases of the same master
        if (coverImage == null)
        {
            // Falls back to the master when the release has no primary or secondary image, when
            // the download fails, or when artwork changes are turned off, since
            // findBestArtworkWithinRelease returns null in each case.
            MainWindow.logger.info("Unable to find artwork for:" + release.getTitle() + ":" + release.getId() + "so looking in Master:" + release.getMaster_id());
            coverImage = findBestArtworkForAnyReleaseWithSameMaster(release);
        }
        return coverImage;
    }

    /**
     * Find best artwork
     *
     * @param release
     * @return
     */
    public CoverImage findBestArtworkWithinRelease(Release release)
    {
        if (SongKong.isStopTask())
        {
            return null;
        }
        SongKong.checkIn();

        // When the user has turned off artwork changes nothing is downloaded and null is returned.
        CoverImage coverImage = null;
        //*Artwork - retrieve the best image
        if (UserPreferences.getInstance().isModifyArtwork())
        {
            //Find best
            Image bestImage = null;
            Image[] images = release.getImages();
            if (images != null)
            {
                // The first primary image wins and ends the scan; otherwise the first secondary
                // image is kept, so images of other types are never chosen. For images typed
                // secondary, primary the primary one is picked.
                for (Image image : images)
                {
                    MainWindow.logger.fine(release.getId() + ":ImageType:" + image.getType());
                    if (image.getType().equals("primary"))
                    {
                        bestImage = image;
                        break;
                    }
                    else if (image.getType().equals("secondary"))
                    {
                        if (bestImage == null)
                        {
                            bestImage = image;
                        }
                    }
                }
            }

            if (bestImage != null)
            {
                // Images are keyed by their resource URL, so a cover already stored from an
                // earlier song or release is reused instead of being downloaded again.
                coverImage = SongCache.findCoverImageBySourceInOwnSession(bestImage.getResource_url());
                if (coverImage != null)
                {
                    MainWindow.logger.fine(release.getId() + ":CoverImageAlreadyInDb");
                    return coverImage;
                }
                else
                {
                    MainWindow.logger.fine(release.getId() + ":LookupImage");
                    // A null download means no artwork; nothing is stored and null is returned.
                    byte[] imageData = RemoteArtworkLookup.getDirectImage(bestImage.getResource_url());
                    if (imageData != null)
                    {
                        MainWindow.logger.fine(release.getId() + ":CreateBufferedImage");
                        BufferedImage newBuffered = CoverImage.createBufferedImageFromRawData(imageData, "");
                        // Large images are shrunk before saving, while the raw downloaded bytes
                        // are saved alongside the possibly resized image.
                        if (ArtworkHelper.isResizeRequired(newBuffered, bestImage.getResource_url()))
                        {
                            newBuffered = ArtworkHelper.resizeIfTooLarge(newBuffered);
                        }

                        if (newBuffered != null)
                        {
                            MainWindow.logger.fine(release.getId() + ":SaveBufferedImage");
                            // The new cover is saved under its resource URL so the cache lookup
                            // above finds it next time.
                            return SongCache.saveNewCoverImage(newBuffered, imageData, bestImage.getResource_url());
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Find best artwork for any release of master
     *
     * @param release
     * @return
     */
    public CoverImage findBestArtworkForAnyReleaseWithSameMaster(Release release)
    {
        if (SongKong.isStopTask())
        {
            return null;
        }

        SongKong.checkIn();

        CoverImage coverImage = null;
        try
        {
            //Let see if we can find another release with the same Master that has artwork
            if (release.getMaster_id() > 0)
            {
                // Only reached for a positive master id; a release with master id zero or less
                // gets null. The master's list of versions gives the sibling releases to try.
                GetReleasesForMasterQuery mq = new GetReleasesForMasterQuery(String.valueOf(release.getMaster_id()));
                MasterReleases masterReleases = mq.mapQuery();
                if ((masterReleases != null) && (masterReleases.getVersions() != null))
                {
                    for (MasterRelease masterRelease : masterReleases.getVersions())
                    {
                        // The release already checked is skipped, and versions with a missing or
                        // empty thumbnail are passed over without fetching the full release.
                        if (masterRelease.getId() != release.getId())
                        {
                            if ((masterRelease.getThumb() != null) && !masterRelease.getThumb().isEmpty())
                            {
                                // Each candidate costs a full release fetch and possibly an image
                                // download; the loop returns at the first version that yields
                                // artwork.
                                Release imageRelease = DiscogsReleaseCache.getOrAdd(String.valueOf(masterRelease.getId()));
                                if (imageRelease == null)
                                {
                                    continue;
                                }
                                coverImage = findBestArtworkWithinRelease(imageRelease);
                                if (coverImage != null)
                                {
                                    MainWindow.logger.log(Level.SEVERE, "Found Artwork for:" + release.getId() + ":" + release.getTitle() + ":by using release:" + imageRelease.getId() + ":" + imageRelease.getTitle());
                                    return coverImage;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure in the master lookup is logged and treated as no artwork found.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return coverImage;
    }

    /**
     * Update from Release using the specified offset
     *
     * @param song
     * @param release
     * @throws DiscogsNetworkRetriesExceededException
     * @throws DiscogsTooManyQueriesException
     */
    boolean updateFromDiscogsIdBasedOnMatch(Song song, Release release, int trackOffset, CoverImage ci) throws DiscogsNetworkRetriesExceededException, DiscogsTooManyQueriesException
    {
        // The offset map is built once and shared by updateBasics and updateTrack.
        DiscogsTrackOffsetMapper mapper = new DiscogsTrackOffsetMapper();
        Map<Integer, TrackNoDiscNo> map = mapper.calculateTrackOffsetMapping(release);

        //* Always Updated
        //Title + Compilation Status from release name Always Updated
        updateBasics(release, song, map);
        // updateBasics has just written the album title without a disc subtitle; updateTrack
        // rewrites it using this offset, so calling them in the other order would let the
        // subtitle-less title overwrite it.
        updateTrack(release, song, trackOffset, map);

        //* Always Updated Genre and Genre Grouping
        DiscogsGenreUpdater.updateGenre(release, song);
        // The remaining steps match updateFromExistingDiscogsId; the two paths differ only in how
        // the track is chosen, here the caller supplies the offset instead of it being looked up
        // or scored.
        DiscogsGenreUpdater.updateGrouping(release, song);

        //*Label Mapping
        updateLabels(release, song);

        //*Roles
        updateRoles(release, song);

        //*Media
        updateMedia(release, song);

        //*Country and Date
        updateReleaseEvent(release, song);

        //*Artwork
        if (UserPreferences.getInstance().isModifyArtwork())
        {
            updateArtwork(song, ci);
        }
        return true;
    }

    /**
     * Update artwork
     *
     * @param song
     */
    public void updateArtwork(Song song, CoverImage coverImage)
    {
        if (SongKong.isStopTask())
        {
            return;
        }

        SongKong.checkIn();


        try
        {
            // Only the first cover art entry is compared and replaced; later entries stay as they
            // are.
            List<CoverArt> artworkList = song.getCoverArts();

            // A null cover image leaves the song's artwork untouched.
            if (coverImage == null)
            {
                return;
            }

            //Only replace existing artwork if the new image is taller
            if (artworkList.size() <= 0 || coverImage.getHeight() > artworkList.get(0).getCoverImage().getHeight())
            {
                // Replacement happens when the song has no artwork or the new image is strictly
                // taller than the current first one, and only if the new image passes the
                // minimum-size check; a 600-pixel-high image replaces a 500-pixel one but not
                // another 600-pixel one.
                if (!ArtworkHelper.isImageDimensionsTooSmall(coverImage, song.getFilename()))
                {
                    CoverArt coverart;
                    if (artworkList.size() > 0)
                    {
                        // The existing CoverArt object is reused and only its image swapped, so
                        // other data it holds stays.
                        coverart = artworkList.get(0);
                    }
                    else
                    {
                        coverart = new CoverArt();
                    }
                    coverart.setCoverImage(coverImage);
                    if (artworkList.size() == 0)
                    {
                        // Both branches count the song as having found artwork and advance
                        // progress by 5.
                        artworkList.add(coverart);
                        Counters.getFoundArtwork().incrementAndGet(song);
                        SongKong.refreshProgress(5);
                    }
                    else
                    {
                        artworkList.set(0, coverart);
                        Counters.getFoundArtwork().incrementAndGet(song);
                        SongKong.refreshProgress(5);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Artwork errors are logged and do not stop the rest of the tag update.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Update ReleaseTitle, the disc subtitle is calculated from the track offset using the track and discno mapping
     *
     * @param tag
     * @param release
     * @param trackOffset
     * @param map
     */
    void updateReleaseTitle(Release release, int trackOffset, Song tag, Map<Integer, TrackNoDiscNo> map)
    {
        // The whole title, including type suffix and disc subtitle, is skipped when doUpdate
        // refuses the album field.
        if (doUpdate(tag, SongFieldKey.ALBUM))
        {
            String typeInfo = "";
            // Only the first description of the first format is inspected.
            if (UserPreferences.getInstance().isAddNonAlbumReleaseTypesToTitle())
            {
                if ((release.getFormats() != null) &&
                        (release.getFormats().length > 0) &&
                        (release.getFormats()[0].getDescriptions() != null) &&
                        (release.getFormats()[0].getDescriptions().length) > 0)
                {
                    // Title "Hits" with description "EP" becomes "Hits EP", but "Hits EP" gets no
                    // second suffix; description "Single" gives "Hits (Single)", keeping the
                    // description's own capitalisation; other descriptions add nothing.
                    String type = release.getFormats()[0].getDescriptions()[0];
                    if (type.equalsIgnoreCase("ep"))
                    {
                        if (!release.getTitle().endsWith("EP"))
                        {
                            typeInfo = " EP";
                        }
                    }
                    else if (type.equalsIgnoreCase("single"))
                    {
                        typeInfo = " (" + type + ")";
                    }
                }
            }

            String mediumTitle = "";
            // updateBasics passes -1, so the subtitle is only added from updateTrack, and only
            // when the format quantities add up to more than one disc and the preference is set to
            // always add disc info.
            if (trackOffset > -1)
            {
                int mediumTitleOption = UserPreferences.getInstance().getDiscSubTitleInTitle();
                if (getDiscTotal(release) > 1 && mediumTitleOption == MatchMediumTitle.ALWAYS_ADD_DISC_INFO.ordinal())
                {
                    // The subtitle uses the disc number that the offset map gives for the matched
                    // track; an unmapped offset adds no subtitle.
                    TrackNoDiscNo trackNoDiscNo = map.get(trackOffset);
                    if (trackNoDiscNo != null)
                    {
                        mediumTitle = InfoMessage.MSG_DISC_SUBTITLE.getMsg(trackNoDiscNo.getDiscNo());
                    }
                }
            }

            String title = release.getTitle();
            // A release with a null or empty title leaves the album field untouched.
            if (title != null && title.length() > 0)
            {
                // A space goes between the type suffix and the subtitle only when both exist,
                // because the type suffix already starts with its own space: "Hits" + " EP" + " "
                // + subtitle.
                if ((typeInfo.length() > 0) && (mediumTitle.length() > 0))
                {
                    tag.setField(SongFieldKey.ALBUM, title + typeInfo + " " + mediumTitle);
                }
                else
                {
                    tag.setField(SongFieldKey.ALBUM, title + typeInfo + mediumTitle);
                }

            }
        }
    }

    /**
     * Update values based on release name
     *
     * @param release
     * @param tag
     */
    void updateBasics(Release release, Song tag, Map<Integer, TrackNoDiscNo> map)
    {
        // The release URL is written without asking doUpdate, so later runs can find the release
        // again through updateFromExistingDiscogsId.
        String releaseId = HTTP_WWW_DISCOGS_COM_RELEASE_START + String.valueOf(release.getId());
        tag.setField(SongFieldKey.URL_DISCOGS_RELEASE_SITE, releaseId);

        //ReleaseTitle
        updateReleaseTitle(release, -1, tag, map);

        //Artist
        Artist[] artistInfoList = release.getArtists();
        // Artist, album artist and compilation fields are only touched when the release lists
        // artists.
        if (artistInfoList != null)
        {
            // The joined credit is passed through StripDuplicateNameNumbering and then used for
            // every artist field below.
            String artistCredit = DiscogsArtistCredit.getArtistCredit(artistInfoList);
            artistCredit = StripDuplicateNameNumbering.stripDuplicatenameNumbering(artistCredit);
            // A credit that DiscogsArtistVariousType recognises marks the song as a compilation
            // here.
            if (DiscogsArtistVariousType.isRole(artistCredit))
            {
                if (doUpdate(tag, SongFieldKey.IS_COMPILATION))
                {
                    tag.setCompilation(true);
                }
            }

            // This second check works out the flag again: the song is a compilation when the first
            // release artist is named "Various" in any case, or when any format description equals
            // the COMPILATION description name; otherwise a stored "true" is cleared.
            if (doUpdate(tag, SongFieldKey.IS_COMPILATION))
            {
                //Defaults to not a compilation
                boolean isCompilation = false;

                //A release by the Various artist is a compilation
                if (release.getArtists()[0].getName().toLowerCase(Locale.UK).equals(DISCOGS_VARIOUS_ARTIST.toLowerCase(Locale.UK)))
                {
                    isCompilation = true;
                    tag.setCompilation(true);
                }
                else
                {
                    //Otherwise check if any format has a compilation description
                    Format[] formatInfoList = release.getFormats();
                    if ((formatInfoList != null) && (formatInfoList.length > 0))
                    {
                        for (Format format : formatInfoList)
                        {
                            if (format.getDescriptions() != null)
                            {
                                for (String desc : format.getDescriptions())
                                {
                                    // Lowercasing with the UK locale keeps the comparison
                                    // independent of the default locale.
                                    if (desc.toLowerCase(Locale.UK).equals(DiscogsFormatDescription.COMPILATION.getName()))
                                    {
                                        isCompilation = true;
                                        tag.setCompilation(true);
                                        // The break only leaves the descriptions of the current
                                        // format; later formats are still scanned but can only set
                                        // the same flag.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (!isCompilation)
                {
                    //Unset compilation if it was set but the release is not one
                    if (tag.getFieldValueOrEmptyString(SongFieldKey.IS_COMPILATION).equals("true"))
                    {
                        tag.setCompilation(false);
                    }
                }
            }

            // With iTunes saving on, a various-artists credit deletes the album artist and its
            // sort field; with it off such a credit writes the literal "Various Artists". Other
            // credits are written the same way in both branches.
            if (UserPreferences.getInstance().isSaveItunes())
            {
                if (DiscogsArtistVariousType.isRole(artistCredit))
                {
                    tag.deleteField(SongFieldKey.ALBUM_ARTIST);
                    tag.deleteField(SongFieldKey.ALBUM_ARTIST_SORT);
                }
                else
                {
                    if (doUpdate(tag, SongFieldKey.ALBUM_ARTIST))
                    {
                        tag.setField(SongFieldKey.ALBUM_ARTIST, artistCredit);
                    }

                    if (doUpdate(tag, SongFieldKey.ALBUM_ARTIST_SORT))
                    {
                        // A sort name is only copied when the credit matches exactly one
                        // MusicBrainz artist in the cache; zero or several matches leave the sort
                        // field as it is.
                        Set<org.musicbrainz.mmd2.Artist> artists = ArtistCache.getByName(artistCredit);
                        if (artists.size() == 1)
                        {
                            org.musicbrainz.mmd2.Artist mbArtist = artists.iterator().next();
                            tag.setField(SongFieldKey.ALBUM_ARTIST_SORT, mbArtist.getSortName());
                        }
                    }
                }
            }
            else
            {
                //We always have albumartist tag
                if (DiscogsArtistVariousType.isRole(artistCredit))
                {
                    if (doUpdate(tag, SongFieldKey.ALBUM_ARTIST))
                    {
                        tag.setField(SongFieldKey.ALBUM_ARTIST, "Various Artists");
                    }
                }
                else
                {
                    if (doUpdate(tag, SongFieldKey.ALBUM_ARTIST))
                    {
                        tag.setField(SongFieldKey.ALBUM_ARTIST, artistCredit);
                    }

                    if (doUpdate(tag, SongFieldKey.ALBUM_ARTIST_SORT))
                    {
                        Set<org.musicbrainz.mmd2.Artist> artists = ArtistCache.getByName(artistCredit);
                        if (artists.size() == 1)
                        {
                            org.musicbrainz.mmd2.Artist mbArtist = artists.iterator().next();
                            tag.setField(SongFieldKey.ALBUM_ARTIST_SORT, mbArtist.getSortName());
                        }
                    }
                }
            }

            // The release-level credit is written as the track artist here; updateTrack later
            // replaces it with the track's own artists when the tracklist entry lists any.
            if (doUpdate(tag, SongFieldKey.ARTIST))
            {
                tag.setField(SongFieldKey.ARTIST, artistCredit);
            }

            if (doUpdate(tag, SongFieldKey.ARTIST_SORT))
            {
                Set<org.musicbrainz.mmd2.Artist> artists = ArtistCache.getByName(artistCredit);
                if (artists.size() == 1)
                {
                    org.musicbrainz.mmd2.Artist mbArtist = artists.iterator().next();
                    tag.setField(SongFieldKey.ARTIST_SORT, mbArtist.getSortName());
                }
            }
        }

        //Disc Total Mapping
        if (doUpdate(tag, SongFieldKey.DISC_TOTAL))
        {
            // The disc total is the sum of format quantities, passed through the sorting track
            // formatter.
            tag.setField(SongFieldKey.DISC_TOTAL, TrackFormatter.getInstanceForSorting().formatValue(String.valueOf(getDiscTotal(release))));
        }
    }

    /**
     * Get disc total
     *
     * @param release
     * @return
     */
    public int getDiscTotal(Release release)
    {
        // Sums the qty of every format, so a release listed as 2 CD plus 1 DVD gives 3 and a
        // release with no formats gives 0; a qty that is not a whole number makes Integer.parseInt
        // throw NumberFormatException to the caller.
        int total = 0;
        Format[] formats = release.getFormats();
        if ((formats != null) && (formats.length > 0))
        {
            for (Format format : formats)
            {
                total += Integer.parseInt(format.getQty());
            }
        }
        return total;
    }

    /**
     * Find track
     *
     * @param release
     * @param tag
     */
    void findTrack(Release release, Song tag, Map<Integer, TrackNoDiscNo> map)
    {
        // Worked out once and passed to the scorer for every track instead of being summed again
        // per track.
        int discTotal = getDiscTotal(release);
        
        int trackno;

        Track[] trackInfoList = release.getTracklist();
        if ((trackInfoList != null) && (trackInfoList.length > 0))
        {
            // Ties go to the later track because the comparison is >=; with scores 40, 55, 55 the
            // third track, offset 2, is chosen.
            int bestScore = 0;
            int bestTrackOffset = -1;
            Track bestTrack = null;
            // trackno counts zero-based tracklist positions, matching the offset keys of the map.
            trackno = 0;
            for (Track track : trackInfoList)
            {
                int score = DiscogsScorer.getInstance().calculateTrackScoreForTrackInRelease(tag, track, trackno, release, map, discTotal);
                if (score >= bestScore)
                {
                    bestScore = score;
                    bestTrack = track;
                    bestTrackOffset = trackno;
                }
                trackno++;
            }
            // A best score under 30 means no track is written; the caller still applies the
            // release-level fields.
            if (bestScore >= SCORE_THRESHOLD)
            {
                if (bestTrack != null)
                {
                    updateTrack(release, tag, bestTrackOffset, map);
                }
            }
        }
    }

    /**
     * Update the track from the offset position in the track list
     *
     * @param release
     * @param tag
     * @param trackOffset
     * @param map
     */
    boolean updateTrack(Release release, Song tag, int trackOffset, Map<Integer, TrackNoDiscNo> map)
    {
        Track track = null;
        Track[] trackInfoList = release.getTracklist();
        // A missing or empty tracklist, or an offset past its end, returns false without touching
        // the tag.
        if (trackInfoList == null)
        {
            return false;
        }
        if (trackInfoList.length == 0)
        {
            return false;
        }
        if (trackOffset >= trackInfoList.length)
        {
            return false;
        }

        track = trackInfoList[trackOffset];
        // The title comes straight from the tracklist entry at this offset.
        if (doUpdate(tag, SongFieldKey.TITLE))
        {
            tag.setField(SongFieldKey.TITLE, track.getTitle());
        }

        //Track + Disc No
        TrackNoDiscNo trackNoDiscNo = map.get(trackOffset);
        // Track number, disc number and track total come from the offset map; an offset without a
        // mapping leaves all three untouched.
        if (trackNoDiscNo != null)
        {
            if (doUpdate(tag, SongFieldKey.TRACK))
            {
                // Each number is passed through the sorting formatter before it is stored.
                String trackNum = TrackFormatter.getInstanceForSorting().formatValue(String.valueOf(trackNoDiscNo.getTrackNo()));
                tag.setField(SongFieldKey.TRACK, trackNum);
            }

            if (doUpdate(tag, SongFieldKey.DISC_NO))
            {
                String discNum = TrackFormatter.getInstanceForSorting().formatValue(String.valueOf(trackNoDiscNo.getDiscNo()));
                tag.setField(SongFieldKey.DISC_NO, discNum);
            }

            if (doUpdate(tag, SongFieldKey.TRACK_TOTAL))
            {
                String trackTotalNum = TrackFormatter.getInstanceForSorting().formatValue(String.valueOf(trackNoDiscNo.getTrackTotal()));
                tag.setField(SongFieldKey.TRACK_TOTAL, trackTotalNum);
            }
        }

        //Update Album Title here because the disc subtitle depends on the track/Discno Mapping
        updateReleaseTitle(release, trackOffset, tag, map);

        //Artist
        Artist[] artistInfoList = track.getArtists();
        // Only tracks with their own artists replace the release-level artist written by
        // updateBasics; unlike there, this credit is not passed through
        // StripDuplicateNameNumbering.
        if ((artistInfoList != null) && (artistInfoList.length > 0))
        {
            String artistCredit = DiscogsArtistCredit.getArtistCredit(artistInfoList);
            if (doUpdate(tag, SongFieldKey.ARTIST))
            {
                tag.setField(SongFieldKey.ARTIST, artistCredit);
            }

            if (doUpdate(tag, SongFieldKey.ARTIST_SORT))
            {
                Set<org.musicbrainz.mmd2.Artist> artists = ArtistCache.getByName(artistCredit);
                if (artists.size() == 1)
                {
                    org.musicbrainz.mmd2.Artist mbArtist = artists.iterator().next();
                    tag.setField(SongFieldKey.ARTIST_SORT, mbArtist.getSortName());
                }
            }
        }
        // Returns true whenever the offset was in range, even if doUpdate blocked every field.
        return true;
    }

    /**
     * Update the song tags using existing trackno
     *
     * @param release
     * @param tag
     * @param map
     * @return
     */
    boolean updateExistingTrack(Release release, Song tag, Map<Integer, TrackNoDiscNo> map)
    {
        MainWindow.logger.info("UpdateTrack:" + tag.getFieldValue(SongFieldKey.TITLE));

        Track[] trackInfoList = release.getTracklist();
        if (trackInfoList == null)
        {
            return false;
        }
        if (trackInfoList.length == 0)
        {
            return false;
        }

        // A missing track number returns false so the caller falls back to findTrack; a missing
        // disc number is taken as disc 1.
        Integer trackNo = tag.getFieldValueAsInt(SongFieldKey.TRACK);
        if (trackNo == null)
        {
            return false;
        }
        Integer discNo = tag.getFieldValueAsInt(SongFieldKey.DISC_NO);
        if (discNo == null)
        {
            discNo = 1;
        }

        // Searches the offset map for the entry whose track and disc numbers both equal the
        // song's; for a song tagged track 3, disc 2, the entry mapped to (3, 2) gives the
        // tracklist offset to update. The first match in map iteration order wins.
        for (Map.Entry<Integer, TrackNoDiscNo> next : map.entrySet())
        {
            TrackNoDiscNo nextValue = next.getValue();

            if (next.getValue() != null)
            {
                if ((nextValue.getTrackNo().intValue() == trackNo.intValue()) && (nextValue.getDiscNo().intValue() == discNo.intValue()))
                {
                    Track track = release.getTracklist()[next.getKey()];
                    if (track != null)
                    {
                        updateTrack(release, tag, next.getKey(), map);
                        return true;
                    }
                }
            }
        }
        return false;

    }

    /**
     * Update labels
     *
     * @param release
     * @param tag
     */
    void updateLabels(Release release, Song tag)
    {
        //Label - May be more than one (for a Box set) but we only use the first one

        //RecordLabel (Publisher)
        if ((doUpdate(tag, SongFieldKey.RECORD_LABEL)) || (doUpdate(tag, SongFieldKey.CATALOG_NO)))
        {
            // Only the first label is used even when a release lists several; the block runs if
            // either the label or the catalogue field may be written.
            Label[] labelInfoList = release.getLabels();
            if ((labelInfoList != null) && (labelInfoList.length > 0))
            {
                Label label = labelInfoList[0];
                if (doUpdate(tag, SongFieldKey.RECORD_LABEL))
                {
                    // The label name is stripped with StripDuplicateNameNumbering, as release
                    // artist credits are.
                    tag.setField(SongFieldKey.RECORD_LABEL, StripDuplicateNameNumbering.stripDuplicatenameNumbering(label.getName()));
                }

                //Catalog No
                if (doUpdate(tag, SongFieldKey.CATALOG_NO))
                {
                    // A catalogue number of "none" in any case is treated as absent and not
                    // written.
                    if ((label.getCatno() != null) && !(label.getCatno().toLowerCase().equals("none")))
                    {
                        tag.setField(SongFieldKey.CATALOG_NO, label.getCatno());
                    }
                }
            }
        }
    }

    /**
     * Update media
     *
     * @param release
     * @param tag
     */
    void updateMedia(Release release, Song tag)
    {
        //Media
        if (doUpdate(tag, SongFieldKey.MEDIA))
        {
            //Use the name of the first format that has one
            Format[] formatInfoList = release.getFormats();
            // The first format with a non-null name sets the media field and ends the method;
            // formats Vinyl then CD give "Vinyl".
            if ((formatInfoList != null) && (formatInfoList.length > 0))
            {
                for (Format format : formatInfoList)
                {
                    if (format.getName() != null)
                    {
                        tag.setField(SongFieldKey.MEDIA, format.getName());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Update roles
     *
     * @param release
     * @param tag
     */
    void updateRoles(Release release, Song tag)
    {
        // Each extra artist can list several roles in one comma-separated string.
        Artist[] artists = release.getExtraartists();

        if (artists != null)
        {
            for (Artist artist : artists)
            {
                // Splitting "Lyrics By, Music By" gives "Lyrics By" and " Music By" with its
                // leading space kept; each piece is tested against the lyricist, remixer,
                // conductor and composer checks in that order and sets at most one field.
                String roles[] = artist.getRole().split(",");
                for (String role : roles)
                {
                    if (DiscogsLyricistRole.isRole(role))
                    {
                        if (doUpdate(tag, SongFieldKey.LYRICIST))
                        {
                            // When several extra artists share a role, each later one writes the
                            // field again as long as doUpdate still allows it, so the last such
                            // artist can end up in the tag.
                            tag.setField(SongFieldKey.LYRICIST, artist.getName());
                        }
                    }
                    else if (DiscogsRemixerRole.isRole(role))
                    {
                        if (doUpdate(tag, SongFieldKey.REMIXER))
                        {
                            tag.setField(SongFieldKey.REMIXER, artist.getName());
                        }
                    }
                    else if (DiscogsConductorRole.isRole(role))
                    {
                        if (doUpdate(tag, SongFieldKey.CONDUCTOR))
                        {
                            tag.setField(SongFieldKey.CONDUCTOR, artist.getName());
                        }
                    }
                    else if (DiscogsComposerRole.isRole(role))
                    {
                        if (doUpdate(tag, SongFieldKey.COMPOSER))
                        {
                            tag.setField(SongFieldKey.COMPOSER, artist.getName());
                        }
                    }
                }
            }
        }
    }


    /**
     * Update event
     *
     * @param release
     * @param tag
     */
    void updateReleaseEvent(Release release, Song tag)
    {
        // Country fields are only considered when Discogs gives a country.
        String countryVal = release.getCountry();
        if (countryVal != null && countryVal.length() > 0)
        {
            // The Discogs country is mapped to an ISO code; a null code skips the release-country
            // field.
            String countryCode = DiscogsSpecialCountryCodes.mapDiscogsReleaseCodeToISOCountryCode(countryVal);
            if (doUpdate(tag, SongFieldKey.MUSICBRAINZ_RELEASE_COUNTRY) && (countryCode != null))
            {
                tag.setField(SongFieldKey.MUSICBRAINZ_RELEASE_COUNTRY, countryCode);
            }

            //Country
            if (doUpdate(tag, SongFieldKey.COUNTRY))
            {
                // The display country is looked up from the mapped code.
                String description = MBWSCountry.getDescriptionByCode(countryCode);
                if (description.length() > 0)
                {
                    tag.setField(SongFieldKey.COUNTRY, description);
                }
            }
        }

        //Year
        if (doUpdate(tag, SongFieldKey.YEAR))
        {
            String date = release.getReleased();
            if (date != null && date.length() > 0)
            {
                // A full date whose day is "00" keeps only year and month, so "1999-05-00" becomes
                // "1999-05"; dates such as "1999" or "1999-05-12" are stored unchanged.
                if ((date.length() == 10) && date.endsWith("00"))
                {
                    //Day is unknown so only store year and month
                    tag.setField(SongFieldKey.YEAR, date.substring(0, 7));
                }
                else
                {
                    tag.setField(SongFieldKey.YEAR, date);
                }
            }
        }
    }


    /**
     * For the given list of songs find a list of candidate matches on discogs.
     * <p/>
     * The assumption is all the tracks are from the same folder (should be)
     *
     * @param songs
     * @return
     */
    public DiscogsPotentialMatches queryForCandidateReleases(List<Song> songs)
    {
        //For Return Results
        DiscogsPotentialMatches pm = new DiscogsPotentialMatches(songs);

        // The matches object is created first so a stopped task or a refused folder still returns
        // an empty result rather than null.
        if (SongKong.isStopTask())
        {
            return pm;
        }
        SongKong.checkIn();

        //Get Release names
        FindReleaseCandidateNames findNames = DiscogsFindReleaseCandidateNames.getInstance();
        // Candidate release and artist names are gathered from the songs by the shared
        // candidate-name finder, using folder sizes for the release names.
        HashSet<String> releaseNames = findNames.queryForCandidateReleases(songs, findNames.queryForFolderSizes(songs),false);

        //Get Artist names
        HashSet<String> artistNames = findNames.queryForCandidateArtists(songs,false);

        //If this is a large folder with many releases and many artists then we dont want to match to one release
        if ((songs.size() > MIN_SONGS_IN_FOLDER_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE) &&
                (artistNames.size() > MIN_RELEASES_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE)
                && (releaseNames.size() > MIN_RELEASES_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE))
        {
            // A folder of 150 songs with 12 candidate artists and 12 candidate release names is
            // refused and logged with its path; with only 9 release names it would be searched.
            // The path is the first song's parent directory.
            String subFolderPath = new File(songs.get(0).getFilename()).getParentFile().getAbsolutePath();
            MainWindow.logger.severe("Not trying to discogs match files to one release too much variation:" + subFolderPath);
            return pm;
        }

        //Use Results
        Collection<Result> releases = new ArrayList<Result>();

        //Query using each possible release name and each possible artist name
        for (String releasename : releaseNames)
        {
            // Each release name is recorded on the matches and then searched once with each artist
            // name, so 3 release names and 2 artists make 6 searches, all appending into one
            // collection that can hold the same release more than once.
            pm.addReleaseNames(releasename);
            for (String artist : artistNames)
            {
                //Query
                queryForCandidateReleases(releases, pm, releasename, artist);
            }
        }

        //Post-Hoc Checks applied to all
        if ((artistNames.size() > 0) && (releases.size() > 0))
        {
            // The checks receive only the first artist and release name the HashSets yield, so
            // with several candidates the names used depend on set iteration order;
            // checkReleaseTitle scores every result against this one release name.
            String artistname = (String) artistNames.iterator().next();
            String releasename = (String) releaseNames.iterator().next();
            // Each check splits the full result list on its own into accepted and rejected sets
            // stored on the matches; no check sees another's rejections.
            checkIsVACompilation(pm, releases, artistname, releasename);
            checkIsSACompilation(pm, releases, artistname, releasename);
            checkCountry(pm, releases, artistname, releasename);
            checkVideo(pm,releases, artistname, releasename);
            checkReleaseTitle(pm, releases, artistname, releasename);
        }
        return pm;
    }

    /**
     * @param releases         (out param)
     * @param potentialMatches
     * @param releasename
     * @param artistname
     */

    public void queryForCandidateReleases(Collection<Result> releases, DiscogsPotentialMatches potentialMatches, String releasename, String artistname)
    {
        if (SongKong.isStopTask())
        {
            return;
        }
        SongKong.checkIn();

        try
        {
            // Searches on release title and artist together; findMatchingReleases appends the
            // results to the caller's collection.
            SearchReleaseQuery releaseQuery = new SearchReleaseQuery(DiscogsReleaseSearchField.RELEASE_TITLE, releasename);
            releaseQuery.addSearchField(DiscogsReleaseSearchField.ARTIST, artistname);
            Search search = releaseQuery.mapQuery();
            if (search != null)
            {
                findMatchingReleases(releases, search);
            }
        }
        catch (DiscogsTooManyQueriesException dqe)
        {
            // Rate-limit, network and invalid-query errors are logged and swallowed, so one
            // failing search does not stop the remaining name pairs.
            MainWindow.logger.log(Level.SEVERE, dqe.getMessage(), dqe);
        }
        catch (DiscogsNetworkException dne)
        {
            MainWindow.logger.log(Level.SEVERE, dne.getMessage(), dne);
        }
        catch (DiscogsInvalidDiscogsQueryException die)
        {
            MainWindow.logger.log(Level.SEVERE, die.getMessage(), die);
        }
    }

    /**
     * Check for being a VA Compilation
     *
     * @param pm
     * @param releases
     * @param artistname
     * @param releasename
     */
    private void checkIsVACompilation(DiscogsPotentialMatches pm, Collection<Result> releases, String artistname, String releasename)
    {
        Set<Result> acceptedCompReleases = new HashSet<Result>();
        Set<Result> rejectedCompReleases = new HashSet<Result>();
        for (Result release : releases)
        {
            // Results that DiscogsCompilationHelper flags as possible various-artists compilations
            // are rejected; all others are accepted.
            if (DiscogsCompilationHelper.isMaybeVACompilation(release))
            {
                MainWindow.logger.info(release.getTitle() + ":Rejected");
                rejectedCompReleases.add(release);
            }
            else
            {
                MainWindow.logger.info(release.getTitle() + ":Accepted");
                acceptedCompReleases.add(release);
            }
        }
        pm.setAcceptedVACompReleases(acceptedCompReleases);
        pm.setRejectedVACompReleases(rejectedCompReleases);
        MainWindow.logger.warning(artistname + ":" + releasename + ":" + "Potential VA:" + acceptedCompReleases.size() + ":" + rejectedCompReleases.size());
    }

    /**
     * Check for being a SA Compilation
     *
     * @param pm
     * @param releases
     * @param artistname
     * @param releasename
     */
    private void checkIsSACompilation(DiscogsPotentialMatches pm, Collection<Result> releases, String artistname, String releasename)
    {
        Set<Result> acceptedCompReleases = new HashSet<Result>();
        Set<Result> rejectedCompReleases = new HashSet<Result>();
        for (Result release : releases)
        {
            // Results flagged as possible single-artist compilations are rejected; all others are
            // accepted.
            if (DiscogsCompilationHelper.isMaybeSACompilation(release))
            {
                MainWindow.logger.info(release.getTitle() + ":Rejected");
                rejectedCompReleases.add(release);
            }
            else
            {
                MainWindow.logger.info(release.getTitle() + ":Accepted");
                acceptedCompReleases.add(release);
            }
        }
        pm.setAcceptedSACompReleases(acceptedCompReleases);
        pm.setRejectedSACompReleases(rejectedCompReleases);
        MainWindow.logger.warning(artistname + ":" + releasename + "Potential SA:" + acceptedCompReleases.size() + ":" + rejectedCompReleases.size());
    }
    
    /**
     * Isvideo
     *
     * @param pm
     * @param releases
     * @param artistname
     * @param releasename
     */
    private void checkVideo(DiscogsPotentialMatches pm, Collection<Result> releases, String artistname, String releasename)
    {
        Set<Result> acceptedVideoReleases = new HashSet<Result>();
        Set<Result> rejectedVideoReleases = new HashSet<Result>();

        for (Result next : releases)
        {

            // A result counts as video when any one of its format strings is a video format.
            if (isVideo(pm, next))
            {
                MainWindow.logger.info(next.getTitle() + ":Rejected");
                rejectedVideoReleases.add(next);

            }
            else
            {
                MainWindow.logger.info(next.getTitle() + ":Accepted");
                acceptedVideoReleases.add(next);
            }
        }
        pm.setAcceptedVideoReleases(acceptedVideoReleases);
        pm.setRejectedVideoReleases(rejectedVideoReleases);
        MainWindow.logger.warning(artistname + ":" + releasename + ":" + "Potential Video:" + acceptedVideoReleases.size() + ":" + rejectedVideoReleases.size());
    }

    /**
     * Is video
     *
     * @param pm
     * @param result
     * @return
     */
    private boolean isVideo(DiscogsPotentialMatches pm, Result result)
    {
        // Each format string is lowercased with the UK locale before DiscogsFormat checks it.
        for (String format : result.getFormat())
        {
            if (DiscogsFormat.isVideo(format.toLowerCase(Locale.UK)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Reject those whose countries do not match or best match
     * check
     *
     * @param pm
     * @param releases
     * @param releasename
     * @param artistname
     */
    private void checkCountry(DiscogsPotentialMatches pm, Collection<Result> releases, String releasename, String artistname)
    {
        Set<Result> acceptedCountryReleases = new HashSet<Result>();
        Set<Result> rejectedCountryReleases = new HashSet<Result>();

        MainWindow.logger.fine(pm.getFirstReleaseName() + ':' + "Checking countries:" + releases.size());

        for (Result next : releases)
        {
            if (isMatchingCountry(pm, next))
            {
                MainWindow.logger.info(next.getTitle() + ":Accepted");
                acceptedCountryReleases.add(next);
            }
            else
            {
                MainWindow.logger.info(next.getTitle() + ":Rejected");
                rejectedCountryReleases.add(next);
            }
        }

        pm.setAcceptedCountryReleases(acceptedCountryReleases);
        pm.setRejectedCountryReleases(rejectedCountryReleases);
        MainWindow.logger.warning(artistname + ":" + releasename + ":" + "Potential Country:" + acceptedCountryReleases.size() + ":" + rejectedCountryReleases.size());
    }

    /**
     * Is this a matching country
     *
     * @param pm
     * @param result
     */
    private boolean isMatchingCountry(DiscogsPotentialMatches pm, Result result)
    {
        // A result with no country is accepted, as is any result from UK or US whatever the
        // preferences; other countries are accepted only when they equal, ignoring case, the
        // description of one of the user's preferred country codes.
        String discogsCountry = result.getCountry();

        //As long as country has been set on result and its not one of the two default options
        //then perform test
        if ((discogsCountry != null) && (discogsCountry.length() != 0))
        {
            //We dont reject matches because of these two countries
            if (discogsCountry.equalsIgnoreCase("uk") || discogsCountry.equalsIgnoreCase("us"))
            {
                return true;
            }

            //Find this countries description so can compare
            for (String next : UserPreferences.getInstance().getPreferredCountries())
            {
                // Preferred countries are stored as codes and uppercased before lookup; codes
                // ISOCountry does not know are skipped.
                ISOCountry.Country preferredCountry = ISOCountry.getCountryByCode(next.toUpperCase(Locale.UK));
                if (preferredCountry != null)
                {
                    String preferredCountryDesc = preferredCountry.getDescription();
                    if (discogsCountry.equalsIgnoreCase(preferredCountryDesc))
                    {
                        return true;
                    }
                }
            }
            // A country outside UK, US and the preferred list is rejected.
            return false;
        }
        return true;
    }

    /**
     * Reject those whose releasetitles do not partial match or best match
     * check
     *
     * @param pm
     * @param releases
     * @param releasename
     * @param artistname
     */
    private void checkReleaseTitle(DiscogsPotentialMatches pm, Collection<Result> releases, String artistname, String releasename)
    {
        Set<Result> acceptedTitleReleases = new HashSet<Result>();
        Set<Result> rejectedTitleReleases = new HashSet<Result>();

        MainWindow.logger.fine(pm.getFirstReleaseName() + ':' + "Checking titles:" + releases.size());

        for (Result next : releases)
        {
            // The text from two characters past the first hyphen of the result title is compared,
            // dropping a prefix such as "Abba - ", so "Abba - Gold" is scored as "gold" against
            // the lowercased release name.
            String original = releasename.toLowerCase(Locale.UK);
            //Remove Prefix
            String matched = next.getTitle().toLowerCase(Locale.UK).substring(next.getTitle().indexOf('-') + 2);

            MainWindow.logger.config("** Original:" + original + ":Matched:" + matched);
            // Scored with the album-field comparison; a score of 0.6 or more accepts the result.
            float score = Scorer.compareValues(SongFieldKey.ALBUM.ordinal(), original, matched);
            MainWindow.logger.config(releasename + ":Score for " + next.getTitle() + " was " + score);

            if (score >= RELEASE_SCORER_THRESHOLD)
            {
                MainWindow.logger.info(pm.getFirstReleaseName() + ':' + "Accepted:" + next.getUri() + ':' + next.getTitle());
                acceptedTitleReleases.add(next);
            }
            else
            {
                MainWindow.logger.info(pm.getFirstReleaseName() + ':' + "Rejected:" + next.getUri() + ':' + next.getTitle());
                rejectedTitleReleases.add(next);
            }
        }
        MainWindow.logger.warning(artistname + ":" + releasename + ":" + "Potential Title:" + acceptedTitleReleases.size() + ":" + rejectedTitleReleases.size());
        pm.setAcceptedTitleReleases(acceptedTitleReleases);
        pm.setRejectedTitleReleases(rejectedTitleReleases);
    }

    /**
     * Extract matching releases from search and add them
     * to the given array
     *
     * @param releases
     * @param search   java bean
     * @throws com.bravaza.discogs.exception.DiscogsTooManyQueriesException
     *
     */
    private void findMatchingReleases(Collection<Result> releases, Search search)
            throws DiscogsTooManyQueriesException
    {
        // Every search result is added without filtering; a search with no results adds nothing.
        if (search.getResults() != null)
        {
            for (Result result : search.getResults())
            {
                releases.add(result);
            }
        }
    }

    /**
     * Find artwork from the master page being referenced by release group
     *
     * @param song
     */
    public CoverImage getArtworkFromDiscogsMasterRelease(Song song)
    {
        // Artwork is found through the song's MusicBrainz release group, whose discogs relations
        // pointing at a master give the master id.
        String releaseGroupId = song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_GROUP_ID);
        if (Strings.isNullOrEmpty(releaseGroupId))
        {
            return null;
        }

        ReleaseGroup rg = ReleaseGroupCache.getOrAdd(releaseGroupId);
        for (RelationList relationList : rg.getRelationList())
        {
            for (Relation relation : relationList.getRelation())
            {
                // Only relations of type discogs whose target contains "master" are used; the id
                // is the text after the last slash, so a target ending in /master/678 gives "678".
                if (relation.getType().equals("discogs"))
                {
                    if (relation.getTarget().getValue().contains("master"))
                    {
                        String masterId = relation.getTarget().getValue().substring(relation.getTarget().getValue().lastIndexOf('/') + 1);
                        GetMasterQuery masterQuery = new GetMasterQuery(masterId);
                        try
                        {
                            Master master = masterQuery.mapQuery();
                            CoverImage ci = findBestArtworkWithinRelease(master);
                            if (ci == null)
                            {
                                // A master without artwork, or a failed master query, ends the
                                // scan of this relation list only; relations in later lists are
                                // still tried.
                                break;
                            }
                            return ci;
                        }
                        catch (Exception ex)
                        {
                            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                            break;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Find best artwork within master release
     *
     * @param master
     * @return
     */
    public CoverImage findBestArtworkWithinRelease(Master master)
    {
        // Same image choice and caching as the release overload, but without the stop check or the
        // artwork preference, so it always looks for an image and may download one.
        CoverImage coverImage = null;

        Image bestImage = null;
        Image[] images = master.getImages();
        if ((images != null) && (images.length > 0))
        {
            for (Image image : images)
            {
                if (image.getType().equals("primary"))
                {
                    bestImage = image;
                    break;
                }
                else if (image.getType().equals("secondary"))
                {
                    if (bestImage == null)
                    {
                        bestImage = image;
                    }
                }
            }
        }

        if (bestImage != null)
        {
            coverImage = SongCache.findCoverImageBySourceInOwnSession(bestImage.getResource_url());
            if (coverImage != null)
            {
                MainWindow.logger.fine(master.getId() + ":CoverImageAlreadyInDb");
                return coverImage;
            }
            else
            {
                MainWindow.logger.fine(master.getId() + ":LookupImage");
                byte[] imageData = RemoteArtworkLookup.getDirectImage(bestImage.getResource_url());
                if (imageData != null)
                {
                    MainWindow.logger.fine(master.getId() + ":CreateBufferedImage");
                    BufferedImage newBuffered = CoverImage.createBufferedImageFromRawData(imageData, "");
                    // Here the null check on the decoded image comes before the resize check,
                    // unlike the release overload.
                    if (newBuffered != null)
                    {
                        if (ArtworkHelper.isResizeRequired(newBuffered, bestImage.getResource_url()))
                        {
                            newBuffered = ArtworkHelper.resizeIfTooLarge(newBuffered);
                        }

                        MainWindow.logger.fine(master.getId() + ":SaveBufferedImage");
                        return SongCache.saveNewCoverImage(newBuffered, imageData, bestImage.getResource_url());
                    }
                }
            }
        }
        // Reached only when no image is chosen or the download or decode fails, so the value
        // returned is null.
        return coverImage;
    }
}
