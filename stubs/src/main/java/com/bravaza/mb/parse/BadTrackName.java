package com.bravaza.mb.parse;

import java.util.regex.Pattern;

/**
 * Stand-in for the MusicBrainz client library's check of track titles: tells titles that say nothing about the
 * song, such as "Track 3", "Untitled" or a bare number, which are of no use in a search.
 */
public final class BadTrackName
{
    private static final Pattern BAD = Pattern.compile(
            "(?i)\\s*((audio\\s*)?track|piste|titel|title|untitled|unknown|no title|\\[?untitled\\]?)?"
                    + "\\s*[#\\-_.]?\\s*\\d*\\s*");

    private BadTrackName()
    {
    }

    /**
     * @param title a track title
     * @return whether the title is empty, only a number or a placeholder such as "Track 3" or "Untitled"
     */
    public static boolean isBadTrackName(String title)
    {
        return title == null || BAD.matcher(title).matches();
    }
}
