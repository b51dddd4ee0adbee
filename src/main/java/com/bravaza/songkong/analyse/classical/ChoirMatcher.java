package com.bravaza.songkong.analyse.classical;

import java.util.HashSet;
import java.util.Set;

/**
 * Checks if Artist is likely to be a Choir
 */
public class ChoirMatcher
{
    /**
     * Matched as substrings, so any name containing one of these words, such as "Monteverdi Choir", counts as a choir.
     */
    private static Set<String> choirs = new HashSet<String>();
    static
    {
        choirs.add("choir");
        choirs.add("chorus");
        choirs.add("chorale");
        choirs.add("choral");
        choirs.add("chœur");
        choirs.add("choeur");
        choirs.add("chor");
        choirs.add("coro");
        choirs.add("koor");
        choirs.add("singers");
        choirs.add("voices");
        choirs.add("cantores");
        choirs.add("vocal ensemble");
    }

    /**
     * Ignores case. A null artist throws.
     */
    public static boolean isMatch(String artist)
    {
        String lower = artist.toLowerCase();
        for (String next : choirs)
        {
            if (lower.contains(next))
            {
                return true;
            }
        }
        return false;
    }
}
