/*
 * Decides whether a genre string counts as classical by lowercasing it and testing whether it
 * contains any keyword from a fixed set filled when the class loads.
 */
package com.bravaza.songkong.analyse.classical;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Check a genre to see whether it is classical
 */
public class ClassicalGenreMatcher
{
    private static Set<String>   genres = new HashSet<String>();

    /**
     * The keywords are stored in lowercase so they can be compared against the lowercased genre.
     */
    static
    {
        genres.add("classical");
        genres.add("classique");
        genres.add("opera");
        genres.add("carol");
        genres.add("madrigal");
        genres.add("mass");
        genres.add("gregorian");
        genres.add("concerto");
        genres.add("canon");
        genres.add("sonata");
        genres.add("symphony");
        genres.add("suite");
        genres.add("waltz");
    }


    /**
     * Is this a classical genre
     *
     * @param   genre to check
     * @return  true if is match
     */
    public static boolean isMatch(String genre)
    {
        for(Iterator<String> it=genres.iterator();it.hasNext();)
        {
            String genreMatch = it.next();
            // This is a substring test, not equality: "Orchestral Suite" becomes "orchestral
            // suite", which contains "suite", so it matches. The genre must not be null, and the
            // set's iteration order cannot change the result.
            if(genre.toLowerCase().contains(genreMatch))
            {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @param args
     */
    public static void main(String[] args)
    {
        System.out.println(isMatch("Classique"));
        System.out.println(isMatch("classique"));
        System.out.println(isMatch("rockpop"));

    }
}
