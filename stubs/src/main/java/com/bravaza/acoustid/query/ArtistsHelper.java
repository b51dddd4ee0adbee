package com.bravaza.acoustid.query;

import com.bravaza.acoustid.acoustidschema.Artist;
import com.bravaza.acoustid.acoustidschema.Artists;
import com.google.common.base.Strings;

/**
 * Stand-in for the AcoustID client's artist helper.
 */
public class ArtistsHelper
{
    /**
     * @param artists artists of a recording
     * @return the artist credit as one name, each artist's name followed by its join phrase
     */
    public static String getArtistNameFromAcoustidArtists(Artists artists)
    {
        StringBuilder sb = new StringBuilder();
        for (Artist artist : artists.getArtist())
        {
            sb.append(Strings.nullToEmpty(artist.getName())).append(Strings.nullToEmpty(artist.getJoinphrase()));
        }
        return sb.toString();
    }
}
