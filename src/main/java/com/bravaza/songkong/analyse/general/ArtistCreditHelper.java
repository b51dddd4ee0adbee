package com.bravaza.songkong.analyse.general;

import com.bravaza.jthinksearch.client.MusicBrainzSearchArtist;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.musicschema.Artist;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.artist.ArtistMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalComposerMatcher;
import com.bravaza.songkong.analyse.multiselectoption.FeaturedAlbumArtist;
import com.bravaza.songkong.analyse.multiselectoption.FeaturedArtist;
import com.bravaza.songkong.analyse.musicbrainz.ArtistRelationshipsAndCredits;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.analyse.musicbrainz.RelationWrapper;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.google.common.base.Strings;
import com.google.common.collect.ListMultimap;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;

/**
 * Deal with Musicbrainz style artist credits: the names to use for the artists of a track or release, taking the
 * user's options on translating foreign names, using artist rather than credited names and featured artists into
 * account, and writing them to the artist and album artist fields of songs.
 */
public class ArtistCreditHelper
{
    public static final String VARIOUS_ARTISTS = "Various Artists";
    private static final String FEATURING = "feat";
    private static final String JOIN = ", ";
    private static final SongFieldKey[] ALBUM_ARTIST_FIELDS = {SongFieldKey.ALBUM_ARTIST, SongFieldKey.ALBUM_ARTISTS,
            SongFieldKey.ALBUM_ARTIST_SORT, SongFieldKey.ALBUM_ARTISTS_SORT};
    private static final SongFieldName[] ALBUM_ARTIST_NAMES = {SongFieldName.ALBUM_ARTIST, SongFieldName.ALBUM_ARTISTS,
            SongFieldName.ALBUM_ARTIST_SORT, SongFieldName.ALBUM_ARTISTS_SORT};

    /**
     * Latin here means encodable in ISO-8859-1, so accented Western letters pass but Cyrillic or CJK do not.
     */
    public static boolean isLatinArtistName(String artist)
    {
        CharsetEncoder latinEncoder = Charset.forName("ISO8859-1").newEncoder();
        return latinEncoder.canEncode(artist);
    }

    /**
     * @return the artist's name if Latin, otherwise its Latin name if it has one
     */
    public static String getLatinArtistName(Artist artist)
    {
        if (isLatinArtistName(artist.getName()) || Strings.isNullOrEmpty(artist.getLatinName()))
        {
            return artist.getName();
        }
        return artist.getLatinName();
    }

    /**
     * @return the artist's name, in Latin form if the user wants foreign artists translated
     */
    public static String getCorrectArtistName(Artist artist)
    {
        if (UserOption.IS_TRANSLATE_FOREIGN_ARTISTS.getBooleanValue())
        {
            return getLatinArtistName(artist);
        }
        return artist.getName();
    }

    /**
     * A null credit gives "". Use-artist-name picks the artist's own name over the name as credited, the credited
     * name falls back to the artist's name when null. With translation on, a Latin credited name is kept, otherwise
     * the artist's Latin name is used.
     */
    public static String getArtistNameFromNameCredit(NameCredit nc)
    {
        if (UserOption.IS_TRANSLATE_FOREIGN_ARTISTS.getBooleanValue())
        {
            return getTranslatedArtistNameFromNameCredit(nc);
        }
        return getNonTranslatedArtistNameFromNameCredit(nc);
    }

    /**
     * The untranslated branch of getArtistNameFromNameCredit, whatever the translate preference is.
     */
    public static String getNonTranslatedArtistNameFromNameCredit(NameCredit nc)
    {
        if (nc == null)
        {
            return "";
        }
        if (UserOption.IS_USE_ARTIST_NAME.getBooleanValue() || nc.getName() == null)
        {
            return nc.getArtist().getName();
        }
        return nc.getName();
    }

    /**
     * The translated branch of getArtistNameFromNameCredit, whatever the translate preference is.
     */
    public static String getTranslatedArtistNameFromNameCredit(NameCredit nc)
    {
        if (nc == null)
        {
            return "";
        }
        if (!UserOption.IS_USE_ARTIST_NAME.getBooleanValue() && nc.getName() != null && isLatinArtistName(nc.getName()))
        {
            return nc.getName();
        }
        return getLatinArtistName(nc.getArtist());
    }

