/*
 * Maps Discogs genre strings to constants and classifies them as classical or not classical. A
 * lookup built from each constant's name at class load lets isClassical and isNotClassical resolve
 * a string before testing membership in their own set.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum DiscogsGenreType
{
    /**
     * Strings are matched exactly, including case and the ampersand, so "Brass and Military" is
     * not recognised.
     */
    CLASSICAL("Classical"), BRASS_AND_MILITARY("Brass & Military"), ROCK("Rock");

    private String genreType;

    private DiscogsGenreType(String genreType)
    {
        this.genreType = genreType;
    }

    public String getName()
    {
        return genreType;
    }

    private static final EnumSet<DiscogsGenreType> classicalSet =
            EnumSet.of(CLASSICAL,BRASS_AND_MILITARY);

    private static final EnumSet<DiscogsGenreType> notClassicalSet =
            EnumSet.of(ROCK);
    private static final Map<String, DiscogsGenreType> lookup
            = new HashMap<String, DiscogsGenreType>();

    /**
     * Runs after the constants and both sets exist, because enum constants are created first; a
     * duplicate name would keep the later constant.
     */
    static
    {
        for (DiscogsGenreType s : EnumSet.allOf(DiscogsGenreType.class))
            lookup.put(s.getName(), s);
    }

    /**
     * An unknown genre gives false from both methods, so false here does not mean the genre is not
     * classical.
     */
    public static boolean isClassical(String genre)
    {
        DiscogsGenreType wt = lookup.get(genre);
        if (wt != null)
        {
            return classicalSet.contains(wt);
        }
        return false;
    }

    public static boolean isNotClassical(String genre)
    {
        DiscogsGenreType wt = lookup.get(genre);
        if (wt != null)
        {
            return notClassicalSet.contains(wt);
        }
        return false;
    }

    public static List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<>();
        for (DiscogsGenreType next : DiscogsGenreType.values())
        {
            // Uses the raw genre string as the name, unlike the option lists built from a
            // TextLabel.
            options.add(new NameKey(next.ordinal(), next.getName()));
        }
        return options;
    }
}
