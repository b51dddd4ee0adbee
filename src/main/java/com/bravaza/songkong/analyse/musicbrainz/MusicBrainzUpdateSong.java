/*
 * Writes tag fields, artwork and web links onto audio files from a release matched in the music
 * metadata schema. updateSongsFromMusicBrainz handles a whole release in this order: it decides
 * classical and soundtrack handling and works out the album-artist name credits. It then gathers
 * artist, combined album-artist and label images, reloading them through the Hibernate session
 * this instance holds, and picks the earliest release and an HD suffix. It calls
 * updateSongFromMusicBrainz for each song and finally derives album composers from the composers
 * those calls wrote. The per-song method takes either a classical or an ordinary path, each
 * calling the field updaters in a fixed order, with most writes gated by doUpdate and user
 * options. updateExtraAlbumInfoForSongOnlyMatch is a separate, lighter entry point for a song
 * matched to a release but not saved to its data.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;
import com.bravaza.jthinksearch.client.MusicBrainzSearchArtist;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ArtistRelationType;
import com.bravaza.jthinksearch.client.schema.RelationListType;
import com.bravaza.jthinksearch.client.schema.ReleaseGroupPrimaryType;
import com.bravaza.jthinksearch.client.schema.ReleaseGroupSecondaryType;
import com.bravaza.jthinksearch.client.schema.UrlRelationType;
import com.bravaza.musicschema.Artist;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.musicschema.Place;
import com.bravaza.musicschema.Recording;
import com.bravaza.musicschema.Relation;
import com.bravaza.musicschema.RelationList;
import com.bravaza.musicschema.Release;
import com.bravaza.musicschema.ReleaseEvent;
import com.bravaza.musicschema.SecondaryTypeList;
import com.bravaza.songkong.analyse.acousticbrainz.GetAcousticBrainz;
import com.bravaza.songkong.analyse.albunack.CheckArtistisAlsoComposerRelationshipOrder;
import com.bravaza.songkong.analyse.analyser.task.AlbunackUpdateSong;
import com.bravaza.songkong.analyse.artist.ArtistArtworkField;
import com.bravaza.songkong.analyse.classical.ClassicalChecker;
import com.bravaza.songkong.analyse.classical.ClassicalComposerMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalConductorMatcher;
import com.bravaza.songkong.analyse.classical.ComposerInTitleChecker;
import com.bravaza.songkong.analyse.classical.MovementAndWork;
import com.bravaza.songkong.analyse.classical.MusicBrainzClassicalUpdateSong;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.Apostrophier;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.HighDefinition;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.analyse.multiselectoption.MatchMediumTitle;
import com.bravaza.songkong.analyse.multiselectoption.ReplaceAppendOrAddFieldOptions;
import com.bravaza.songkong.analyse.save.SaveIndexArtworkFolder;
import com.bravaza.songkong.analyse.track.TrackDiscTotals;
import com.bravaza.songkong.analyse.track.TrackWithTrackDiscTotals;
import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.cache.ArtistLookup;
import com.bravaza.songkong.cache.MusicBrainzArtistCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.MakeHttps;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.hibernate.Session;

/**
 * One instance is tied to one Hibernate session through its constructor. Images found while
 * updating a release are saved, then reloaded by data key through that session before being
 * attached to songs, so the same instance should drive the whole update of a release.
 */
public class MusicBrainzUpdateSong extends AlbunackUpdateSong
{

    public static final String VARIOUS_ARTISTS_ID = "89ad4ac3-39f7-470e-963a-56509c546377";
    /**
     * Compared case-insensitively with the release artist name to mark a release as a compilation,
     * and written as the only album composer when too many distinct composers are found; other
     * checks in this class compare the literal text with equals, which is case sensitive.
     */
    public static final String VARIOUS_ARTISTS = "Various Artists";

    /**
     * Maximum number of name credits constructed for a release artist
     */
    public static final int MAX_ELEMENTS_IN_RELEASE_ARTIST = 10;
    public static final int MAX_ELEMENTS_IN_ADDED_COMPOSERS = 3;
    /**
     * Used as a count of media: in findAlbumArtistForRelease a classical release with at least
     * this many discs takes the release artist credit instead of the per-track analysis.
     */
    public static final int MIN_ELEMENTS_TO_LIMIT_COMPOSERS = 5;


    /**
     * Relation type text matched against release relations by updateOriginalRelease, at release
     * level first and then at recording level.
     */
    public static final String ORIGINAL_RELEASE  = "original_release";
    /**
     * Relation type text matched in updateSongsFromMusicBrainz to choose the release whose events
     * give the original album year.
     */
    public static final String EARLIEST_RELEASE  = "earliest_release";
    public static final int    FANART_COVER_SIZE = 1000;

    /**
     * Largest number of artist ids sent in one search query;
     * getAllArtistsForMatchedTracksOnRelease splits larger sets into batches of this size.
     */
    public static final int QUERY_LIMIT = 100;
    /**
     * More distinct album composers than this are replaced by the single value VARIOUS_ARTISTS, so
     * exactly five composers are still written as they are, but six collapse.
     */
    public static final int MAX_COMPOSERS_BEFORE_CONSIDER_VARIOUS_ARTISTS = 5;

    @Override
    public boolean doUpdate(Song value, SongFieldName cellIndex)
    {
        // Every field check in this class except those in updateExtraAlbumInfoForSongOnlyMatch
        // goes through here and hands the decision to the shared DoUpdate rules, always with the
        // flag false.
        return DoUpdate.doUpdateField(value, cellIndex, false);
    }


    private static Logger logger = Logger.getLogger("com.bravaza.songkong.manipulate.musicbrainzhelper.MusicBrainzUpdateSong");

    //Hibernate session used for image cache lookups
    private Session session;

    /**
     * Whether the genre field should be updated for the given user setting
     */
    private static boolean doUpdateGenre(Song wrapper,SongFieldKey fieldName,int userSetting)
    {
        //Master setting
        if (!UserOption.IS_MODIFY_GENRES.getBooleanValue())
        {
            // With genre modification switched off globally no per-field setting can turn an
            // update on, whatever its value.
            return false;
        }


        // The setting is an ordinal of ReplaceAppendOrAddFieldOptions: replace and add both mean
        // update, never means skip, and if-empty updates only when the song holds no value for the
        // field.
        if (userSetting == ReplaceAppendOrAddFieldOptions.ALWAYS_REPLACE.ordinal())
        {
            return true;
        }
        else if (userSetting == ReplaceAppendOrAddFieldOptions.ALWAYS_ADD.ordinal())
        {
            return true;
        }
        else if (userSetting == ReplaceAppendOrAddFieldOptions.NEVER.ordinal())
        {
            return false;
        }
        else if (userSetting == ReplaceAppendOrAddFieldOptions.IF_EMPTY.ordinal())
        {
            return !wrapper.isFieldHasValue(fieldName);
        }
        // Any other integer, such as a negative or out of range ordinal, is rejected with an
        // unchecked exception that reports the setting and the field's ordinal.
        throw new RuntimeException("Invalid setting passed to doUpdate:" + userSetting + ":cellIndex:" + fieldName.ordinal());
    }


    public MusicBrainzUpdateSong(Session session)
    {
        // The session is used directly by the batched image cache query, the label cache lookup
        // and the reloads by data key, so it needs to be open while those run.
        this.session = session;
    }


    private void updateReleaseAsin(Release release,Song song)
    {
        // The ASIN is written only when the release has one; a null leaves any value already on
        // the song untouched instead of clearing it.
        if (doUpdate(song, SongFieldName.AMAZON_ID) && release.getAsin() != null)
        {
            logger.finest("RecNo:" + song.getRecNo() + ":AmazonId" + release.getAsin());
            song.setField(SongFieldKey.AMAZON_ID, release.getAsin());
        }
    }