    /**
     * Names are joined in credit order, each followed by its join phrase, e.g. "A" with " &amp; " then "B" gives
     * "A &amp; B". A null credit gives "".
     */
    public static String getArtistNameFromArtistCredit(ArtistCredit artistCredit)
    {
        if (artistCredit == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (NameCredit nc : artistCredit.getNameCredit())
        {
            sb.append(getArtistNameFromNameCredit(nc)).append(Strings.nullToEmpty(nc.getJoinphrase()));
        }
        return sb.toString();
    }

    /**
     * Like getArtistNameFromArtistCredit but for a list of name credits, the join phrase of the last is left out.
     */
    public static String getArtistNameFromNameCredits(List<NameCredit> nameCredits)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nameCredits.size(); i++)
        {
            sb.append(getArtistNameFromNameCredit(nameCredits.get(i)));
            if (i < nameCredits.size() - 1)
            {
                sb.append(Strings.nullToEmpty(nameCredits.get(i).getJoinphrase()));
            }
        }
        return sb.toString();
    }

    /**
     * @return the sort name of the artist, in Latin form if translating and the sort name is not Latin
     */
    public static String getSortArtistNameFromArtist(Artist artist)
    {
        String sortName = Strings.isNullOrEmpty(artist.getSortName()) ? artist.getName() : artist.getSortName();
        if (UserOption.IS_TRANSLATE_FOREIGN_ARTISTS.getBooleanValue() && !isLatinArtistName(sortName) && !Strings.isNullOrEmpty(artist.getLatinName()))
        {
            return artist.getLatinName();
        }
        return sortName;
    }

    public static String getSortArtistNameFromNameCredit(NameCredit nc)
    {
        return getSortArtistNameFromArtist(nc.getArtist());
    }

    /**
     * Sort names of the credited artists joined by the credit's join phrases
     */
    public static String getSortArtistNameFromArtistCredit(ArtistCredit artistCredit)
    {
        if (artistCredit == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (NameCredit nc : artistCredit.getNameCredit())
        {
            sb.append(getSortArtistNameFromNameCredit(nc)).append(Strings.nullToEmpty(nc.getJoinphrase()));
        }
        return sb.toString();
    }

    /**
     * Sort names of the name credits joined by their join phrases, the last join phrase left out
     */
    public static String getSortArtistNameFromNameCredits(List<NameCredit> nameCredits)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nameCredits.size(); i++)
        {
            sb.append(getSortArtistNameFromNameCredit(nameCredits.get(i)));
            if (i < nameCredits.size() - 1)
            {
                sb.append(Strings.nullToEmpty(nameCredits.get(i).getJoinphrase()));
            }
        }
        return sb.toString();
    }

    /**
     * The credit printed on the release for the track: the track's own credit, else the recording's, else the
     * release's.
     */
    public static ArtistCredit getTrackLevelArtistCredit(Medium.TrackList.Track track, Release release)
    {
        if (track.getArtistCredit() != null)
        {
            return track.getArtistCredit();
        }
        if (track.getRecording() != null && track.getRecording().getArtistCredit() != null)
        {
            return track.getRecording().getArtistCredit();
        }
        return release.getArtistCredit();
    }

    /**
     * The credit of the recording, else the track's, else the release's.
     */
    public static ArtistCredit getRecordingLevelArtistCredit(Medium.TrackList.Track track, Release release)
    {
        if (track.getRecording() != null && track.getRecording().getArtistCredit() != null)
        {
            return track.getRecording().getArtistCredit();
        }
        if (track.getArtistCredit() != null)
        {
            return track.getArtistCredit();
        }
        return release.getArtistCredit();
    }

    /**
     * The credit for the song's artist: the recording level credit if the user wants the recording's artist,
     * otherwise the track level credit.
     */
    public static ArtistCredit getSongArtistCredit(Medium.TrackList.Track track, Release release)
    {
        if (UserOption.IS_USE_ARTIST_NAME_FROM_RECORDING.getBooleanValue())
        {
            return getRecordingLevelArtistCredit(track, release);
        }
        return getTrackLevelArtistCredit(track, release);
    }

    private static Set<String> getArtistIds(ArtistCredit artistCredit)
    {
        Set<String> ids = new HashSet<>();
        for (NameCredit nc : artistCredit.getNameCredit())
        {
            ids.add(nc.getArtist().getId());
        }
        return ids;
    }

    /**
     * @return true if the track credits different artists to the recording
     */
    public static boolean isTrackArtistsDifferentToRecordingArtists(Medium.TrackList.Track track)
    {
        if (track.getArtistCredit() == null)
        {
            return false;
        }
        return !getArtistIds(track.getArtistCredit()).equals(getArtistIds(track.getRecording().getArtistCredit()));
    }

    private static NameCredit copyNameCredit(NameCredit nc, String joinphrase)
    {
        NameCredit copy = new NameCredit();
        copy.setName(nc.getName());
        copy.setArtist(nc.getArtist());
        copy.setJoinphrase(joinphrase);
        return copy;
    }

    /**
     * Combine the artists of the given credits, each artist once, in the order given, joined by ", "
     *
     * @return the combined credit, null if none of the credits exist
     */
    private static ArtistCredit combine(ArtistCredit... artistCredits)
    {
        ArtistCredit combined = null;
        Set<String> ids = new HashSet<>();
        for (ArtistCredit next : artistCredits)
        {
            if (next == null)
            {
                continue;
            }
            if (combined == null)
            {
                combined = new ArtistCredit();
            }
            for (NameCredit nc : next.getNameCredit())
            {
                if (ids.add(nc.getArtist().getId()))
                {
                    combined.getNameCredit().add(copyNameCredit(nc, JOIN));
                }
            }
        }
        if (combined != null && !combined.getNameCredit().isEmpty())
        {
            combined.getNameCredit().get(combined.getNameCredit().size() - 1).setJoinphrase("");
        }
        return combined;
    }

    /**
     * Classical tracks credit the composer on the track and the performers on the recording (or the other way
     * round) so both are needed: the track artists then the recording artists.
     */
    public static ArtistCredit getCombinedTrackRecordingArtistCreditForClassical(Medium.TrackList.Track track, Release release)
    {
        return combine(track.getArtistCredit(), track.getRecording() == null ? null : track.getRecording().getArtistCredit());
    }

    /**
     * The recording artists then the track artists
     */
    public static ArtistCredit getCombinedRecordingTrackArtistCreditForClassical(Medium.TrackList.Track track, Release release)
    {
        return combine(track.getRecording() == null ? null : track.getRecording().getArtistCredit(), track.getArtistCredit());
    }

    /**
     * All the artists credited for the track, recording or release, as the tags may name any of them
     */
    public static ArtistCredit getAllPossibleArtistCreditForClassical(Medium.TrackList.Track track, Release release)
    {
        return combine(track.getArtistCredit(), track.getRecording() == null ? null : track.getRecording().getArtistCredit(), release.getArtistCredit());
    }

    /**
     * @return the index of the first name credit that is featured, i.e. comes after a join phrase such as " feat. ",
     * or the number of credits if none
     */
    private static int findFirstFeatured(List<NameCredit> nameCredits)
    {
        for (int i = 0; i < nameCredits.size() - 1; i++)
        {
            if (Strings.nullToEmpty(nameCredits.get(i).getJoinphrase()).toLowerCase(Locale.ROOT).contains(FEATURING))
            {
                return i + 1;
            }
        }
        return nameCredits.size();
    }

    private static List<NameCredit> getNameCredits(ArtistCredit artistCredit, boolean isIncludeFeatured)
    {
        List<NameCredit> nameCredits = new ArrayList<>();
        if (artistCredit == null)
        {
            return nameCredits;
        }
        int end = isIncludeFeatured ? artistCredit.getNameCredit().size() : findFirstFeatured(artistCredit.getNameCredit());
        for (int i = 0; i < end; i++)
        {
            NameCredit nc = artistCredit.getNameCredit().get(i);
            nameCredits.add(i == end - 1 ? copyNameCredit(nc, "") : nc);
        }
        return nameCredits;
    }

    /**
     * @return the artists of the credit, without the featured artists unless the user wants them in the artist
     */
    public static List<NameCredit> getNameCreditFromArtistCreditConsiderFeaturedArtistOption(ArtistCredit artistCredit)
    {
        return getNameCredits(artistCredit, UserPreferences.getInstance().getFeaturedArtists() == FeaturedArtist.INCLUDE_IN_ARTIST.ordinal());
    }

    /**
     * @return the artists of the credit, without the featured artists unless the user wants them in the album artist
     */
    public static List<NameCredit> getNameCreditFromAlbumArtistCreditConsiderFeaturedAlbumArtistOption(ArtistCredit artistCredit)
    {
        return getNameCredits(artistCredit, UserPreferences.getInstance().getFeaturedAlbumArtists() == FeaturedAlbumArtist.INCLUDE_IN_ALBUM_ARTIST.ordinal());
    }

    /**
     * @return the featured artists to add to the title, e.g. " (feat. Bob &amp; Jane)", or "" if none
     */
    public static String getFeaturedArtistsForTitleFromArtistCredit(ArtistCredit artistCredit)
    {
        if (artistCredit == null)
        {
            return "";
        }
        List<NameCredit> nameCredits = artistCredit.getNameCredit();
        int first = findFirstFeatured(nameCredits);
        if (first >= nameCredits.size())
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(" (").append(nameCredits.get(first - 1).getJoinphrase().trim()).append(' ');
        for (int i = first; i < nameCredits.size(); i++)
        {
            sb.append(getArtistNameFromNameCredit(nameCredits.get(i)));
            if (i < nameCredits.size() - 1)
            {
                sb.append(Strings.nullToEmpty(nameCredits.get(i).getJoinphrase()));
            }
        }
        return sb.append(')').toString();
    }

    /**
     * A name credit for the artist of the relation, named as the user wants artist names shown
     */
    public static NameCredit createNameCreditFromRelationWrapper(RelationWrapper relationWrapper)
    {
        NameCredit nc = new NameCredit();
        nc.setArtist(relationWrapper.getRelation().getArtist());
        nc.setName(getCorrectArtistName(relationWrapper.getRelation().getArtist()));
        nc.setJoinphrase(JOIN);
        return nc;
    }

    /**
     * Set all the album artist fields to Various Artists
     */
    public static void setAlbumArtistFieldsToVarious(Song song)
    {
        for (int i = 0; i < ALBUM_ARTIST_FIELDS.length; i++)
        {
            if (DoUpdate.doUpdateField(song, ALBUM_ARTIST_NAMES[i], false))
            {
                song.setField(ALBUM_ARTIST_FIELDS[i], VARIOUS_ARTISTS);
            }
        }
    }

    /**
     * If the song has an artist but no artists, fill artists with the artist, or with its parts if the artist is a
     * combination of MusicBrainz artists, e.g. "Simon &amp; Garfunkel" stays one artist but "Queen &amp; David Bowie"
     * gives two.
     */
    public static void copyArtistToArtists(Song song, MusicBrainzSearchArtist dsr, Set<String> checkedArtists, ListMultimap<String, Artist> lookedupArtists)
    {
        copyToMultiValue(song, SongFieldKey.ARTIST, SongFieldKey.ARTISTS, SongFieldName.ARTISTS, dsr, checkedArtists, lookedupArtists);
    }

    /**
     * As copyArtistToArtists for the album artist
     */
    public static void copyAlbumArtistToAlbumArtists(Song song, MusicBrainzSearchArtist dsr, Set<String> checkedArtists, ListMultimap<String, Artist> lookedupArtists)
    {
        copyToMultiValue(song, SongFieldKey.ALBUM_ARTIST, SongFieldKey.ALBUM_ARTISTS, SongFieldName.ALBUM_ARTISTS, dsr, checkedArtists, lookedupArtists);
    }

    private static void copyToMultiValue(Song song, SongFieldKey from, SongFieldKey to, SongFieldName toName, MusicBrainzSearchArtist dsr,
                                         Set<String> checkedArtists, ListMultimap<String, Artist> lookedupArtists)
    {
        String artist = song.getFirstFieldValueOrEmptyString(from).trim();
        if (artist.isEmpty() || song.isFieldHasValue(to) || !DoUpdate.doUpdateField(song, toName, false))
        {
            return;
        }
        List<String> parts = new ArrayList<>();
        if (!isKnownArtist(artist, dsr, checkedArtists, lookedupArtists))
        {
            for (String part : artist.split("\\s*(?:&|,|;|/| and | feat\\.? | ft\\.? | featuring | with )\\s*"))
            {
                if (!part.isEmpty() && isKnownArtist(part, dsr, checkedArtists, lookedupArtists))
                {
                    parts.add(part);
                }
                else if (!part.isEmpty())
                {
                    parts.clear();
                    break;
                }
            }
        }
        if (parts.size() < 2)
        {
            parts.clear();
            parts.add(artist);
        }
        for (String next : parts)
        {
            song.addField(to, next);
        }
    }

    private static boolean isKnownArtist(String artist, MusicBrainzSearchArtist dsr, Set<String> checkedArtists, ListMultimap<String, Artist> lookedupArtists)
    {
        String key = artist.toLowerCase();
        try
        {
            if (checkedArtists.add(key))
            {
                ArtistMatcher.addArtistsFromLookup(artist, dsr.queryByArtistName("", artist), lookedupArtists);
            }
        }
        catch (NetworkRetriesExceededException nree)
        {
            MainWindow.logger.log(Level.SEVERE, nree.getMessage(), nree);
        }
        return lookedupArtists.get(key).size() == 1;
    }

    private static boolean isComposer(NameCredit nc, Set<String> composerIds)
    {
        return composerIds.contains(nc.getArtist().getId()) || ClassicalComposerMatcher.isMatch(nc);
    }

    /**
     * The album artist of a classical release without the composers: the release artists that are not composers,
     * otherwise the ensembles, orchestras, choirs and conductors found in the relationships.
     */
    public List<NameCredit> getClassicalAlbumArtist(Release release, ArtistRelationshipsAndCredits arac)
    {
        Set<String> composerIds = new HashSet<>();
        for (RelationWrapper next : arac.getRelationsofType(SongFieldKey.COMPOSER))
        {
            composerIds.add(next.getRelation().getArtist().getId());
        }
        List<NameCredit> nameCredits = getNonComposers(release, composerIds);
        if (nameCredits.isEmpty())
        {
            Set<RelationWrapper> performers = new LinkedHashSet<>();
            for (SongFieldKey key : new SongFieldKey[]{SongFieldKey.ENSEMBLE, SongFieldKey.ORCHESTRA, SongFieldKey.CHOIR, SongFieldKey.CONDUCTOR})
            {
                performers.addAll(arac.getRelationsofType(key));
            }
            for (RelationWrapper next : performers)
            {
                nameCredits.add(createNameCreditFromRelationWrapper(next));
            }
        }
        return nameCredits;
    }

    /**
     * The album artist of a classical Discogs release: the release artists that are not composers
     */
    public List<NameCredit> getDiscogsClassicalAlbumArtist(Release release)
    {
        return getNonComposers(release, new HashSet<>());
    }

    private List<NameCredit> getNonComposers(Release release, Set<String> composerIds)
    {
        List<NameCredit> nameCredits = new ArrayList<>();
        if (release.getArtistCredit() != null)
        {
            for (NameCredit nc : release.getArtistCredit().getNameCredit())
            {
                if (!isComposer(nc, composerIds))
                {
                    nameCredits.add(copyNameCredit(nc, JOIN));
                }
            }
        }
        return nameCredits;
    }

    /**
     * Update the album artist fields and the release artist ids of the song from the album artist credits
     */
    public void updateArtistAlbumFieldsFromArtistCredit(Song song, List<NameCredit> nameCredits)
    {
        updateAlbumArtist(song, nameCredits);
        if (DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_RELEASEARTIST_ID, false))
        {
            song.deleteField(SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID);
            for (NameCredit nc : nameCredits)
            {
                song.addField(SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID, nc.getArtist().getId());
            }
        }
    }

    /**
     * Update the album artist, album artists and their sort fields. Album artist and its sort field get one value
     * per credit if the user wants them as multiple values, otherwise the combined name.
     */
    public void updateAlbumArtist(Song song, List<NameCredit> nameCredits)
    {
        List<SongFieldName> multiValue = SongFieldName.convertUserPreferenceToList(UserPreferences.getInstance().getFieldsAsMultiValue());
        updateArtistFields(song, nameCredits, multiValue, SongFieldName.ALBUM_ARTIST, SongFieldName.ALBUM_ARTIST_SORT,
                SongFieldName.ALBUM_ARTISTS, SongFieldName.ALBUM_ARTISTS_SORT, false);
    }

    /**
     * Write artist, artist sort, artists and artists sort style fields from the name credits
     */
    public static void updateArtistFields(Song song, List<NameCredit> nameCredits, List<SongFieldName> multiValue, SongFieldName artist,
                                             SongFieldName artistSort, SongFieldName artists, SongFieldName artistsSort, boolean isSongOnlyMatch)
    {
        if (DoUpdate.doUpdateField(song, artist, isSongOnlyMatch))
        {
            setNames(song, artist, nameCredits, multiValue.contains(artist), false);
        }
        if (DoUpdate.doUpdateField(song, artistSort, isSongOnlyMatch))
        {
            setNames(song, artistSort, nameCredits, multiValue.contains(artistSort), true);
        }
        if (DoUpdate.doUpdateField(song, artists, isSongOnlyMatch))
        {
            setNames(song, artists, nameCredits, true, false);
        }
        if (DoUpdate.doUpdateField(song, artistsSort, isSongOnlyMatch))
        {
            setNames(song, artistsSort, nameCredits, true, true);
        }
    }

    private static void setNames(Song song, SongFieldName field, List<NameCredit> nameCredits, boolean isMultiValue, boolean isSort)
    {
        SongFieldKey key = field.getSongFieldKey();
        if (isMultiValue)
        {
            song.deleteField(key);
            for (NameCredit nc : nameCredits)
            {
                song.addField(key, isSort ? getSortArtistNameFromNameCredit(nc) : getArtistNameFromNameCredit(nc));
            }
        }
        else
        {
            String name = isSort ? getSortArtistNameFromNameCredits(nameCredits) : getArtistNameFromNameCredits(nameCredits);
            song.setField(key, Apostrophier.replace(name));
        }
    }
}
