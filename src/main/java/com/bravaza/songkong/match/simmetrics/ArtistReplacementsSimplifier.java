/*
 * Normalises an artist credit for similarity matching through a fixed sequence of string steps.
 * Brackets become parentheses, joiners become "and", quotes are dropped, separators turn into
 * spaces, marks and other punctuation are removed, and whitespace runs are collapsed.
 */
package com.bravaza.songkong.match.simmetrics;

import java.util.regex.Pattern;

import org.simmetrics.simplifiers.Simplifier;

/**
 * Artist version of SpecialReplacementsSimplifier: the same replacements, but commas and
 * semicolons are kept because they separate the credited artists and are split on afterwards.
 */
public class ArtistReplacementsSimplifier implements Simplifier
{
    private static final Pattern MARKS = Pattern.compile("\\p{M}");
    /**
     * Class intersection: every ASCII punctuation character except comma and semicolon.
     */
    private static final Pattern PUNCTUATION_EXCEPT_SEPARATORS = Pattern.compile("[\\p{Punct}&&[^,;]]");
    private static final Pattern SPACES = Pattern.compile("\\p{Space}+");

    @Override
    public String simplify(String str)
    {
        if (str == null)
        {
            return null;
        }
        String result = str.replace('[', '(').replace('{', '(').replace(']', ')').replace('}', ')');
        // This runs before punctuation removal, which would otherwise strip & and + and leave a
        // double space. For example, "Simon & Garfunkel" becomes "Simon and Garfunkel".
        result = result.replace(" & ", " and ").replace(" + ", " and ");
        result = result.replace("\"", "").replace("'", "");
        // Hyphen, colon and slash become spaces rather than vanishing, so "AC/DC" gives "AC DC".
        result = result.replace('-', ' ').replace(':', ' ').replace('/', ' ');
        result = MARKS.matcher(result).replaceAll("");
        result = PUNCTUATION_EXCEPT_SEPARATORS.matcher(result).replaceAll("");
        // Collapses to one space, but a leading or trailing space is kept, not trimmed.
        return SPACES.matcher(result).replaceAll(" ");
    }

    @Override
    public String toString()
    {
        return "ArtistReplacementsSimplifier";
    }
}