    private void updateReleaseFrontCoverArt(Release release,Song song,CoverImage coverImage)
    {
        // Nothing happens when artwork modification is off or no front image was found; the
        // release title goes to ArtworkHelper with the image.
        if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue() && coverImage != null)
        {
            ArtworkHelper.updateSongWithFrontCoverArtAndSort(song, coverImage, release.getTitle());
        }
    }

    private void updateReleaseBackCoverArt(Release release,Song song,CoverImage coverImage)
    {
        if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue() && coverImage != null)
        {
            ArtworkHelper.updateSongWithBackCoverArtAndSort(song, coverImage, release.getTitle());
        }
    }

    private void updateArtistArtworkOfType(Song song,CoverImage artistImage,int pictureType,String description)
    {
        // Shared by album artist, relationship and track artist artwork; it needs both the artwork
        // master option and the add-artist-artwork option, and a null image is ignored. Label
        // artwork goes to ArtworkHelper directly instead.
        if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue() && (Boolean) UserOption.IS_ADD_ARTIST_ARTWORK.getUserPref().getValue() && artistImage != null)
        {
            ArtworkHelper.updateSongWithArtworkAndSort(song, artistImage, pictureType, description);
        }
    }


    /**
     * Process the artist relationships at the Album level
     */
    private void processReleaseAdvancedRelationships(Release release,ArtistRelationshipsAndCredits arac)
    {
        // Only relation lists that target artists are processed; each one is fed to a new
        // MusicBrainzProcessArtistRelations built on the arac passed in, so results land in that
        // caller-owned object.
        if (release.getRelationList() != null && !release.getRelationList().isEmpty())
        {
            for (RelationList relationList : release.getRelationList())
            {
                if (relationList.getTargetType().equals(RelationListType.ARTIST.getValue()))
                {
                    new MusicBrainzProcessArtistRelations(arac).processArtistRelationList(relationList);
                }
            }
        }
    }

    private void processSongReleaseUrlRelationships(Release release,Song song)
    {
        // URL relation lists of the release are handed to updateUrlRelationListForRelease in list
        // order, so when two lists set the same field the later write comes last.
        if (release.getRelationList() != null && !release.getRelationList().isEmpty())
        {
            for (RelationList relationList : release.getRelationList())
            {
                if (relationList.getTargetType().equals(RelationListType.URL.getValue()))
                {
                    updateUrlRelationListForRelease(song, relationList);
                }
            }
        }
    }

    private void processSongTrackPlaceRelations(Recording recording,Song song)
    {
        if (recording.getRelationList() != null && !recording.getRelationList().isEmpty())
        {
            for (RelationList relationList : recording.getRelationList())
            {
                // The place target type is matched by literal text rather than through
                // RelationListType; only those lists reach updateRecordingPlaceRelationList.
                if (relationList.getTargetType().equals("place"))
                {
                    updateRecordingPlaceRelationList(song, relationList);
                }
            }
        }
    }



    private void updateReleaseTypeAndStatusEvent(Release release,Song song,boolean isClassical)
    {
        // Release type, soundtrack and live flags, compilation, greatest hits and status are all
        // skipped when the release group has no primary type.
        if (release.getReleaseGroup().getPrimaryType() != null && release.getReleaseGroup().getPrimaryType().length() > 0)
        {
            //Update Release Type
            updateReleaseType(release, song, isClassical);

            // Soundtrack and live flags come straight from the release group's secondary types.
            updateBooleanFieldIfSecondaryTypeMatches(song, SongFieldName.IS_SOUNDTRACK, release, ReleaseGroupSecondaryType.SOUNDTRACK);
            updateBooleanFieldIfSecondaryTypeMatches(song, SongFieldName.IS_LIVE, release, ReleaseGroupSecondaryType.LIVE);

            boolean isCompilation = false;
            boolean isGreatestHits = false;

            //Compilation Various Artists is now set as compilation
            if (ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()).equalsIgnoreCase(VARIOUS_ARTISTS))
            {
                // A Various Artists release credit always means compilation and never greatest
                // hits, whatever its secondary types say.
                isCompilation = true;
                isGreatestHits = false;
            }
            //Compilation secondary type is a compilation for classical releases, otherwise Greatest Hits
            else
            {
                // Example: a non-classical release by a named artist with a Compilation secondary
                // type gives greatest hits 1 and compilation 0; the same release judged classical
                // gives compilation 1 and greatest hits 0; with no Compilation type both stay 0.
                if (release.getReleaseGroup().getSecondaryTypeList() != null && release.getReleaseGroup().getSecondaryTypeList().getSecondaryType() != null)
                {
                    for (String secondaryType : release.getReleaseGroup().getSecondaryTypeList().getSecondaryType())
                    {
                        if (secondaryType.equalsIgnoreCase(ReleaseGroupSecondaryType.COMPILATION.getName()))
                        {
                            if (isClassical)
                            {
                                isCompilation = true;
                                isGreatestHits = false;
                            }
                            else
                            {
                                isCompilation = false;
                                isGreatestHits = true;
                            }
                        }

                    }
                }
            }

            // Both flags are written as 1 or 0 whenever the field may be updated, so a song once
            // marked gets 0 when the matched release no longer qualifies.
            if (doUpdate(song, SongFieldName.IS_COMPILATION))
            {
                if (isCompilation)
                {
                    song.setField(SongFieldKey.IS_COMPILATION, "1");
                }
                else
                {
                    song.setField(SongFieldKey.IS_COMPILATION, "0");
                }
            }

            if (doUpdate(song, SongFieldName.IS_GREATEST_HITS))
            {
                if (isGreatestHits)
                {
                    song.setField(SongFieldKey.IS_GREATEST_HITS, "1");
                }
                else
                {
                    song.setField(SongFieldKey.IS_GREATEST_HITS, "0");
                }
            }

            //Release Status
            if (doUpdate(song, SongFieldName.MUSICBRAINZ_RELEASE_STATUS))
            {
                // Status is written only when the release has a non-empty status; otherwise the
                // song keeps what it had.
                if (!Strings.isNullOrEmpty(release.getStatus()))
                {
                    logger.finest("RecNo:" + song.getRecNo() + ":ReleaseStatus is" + release.getStatus());
                    song.setField(SongFieldKey.MUSICBRAINZ_RELEASE_STATUS, release.getStatus());

                }
            }
        }
    }

    /**
     * Add the album related urls to the song
     */
    private void updateUrlRelationListForRelease(Song song, RelationList relationList)
    {
        // Three URL relation types are recognised and the rest are ignored. A Discogs link is
        // stored only when DiscogsUpdate.parseReleaseId finds a release id in it and is converted
        // by MakeHttps; official and Bandcamp links are stored as given. Empty or null targets are
        // skipped.
        for (Relation relation : relationList.getRelation())
        {
            if (relation.getType().equals(UrlRelationType.DISCOGS.getValue()))
            {
                String url = relation.getTarget().getValue();
                if (url != null && url.length() != 0)
                {
                    if (DiscogsUpdate.parseReleaseId(url) != null)
                    {
                        if (doUpdate(song, SongFieldName.URL_DISCOGS_RELEASE))
                        {
                            song.setField(SongFieldKey.URL_DISCOGS_RELEASE_SITE, MakeHttps.makeHttps(url));
                        }
                    }
                }
            }
            else if (relation.getType().equals(UrlRelationType.OFFICIAL.getValue()))
            {
                String url = relation.getTarget().getValue();
                if (url != null && url.length() != 0)
                {
                    if (doUpdate(song, SongFieldName.URL_OFFICIAL_RELEASE))
                    {
                        song.setField(SongFieldKey.URL_OFFICIAL_RELEASE_SITE, url);
                    }
                }
            }
            else if (relation.getType().equals(UrlRelationType.BANDCAMP.getValue()))
            {
                String url = relation.getTarget().getValue();
                if (url != null && url.length() != 0)
                {
                    if (doUpdate(song, SongFieldName.URL_BANDCAMP_RELEASE))
                    {
                        song.setField(SongFieldKey.URL_BANDCAMP_RELEASE_SITE, url);
                    }
                }
            }
        }
    }


    /**
     * Add Recording location and dates.
     */
    private void updateRecordingPlaceRelationList(Song song, RelationList relationList)
    {
        for (Relation relation : relationList.getRelation())
        {
            // Only recorded-at relations are used. Location, start date and end date are each
            // written independently, so a relation with only a begin date still sets the start
            // date; with several such relations later ones are written after earlier ones.
            if (relation.getType().equals("recorded at"))
            {
                Place place = relation.getPlace();
                if (!Strings.isNullOrEmpty(place.getName()))
                {
                    if (doUpdate(song, SongFieldName.RECORDING_LOCATION))
                    {
                        song.setField(SongFieldKey.RECORDING_LOCATION, place.getName());
                    }
                }
                if (!Strings.isNullOrEmpty(relation.getBegin()))
                {
                    if (doUpdate(song, SongFieldName.RECORDING_START_DATE))
                    {
                        song.setField(SongFieldKey.RECORDING_START_DATE, relation.getBegin());
                    }
                }

                if (!Strings.isNullOrEmpty(relation.getEnd()))
                {
                    if (doUpdate(song, SongFieldName.RECORDING_END_DATE))
                    {
                        song.setField(SongFieldKey.RECORDING_END_DATE, relation.getEnd());
                    }
                }
            }
        }
    }

    /**
     * Update ISRC
     */
    private void updateISRC(Song song, Medium.TrackList.Track track)
    {
        if (doUpdate(song, SongFieldName.ISRC))
        {
            // Only the first ISRC of the recording is written; a recording with no ISRC list, or
            // an empty one, leaves the field as it was.
            if (track.getRecording().getIsrcList() != null && track.getRecording().getIsrcList().getIsrc() != null && !track.getRecording().getIsrcList().getIsrc().isEmpty())
            {
                song.setField(SongFieldKey.ISRC, track.getRecording().getIsrcList().getIsrc().get(0).getId());
            }
        }
    }

    /**
     * Recording id, this is the Id of the audio file
     * Track id is the id of the release track
     */
    private void updateRecordingId(Song song, Medium.TrackList.Track track)
    {
        // Both ids are written with no doUpdate check: the recording id identifies the recorded
        // audio, the release track id its place on this particular release.
        song.setField(SongFieldKey.MUSICBRAINZ_RECORDING_ID, track.getRecording().getId());
        song.setField(SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID, track.getId());
    }



    /**
     * Update earliest release year, this one may differ from original release if there have been reissues
     */
    private void updateEarliestReleaseYear(Song song,Release release)
    {
        String year = null;

        if (release.getReleaseEventList() != null && release.getReleaseEventList().getReleaseEvent() != null && release.getReleaseEventList().getReleaseEvent().size() > 0)
        {
            // The events are copied before sorting so the release keeps its own event order, which
            // updateSongWithDetailsOfOriginalRelease reads without sorting.
            List<ReleaseEvent> releaseEventsSorted = new ArrayList<ReleaseEvent>();
            releaseEventsSorted.addAll(release.getReleaseEventList().getReleaseEvent());

            Collections.sort(releaseEventsSorted, new MusicBrainzReleaseEventDateComparator());
            // After sorting with MusicBrainzReleaseEventDateComparator the first event's date is
            // used; a release without events falls back to its own date, which may be null.
            ReleaseEvent re = releaseEventsSorted.get(0);
            year = re.getDate();
        }
        else
        {
            year = release.getDate();
        }

        //If only storing year truncate to four digits
        if (UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS.getBooleanValue())
        {
            // Example: 1999-05-12 becomes 1999; values of four characters or fewer and null pass
            // through unchanged.
            if (year != null && year.length() > 4)
            {
                year = year.substring(0, 4);
            }
        }

        // The value goes into the original album year field, and may be null when neither events
        // nor a release date exist.
        if (doUpdate(song, SongFieldName.ORIGINAL_ALBUM_YEAR))
        {
            song.setField(SongFieldKey.ORIGINAL_ALBUM_YEAR, year);
        }
    }

    /**
     * Update Original Year info which is different from the Year info
     */
    private void updateSongWithDetailsOfOriginalRelease(Song song, Release release)
    {
        String year = null;
        if (release.getReleaseEventList() != null && release.getReleaseEventList().getReleaseEvent() != null && release.getReleaseEventList().getReleaseEvent().size() > 0)
        {
            if (release.getReleaseEventList().getReleaseEvent() != null && release.getReleaseEventList().getReleaseEvent().size() > 0)
            {
                // Unlike updateEarliestReleaseYear, this takes the first event in listed order,
                // without sorting by date.
                ReleaseEvent re = release.getReleaseEventList().getReleaseEvent().get(0);
                year = re.getDate();
            }
        }
        else
        {
            year = release.getDate();
        }

        //If only storing year truncate to four digits
        if (UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS.getBooleanValue())
        {
            if (year != null && year.length() > 4)
            {
                year = year.substring(0, 4);
            }
        }

        // Title and id of the original release are written as stored, without the classical
        // prefix, type suffix, HD suffix or encoding that updateRelease adds to the album.
        if (doUpdate(song, SongFieldName.ORIGINAL_ALBUM))
        {
            song.setField(SongFieldKey.ORIGINAL_ALBUM, release.getTitle());
        }

        if (doUpdate(song, SongFieldName.MUSICBRAINZ_ORIGINAL_RELEASE_ID))
        {
            song.setField(SongFieldKey.MUSICBRAINZ_ORIGINAL_RELEASE_ID, release.getId());
        }

        // With the option on the original year also goes into the main year field; in
        // updateSongFromMusicBrainz this runs after updateReleaseEvent and updateRelease, so it is
        // the later of those writes.
        if (UserOption.IS_PUT_ORIGINAL_RELEASE_YEAR_INTO_YEAR.getBooleanValue())
        {
            if (doUpdate(song, SongFieldName.YEAR))
            {
                song.setField(SongFieldKey.YEAR, year);
            }
            if (doUpdate(song, SongFieldName.ORIGINAL_YEAR))
            {
                song.setField(SongFieldKey.ORIGINAL_YEAR, year);
            }
        }
        else
        {
            if (doUpdate(song, SongFieldName.ORIGINAL_YEAR))
            {
                song.setField(SongFieldKey.ORIGINAL_YEAR, year);
            }
        }
    }

    /**
     * Update specifically the Original Release
     */
    private void updateOriginalRelease(Release release, Medium.TrackList.Track track,Song song)
    {
        if (release.getRelationList() != null && !release.getRelationList().isEmpty())
        {
            List<RelationList> relationListList = release.getRelationList();
            for (RelationList relationList : relationListList)
            {
                // Lookup order is an original-release relation on the release, then one on the
                // recording, then the release itself; the first match returns at once, so only one
                // source is ever written.
                if (relationList.getTargetType().equals(RelationListType.RELEASE.getValue()))
                {
                    for (Relation relation : relationList.getRelation())
                    {
                        if (relation.getType().equals(ORIGINAL_RELEASE))
                        {
                            updateSongWithDetailsOfOriginalRelease(song, relation.getRelease());
                            return;
                        }
                    }
                }
            }
        }

        //release level not found look for same information at recording Level
        if (track.getRecording().getRelationList() != null && !track.getRecording().getRelationList().isEmpty())
        {
            List<RelationList> relationListList = track.getRecording().getRelationList();
            for (RelationList relationList : relationListList)
            {
                if (relationList.getTargetType().equals(RelationListType.RELEASE.getValue()))
                {
                    for (Relation relation : relationList.getRelation())
                    {
                        if (relation.getType().equals(ORIGINAL_RELEASE))
                        {
                            updateSongWithDetailsOfOriginalRelease(song, relation.getRelease());
                            return;
                        }
                    }
                }
            }
        }

        //Original release not found, lets use the release data as fallback
        updateSongWithDetailsOfOriginalRelease(song, release);
    }

    /**
     * Update the Original Artist
     */
    private void updateOriginalArtist(Song song, Medium.TrackList.Track origTrack, Release release)
    {
        ArtistCredit artistCredit = ArtistCreditHelper.getSongArtistCredit(origTrack, release);
        if (doUpdate(song, SongFieldName.ORIGINAL_ARTIST))
        {
            // The artist credit is resolved before the doUpdate check, and the resulting name
            // passes through Apostrophier before being stored.
            String artist = ArtistCreditHelper.getArtistNameFromArtistCredit(artistCredit);
            song.setField(SongFieldKey.ORIGINAL_ARTIST, Apostrophier.replace(artist));
        }
    }

    /**
     * Update Medium Title
     */
    private void updateSubTitle(Song song, Release release, TrackDiscTotals tdt)
    {
        int mediumTitleOption = UserPreferences.getInstance().getDiscSubTitleInTitle();
        // Only releases with more than one disc get a subtitle; for a single disc the field is
        // left as it was, not deleted.
        if (tdt.getDiscCount() > 1 && doUpdate(song, SongFieldName.DISC_SUBTITLE))
        {
            if (tdt.getDiscNo() > 0)
            {
                // Disc numbers are one-based, so disc 2 reads medium index 1; a disc number of
                // zero or less skips the whole update.
                Medium m = release.getMediumList().getMedium().get(tdt.getDiscNo() - 1);
                // Example for disc 2: title Bonus gives Disc 2: Bonus, and title Disc Two is kept
                // as it is because it already starts with disc in any case. With no title the
                // always-add option writes Disc 2, while the has-title option deletes the field
                // and the never option deletes it regardless of title.
                if (mediumTitleOption == MatchMediumTitle.ALWAYS_ADD_DISC_INFO.ordinal())
                {
                    if (!Strings.isNullOrEmpty(m.getTitle()))
                    {
                        if (m.getTitle().toLowerCase().startsWith("disc"))
                        {
                            song.setField(SongFieldKey.DISC_SUBTITLE, m.getTitle());
                        }
                        else
                        {
                            song.setField(SongFieldKey.DISC_SUBTITLE, String.format("Disc %d: %s", tdt.getDiscNo(), m.getTitle()));
                        }
                    }
                    //Have no title so just use Disc x
                    else
                    {
                        song.setField(SongFieldKey.DISC_SUBTITLE, String.format("Disc %d", tdt.getDiscNo()));
                    }

                }
                else if (mediumTitleOption == MatchMediumTitle.ADD_IF_HAS_TITLE.ordinal())
                {
                    if (!Strings.isNullOrEmpty(m.getTitle()))
                    {
                        if (m.getTitle().toLowerCase().startsWith("disc"))
                        {
                            song.setField(SongFieldKey.DISC_SUBTITLE, m.getTitle());
                        }
                        else
                        {
                            song.setField(SongFieldKey.DISC_SUBTITLE, String.format("Disc %d: %s", tdt.getDiscNo(), m.getTitle()));
                        }
                    }
                    else
                    {
                        song.deleteField(SongFieldKey.DISC_SUBTITLE);
                    }
                }
                else if (mediumTitleOption == MatchMediumTitle.NEVER_ADD_DISC_INFO.ordinal())
                {
                    song.deleteField(SongFieldKey.DISC_SUBTITLE);
                }
            }
        }
    }

    /**
     * Construct the info to be appended to Album
     */
    private String getTypeInfo(Song song,Release release,TrackDiscTotals tdt)
    {

        String typeInfo = "";
        // Returns an empty string unless the option to add non-album release types to the title is
        // on, so updateRelease appends nothing in that case.
        if (UserOption.IS_ADD_NON_ALBUM_RELEASE_TYPES_TO_TITLE.getBooleanValue())
        {
            String type = release.getReleaseGroup().getPrimaryType();
            SecondaryTypeList secondaryTypeList = release.getReleaseGroup().getSecondaryTypeList();

            boolean extendedTitleFromPrimaryType = false;
            if (type != null)
            {
                // Example: primary type EP with title Foo gives the suffix EP. Title Foo EP adds
                // nothing and, since no primary suffix was chosen, the secondary types are still
                // examined.
                if (type.equalsIgnoreCase(ReleaseGroupPrimaryType.EP.getName()))
                {
                    if (!release.getTitle().endsWith("EP"))
                    {
                        typeInfo = " EP";
                        extendedTitleFromPrimaryType = true;
                    }
                }
                else if (type.equalsIgnoreCase(ReleaseGroupPrimaryType.SINGLE.getName()))
                {
                    // A single always gets the bracketed single marker, even when the title
                    // already mentions it, and secondary types are then ignored.
                    typeInfo = " (single)";
                    extendedTitleFromPrimaryType = true;
                }
            }
            // Each secondary type of interest overwrites typeInfo, and the loop stops at the first
            // one already contained in the title, compared case sensitively. Example: types
            // Compilation then Live with title Live at X give (Compilation) first, then Live is
            // found in the title, the result becomes empty and the loop stops.
            if (!extendedTitleFromPrimaryType && secondaryTypeList != null)
            {
                for (String secondaryType : secondaryTypeList.getSecondaryType())
                {
                    //If the title does not contain compilation etc we add it to title
                    if (secondaryType.equalsIgnoreCase(ReleaseGroupSecondaryType.COMPILATION.getName()) || secondaryType.equalsIgnoreCase(ReleaseGroupSecondaryType.LIVE.getName()) || secondaryType.equalsIgnoreCase(ReleaseGroupSecondaryType.REMIX.getName()) || secondaryType.equalsIgnoreCase(ReleaseGroupSecondaryType.SOUNDTRACK.getName()))
                    {
                        typeInfo = addBracketedTypeIfTypeNotInTitle(release.getTitle(), secondaryType);
                        //Stop once a type is already in the title
                        if (Strings.isNullOrEmpty(typeInfo))
                        {
                            break;
                        }
                    }
                }
            }
        }
        return typeInfo;
    }

    /**
     * Construct and update Release (Album title)
     */
    private void updateRelease(Song song, Release release, TrackDiscTotals tdt,String releasePrependClassical,String hdValue)
    {
        // The disc subtitle is updated and the type suffix computed before the album check, so the
        // subtitle can change even when the album title itself may not be updated.
        updateSubTitle(song, release, tdt);
        String typeInfo = getTypeInfo(song,release,tdt);

        if (doUpdate(song, SongFieldName.ALBUM))
        {
            // Assembly order is classical composer prefix, release group or release title, type
            // suffix, HD suffix, then the audio encoding added by addAudioEncodingToReleaseTitle.
            // Example: empty prefix, title Foo, type suffix EP and HD suffix [HD] give Foo EP [HD]
            // before the encoding step.
            StringBuilder releaseTitle = new StringBuilder();
            if (releasePrependClassical.length() > 0)
            {
                releaseTitle.append(releasePrependClassical);
            }

            // The release group title is preferred when the option is on and the group has a
            // title, falling back to the release title otherwise; both pass through Apostrophier.
            if (UserOption.IS_USE_RELEASE_GROUP_TITLE.getBooleanValue())
            {
                if (!Strings.isNullOrEmpty(release.getReleaseGroup().getTitle()))
                {
                    releaseTitle.append(Apostrophier.replace(release.getReleaseGroup().getTitle()));
                }
                else
                {
                    releaseTitle.append(Apostrophier.replace(release.getTitle()));
                }
            }
            else
            {
                releaseTitle.append(Apostrophier.replace(release.getTitle()));
            }

            if (typeInfo.length() > 0)
            {
                releaseTitle.append(typeInfo);
            }

            // Callers pass an empty string when no HD suffix applies; StringBuilder would append
            // the text null for a null value.
            releaseTitle.append(hdValue);

            //Append audio encoding to album
            addAudioEncodingToReleaseTitle(song, releaseTitle);
            song.setField(SongFieldKey.ALBUM, releaseTitle.toString());
        }
    }

    private String addBracketedTypeIfTypeNotInTitle(String title,String type)
    {
        String typeInfo = "";
        // The contains check is case sensitive: title Live in Paris with type Live gives an empty
        // string, while title LIVE IN PARIS gives (Live).
        if (!title.contains(type))
        {
            typeInfo = " (" + type + ")";
        }
        return typeInfo;
    }

    /**
     * ReleaseGroupId
     */
    private void updateReleaseGroupId(Song song,Release release)
    {
        // Written with no doUpdate check, like the release and recording ids.
        song.setField(SongFieldKey.MUSICBRAINZ_RELEASE_GROUP_ID, release.getReleaseGroup().getId());
    }



    /**
     * Set disc fields to default values if they have not been set
     */
    private void updateDefaultDiscnoFields(Song song, Release release)
    {
        // Only fields still empty are filled; updateSongFromMusicBrainz calls this after
        // updateTrackTotals, so values written there are never replaced with defaults.
        if (song.getFieldValueOrEmptyString(SongFieldKey.DISC_NO).length()==0)
        {
            if(doUpdate(song, SongFieldName.DISC_NO))
            {
                song.setField(SongFieldKey.DISC_NO, TrackFormatter.getInstanceOf().formatValue("1").intern());
            }
        }

        if (song.getFieldValueOrEmptyString(SongFieldKey.DISC_TOTAL).length()==0)
        {
            if (doUpdate(song, SongFieldName.DISC_TOTAL))
            {
                //M4A can handle these as integers, others as strings, so only force integers if this any audio encoder. We
                //only set this when it has not yet been set.
                if (AudioFormat.getAudioFormatForFilename(song.getFilename()).isMp4Encoder())
                {
                    // MP4-type files get the plain 1 for disc total and other formats the sorting
                    // formatter's output, while the disc number default always uses the
                    // getInstanceOf formatter.
                    song.setField(SongFieldKey.DISC_TOTAL, "1");
                    
                }
                else
                {
                    song.setField(SongFieldKey.DISC_TOTAL, TrackFormatter.getInstanceForSorting().formatValue("1").intern());
                }
            }
        }
    }


    /**
     * ReleaseId
     */
    private void updateReleaseId(Song song, Release release)
    {
        song.setField(SongFieldKey.MUSICBRAINZ_RELEASE_ID, release.getId());
    }

    /**
     * Update Track
     */
    private void updateTrackNo(Song song, Medium.TrackList.Track track,Release release)
    {
        if (doUpdate(song, SongFieldName.TRACK))
        {
            // MP4-type files get the bare position, other formats the value from
            // TrackFormatter.getInstanceOf.
            boolean isMp4 = AudioFormat.getAudioFormatForFilename(song.getFilename()).isMp4Encoder();

            if (isMp4)
            {
                song.setField(SongFieldKey.TRACK, String.valueOf(track.getPosition()));
            }
            else
            {

                song.setField(SongFieldKey.TRACK, TrackFormatter.getInstanceOf().formatValue(String.valueOf(track.getPosition())));
            }
        }
    }


    /**
     * Update Track Single Disc
     */
    private void updateSingleDiscTrackNo(Song song, Medium.TrackList.Track track,Release release)
    {
        if (doUpdate(song, SongFieldName.SINGLE_DISC_TRACK_NO))
        {
            // Tracks are counted across all media in release order until the one with a matching
            // id. Example: with 12 tracks on disc 1, the third track of disc 2 gets 15. When no id
            // matches, nothing is written.
            int counter = 1;
            for (Medium medium : release.getMediumList().getMedium())
            {
                for (Medium.TrackList.Track next : medium.getTrackList().getDefTrack())
                {
                    if (next.getId().equals(track.getId()))
                    {
                        song.setField(SongFieldKey.SINGLE_DISC_TRACK_NO, TrackFormatter.getInstanceOf().formatValue(String.valueOf(counter)));
                        return;
                    }
                    counter++;
                }
            }
        }
    }
    

    /**
     * Update Track (per Disc) and Disc totals (for disc set).
     */
    private void updateTrackTotals(Song song, TrackDiscTotals tdt)
    {
        // MP4-type files get plain integers for track total, disc total and disc number; other
        // formats get each value through the sorting formatter. Each of the three fields has its
        // own doUpdate check.
        boolean isMp4 = AudioFormat.getAudioFormatForFilename(song.getFilename()).isMp4Encoder();
        if (doUpdate(song, SongFieldName.TRACK_TOTAL))
        {
            logger.finest("RecNo:" + song.getRecNo() + ":TrackTotal: " + tdt.getTracksOnMedium());

            if (isMp4)
            {
                String trackTotal = String.valueOf(tdt.getTracksOnMedium());
                song.setField(SongFieldKey.TRACK_TOTAL, trackTotal);
            }
            else
            {
                String trackTotal = TrackFormatter.getInstanceForSorting().formatValue(String.valueOf(tdt.getTracksOnMedium()));
                song.setField(SongFieldKey.TRACK_TOTAL, trackTotal);
            }
        }

        if (doUpdate(song, SongFieldName.DISC_TOTAL))
        {
            logger.finest("RecNo:" + song.getRecNo() + ":DiscCount: " + tdt.getDiscCount());

            //M4A can handle these as integers, others as strings, so only force integers if this any audio encoder
            if (isMp4)
            {
                song.setField(SongFieldKey.DISC_TOTAL, String.valueOf(tdt.getDiscCount()).intern());
            }
            else
            {
                song.setField(SongFieldKey.DISC_TOTAL, TrackFormatter.getInstanceForSorting().formatValue(String.valueOf(tdt.getDiscCount())).intern());
            }
        }

        if (doUpdate(song, SongFieldName.DISC_NO))
        {
            logger.finest("RecNo:" + song.getRecNo() + ":DiscCount: " + tdt.getDiscNo());

            //M4A can handle these as integers, others as strings, so only force integers if this any audio encoder
            if (isMp4)
            {
                song.setField(SongFieldKey.DISC_NO, String.valueOf(tdt.getDiscNo()).intern());
            }
            else
            {
                song.setField(SongFieldKey.DISC_NO, TrackFormatter.getInstanceForSorting().formatValue(String.valueOf(tdt.getDiscNo()).intern()));
            }
        }
    }


    /**
     * Find an image for the artist.
     * <p/>
     * If there is a cached image it is returned otherwise an online look up using Fanart and then Wikipedia is used to look up images.
     */
    private ArtistCoverImage findArtistImage(Artist a)
    {
        // Returns null when artwork modification is off or the artist is null. Otherwise it checks
        // the image cache by artist id, then asks Fanart for a link and falls back to Wikipedia
        // when Fanart gives no link or its image could not be fetched.
        if (!UserOption.IS_MODIFY_ARTWORK.getBooleanValue())
        {
            return null;
        }

        if (a != null)
        {
            ArtistCoverImage artistCoverImage = new ArtistCoverImage();
            artistCoverImage.setArtist(a);
            
            CoverImage ci = ImageCache.findImageBySource(a.getId());
            if (ci != null)
            {
                artistCoverImage.setCoverImage(ci);
                return artistCoverImage;
            }
            else if (ci == null)
            {
                String imageUrl = new FanartLookup().findArtistImageLink(a);
                if (imageUrl != null)
                {
                    ArtistArtwork.getImageAndSave(artistCoverImage, imageUrl);
                    if (artistCoverImage.getCoverImage() == null)
                    {
                        imageUrl = new WikipediaArtistLookup().findArtistImageLink(artistCoverImage.getArtist());
                        if (imageUrl != null)
                        {
                            ArtistArtwork.getImageAndSave(artistCoverImage, imageUrl);
                        }
                    }
                }
                else
                {
                    imageUrl = new WikipediaArtistLookup().findArtistImageLink(artistCoverImage.getArtist());
                    if (imageUrl != null)
                    {
                        ArtistArtwork.getImageAndSave(artistCoverImage, imageUrl);
                    }
                }
                // A non-null ArtistCoverImage comes back even when neither source produced an
                // image, so callers check getCoverImage as well.
                return artistCoverImage;
            }
            //Couldn't find anything
            else
            {
                return null;
            }
        }
        return null;
    }


    /**
     * Create a src key to uniquely identify this album
     */
    private String getCombinedReleaseArtistSrcKey(List<NameCredit> releaseNameCredit)
    {
        StringBuilder combinedKey = new StringBuilder();
        for (int i = 0; i < releaseNameCredit.size(); i++)
        {
            // Artist ids are joined in credit order with no separator, skipping credits named
            // Various Artists. Example: ids ab and cd give abcd, so a different credit order
            // produces a different key.
            if (!releaseNameCredit.get(i).getArtist().getName().equals("Various Artists"))
            {
                combinedKey.append(releaseNameCredit.get(i).getArtist().getId());
            }
        }
        return combinedKey.toString();
    }

    /**
     * Finds  all the artist images for the release list and generates a combined image if
     * multiple artist.
     */
    private CoverImage findReleaseArtistImageForReleaseList(Release release,List<NameCredit> releaseNameCredit,Map<String, Artist> otherArtists) throws NetworkRetriesExceededException
    {
        MainWindow.logger.severe("FindReleaseArtistImageForReleaseList:" + release.getTitle()+":count:"+releaseNameCredit.size());

        SessionUtil.log(this.getClass().getName() + ":findReleaseArtistImageForReleaseList", true);
        List<CoverImage> releaseArtistImages = new ArrayList<CoverImage>();
        String combinedKey = null;
        // The index artwork folder path is set before the option check, so it is ready when
        // individual artist images are saved there.
        SaveIndexArtworkFolder ssaf = new SaveIndexArtworkFolder();
        ssaf.setIndexArtworkPath();

        // With the artist artwork option or the album-artist preference off, the list stays empty
        // and null is returned.
        if ((Boolean) UserOption.IS_ADD_ARTIST_ARTWORK.getUserPref().getValue() && UserPreferences.getInstance().isArtistArtworkField(ArtistArtworkField.ALBUM_ARTIST))
        {
            //Might be multiple ones
            if (releaseNameCredit.size() > 1)
            {
                // With several credits a combined image already stored under the joined id key is
                // reused and returned before any per-artist lookup.
                combinedKey = getCombinedReleaseArtistSrcKey(releaseNameCredit);
                CoverImage combined = ArtistArtwork.lookupExistingCombinedArtistArtwork(combinedKey.toString());
                if (combined != null)
                {
                    combined = SaveCoverImage.saveOtherArtworkCoverImageToDatabase(combined, combinedKey.toString());
                    return combined;
                }
            }

            for (int i = 0; i < releaseNameCredit.size(); i++)
            {
                // Artists come from the prefetched map when present and otherwise from
                // MusicBrainzArtistCache.getOrAdd.
                Artist a = otherArtists.get(releaseNameCredit.get(i).getArtist().getId());
                if(a==null)
                {
                    a = MusicBrainzArtistCache.getInstanceOf().getOrAdd(releaseNameCredit.get(i).getArtist().getId());
                }
                if (!releaseNameCredit.get(i).getArtist().getName().equals("Various Artists"))
                {
                    ArtistCoverImage aci = findArtistImage(a);
                    if (aci != null && aci.getCoverImage() != null)
                    {
                        // Each image is saved under its artist id and only then collected for
                        // combining, optionally also written to the index folder under the
                        // artist's name.
                        CoverImage ci = SaveCoverImage.saveOtherArtworkCoverImageToDatabase(aci.getCoverImage(), aci.getArtist().getId());
                        if (ci != null)
                        {
                            aci.setCoverImage(ci);
                            String artistName = ArtistCreditHelper.getCorrectArtistName(aci.getArtist());

                            if ((Boolean) UserOption.IS_SAVE_ALL_ARTIST_ARTWORK.getUserPref().getValue())
                            {
                                ssaf.saveImageToIndexArtworkFolder(aci.getCoverImage(), artistName);
                            }
                            releaseArtistImages.add(aci.getCoverImage());
                            SaveCoverImage.saveOtherArtworkCoverImageToDatabase(aci.getCoverImage(), aci.getArtist().getId());
                        }
                    }
                }
            }
        }


        // No images gives null, one is returned unchanged, and two or more are merged under
        // combinedKey. More than one image implies more than one credit, so combinedKey has been
        // set by the earlier branch.
        if (releaseArtistImages.size() == 0)
        {
            return null;
        }
        else if (releaseArtistImages.size() == 1)
        {
            CoverImage ci = releaseArtistImages.get(0);
            return ci;
        }
        else
        {
            CoverImage ci = ArtistArtwork.combineImagesAndSaveAsCoverImage(releaseArtistImages, combinedKey);
            if (ci != null)
            {
                SaveCoverImage.saveOtherArtworkCoverImageToDatabase(ci, combinedKey);
            }
            return ci;
        }
    }



    public Map<String, CoverImage> findArtistImages(Release release,Map<String, Artist> otherArtists)
    {
        MainWindow.logger.severe("FindArtistImages:" + release.getTitle() + ":count:"+otherArtists.size());

        //Images already in the cache
        Map<String,CoverImage> artistCoverImageMap;

        //Collect list of ids we can lookup cover image from cache in one query
        Set<String> artistIds = new LinkedHashSet<String>();

        // Ids go into an ordered set so the cache is queried once for all artists rather than once
        // per artist.
        for(Artist artist:otherArtists.values())
        {
            artistIds.add(artist.getId());
        }

        //Batch query
        artistCoverImageMap = ImageCache.findImagesBySource(session,artistIds);

        //Return value map
        Map<String, CoverImage> artistIdToCoverImageMap = new HashMap<String, CoverImage>();

        //Wikipedia lookups for artists not found in cache or on Fanart
        List<WikipediaArtistArtworkOnlineLookup> lookups = new ArrayList<WikipediaArtistArtworkOnlineLookup>();

        //Check images in cache or get Fanart image link
        for(Artist artist:otherArtists.values())
        {
            // Three stages follow: cached images are used directly, artists missing from the cache
            // try Fanart one after another, and those still without an image are queued for
            // Wikipedia.
            CoverImage ci = artistCoverImageMap.get(artist.getId());
            if(ci!=null)
            {
                artistIdToCoverImageMap.put(artist.getId(),ci);
            }
            else
            {
                //Try using Fanart.Tv
                String imageUrl = new FanartLookup().findArtistImageLink(artist);
                // A Fanart link whose image cannot be fetched is logged to both loggers and the
                // artist is still queued for Wikipedia.
                if (imageUrl != null)
                {
                    ArtistCoverImage artistCoverImage  = new ArtistCoverImage();
                    artistCoverImage.setArtist(artist);
                    ArtistArtwork.getImageAndSave(artistCoverImage, imageUrl);
                    if (artistCoverImage.getCoverImage() != null)
                    {

                         artistIdToCoverImageMap.put(artistCoverImage.getArtist().getId(),artistCoverImage.getCoverImage());
                    }
                    else
                    {
                        MainWindow.userInfoLogger.severe("--UnableToCovertFanArt:" + artist.getName() + ":" + imageUrl);
                        MainWindow.logger.severe("--UnableToCovertFanArt:" + artist.getName() + ":" + imageUrl);
                        lookups.add(new WikipediaArtistArtworkOnlineLookup(artist));
                    }
                }
                else
                {
                    lookups.add(new WikipediaArtistArtworkOnlineLookup(artist));
                }
            }
        }

        //If still needs images lookup from wikipedia (run in parallel)
        try
        {
            // The returned map is keyed by artist id and holds only artists for which an image was
            // found; artists without one are simply absent.
            if (lookups.size() > 0)
            {
                // invokeAll runs the queued Wikipedia lookups on the shared executor and waits for
                // every one to finish, so each future is done; null results or results without an
                // image are skipped.
                List<Future<ArtistCoverImage>> results = WikipediaArtistArtworkOnlineLookup.getExecutorService().invokeAll(lookups);
                for (Future<ArtistCoverImage> next : results)
                {
                    if (next.isDone() && !next.isCancelled())
                    {
                        ArtistCoverImage  aci = next.get();
                        if (aci != null && aci.getCoverImage() != null)
                        {
                            artistIdToCoverImageMap.put(aci.getArtist().getId(),aci.getCoverImage());
                        }
                    }
                }
            }

        }
        catch (Exception ex)
        {
            // An exception from invokeAll or from any get ends collection and is logged; images
            // gathered up to that point are still returned.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

        MainWindow.logger.severe("FindArtistImages:" + release.getTitle() + ":Found:" + artistIdToCoverImageMap.size()+":From:"+otherArtists.size());

        //Return list of images to be saved
        return artistIdToCoverImageMap;
    }

    private CoverImage findLabelImage(String labelId)
    {
        CoverImage labelImage;
        //Check the cache first
        labelImage = ImageCache.findImageBySource(session,labelId);
        // The cache is checked by label id first. Each Fanart attempt is recorded in
        // ArtistArtworkCache together with whether the image could be fetched, and null is
        // returned when neither source gives an image.
        if (labelImage == null)
        {
            //Try using Fanart.Tv
            String imageUrl = new FanartLookup().findLabelImageLink(labelId);
            if (imageUrl != null)
            {
                labelImage = ArtistArtwork.getImageFromUrl(imageUrl, labelId);
                if (labelImage != null)
                {
                    ArtistLookup al = new ArtistLookup(imageUrl,true);
                    ArtistArtworkCache.getInstanceOf().add(al);
                }
                else
                {
                    ArtistLookup al = new ArtistLookup(imageUrl,false);
                    ArtistArtworkCache.getInstanceOf().add(al);
                }
            }
        }
        return labelImage;
    }

    /**
     * Update the songs with details of the release.
     * <p/>
     * Only return error if an exception occurs
     *
     * @return false if an error occurred
     */
    public boolean updateSongsFromMusicBrainz(LinkedHashMap<Song, Medium.TrackList.Track> songTrackMap, Release release, CoverImage frontCoverImage, CoverImage backCoverImage)
    {
        SessionUtil.log(this.getClass().getName() + ":updateSongsFromMusicBrainz", true);
        try
        {

            CoverImage releaseArtistImage = null;
            boolean result = false;

            //Check for classical release
            ClassicalChecker mbcc = new ClassicalChecker();
            // Classical detection runs first because it decides movement grouping and which
            // album-artist path findAlbumArtistForRelease takes.
            boolean isClassical = mbcc.updateClassical(songTrackMap,release);

            //match may have been halted
            if (SongKong.isStopTask())
            {
                // A stop request made during classical checking ends the update before any song is
                // written.
                return false;
            }

            CoverImage labelImage = null;

            //Check  for soundtracks
            MusicBrainzSoundtrackChecker mbsc = new MusicBrainzSoundtrackChecker();
            mbsc.updateSoundtrack(songTrackMap, release);

            //Classical Prepend composer to album title
            String releasePrependClassical = ComposerInTitleChecker.addMissingComposerToAlbumTitle(release, songTrackMap);

            //Map group tracks that belong together as part of same piece, useful for detecting work/movement
            Map<String,MovementAndWork> trackIdToMovementWorkMap = null;
            // Soundtrack treatment is judged on the first song only. An empty map would make next
            // throw, which the catch below turns into a false return.
            if(isClassical && !MusicBrainzSoundtrackChecker.isTreatAsSoundtrack(songTrackMap.keySet().iterator().next()))
            {
                trackIdToMovementWorkMap = mbcc.groupMovements(release);
            }

            //Find Album Artist for this release
            List<NameCredit> releaseNameCredit = findAlbumArtistForRelease(isClassical,songTrackMap,release);

            //Limit number of album artists
            if (releaseNameCredit.size() > UserOption.MAX_ALBUM_ARTISTS.getIntValue())
            {
                // Example: seven credits with a limit of four keep the first four; subList returns
                // a view over the original list.
                releaseNameCredit = releaseNameCredit.subList(0, UserOption.MAX_ALBUM_ARTISTS.getIntValue());
            }

            //Find artist images
            Map<String,CoverImage> artistCoverImageMap = null;
            if(UserOption.IS_MODIFY_ARTWORK.getBooleanValue() && (Boolean) UserOption.IS_ADD_ARTIST_ARTWORK.getUserPref().getValue())
            {
                // Album artists, track credits and recording relations are resolved into full
                // artists once per release, then shared by the release artist and relationship
                // image lookups.
                Map<String, Artist> otherArtists = getAllArtistsForMatchedTracksOnRelease(releaseNameCredit, songTrackMap.values());

                //Find any release artist images
                releaseArtistImage = findReleaseArtistImageForReleaseList(release,releaseNameCredit,otherArtists);
                // The image is reloaded by data key so the copy attached to songs belongs to this
                // instance's session.
                if(releaseArtistImage != null)
                {
                    //Reload so the image is attached to this session
                    releaseArtistImage = ImageCache.findImageByDataKey(session, releaseArtistImage.getDataKey());
                }

                //Find all other artist images
                artistCoverImageMap = findArtistArtwork(release, otherArtists);

                //Reload so the images are attached to this session
                for(Map.Entry<String,CoverImage> next:artistCoverImageMap.entrySet())
                {
                     // Each entry is replaced in place by the copy loaded through this instance's
                     // session.
                     CoverImage ci = ImageCache.findImageByDataKey(session, next.getValue().getDataKey());
                     next.setValue(ci);
                }

                //Also find Label images
                String labelImageKey = findLabelImage(release);
                // findLabelImage returns a data key, not an image, so the label image is loaded
                // here through the same session.
                if(labelImageKey!=null)
                {
                    labelImage = ImageCache.findImageByDataKey(session, labelImageKey);
                }
            }


 
            // Find main release artist so we can use its url relationships
            Artist mainReleaseArtist = null;
            // The main artist is the first credit unless it is Various Artists or there are no
            // credits; in those cases the artist URL and Wikipedia lookups receive null and add
            // nothing.
            if (releaseNameCredit.size() > 0 && !releaseNameCredit.get(0).getArtist().getName().equals("Various Artists"))
            {
                mainReleaseArtist = MusicBrainzArtistCache.getInstanceOf().getOrAdd(releaseNameCredit.get(0).getArtist().getId());
            }
            
            String wikipediaArtistUrl = getArtistWikipediaUrl(mainReleaseArtist);
            String wikipediaAlbumUrl = getReleaseWikipediaUrl(release);
            
            // GetAcousticBrainz.update runs on every song of the release before the per-song
            // updates.
            MainWindow.logger.config("----UpdateAcousticBrainz:"+release.getId()+":"+release.getTitle());
            GetAcousticBrainz.update(songTrackMap);
            
            //Check for earliest release
            Release earliestRelease = release;
            // With several earliest-release relations the last one listed wins; without any, the
            // matched release itself supplies the original album year.
            if (release.getRelationList() != null && !release.getRelationList().isEmpty())
            {
                List<RelationList> relationListList = release.getRelationList();
                for (RelationList relationList : relationListList)
                {
                    if (relationList.getTargetType().equals(RelationListType.RELEASE.getValue()))
                    {
                        for (Relation relation : relationList.getRelation())
                        {
                            if (relation.getType().equals(EARLIEST_RELEASE))
                            {
                                earliestRelease = relation.getRelease();
                            }
                        }
                    }
                }
            }
            
            //Only add HD if licensed and configured option for it
            String albumHD = "";
            boolean isHD = false;
            boolean isNonHd = false;
            // Example: three HD songs give [HD], two HD and one not give [MIXED], and no HD songs,
            // the option off or an unlicensed edition give an empty suffix.
            if((LicenseType.isPremiumOrProOrMelco()|| LicenseType.isLite()) && (Boolean) UserOption.IS_ADD_HD_TO_RELEASE_TITLE.getUserPref().getValue())
            {
                for (Map.Entry<Song, Medium.TrackList.Track> entry : songTrackMap.entrySet())
                {
                    if(HighDefinition.isHD(entry.getKey()))
                    {
                        isHD=true;
                    }
                    else if(!HighDefinition.isHD(entry.getKey()))
                    {
                        isNonHd = true;
                    }
                }
            }

            if (isHD && !isNonHd)
            {
                albumHD = " [HD]";
            }
            else if (isHD && isNonHd)
            {
                albumHD = " [MIXED]";
            }

            //So per track info updated
            for (Map.Entry<Song, Medium.TrackList.Track> entry : songTrackMap.entrySet())
            {
                // result is overwritten on each call, so the value returned is that of the last
                // song processed; a stop request makes the remaining calls return false.
                result = updateSongFromMusicBrainz(entry.getKey(), release, entry.getValue(), frontCoverImage, backCoverImage, releaseArtistImage, labelImage, releasePrependClassical, trackIdToMovementWorkMap, releaseNameCredit,
                                        isClassical, mainReleaseArtist, artistCoverImageMap, earliestRelease, albumHD,wikipediaArtistUrl, wikipediaAlbumUrl);
            }

            //Add album Composer based on the track specific composers.
            addAlbumComposersBasedOnTrackComposers(songTrackMap.keySet());
            // Album composers are derived only after every song has been updated, because they are
            // read from the composer fields those updates wrote.
            return result;
        }
        catch (Exception e)
        {
            // Any exception or error is recorded as a warning and logged and false is returned;
            // the finally block closes the log entry opened at the start of this method in every
            // case.
            Errors.addWarning(e.getMessage());
            logger.log(Level.SEVERE, e.getMessage(), e);
            return false;
        }
        catch (Throwable e)
        {
            Errors.addWarning(e.getMessage());
            logger.log(Level.SEVERE, e.getMessage(), e);
            return false;
        }
        finally
        {
            SessionUtil.log(this.getClass().getName() + ":updateSongsFromMusicBrainz", false);
        }
    }

    /**
     * Find the artist Artwork for artists on the release
     */
    private Map<String, CoverImage> findArtistArtwork(Release release,Map<String, Artist> otherArtists)
    {
        // Each found image is saved under its artist id before the same map is returned; the
        // caller then reloads every entry by data key.
        Map<String,CoverImage> artistIdImageMap = findArtistImages(release, otherArtists);

        //Batch save
        for (Map.Entry<String,CoverImage> next:artistIdImageMap.entrySet())
        {
            SaveCoverImage.saveOtherArtworkCoverImageToDatabase(next.getValue(),next.getKey());
        }
        return artistIdImageMap;
    }

    /**
     * find label image if required
     */
    private String findLabelImage(Release release)
    {
        // Returns the saved image's data key rather than the image so the caller can reload it in
        // its own session; null when the label preference is off, the release has no label, or
        // nothing was found or saved.
        CoverImage labelImage = null;
        if (UserPreferences.getInstance().isArtistArtworkField(ArtistArtworkField.LABEL))
        {
            String labelId = getLabelId(release);
            if (labelId != null)
            {
                labelImage = findLabelImage(labelId);
                if (labelImage != null)
                {
                    labelImage = SaveCoverImage.saveOtherArtworkCoverImageToDatabase(labelImage, labelId);
                    if(labelImage!=null)
                    {
                        return labelImage.getDataKey();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get the id of the first label of the release
     */
    private String getLabelId(Release release)
    {
        if (release.getLabelInfoList() != null && release.getLabelInfoList().getLabelInfo() != null && release.getLabelInfoList().getLabelInfo().size()>0)
        {
            // Only the first label of the release is used, matching the label name read in
            // updateRecordLabelArtwork.
            return release.getLabelInfoList().getLabelInfo().get(0).getLabel().getId();
        }
        return null;
    }


    /**
     * Discover the Album Artist combination for this release
     */
    private List<NameCredit> findAlbumArtistForRelease(boolean isClassical,LinkedHashMap<Song, Medium.TrackList.Track> songTrackMap,Release release) 
            throws NetworkRetriesExceededException
    {
        // The classical path runs only when composers are to be removed from the album artist;
        // every other release uses its artist credit, adjusted for the featured-artist option.
        if (isClassical && UserOption.IS_CLASSICAL_REMOVE_COMPOSER.getBooleanValue())
        {
            ArtistRelationshipsAndCredits arac = new ArtistRelationshipsAndCredits(false);
            processReleaseAdvancedRelationships(release, arac);
            // First choice for classical releases is the album artist derived from release-level
            // relationships alone.
            List<NameCredit> nameCredits = new ArtistCreditHelper().getClassicalAlbumArtist(release, arac);
            if (nameCredits != null && nameCredits.size() > 0)
            {
                return nameCredits;
            }
            else
            {
                //Just use release artist credit if lots of discs
                if(release.getMediumList().getMedium().size()>=MIN_ELEMENTS_TO_LIMIT_COMPOSERS)
                {
                    return ArtistCreditHelper.getNameCreditFromAlbumArtistCreditConsiderFeaturedAlbumArtistOption(release.getArtistCredit());
                }
                else
                {
                    nameCredits = new ArrayList<NameCredit>();


                    // The multiset counts how many tracks mention each candidate. Per track only
                    // the first non-empty category among ensemble, orchestra, choir and conductor
                    // adds to it, so a track with both an orchestra and a conductor adds only the
                    // orchestra.
                    Multiset<RelationWrapper> allPossibles = HashMultiset.create();

                    //We need to process each track
                    for (Map.Entry<Song, Medium.TrackList.Track> entry : songTrackMap.entrySet())
                    {
                        // A new arac for each track keeps one track's relations from counting
                        // toward another's candidates.
                        arac = new ArtistRelationshipsAndCredits(false);
                        Song song = entry.getKey();
                        Medium.TrackList.Track track = entry.getValue();
                        //We need to get artistcredit put in by classical extractors, then we must derive
                        MusicBrainzProcessRecordingRelations.processRecordingRelations(song, track, arac);

                        ArtistCredit mbtrac = ArtistCreditHelper.getCombinedTrackRecordingArtistCreditForClassical(track, release);
                        ArtistCredit tac = ArtistCreditHelper.getTrackLevelArtistCredit(track, release);

                        //This needs to be actual trackartist credit not what has been set to ArtistField
                        arac.deriveArtistsFromArtistCredits(song,mbtrac, release);

                        //We also need to add the composers from the track artist credit
                        arac.deriveComposerFromTrackArtistCredit(tac);

                        //This one some tracks get Composer in brackets that needs to be derived
                        arac.deriveComposerFromTitleThatLooksLikeWorkButIsnt(track);

                        //Some releases arent consistent so we dont have composers in track artist credit when we got them at the release level so do it again
                        arac.deriveMissingClassicalArtistInfoFromReleaseArtistCredits(track, release);


                        // The derivation steps mirror those of the classical branch in
                        // updateSongFromMusicBrainz, so the candidates match the artists the songs
                        // themselves will get.
                        nameCredits.addAll(new ArtistCreditHelper().getClassicalAlbumArtist(release, arac));
                        if (arac.getRelationsofType(SongFieldKey.ENSEMBLE).size() > 0)
                        {
                            for (RelationWrapper next : arac.getRelationsofType(SongFieldKey.ENSEMBLE))
                            {
                                allPossibles.add(next);
                            }
                        }
                        else if (arac.getRelationsofType(SongFieldKey.ORCHESTRA).size() > 0)
                        {      
                            for (RelationWrapper next : arac.getRelationsofType(SongFieldKey.ORCHESTRA))
                            {
                                allPossibles.add(next);
                            }
                        }
                        else if (arac.getRelationsofType(SongFieldKey.CHOIR).size() > 0)
                        {     
                            for (RelationWrapper next : arac.getRelationsofType(SongFieldKey.CHOIR))
                            {
                                allPossibles.add(next);
                            }
                        }
                        else if (arac.getRelationsofType(SongFieldKey.CONDUCTOR).size() > 0)
                        {
                            for (RelationWrapper next : arac.getRelationsofType(SongFieldKey.CONDUCTOR))
                            {
                                allPossibles.add(next);
                            }
                        }
                    }

                    //For classical we want to find best conductor/orchestra/ensemble
                    return constructNameCreditFromTrackPossibles(allPossibles);
                }
            }
        }
        else
        {
            return ArtistCreditHelper.getNameCreditFromAlbumArtistCreditConsiderFeaturedAlbumArtistOption(release.getArtistCredit());
        }
    }

    /**
     * Album Composers are derived from the composers already added to the songs
     */
    private void addAlbumComposersBasedOnTrackComposers(Set<Song> songs)
    {
        Multiset<String> composerCounts = HashMultiset.create();
        for(Song song:songs)
        {
            Set<String> uniqueComposersPerTrack = new HashSet<String>(song.getFieldValues(SongFieldKey.COMPOSER));
            composerCounts.addAll(uniqueComposersPerTrack);
        }

        //Just use those composers mentioned on more than one track
        Set<String> selectedComposers = composerCounts.entrySet().stream()
                .filter(entry -> entry.getCount() > 1)
                .map(Multiset.Entry::getElement)
                .collect(Collectors.toSet());

        //If no duplicates add All Composers to Album
        if(selectedComposers.isEmpty())
        {
            // Example: songs with {A}, {A,B} and {C} give counts A=2, B=1, C=1 and select only A;
            // songs with {A} and {B} select both because none repeats. Composers are de-duplicated
            // per song first, so a name listed twice on one track counts once.
            selectedComposers = composerCounts.elementSet();
        }

        //If more than MAX_COMPOSERS_BEFORE_CONSIDER_VARIOUS_ARTISTS just use Various Artists
        if(selectedComposers.size()>MAX_COMPOSERS_BEFORE_CONSIDER_VARIOUS_ARTISTS)
        {
            selectedComposers = new HashSet<String>();
            selectedComposers.add(VARIOUS_ARTISTS);
        }

        //Set Album Composer
        for(Song song:songs)
        {
            // Existing album composer values are deleted before adding, so the result replaces
            // rather than appends; with no composers on any song, each updatable song ends with
            // the field empty.
            if (doUpdate(song, SongFieldName.ALBUM_COMPOSER))
            {          
                song.deleteField(SongFieldKey.ALBUM_COMPOSER);
                for (String composer : selectedComposers)
                {
                    song.addField(SongFieldKey.ALBUM_COMPOSER, composer);
                }
            }
        }
    }


    public static List<NameCredit> constructNameCreditFromTrackPossibles(Multiset<RelationWrapper> allPossibles)
    {
        List<NameCredit> namesCredits  = new ArrayList<NameCredit>();

        // Candidates are ranked by count, highest first, and added until the next count falls
        // below the square root of the current one, or ten credits are reached. An empty multiset
        // gives an empty list.
        Multiset<RelationWrapper> allPossiblesHighestFirst = Multisets.copyHighestCountFirst(allPossibles);
        List<RelationWrapper> inOrder = new ArrayList<RelationWrapper>(allPossiblesHighestFirst.elementSet());
        for (int i = 0;i<inOrder.size();i++)
        {
            RelationWrapper next = inOrder.get(i);
            namesCredits.add(ArtistCreditHelper.createNameCreditFromRelationWrapper(next));
            if (i < inOrder.size() - 1)
            {
                RelationWrapper oneAfter = inOrder.get(i+1);
                //Stop if the count for the next one is less than the squareroot of this count (allows small differences
                //when number of tracks is low but requires bigger differences when number of tracks is large)

                if(Math.sqrt(allPossiblesHighestFirst.count(next)) > allPossiblesHighestFirst.count(oneAfter))
                {
                    // Example: counts 9, 4, 2 keep all three, since 3 is not above 4 and 2 is not
                    // above 2; counts 16, 3 keep only the first, since 4 is above 3.
                    return namesCredits;
                }
                //Absolutely no more than 10
                else if(i>=MAX_ELEMENTS_IN_RELEASE_ARTIST-1)
                {
                    // i counts from zero, so stopping at i equal to 9 leaves exactly
                    // MAX_ELEMENTS_IN_RELEASE_ARTIST credits.
                    return namesCredits;
                }
            }
        }
        return namesCredits;
    }


    /**
     * Obtain Best Possible ReleaseEvent and update the song with album info. This can be called when the track has matched a release
     * but not been saved to that release data
     */
    public boolean updateExtraAlbumInfoForSongOnlyMatch(Song song,Release release,boolean isClassical)
    {
        // Every check here uses DoUpdate.doUpdateFieldSongOnly rather than doUpdate, and the
        // method always returns true.
        if (DoUpdate.doUpdateFieldSongOnly(song, SongFieldName.LANGUAGE))
        {
            updateLanguage(song, release);
        }

        if (DoUpdate.doUpdateFieldSongOnly(song, SongFieldName.SCRIPT))
        {
            updateScript(song, release);
        }     

        // Year, album year and country all come from one best release event; when there is none,
        // those three fields are left alone.
        ReleaseEvent re = getBestReleaseEvent(release);
        if (re != null)
        {
            if (DoUpdate.doUpdateFieldSongOnly(song, SongFieldName.YEAR))
            {
                updateYear(song, re);
            }

            if (DoUpdate.doUpdateFieldSongOnly(song, SongFieldName.ALBUM_YEAR))
            {
                updateAlbumYear(song, re);

            }

            if (DoUpdate.doUpdateFieldSongOnly(song, SongFieldName.COUNTRY))
            {
                updateCountry(song, re);

            }
        }

        //If there is a barcode entry update it
        if (DoUpdate.doUpdateFieldSongOnly(song, SongFieldName.BARCODE))
        {
            updateBarcode(song, release);
        }

        //If there is a media entry update it
        if (DoUpdate.doUpdateFieldSongOnly(song, SongFieldName.MEDIA))
        {
            updateMedia(song, release);
        }

        //If there is a catalogno entry update it
        if (DoUpdate.doUpdateFieldSongOnly(song, SongFieldName.CATALOG_NO))
        {
            //Do the two together
            if (DoUpdate.doUpdateFieldSongOnly(song, SongFieldName.RECORD_LABEL))
            {
                // Catalog number and record label are written together, and only when both fields
                // may be updated.
                updateCatalogNoLabel(song, release);
            }
        }

        //Release Type
        if (DoUpdate.doUpdateFieldSongOnly(song, SongFieldName.MUSICBRAINZ_RELEASE_TYPE))
        {
            updateReleaseType(release, song, isClassical);
        }

        // If there is an Amazonid write it out
        if (DoUpdate.doUpdateFieldSongOnly(song, SongFieldName.AMAZON_ID))
        {
            // updateReleaseAsin applies its own doUpdate check as well, so both checks must pass.
            updateReleaseAsin(release, song);
        }

        return true;
    }

    /**
     * Add the official and bandcamp urls of the main release artist
     */
    private void updateReleaseArtistUrlRelationships(Song song,Artist mainReleaseArtist)
    {
        // Without a main artist, which includes a Various Artists release, nothing is written.
        if(mainReleaseArtist==null)
        {
            return;
        }
        // Only URL relation lists are read; official and Bandcamp targets of the main artist are
        // copied, with later relations written after earlier ones.
        for (RelationList relationList : mainReleaseArtist.getRelationList())
        {
            if (relationList.getTargetType().equals(RelationListType.URL.getValue()))
            {
                for (Relation relation : relationList.getRelation())
                {
                    if (relation.getType().equals(UrlRelationType.OFFICIAL.getValue()))
                    {
                        if (doUpdate(song, SongFieldName.URL_OFFICIAL_ARTIST))
                        {
                            song.setField(SongFieldKey.URL_OFFICIAL_ARTIST_SITE, relation.getTarget().getValue());
                        }
                    }
                    else if (relation.getType().equals(UrlRelationType.BANDCAMP.getValue()))
                    {
                        if (doUpdate(song, SongFieldName.URL_BANDCAMP_ARTIST))
                        {
                            song.setField(SongFieldKey.URL_BANDCAMP_ARTIST_SITE, relation.getTarget().getValue());
                        }
                    }
                }
            }
        }
    }

    //==========Methods for Populating an Artist Image Map which just uses all the Artist info on the release update================================
    public Map<String, Artist> getAllArtistsForMatchedTracksOnRelease(List<NameCredit> releaseNameCredit,Collection<Medium.TrackList.Track> tracks) throws NetworkRetriesExceededException
    {
        // Ids are collected into a set so an artist credited on many tracks is fetched only once;
        // which ids are added depends on the artwork field preferences.
        Map<String, Artist> artists = new HashMap<String, Artist>();

        Set<String> artistIds = new HashSet<String>();
        List<String> artistIdsNotInCache = new ArrayList<String>();

        //Add album artists
        if (UserPreferences.getInstance().isArtistArtworkField(ArtistArtworkField.ALBUM_ARTIST))
        {
            for(NameCredit nc:releaseNameCredit)
            {
                artistIds.add(nc.getArtist().getId());
            }
        }

        //Add artists from the artist credits and relationships of each track
        for(Medium.TrackList.Track track:tracks)
        {
            if(UserPreferences.getInstance().isArtistArtworkField(ArtistArtworkField.ARTIST))
            {
                // With the artist preference on, a track lacking both track and recording credits
                // falls back to the album-artist credits; otherwise ids from both credits are
                // added.
                boolean hasTrackArtist = (track.getArtistCredit() != null && !track.getArtistCredit().getNameCredit().isEmpty());
                boolean hasRecordingArtist = (track.getRecording().getArtistCredit() != null && !track.getRecording().getArtistCredit().getNameCredit().isEmpty());
                if(!hasTrackArtist && !hasRecordingArtist)
                {
                    for(NameCredit nc:releaseNameCredit)
                    {
                        artistIds.add(nc.getArtist().getId());
                    }
                }
                else
                {
                    if (track.getArtistCredit() != null)
                    {



                        for(NameCredit nc:track.getArtistCredit().getNameCredit())
                        {
                            artistIds.add(nc.getArtist().getId());
                        }
                    }

                    if (track.getRecording().getArtistCredit() != null)
                    {
                        for(NameCredit nc:track.getRecording().getArtistCredit().getNameCredit())
                        {
                            artistIds.add(nc.getArtist().getId());
                        }
                    }
                }
            }
            else
            {
                //Fallback
                if(UserPreferences.getInstance().isArtistArtworkField(ArtistArtworkField.COMPOSER))
                {                    
                    // Reached only when the artist preference is off: composer and conductor
                    // credits are picked out of the track credit by the classical matchers, each
                    // under its own preference.
                    if (track.getArtistCredit() != null)
                    {
                        for(NameCredit nc:track.getArtistCredit().getNameCredit())
                        {
                            if(ClassicalComposerMatcher.isMatch(nc))
                            {
                                artistIds.add(nc.getArtist().getId());
                            }
                        }
                    }
                }

                if(UserPreferences.getInstance().isArtistArtworkField(ArtistArtworkField.CONDUCTOR))
                {
                    if (track.getArtistCredit() != null)
                    {
                        for(NameCredit nc:track.getArtistCredit().getNameCredit())
                        {
                            if(ClassicalConductorMatcher.isMatch(nc))
                            {
                                artistIds.add(nc.getArtist().getId());
                            }
                        }
                    }
                }
            }
            
            //Can exist as relationships on the recording
            if(track.getRecording()!=null)
            {
                // Artist relations on the recording add ids by relation type, each gated by its
                // preference; instrument relations count under the performer preference.
                if(track.getRecording().getRelationList()!=null)
                {
                    for(RelationList relationList:track.getRecording().getRelationList())
                    {
                        if(relationList.getTargetType().equals(RelationListType.ARTIST.getValue()))                       
                        {
                            for (Relation relation : relationList.getRelation())
                            {
                                if(relation.getType().equals(ArtistRelationType.COMPOSER.getValue()))
                                {
                                    if(UserPreferences.getInstance().isArtistArtworkField(ArtistArtworkField.COMPOSER))
                                    {
                                        artistIds.add(relation.getArtist().getId());
                                    }
                                }
                                else if(relation.getType().equals(ArtistRelationType.CONDUCTOR.getValue()))
                                {
                                    if(UserPreferences.getInstance().isArtistArtworkField(ArtistArtworkField.CONDUCTOR))
                                    {
                                        artistIds.add(relation.getArtist().getId());
                                    }
                                }
                                else if(relation.getType().equals(ArtistRelationType.LYRICIST.getValue()))
                                {
                                    if(UserPreferences.getInstance().isArtistArtworkField(ArtistArtworkField.LYRICIST))
                                    {
                                        artistIds.add(relation.getArtist().getId());
                                    }
                                }
                                else if(relation.getType().equals(ArtistRelationType.ORCHESTRA.getValue()))
                                {
                                    if(UserPreferences.getInstance().isArtistArtworkField(ArtistArtworkField.ORCHESTRA))
                                    {
                                        artistIds.add(relation.getArtist().getId());
                                    }
                                }
                                else if(relation.getType().equals(ArtistRelationType.PERFORMER.getValue()))
                                {
                                    if(UserPreferences.getInstance().isArtistArtworkField(ArtistArtworkField.PERFORMER))
                                    {
                                        artistIds.add(relation.getArtist().getId());
                                    }
                                }
                                else if(relation.getType().equals(ArtistRelationType.INSTRUMENT.getValue()))
                                {
                                    if(UserPreferences.getInstance().isArtistArtworkField(ArtistArtworkField.PERFORMER))
                                    {
                                        artistIds.add(relation.getArtist().getId());
                                    }
                                }                                
                            }
                        }
                    }
                }
            }
        }

        //Check in cache
        for(String artistId:artistIds)
        {
            // Cached artists go straight into the result; only the others are queried.
            if(!MusicBrainzArtistCache.getInstanceOf().isInCache(artistId))
            {
                artistIdsNotInCache.add(artistId);
            }
            else
            {
                artists.put(artistId,MusicBrainzArtistCache.getInstanceOf().get(artistId));
            }
        }

        //Execute query if neccessary
        if (artistIdsNotInCache.size() > 0)
        {
            MusicBrainzSearchArtist dsr = new MusicBrainzSearchArtist();
            List<Artist> artistsJustFound = new ArrayList<Artist>();

            // Example: 250 uncached ids are queried as 100, then 100, then the remaining 50 in the
            // final query; each subList is a view over the previous list.
            while (artistIdsNotInCache.size() > QUERY_LIMIT)
            {
                List<String> batchTags = artistIdsNotInCache.subList(0, QUERY_LIMIT);
                artistsJustFound.addAll(dsr.queryByArtistId("", batchTags));
                artistIdsNotInCache = artistIdsNotInCache.subList(QUERY_LIMIT, artistIdsNotInCache.size());

            }
            
            if (artistIdsNotInCache.size() > 0)
            {
                artistsJustFound.addAll(dsr.queryByArtistId("", artistIdsNotInCache));
            }
            
            //Add to cache
            MusicBrainzArtistCache.getInstanceOf().addToCache(artistsJustFound);
            // Found artists are added to the cache and the result; ids the search does not return
            // are simply absent from the map.
            for(Artist artist:artistsJustFound)
            {
                artists.put(artist.getId(),artist);
            }
        }
        
        //return the updated list
        return artists;
    }

    /**
     * Update the Tag of the file from the matching release track, we need the release and the track because the classical stuff
     * relies on that for additional musicbrainz field information, we also need the potential cover art so we can apply it.
     */
    public boolean updateSongFromMusicBrainz(Song song, Release release, Medium.TrackList.Track track, CoverImage frontCoverImage, CoverImage backCoverImage, CoverImage releaseArtistImage, CoverImage labelImage, String releasePrependClassical, Map<String, MovementAndWork> trackIdToMovementWorkMap, List<NameCredit> releaseNameCredit, boolean isClassical, Artist mainReleaseArtist, Map<String, CoverImage> artistCoverImageMap, Release earliestRelease, String hdValue, String wikipediaArtistUrl, String wikipediaReleaseUrl) throws NetworkRetriesExceededException
    {
        if (SongKong.isStopTask())
        {
            // A stop request returns false before any field of this song is written.
            return false;
        }
        
        //Add Album Artist Web Site urls
        updateReleaseArtistUrlRelationships(song, mainReleaseArtist);

        //Add Wikipedia Artist URL Link if found
        if(wikipediaArtistUrl!=null && wikipediaArtistUrl.length()>0)
        {
            // The Wikipedia artist and release links are written before the track lookup below, so
            // they are set even when that lookup fails.
            if(doUpdate(song, SongFieldName.URL_WIKIPEDIA_ARTIST))
            {
                song.setField(SongFieldKey.URL_WIKIPEDIA_ARTIST_SITE,wikipediaArtistUrl);
            }
        }

        //Add Wikipedia Release URL Link if found
        if(wikipediaReleaseUrl!=null && wikipediaReleaseUrl.length()>0)
        {
            if(doUpdate(song, SongFieldName.URL_WIKIPEDIA_RELEASE))
            {
                song.setField(SongFieldKey.URL_WIKIPEDIA_RELEASE_SITE,wikipediaReleaseUrl);
            }
        }

        //Get the Track number info for specific track on release
        TrackWithTrackDiscTotals tdt = TrackWithTrackDiscTotals.findTrackInReleaseByTrackId(release, track.getId());
        // A track id not present on the release is recorded as an error, counted, reported to
        // progress and answered with false before any track-level field is written.
        if (tdt == null)
        {
            Errors.addError("Unable to find tdt for:"+song.getFilename()+":Release:" + release.getTitle() + ":" + track.getId()+":"+release.getId());
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }

        // One arac per song gathers artists from relations and credits; the relationship artwork
        // steps near the end read from it, so it has to be filled before them.
        ArtistRelationshipsAndCredits arac = new ArtistRelationshipsAndCredits(false);

        //Classical
        if (ClassicalChecker.isTreatAsClassical(song))
        {
            // The classical path is chosen per song by ClassicalChecker.isTreatAsClassical,
            // independent of the isClassical flag passed in, which is only forwarded to the
            // release type updates.
            logger.info("RecNo:"+song.getRecNo()+":trackid:"+track.getId()+":releaseid:"+release.getId()+" is being updated:classical");

            // Release artist relations, release URLs and recording places are processed in the
            // same order in both branches.
            processReleaseAdvancedRelationships(release, arac);
            processSongReleaseUrlRelationships(release, song);
            processSongTrackPlaceRelations(track.getRecording(), song);

            //We need to get artistcredit put in by classical extractors, then we must derive
            MusicBrainzProcessRecordingRelations.processRecordingRelations(song, track, arac);

            // The combined track and recording credit drives artist derivation, while the
            // track-level credit alone supplies composers.
            ArtistCredit mbtrac = ArtistCreditHelper.getCombinedTrackRecordingArtistCreditForClassical(track, release);
            ArtistCredit tac = ArtistCreditHelper.getTrackLevelArtistCredit(track, release);

            //This needs to be actual trackartist credit not what has been set to ArtistField
            //We need to copy fields artist-credit to equivalent artist field
            arac.deriveArtistsFromArtistCredits(song,mbtrac, release);

            //We also need to add the composers from the track artist credit
            arac.deriveComposerFromTrackArtistCredit(tac);

            //This one some tracks get Composer in brackets that needs to be derived
            arac.deriveComposerFromTitleThatLooksLikeWorkButIsnt(track);

            //Some records arent consistent so we dont have composers in track artist credit when we got them at the release  level so do it again
            arac.deriveMissingClassicalArtistInfoFromReleaseArtistCredits(track, release);

            //And then update the appropriate fields in the Song File
            new MusicBrainzClassicalUpdateSong(arac).update(song, track, release, trackIdToMovementWorkMap);
            // The classical update runs before arac.updateFields, so the derived relation fields
            // are written after the movement and work fields.
            arac.updateFields(song);

            updateRecordingId(song, track);
            updateISRC(song, track);
            updateReleaseId(song, release);
            // The classical branch passes the composer prefix into the album title; the ordinary
            // branch passes an empty prefix.
            updateRelease(song, release, tdt.getTrackDiscTotals(),releasePrependClassical,hdValue);
            updateTrackTotals(song, tdt.getTrackDiscTotals());

            updateReleaseGroupId(song, release);
            updateLanguage(song, release);
            updateScript(song, release);
            updateTrackNo(song, track, release);
            updateSingleDiscTrackNo(song, track, release);

            new ArtistCreditHelper().updateArtistAlbumFieldsFromArtistCredit(song, releaseNameCredit);
            
            updateReleaseEvent(release, song);
            updateReleaseTypeAndStatusEvent(release, song, isClassical);
            updateAlbumVersion(song, release);
            updateBoxsetRoonAlbumTag(song,release);

            // Disc defaults follow updateTrackTotals so they only fill what it left empty.
            updateDefaultDiscnoFields(song, release);

            //If there is an AmazonId write it out
            updateReleaseAsin(release, song);

            //If there is Some front and or back cover art write it out
            updateReleaseFrontCoverArt(release,song,frontCoverImage);
            updateReleaseBackCoverArt(release, song, backCoverImage);

            //If there is some Album Artist artwork found write it out
            updateAlbumArtistArtwork(song, releaseArtistImage, releaseNameCredit);

            //Find  and write details of real release if present
            updateOriginalRelease(release, track, song);

            //Find  and write  earliest release year if available
            updateEarliestReleaseYear(song, earliestRelease);

            //We track all the artists that artwork has been added for
            Set<String> artistArtworkAlreadyAdded = new HashSet<String>();

            //Update Conductor artwork
            updateConductorArtwork(song, arac, artistCoverImageMap, artistArtworkAlreadyAdded);

            //Update Composer artwork
            updateComposerArtwork(song, arac, artistCoverImageMap, artistArtworkAlreadyAdded);

            //Update Orchestra artwork
            updateOrchestraArtwork(song, arac, artistCoverImageMap, artistArtworkAlreadyAdded);

            // Performer artwork runs after conductor, composer and orchestra and is the only call
            // that skips artists already given artwork by those earlier steps.
            updatePerformerArtwork(song,arac, artistCoverImageMap, artistArtworkAlreadyAdded);

            updateLyricistArtwork(song, arac, artistCoverImageMap, artistArtworkAlreadyAdded);

            // labelImage is non-null only when a label id and image were found for this release.
            updateRecordLabelArtwork(song, labelImage, release);
            
            return true;
        }
        //Ordinary
        else
        {
            // The ordinary path adds recording fields, artist and title updates and track artist
            // artwork, none of which the classical path does.
            logger.info("RecNo:"+song.getRecNo()+":trackid:"+track.getId()+":releaseid:"+release.getId()+" is being updated:nonclassical");

            //Extract the artist-credits
            ArtistCredit artistCredit = ArtistCreditHelper.getSongArtistCredit(track, release);

            processReleaseAdvancedRelationships(release, arac);
            processSongReleaseUrlRelationships(release, song);
            processSongTrackPlaceRelations(track.getRecording(), song);

            // Recording-level fields are filled by MusicBrainzRecordingUpdateSong before the
            // recording relations are processed into arac.
            MusicBrainzRecordingUpdateSong mrus = new MusicBrainzRecordingUpdateSong(false);
            mrus.update(song, track, true, true);

            //Updates arac with possible relationship artists and adds relationship fields to song
            MusicBrainzProcessRecordingRelations.processRecordingRelations(song, track, arac);
            // Relation-derived fields are written before the artist fields, which
            // MusicBrainzArtistUpdater then sets from the song's artist credit.
            arac.updateFields(song);

            updateRecordingId(song, track);

            // CheckArtistisAlsoComposerRelationshipOrder runs on the artist fields just written,
            // before the title is updated.
            MusicBrainzArtistUpdater.updateArtist(song, artistCredit, false);
            CheckArtistisAlsoComposerRelationshipOrder.check(song);

            // The title is updated from the track, release and song artist credit, with the
            // remaining arguments passed as false and null.
            new MusicBrainzTitleUpdater().updateSongTitle(song, track, release, artistCredit,false,null,false);

            updateISRC(song, track);
            updateReleaseId(song, release);
            // Same release, totals and identifier steps as the classical branch, in the same
            // order, but with no composer prefix.
            updateRelease(song, release, tdt.getTrackDiscTotals(),"",hdValue);
            updateTrackTotals(song, tdt.getTrackDiscTotals());
            updateReleaseGroupId(song, release);
            updateLanguage(song, release);
            updateScript(song, release);
            updateTrackNo(song, track, release);
            updateSingleDiscTrackNo(song, track, release);

            new ArtistCreditHelper().updateArtistAlbumFieldsFromArtistCredit(song, releaseNameCredit);

            updateReleaseEvent(release, song);
            updateReleaseTypeAndStatusEvent(release, song, isClassical);
            updateAlbumVersion(song, release);
            updateBoxsetRoonAlbumTag(song, release);
            
            // Disc defaults again come after updateTrackTotals so they only fill fields it left
            // empty.
            updateDefaultDiscnoFields(song, release);

            //If there is an AmazonId write it out
            updateReleaseAsin(release, song);

            //If there is Some front and or back cover art write it out
            updateReleaseFrontCoverArt(release,song,frontCoverImage);
            updateReleaseBackCoverArt(release, song, backCoverImage);

            //If there is some Album Artist artwork found write it out
            updateAlbumArtistArtwork(song,releaseArtistImage, releaseNameCredit);

            //Find  and write details of real release if present         
            updateOriginalRelease(release, track, song);

            //Find  and write  earliest release year if available
            updateEarliestReleaseYear(song, earliestRelease);

            //We track all the artists that artwork has been added for
            Set<String> artistArtworkAlreadyAdded = new HashSet<String>();

            updateConductorArtwork(song, arac, artistCoverImageMap, artistArtworkAlreadyAdded);

            updateComposerArtwork(song, arac, artistCoverImageMap, artistArtworkAlreadyAdded);

            updateOrchestraArtwork(song, arac, artistCoverImageMap, artistArtworkAlreadyAdded);

            updatePerformerArtwork(song, arac, artistCoverImageMap, artistArtworkAlreadyAdded);

            updateLyricistArtwork(song, arac, artistCoverImageMap, artistArtworkAlreadyAdded);

            // Only the ordinary branch adds track artist artwork, in the order the artists appear
            // in the credit.
            updateTrackArtistArtwork(song, artistCredit, artistCoverImageMap, artistArtworkAlreadyAdded);

            updateRecordLabelArtwork(song, labelImage, release);
            
            return true;
        }
    }

    private void updateAlbumVersion(Song song,Release release)
    {
        // A null disambiguation skips the update, while an empty string is still written.
        if(release.getDisambiguation()!=null && doUpdate(song, SongFieldName.ALBUM_VERSION))
        {
            song.setField(SongFieldKey.ALBUM_VERSION, release.getDisambiguation());
        }
    }

    /**
     * @param artworkField  Artwork Group e.g. Lyricist
     * @param fieldType       FieldType for artist relationship e.g. Lyricist
     * @param pictureTypeLabel      Artwork Picture type e.g. Lyricist
     * @param artistCoverImageMap        Cover Images
     * @param artistArtworkAlreadyAdded   Artwork already added during this update
     * @param isDontAddIfAlreadyAddedForOtherType       Don't add artwork if already added for another artwork type
     */
    private void updateRelationshipArtwork(Song song,ArtistArtworkField artworkField,SongFieldKey fieldType,PictureTypeLabel pictureTypeLabel,ArtistRelationshipsAndCredits arac,Map<String, CoverImage> artistCoverImageMap,Set<String> artistArtworkAlreadyAdded,boolean isDontAddIfAlreadyAddedForOtherType)
    {
        // Index folder saving happens for every artist with an image whatever the duplicate flag
        // says, while embedding is skipped only when the flag is set and the id is already in the
        // shared set. Every embedded artist's id is added, so earlier calls in the sequence decide
        // what a later flagged call skips.
        SaveIndexArtworkFolder ssaf = new SaveIndexArtworkFolder();
        ssaf.setIndexArtworkPath();

        if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue() && (Boolean) UserOption.IS_ADD_ARTIST_ARTWORK.getUserPref().getValue() && UserPreferences.getInstance().isArtistArtworkField(artworkField))
        {
            List<RelationWrapper> relationWrappers = arac.getRelationsofType(fieldType);
            for (int i = 0; i < relationWrappers.size(); i++)
            {
                Artist skeletonArtist = relationWrappers.get(i).getRelation().getArtist();

                // artistCoverImageMap is null when artwork or artist artwork is off, but this read
                // sits inside the same option check that decided whether the map was built.
                CoverImage artistImage = artistCoverImageMap.get(skeletonArtist.getId());

                if (artistImage != null)
                {
                    String artistName = ArtistCreditHelper.getCorrectArtistName(skeletonArtist);
                    if ((Boolean) UserOption.IS_SAVE_ALL_ARTIST_ARTWORK.getUserPref().getValue())
                    {
                        ssaf.saveImageToIndexArtworkFolder(artistImage, artistName);
                    }

                    // Example: an artist credited as both conductor and performer is embedded once
                    // as conductor; the performer call finds the id in the set and skips it.
                    if (!isDontAddIfAlreadyAddedForOtherType || !artistArtworkAlreadyAdded.contains(skeletonArtist.getId()))
                    {
                        updateArtistArtworkOfType(song, artistImage, pictureTypeLabel.getType(), artistName);
                        artistArtworkAlreadyAdded.add(skeletonArtist.getId());
                    }
                }
            }
        }
    }

    /**
     * Add Track Composer Artwork
     */
    protected void updateComposerArtwork(Song song, ArtistRelationshipsAndCredits arac, Map<String, CoverImage> artistCoverImageMap, Set<String> artistArtworkAlreadyAdded)
    {
        // The composer call does not check the set but adds each embedded id to it.
        updateRelationshipArtwork(song, ArtistArtworkField.COMPOSER, SongFieldKey.COMPOSER, PictureTypeLabel.COMPOSER, arac, artistCoverImageMap, artistArtworkAlreadyAdded, false);
    }

    /**
     * Add Track Conductor Artwork
     */
    protected void updateConductorArtwork(Song song, ArtistRelationshipsAndCredits arac, Map<String, CoverImage> artistCoverImageMap, Set<String> artistArtworkAlreadyAdded)
    {
        updateRelationshipArtwork(song, ArtistArtworkField.CONDUCTOR, SongFieldKey.CONDUCTOR, PictureTypeLabel.CONDUCTOR, arac, artistCoverImageMap, artistArtworkAlreadyAdded, false);
    }

    /**
     * Add Track Orchestra Artwork
     */
    protected void updateOrchestraArtwork(Song song, ArtistRelationshipsAndCredits arac, Map<String, CoverImage> artistCoverImageMap, Set<String> artistArtworkAlreadyAdded)
    {
            updateRelationshipArtwork(song, ArtistArtworkField.ORCHESTRA, SongFieldKey.ORCHESTRA, PictureTypeLabel.ORCHESTRA, arac, artistCoverImageMap, artistArtworkAlreadyAdded, false);
    }

    /**
     * Add Track Performer Artwork
     */
    protected void updatePerformerArtwork(Song song, ArtistRelationshipsAndCredits arac, Map<String, CoverImage> artistCoverImageMap, Set<String> artistArtworkAlreadyAdded)
    {
        // Performers use the performer name field and the performance picture type, and are the
        // only relationship type that skips artists already embedded.
        updateRelationshipArtwork(song, ArtistArtworkField.PERFORMER, SongFieldKey.PERFORMER_NAME, PictureTypeLabel.PERFORMANCE, arac, artistCoverImageMap, artistArtworkAlreadyAdded, true);
    }

    /**
     * Add Track Lyricist Artwork
     */
    protected void updateLyricistArtwork(Song song, ArtistRelationshipsAndCredits arac, Map<String, CoverImage> artistCoverImageMap, Set<String> artistArtworkAlreadyAdded)
    {
        updateRelationshipArtwork(song, ArtistArtworkField.LYRICIST, SongFieldKey.LYRICIST, PictureTypeLabel.LYRICIST, arac, artistCoverImageMap, artistArtworkAlreadyAdded, false);
    }

    /**
     * Add Record Label Artwork
     */
    protected void updateRecordLabelArtwork(Song song, CoverImage labelImage, Release release)
    {
        SaveIndexArtworkFolder ssaf;
        //If there is  label image write it out
        if (labelImage != null)
        {
            ssaf = new SaveIndexArtworkFolder();
            ssaf.setIndexArtworkPath();

            // The label name comes from the first label, the same one getLabelId used to find the
            // image.
            String labelName = release.getLabelInfoList().getLabelInfo().get(0).getLabel().getName();
            if(UserOption.IS_MODIFY_ARTWORK.getBooleanValue() && (Boolean) UserOption.IS_ADD_ARTIST_ARTWORK.getUserPref().getValue() && UserPreferences.getInstance().isArtistArtworkField(ArtistArtworkField.LABEL))
            {
                ArtworkHelper.updateSongWithArtworkAndSort(song, labelImage, PictureTypeLabel.LABEL_LOGO.getType(), labelName);

                if((Boolean)UserOption.IS_SAVE_ALL_ARTIST_ARTWORK.getUserPref().getValue())
                {
                    ssaf.saveImageToIndexArtworkFolder(labelImage, labelName);
                }
            }
        }
    }

    /**
     * Update Album Artist Artwork
     */
    protected void updateAlbumArtistArtwork(Song song, CoverImage releaseArtistImage, List<NameCredit> releaseNameCredit)
    {
        SaveIndexArtworkFolder ssaf = new SaveIndexArtworkFolder();
        ssaf.setIndexArtworkPath();

        if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue() && (Boolean) UserOption.IS_ADD_ARTIST_ARTWORK.getUserPref().getValue() && UserPreferences.getInstance().isArtistArtworkField(ArtistArtworkField.ALBUM_ARTIST))
        {
            if (releaseArtistImage != null)
            {
                // A combined or single album-artist image is described with the joined name from
                // the release credits.
                String releaseArtistCreditName = ArtistCreditHelper.getArtistNameFromNameCredits(releaseNameCredit);
                if ((Boolean) UserOption.IS_SAVE_ALL_ARTIST_ARTWORK.getUserPref().getValue())
                {
                    ssaf.saveImageToIndexArtworkFolder(releaseArtistImage, releaseArtistCreditName);
                }

                updateArtistArtworkOfType(song, releaseArtistImage, PictureTypeLabel.ALBUM_ARTIST.getType(), releaseArtistCreditName);
            }
        }
    }

    /**
     * Add Track Artist Artwork
     */
    protected void updateTrackArtistArtwork(Song song, ArtistCredit artistCredit, Map<String, CoverImage> artistCoverImageMap, Set<String> artistArtworkAlreadyAdded)
    {
        SaveIndexArtworkFolder ssaf;//Add the Track Artists in The Order they were found in the Credit

        ssaf = new SaveIndexArtworkFolder();
        ssaf.setIndexArtworkPath();

        if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue() && (Boolean) UserOption.IS_ADD_ARTIST_ARTWORK.getUserPref().getValue() && UserPreferences.getInstance().isArtistArtworkField(ArtistArtworkField.ARTIST))
        {
            // The map is only read when the options that built it are on; artists without an entry
            // or with a null image are skipped.
            for (int i = 0; i < artistCredit.getNameCredit().size(); i++)
            {
                NameCredit nc = artistCredit.getNameCredit().get(i);
                Artist skeletonArtist = nc.getArtist();
                if (artistCoverImageMap.containsKey(skeletonArtist.getId()))
                {
                    CoverImage trackArtistImage = artistCoverImageMap.get(skeletonArtist.getId());
                    if (trackArtistImage != null)
                    {
                        if ((Boolean) UserOption.IS_SAVE_ALL_ARTIST_ARTWORK.getUserPref().getValue())
                        {
                            ssaf.saveImageToIndexArtworkFolder(trackArtistImage, ArtistCreditHelper.getCorrectArtistName(skeletonArtist));
                        }
                        updateArtistArtworkOfType(song, trackArtistImage, PictureTypeLabel.ARTIST.getType(), ArtistCreditHelper.getCorrectArtistName(skeletonArtist));
                    }
                }
            }
        }

    }

    private String getArtistWikipediaUrl(Artist mainReleaseArtist)
    {
        // No main artist yields null at once.
        if(mainReleaseArtist==null)
        {
            return null;
        }
        for (RelationList relationList : mainReleaseArtist.getRelationList())
        {
            if (relationList.getTargetType().equals(RelationListType.URL.getValue()))
            {
                for (Relation relation : relationList.getRelation())
                {
                    if (relation.getType().equals(UrlRelationType.WIKIPEDIA.getValue()))
                    {
                        // A Wikipedia relation whose target mentions wikidata is converted, and a
                        // failed conversion is logged and the search moves on; any other Wikipedia
                        // target is returned as it is.
                        if(relation.getTarget().getValue().contains("wikidata"))
                        {
                            String url = relation.getTarget().getValue();
                            if (url != null && url.length() != 0)
                            {
                                String wikidataUrl = relation.getTarget().getValue();
                                String wikipediaUrl = Wikidata.convertWikiDataUrlToWikipediaUrl(wikidataUrl);
                                if (wikipediaUrl != null)
                                {
                                    // Spaces are replaced only on converted links: a converted
                                    // link containing A B becomes A_B.
                                    wikipediaUrl=wikipediaUrl.replaceAll(" ", "_");
                                    return wikipediaUrl;
                                }
                                else
                                {
                                    MainWindow.logger.severe(mainReleaseArtist.getName() + ":" + wikidataUrl+":WikipediaUrlNull");
                                }

                            }
                        }
                        else
                        {
                            return relation.getTarget().getValue();
                        }
                    }
                }
            }
        }
        return null;
    }

    private String getReleaseWikipediaUrl(Release release)
    {

        // Relations are read in order and the first usable one wins: a non-empty Wikipedia link is
        // returned directly, a Wikidata link is converted without space replacement, and a failed
        // conversion is logged before moving on.
        for (RelationList relationList : release.getRelationList())
        {
            if (relationList.getTargetType().equals(RelationListType.URL.getValue()))
            {
                for (Relation relation : relationList.getRelation())
                {
                    if (relation.getType().equals(UrlRelationType.WIKIPEDIA.getValue()))
                    {
                        String url = relation.getTarget().getValue();
                        if (url != null && url.length() != 0)
                        {
                            return url;
                        }
                    }
                    else if (relation.getType().equals(UrlRelationType.WIKIDATA.getValue()))
                    {
                        String url = relation.getTarget().getValue();
                        if (url != null && url.length() != 0)
                        {
                            String wikidataUrl = relation.getTarget().getValue();
                            
                            String wikipediaUrl = Wikidata.convertWikiDataUrlToWikipediaUrl(wikidataUrl);
                            if(wikipediaUrl!=null)
                            {
                                return wikipediaUrl;
                            }
                            else
                            {
                                MainWindow.logger.severe(release.getTitle() + ":" + wikidataUrl+":WikipediaUrlNull");
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}
