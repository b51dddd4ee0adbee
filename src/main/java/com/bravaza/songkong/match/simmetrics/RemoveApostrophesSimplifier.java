package com.bravaza.songkong.match.simmetrics;

import java.util.regex.Pattern;

import org.simmetrics.simplifiers.Simplifier;

/**
 * Create simplifer so doesnt matter if 's has been applied to artist or album
 */
public class RemoveApostrophesSimplifier implements Simplifier
{
    private static final Pattern pattern = Pattern.compile(".*'s ");

    /**
     * Only "'s" followed by a space is removed. "Freddy's Band" gives "Freddy Band", but a
     * trailing "Freddy's" is unchanged.
     */
    public String simplify(String str)
    {
        // If original value is Freddy's, and mb value is Freddy can match
        String input = str.replace("'s ", " ");
        return input;
    }

    @Override
    public String toString()
    {
        return "IgnorePluralsSimplifier [" + pattern + "]";
    }
}
