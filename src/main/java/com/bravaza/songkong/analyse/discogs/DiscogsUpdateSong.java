package com.bravaza.songkong.analyse.discogs;

import com.bravaza.jthinksearch.client.schema.RelationListType;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.musicschema.Relation;
import com.bravaza.musicschema.RelationList;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.task.AlbunackUpdateSong;
import com.bravaza.songkong.analyse.general.Apostrophier;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.InvolvedPeopleHelper;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.analyse.track.TrackDiscTotals;
import com.bravaza.songkong.analyse.track.TrackWithTrackDiscTotals;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.SetMultimap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Updates one song from the matching track of a Discogs release: title, artists, album, track and disc numbers,
 * release details, genres and styles, credits and cover art. A field is only changed where the user's options
 * allow, and a song already matched to MusicBrainz only has its empty fields filled.
 */
public class DiscogsUpdateSong extends AlbunackUpdateSong
{
    public static final String DISCOGS_RELEASE_URL = "https://www.discogs.com/release/";
    public static final String DISCOGS_ARTIST_URL = "https://www.discogs.com/artist/";

    /**
     * Discogs credit roles that have their own song field, in the form Discogs writes them
     */
    private static final Map<String, SongFieldName> ROLE_FIELDS = new LinkedHashMap<>();
    static
    {
        ROLE_FIELDS.put("Composed By", SongFieldName.COMPOSER);
        ROLE_FIELDS.put("Music By", SongFieldName.COMPOSER);
        ROLE_FIELDS.put("Written-By", SongFieldName.COMPOSER);
        ROLE_FIELDS.put("Lyrics By", SongFieldName.LYRICIST);
        ROLE_FIELDS.put("Words By", SongFieldName.LYRICIST);
        ROLE_FIELDS.put("Arranged By", SongFieldName.ARRANGER);
        ROLE_FIELDS.put("Conductor", SongFieldName.CONDUCTOR);
        ROLE_FIELDS.put("Orchestra", SongFieldName.ORCHESTRA);
        ROLE_FIELDS.put("Choir", SongFieldName.CHOIR);
        ROLE_FIELDS.put("Ensemble", SongFieldName.ENSEMBLE);
        ROLE_FIELDS.put("Producer", SongFieldName.PRODUCER);
        ROLE_FIELDS.put("Engineer", SongFieldName.ENGINEER);
        ROLE_FIELDS.put("Recorded By", SongFieldName.RECORDING_ENGINEER);
        ROLE_FIELDS.put("Mixed By", SongFieldName.MIXER);
        ROLE_FIELDS.put("Mastered By", SongFieldName.MASTERING);
        ROLE_FIELDS.put("Remix", SongFieldName.REMIXER);
        ROLE_FIELDS.put("DJ Mix", SongFieldName.DJMIXER);
    }

    @Override
    public boolean doUpdate(Song song, SongFieldName key)
    {
        return DoUpdate.doDiscogsUpdateField(song, key);
    }

