/*
 * Writes Discogs name credits into four album-artist tag fields of a song, each only when its own
 * DoUpdate check passes. Album artist and album artist sort become one value per credit if the
 * user's multi-value preference lists that field, otherwise a single joined name passed through
 * Apostrophier. Album artists and album artists sort are rebuilt with one value per credit
 * whenever their check passes. Each per-credit path clears the field before adding.
 */
package com.bravaza.songkong.analyse.discogs;

import com.bravaza.musicschema.NameCredit;
import com.bravaza.songkong.analyse.general.Apostrophier;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.List;

/**
 * Updates Album Artist fields with information from Discogs
 */
public class DiscogsArtistCreditHelper extends ArtistCreditHelper
{

    @Override
    public void updateAlbumArtist(Song song, List<NameCredit> nameCredits)
    {
        if (DoUpdate.doDiscogsUpdateField(song, SongFieldName.ALBUM_ARTIST))
        {
            // The multi-value preference is read afresh for each field, so album artist and its
            // sort field can differ in form.
            List<SongFieldName> fieldAsMultiValue = SongFieldName.convertUserPreferenceToList(
                UserPreferences.getInstance().getFieldsAsMultiValue());
            if (fieldAsMultiValue.contains(SongFieldName.ALBUM_ARTIST))
            {
                // Cleared first so the field ends up holding only the values added from these
                // credits.
                song.deleteField(SongFieldKey.ALBUM_ARTIST);
                String artist;
                for (NameCredit nc : nameCredits)
                {
                    artist = ArtistCreditHelper.getArtistNameFromNameCredit(nc);
                    song.addField(SongFieldKey.ALBUM_ARTIST, artist);
                }
            }
            else
            {
                // Single-value form: all credits joined into one name, e.g. two credits give one
                // combined string.
                String artist = getArtistNameFromNameCredits(nameCredits);
                song.setField(SongFieldKey.ALBUM_ARTIST, Apostrophier.replace(artist));
            }
        }
        if (DoUpdate.doDiscogsUpdateField(song, SongFieldName.ALBUM_ARTIST_SORT))
        {
            List<SongFieldName> fieldAsMultiValue = SongFieldName.convertUserPreferenceToList(
                UserPreferences.getInstance().getFieldsAsMultiValue());
            if (fieldAsMultiValue.contains(SongFieldName.ALBUM_ARTIST_SORT))
            {
                song.deleteField(SongFieldKey.ALBUM_ARTIST_SORT);
                String artist;
                for (NameCredit nc : nameCredits)
                {
                    artist = ArtistCreditHelper.getSortArtistNameFromNameCredit(nc);
                    song.addField(SongFieldKey.ALBUM_ARTIST_SORT, artist);
                }
            }
            else
            {
                String artistSort = getSortArtistNameFromNameCredits(nameCredits);
                song.setField(SongFieldKey.ALBUM_ARTIST_SORT, Apostrophier.replace(artistSort));
            }
        }

        String artist;
        // No multi-value check here; two credits always give two values.
        if (DoUpdate.doDiscogsUpdateField(song, SongFieldName.ALBUM_ARTISTS))
        {
            song.deleteField(SongFieldKey.ALBUM_ARTISTS);
            for (NameCredit nc : nameCredits)
            {
                artist = ArtistCreditHelper.getArtistNameFromNameCredit(nc);
                song.addField(SongFieldKey.ALBUM_ARTISTS, artist);
            }

        }
        if (DoUpdate.doDiscogsUpdateField(song, SongFieldName.ALBUM_ARTISTS_SORT))
        {
            song.deleteField(SongFieldKey.ALBUM_ARTISTS_SORT);
            for (NameCredit nc : nameCredits)
            {
                artist = ArtistCreditHelper.getSortArtistNameFromNameCredit(nc);
                song.addField(SongFieldKey.ALBUM_ARTISTS_SORT, artist);
            }
        }
    }
}
