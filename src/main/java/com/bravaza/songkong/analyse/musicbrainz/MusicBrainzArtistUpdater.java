package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.List;

/**
 * Updates the track artist fields of a song (artist, artists, their sort fields and the MusicBrainz artist ids) from
 * a MusicBrainz artist credit.
 */
public class MusicBrainzArtistUpdater
{
    /**
     * Update from the credit, leaving out featured artists unless the user wants them in the artist
     */
    public static void updateArtist(Song song, ArtistCredit artistCredit, boolean isSongOnlyMatch)
    {
        update(song, ArtistCreditHelper.getNameCreditFromArtistCreditConsiderFeaturedArtistOption(artistCredit), isSongOnlyMatch);
    }

    /**
     * Update from a credit built for classical music, where every artist in the credit is kept
     */
    public static void updateClassicalTrackArtistsFieldsFromArtistCredit(Song song, ArtistCredit artistCredit, boolean isSongOnlyMatch)
    {
        update(song, artistCredit.getNameCredit(), isSongOnlyMatch);
    }

    private static void update(Song song, List<NameCredit> nameCredits, boolean isSongOnlyMatch)
    {
        if (nameCredits.isEmpty())
        {
            return;
        }
        List<SongFieldName> multiValue = SongFieldName.convertUserPreferenceToList(UserPreferences.getInstance().getFieldsAsMultiValue());
        ArtistCreditHelper.updateArtistFields(song, nameCredits, multiValue, SongFieldName.ARTIST, SongFieldName.ARTIST_SORT,
                SongFieldName.ARTISTS, SongFieldName.ARTISTS_SORT, isSongOnlyMatch);
        if (DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_ARTIST_ID, isSongOnlyMatch))
        {
            song.deleteField(SongFieldKey.MUSICBRAINZ_ARTIST_ID);
            for (NameCredit nc : nameCredits)
            {
                song.addField(SongFieldKey.MUSICBRAINZ_ARTIST_ID, nc.getArtist().getId());
            }
        }
    }
}