    /**
     * @param song                    the song to update
     * @param tdt                     the matching track with its position in the release
     * @param release                 the Discogs release
     * @param releasePrependClassical composer to put before the album title of a classical release, or ""
     * @param coverImage              Discogs front cover to add, null to keep the existing artwork
     * @param releaseNameCredit       the album artists
     * @param isClassical             the release is classical music
     * @param releaseRolesToIgnore    release wide credit fields not to set, because MusicBrainz set them per track
     * @return true if updated, false if the task was stopped
     */
    public boolean updateSong(Song song, TrackWithTrackDiscTotals tdt, Release release, String releasePrependClassical, CoverImage coverImage,
                              List<NameCredit> releaseNameCredit, boolean isClassical, Set<SongFieldKey> releaseRolesToIgnore)
    {
        if (SongKong.isStopTask())
        {
            return false;
        }
        Medium.TrackList.Track track = tdt.getTrack();

        if (doUpdate(song, SongFieldName.URL_DISCOGS_RELEASE))
        {
            song.setField(SongFieldKey.URL_DISCOGS_RELEASE_SITE, DISCOGS_RELEASE_URL + release.getId());
        }
        if (!releaseNameCredit.isEmpty() && !ArtistCreditHelper.VARIOUS_ARTISTS.equals(releaseNameCredit.get(0).getArtist().getName())
                && doUpdate(song, SongFieldName.URL_DISCOGS_ARTIST))
        {
            song.setField(SongFieldKey.URL_DISCOGS_ARTIST_SITE, DISCOGS_ARTIST_URL + releaseNameCredit.get(0).getArtist().getId());
        }
        if (doUpdate(song, SongFieldName.TITLE) && track.getTitle() != null)
        {
            song.setField(SongFieldKey.TITLE, Apostrophier.replace(track.getTitle()));
        }
        updateTrackArtist(song, ArtistCreditHelper.getNameCreditFromArtistCreditConsiderFeaturedArtistOption(ArtistCreditHelper.getSongArtistCredit(track, release)));
        new DiscogsArtistCreditHelper().updateAlbumArtist(song, releaseNameCredit);
        if (doUpdate(song, SongFieldName.ALBUM))
        {
            song.setField(SongFieldKey.ALBUM, releasePrependClassical + Apostrophier.replace(release.getTitle()));
        }
        updateTrackAndDiscNumbers(song, track, tdt.getTrackDiscTotals());
        updateReleaseEvent(release, song);
        updateBarcode(song, release);
        updateMedia(song, release);
        updateCatalogNoLabel(song, release);
        DiscogsGenreUpdater.updateGenre(release, song);
        DiscogsGenreUpdater.updateGrouping(release, song);
        updateCredits(song, track, release, releaseRolesToIgnore);
        if (coverImage != null)
        {
            ArtworkHelper.updateSongWithFrontCoverArtAndSort(song, coverImage, release.getTitle());
        }
        return true;
    }

    /**
     * Artist and artist sort as one value, artists and artists sort with one value per artist
     */
    private void updateTrackArtist(Song song, List<NameCredit> nameCredits)
    {
        if (nameCredits.isEmpty())
        {
            return;
        }
        if (doUpdate(song, SongFieldName.ARTIST))
        {
            song.setField(SongFieldKey.ARTIST, Apostrophier.replace(ArtistCreditHelper.getArtistNameFromNameCredits(nameCredits)));
        }
        if (doUpdate(song, SongFieldName.ARTIST_SORT))
        {
            song.setField(SongFieldKey.ARTIST_SORT, Apostrophier.replace(ArtistCreditHelper.getSortArtistNameFromNameCredits(nameCredits)));
        }
        if (doUpdate(song, SongFieldName.ARTISTS))
        {
            song.deleteField(SongFieldKey.ARTISTS);
            for (NameCredit nc : nameCredits)
            {
                song.addField(SongFieldKey.ARTISTS, ArtistCreditHelper.getArtistNameFromNameCredit(nc));
            }
        }
        if (doUpdate(song, SongFieldName.ARTISTS_SORT))
        {
            song.deleteField(SongFieldKey.ARTISTS_SORT);
            for (NameCredit nc : nameCredits)
            {
                song.addField(SongFieldKey.ARTISTS_SORT, ArtistCreditHelper.getSortArtistNameFromNameCredit(nc));
            }
        }
    }

    /**
     * Track number on its disc, tracks on the disc, disc number and number of discs; MP4 files store plain numbers
     */
    private void updateTrackAndDiscNumbers(Song song, Medium.TrackList.Track track, TrackDiscTotals totals)
    {
        boolean isMp4 = AudioFormat.getAudioFormatForFilename(song.getFilename()).isMp4Encoder();
        setNumber(song, SongFieldName.TRACK, track.getPosition() == null ? 0 : track.getPosition().intValue(), isMp4);
        setNumber(song, SongFieldName.TRACK_TOTAL, totals.getTracksOnMedium(), isMp4);
        setNumber(song, SongFieldName.DISC_NO, totals.getDiscNo(), isMp4);
        setNumber(song, SongFieldName.DISC_TOTAL, totals.getDiscCount(), isMp4);
    }

