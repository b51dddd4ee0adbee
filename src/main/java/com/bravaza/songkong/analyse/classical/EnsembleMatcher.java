package com.bravaza.songkong.analyse.classical;

import java.util.HashSet;
import java.util.Set;

/**
 * This matches words that might be used in the name of an ensemble but would not be used within the name of an individual
 */
public class EnsembleMatcher
{
    private static Set<String> ensembles = new HashSet<String>();
    static
    {
        ensembles.add("ensemble");
        ensembles.add("trio");
        ensembles.add("players");
        ensembles.add("quartet");
        ensembles.add("quintet");
    }

    /**
     * Case-insensitive substring test, so "The Haydn Quartet" and "quartets" both match.
     * Lowercasing uses the default locale.
     */
    public static boolean isMatch(String artist)
    {
        for(String next:ensembles)
        {
            if(artist.toLowerCase().contains(next))
            {
                return true;
            }
        }
        return false;
    }

    public static void main(String[] args)
    {
        System.out.println(isMatch("the haydn quartet"));
    }
}
