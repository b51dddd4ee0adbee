package com.bravaza.jthinksearch.client.schema;

import java.util.regex.Pattern;

/**
 * Stand-in for the maker's name parser: reduces titles, album names and artist credits to the
 * parts worth searching for, and recognises mixes, remixes and featured artists.
 */
public class MusicBrainzNameParser
{
    private static final Pattern BRACKETED = Pattern.compile("\\s*[(\\[][^)\\]]*[)\\]]");
    private static final Pattern DISC = Pattern.compile("(?i)[\\s,:-]*[(\\[]?\\b(cd|disc|disk)\\s*\\d+[)\\]]?\\s*$");
    private static final Pattern FEATURED = Pattern.compile("(?i)\\s+(feat\\.?|ft\\.?|featuring)\\s+.*$");
    private static final Pattern FEATURED2 = Pattern.compile("(?i)\\s+(with|vs\\.?|versus|presents)\\s+.*$");
    private static final Pattern JOIN_PHRASE = Pattern.compile("\\s*[&,;/+]\\s*|(?i)\\s+(and|x)\\s+");
    private static final Pattern REMIX = Pattern.compile("(?i)\\b(remix|rmx)\\b");
    private static final Pattern MIX = Pattern.compile("(?i)\\bmix\\b");

    /**
     * @param title a track title
     * @return the title without bracketed parts and featured artists, or the title itself when
     * nothing else would be left
     */
    public static String getShortTitle(String title)
    {
        if (title == null)
        {
            return null;
        }
        return orWhole(FEATURED.matcher(BRACKETED.matcher(title).replaceAll("")).replaceAll(""), title);
    }

    /**
     * @param album an album name
     * @return the name without a disc number and bracketed parts, or the name itself when nothing
     * else would be left
     */
    public static String getShortAlbum(String album)
    {
        if (album == null)
        {
            return null;
        }
        return orWhole(BRACKETED.matcher(DISC.matcher(album).replaceAll("")).replaceAll(""), album);
    }

    /**
     * @param artist an artist credit such as "A &amp; B"
     * @return the credit with its joining phrases replaced by spaces, "A B"
     */
    public static String getArtistCreditWithoutJoinPhrases(String artist)
    {
        if (artist == null)
        {
            return null;
        }
        return JOIN_PHRASE.matcher(artist).replaceAll(" ").trim();
    }

    /**
     * @param name an artist name
     * @return true if it names a featured artist with feat., ft. or featuring
     */
    public static boolean isNameWithFeaturedArtist(String name)
    {
        return name != null && FEATURED.matcher(name).find();
    }

    /**
     * @param name an artist name
     * @return the name without the featured artist part
     */
    public static String getNameWithoutFeaturedArtist(String name)
    {
        return name == null ? null : FEATURED.matcher(name).replaceAll("").trim();
    }

    /**
     * @param name an artist name
     * @return true if it names a second artist with with, vs. or presents
     */
    public static boolean isNameWithFeaturedArtist2(String name)
    {
        return name != null && FEATURED2.matcher(name).find();
    }

    /**
     * @param name an artist name
     * @return the name without the second artist part
     */
    public static String getNameWithoutFeaturedArtist2(String name)
    {
        return name == null ? null : FEATURED2.matcher(name).replaceAll("").trim();
    }

    /**
     * @param name a track title
     * @return true if it names a remix
     */
    public static boolean isNameWithRemix(String name)
    {
        return name != null && REMIX.matcher(name).find();
    }

    /**
     * @param name a track title
     * @return true if it names a mix, such as a radio mix
     */
    public static boolean isNameWithMix(String name)
    {
        return name != null && MIX.matcher(name).find();
    }

    private static String orWhole(String part, String whole)
    {
        return part.trim().isEmpty() ? whole.trim() : part.trim();
    }
}