    private void setNumber(Song song, SongFieldName field, int value, boolean isMp4)
    {
        if (value > 0 && doUpdate(song, field))
        {
            song.setField(field.getSongFieldKey(), isMp4 ? String.valueOf(value) : TrackFormatter.getInstanceOf().formatValue(String.valueOf(value)));
        }
    }

    /**
     * Add the artists of the relation lists that credit artists
     */
    private static void addArtistRelations(List<RelationList> relationLists, List<Relation> relations)
    {
        if (relationLists != null)
        {
            for (RelationList next : relationLists)
            {
                if (RelationListType.ARTIST.getValue().equals(next.getTargetType()))
                {
                    relations.addAll(next.getRelation());
                }
            }
        }
    }

    /**
     * The role without any detail in square brackets, e.g. "Guitar [12-String]" gives "Guitar"
     */
    private static String getBaseRole(String role)
    {
        String trimmed = role.trim();
        return trimmed.contains("[") ? trimmed.substring(0, trimmed.indexOf('[')).trim() : trimmed;
    }

    /**
     * Write the credits of the release and of the track: instruments and vocals to the performer fields, roles
     * with their own field to that field. Release credits apply to every track, except for fields in
     * releaseRolesToIgnore.
     */
    private void updateCredits(Song song, Medium.TrackList.Track track, Release release, Set<SongFieldKey> releaseRolesToIgnore)
    {
        List<Relation> releaseRelations = new ArrayList<>();
        addArtistRelations(release.getRelationList(), releaseRelations);
        List<Relation> trackRelations = new ArrayList<>();
        if (track.getRecording() != null)
        {
            addArtistRelations(track.getRecording().getRelationList(), trackRelations);
        }

        SetMultimap<SongFieldName, String> roleNames = LinkedHashMultimap.create();
        Set<String> performers = new LinkedHashSet<>();
        Set<String> performerNames = new LinkedHashSet<>();
        List<Relation> all = new ArrayList<>(releaseRelations);
        all.addAll(trackRelations);
        for (int i = 0; i < all.size(); i++)
        {
            Relation relation = all.get(i);
            if (relation.getType() == null || relation.getArtist() == null)
            {
                continue;
            }
            String role = getBaseRole(relation.getType());
            String name = ArtistCreditHelper.getCorrectArtistName(relation.getArtist());
            if (DiscogsPerformerRoles.isRole(role))
            {
                performers.add(song.isId3() ? InvolvedPeopleHelper.formatForDiscogsId3(relation) : InvolvedPeopleHelper.formatForDiscogsNonId3(relation));
                performerNames.add(name);
            }
            else if (ROLE_FIELDS.containsKey(role))
            {
                SongFieldName field = ROLE_FIELDS.get(role);
                boolean isReleaseWide = i < releaseRelations.size();
                if (!(isReleaseWide && releaseRolesToIgnore.contains(field.getSongFieldKey())))
                {
                    roleNames.put(field, name);
                }
            }
        }

        for (SongFieldName field : roleNames.keySet())
        {
            replaceValues(song, field, roleNames.get(field));
        }
        replaceValues(song, SongFieldName.PERFORMER, performers);
        replaceValues(song, SongFieldName.PERFORMER_NAME, performerNames);
    }

    private void replaceValues(Song song, SongFieldName field, Set<String> values)
    {
        if (!values.isEmpty() && doUpdate(song, field))
        {
            song.deleteField(field.getSongFieldKey());
            for (String next : values)
            {
                song.addField(field.getSongFieldKey(), next);
            }
        }
    }
}
