/*
 * Decides whether an album title is usable, rejecting null or empty titles and placeholder names,
 * ignoring case.
 */
package com.bravaza.songkong.analyse.general;

import com.google.common.base.Strings;

public class ReleaseNameHandler
{
    public static boolean isReleaseNameValid(String title)
    {
        //Album title is unknown, pretty useless
        if (Strings.isNullOrEmpty(title))
        {
            return false;
        }
        // Only the prefix is checked: "Unknown Album" is rejected but "The Unknown" passes.
        if ((title.toLowerCase().startsWith("unknown")))
        {
            return false;
        }

        if ((title.toLowerCase().equals("album")))
        {
            return false;
        }

        if ((title.toLowerCase().equals("no album")))
        {
            return false;
        }

        //We have valid album title
        return true;
    }
}
