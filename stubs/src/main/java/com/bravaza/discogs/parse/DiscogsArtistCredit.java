package com.bravaza.discogs.parse;

import com.bravaza.discogs.discogsschema.Artist;
import com.google.common.base.Strings;

/**
 * Stand-in for the Discogs client's artist credit builder.
 */
public class DiscogsArtistCredit
{
    /**
     * @param artists the credited artists, each with the join to the next one
     * @return the credit as one name, for example "A, B &amp; C"
     */
    public static String getArtistCredit(Artist[] artists)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < artists.length; i++)
        {
            sb.append(Strings.nullToEmpty(artists[i].getName()));
            String join = Strings.nullToEmpty(artists[i].getJoin()).trim();
            if (i < artists.length - 1 && !join.isEmpty())
            {
                sb.append(join.equals(",") ? ", " : " " + join + " ");
            }
        }
        return sb.toString();
    }
}
