/*
 * Decides whether a release name contains any of a fixed set of short lowercase words, and builds
 * copies of release names with those words dropped. The set is filled once when the class loads.
 * isMatch lowercases its input and tests each space-separated token against the set.
 * releaseNamesWithoutSubjunctives calls isMatch one word at a time.
 */
package com.bravaza.songkong.analyse.general;

import java.util.HashSet;
import java.util.Set;

public class ReleaseNameSubjunctivesToIgnore
{
    /**
     * Holds lowercase entries only, so lookups work only on lowercased text; isMatch lowercases
     * before it looks up.
     */
    private static Set<String> releaseNamesSubjunctives = new HashSet<>();

    static
    {
        releaseNamesSubjunctives.add("the");
        releaseNamesSubjunctives.add("and");
        releaseNamesSubjunctives.add("or");
        releaseNamesSubjunctives.add("it");
        releaseNamesSubjunctives.add("to");
        releaseNamesSubjunctives.add("so");
        releaseNamesSubjunctives.add("for");
    }

    /**
     * Returns true if the name contains any of the subjunctives, such as and or or
     *
     * @param name
     * @return true if the name contains a subjunctive
     */
    public static boolean isMatch(String name)
    {
        // Lowercasing makes "The" and "THE" match; name must not be null.
        String fileNameLowercase = name.toLowerCase();
        // Splitting on a single space means a double space yields an empty token, which never
        // matches.
        for (String next : fileNameLowercase.split(" "))
        {
            if (releaseNamesSubjunctives.contains(next))
            {
                return true;
            }
        }
        return false;
    }

    public static HashSet<String> releaseNamesWithoutSubjunctives(HashSet<String> releaseNames)
    {
        HashSet<String> releaseNamesWithoutSubjunctives = new HashSet<>();
        for (String next : releaseNames)
        {
            String[] splitReleaseName = next.split(" ");
            StringBuilder simplifiedWord = new StringBuilder();

            for (int i = 0; i < splitReleaseName.length; i++)
            {
                String nextWord = splitReleaseName[i];
                // Each word here holds no space, so isMatch acts as an exact, case-insensitive
                // word test: "The Best of Rock and Roll" becomes "Best of Rock Roll".
                if (!isMatch(nextWord))
                {
                    if (simplifiedWord.length() == 0)
                    {
                        simplifiedWord.append(nextWord);
                    }
                    else
                    {
                        simplifiedWord.append(" " + nextWord);
                    }
                }
            }
            // A name made only of listed words, such as "The And", becomes empty and is left out.
            // Names that strip to the same text collapse into one entry, so the result can be
            // smaller than the input.
            if (simplifiedWord.length() > 0)
            {
                releaseNamesWithoutSubjunctives.add(simplifiedWord.toString());
            }
        }
        return releaseNamesWithoutSubjunctives;
    }


}
