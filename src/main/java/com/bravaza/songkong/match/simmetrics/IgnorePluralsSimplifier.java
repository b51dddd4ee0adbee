package com.bravaza.songkong.match.simmetrics;

import java.util.regex.Pattern;

import org.simmetrics.simplifiers.Simplifier;

/**
 * Create simplifer so doesnt matter if s has been applied to artist or album
 */
public class IgnorePluralsSimplifier implements Simplifier
{
    private static final Pattern pattern = Pattern.compile(".*'s ");

    /**
     * "'s " must be replaced before "s ". If the order were reversed, "Freddy's Band" would become
     * "Freddy' Band". An s at the very end of the string is kept.
     */
    public String simplify(String str)
    {
        // If original value is Freddy's, and mb value is Freddy can match
        String input = str.replace("'s ", " ");
        //If original value is The Killers, and mb value is The Killer can match
        input = input.replace("s ", " ");
        return input;
    }

    @Override
    public String toString()
    {
        return "IgnorePluralsSimplifier [" + pattern + "]";
    }
}
