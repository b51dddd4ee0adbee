package com.bravaza.songkong.analyse.musicbrainz;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RankingMatcher
{
    /**
     * LinkedHashSet keeps insertion order, so the zero patterns run first. For "no. 05" a zero
     * pattern gives "5" but a plain one gives "05".
     */
    private static Set<Pattern> patterns = new LinkedHashSet<Pattern>();

    static
    {
        patterns.add(Pattern.compile("no\\. 0([0-9]+)"));
        patterns.add(Pattern.compile("no\\.0([0-9]+)"));
        patterns.add(Pattern.compile("no 0([0-9]+)"));

        patterns.add(Pattern.compile("no\\. ([0-9]+)"));
        patterns.add(Pattern.compile("no\\.([0-9]+)"));
        patterns.add(Pattern.compile("no ([0-9]+)"));
    }

    /**
     * @param title
     * @return  null if nothing found
     */
    public static String getRanking(String title)
    {

        for(Pattern next:patterns)
        {
            // Lowercasing lets "No. 3" match. A null title throws NullPointerException.
            Matcher m = next.matcher(title.toLowerCase());
            if(m.find())
            {
              // Only the digits are returned, taken from the first match in the title.
              return m.group(1);
            }
        }
        return null;

    }

    public static void main(String[] args)   throws Exception
    {
        // No pattern covers "op.", so this prints null.
        System.out.println(RankingMatcher.getRanking("op. 23"));
    }
}
