package com.bravaza.discogs.parse;

/**
 * Stand-in for the Discogs client's test for the artist that Discogs credits compilations of many artists to.
 */
public class DiscogsArtistVariousType
{
    /**
     * @return true if the artist credit is Discogs' "Various"
     */
    public static boolean isRole(String artistCredit)
    {
        return artistCredit != null && artistCredit.trim().equalsIgnoreCase("Various");
    }
}
