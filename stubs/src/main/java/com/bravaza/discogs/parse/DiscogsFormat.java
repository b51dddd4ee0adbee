package com.bravaza.discogs.parse;

import java.util.Set;

/**
 * Stand-in for the Discogs client's format names.
 */
public class DiscogsFormat
{
    private static final Set<String> VIDEO_FORMATS = Set.of("dvd", "dvdr", "blu-ray", "blu-ray-r", "hd dvd", "vhs",
            "betamax", "laserdisc", "vcd", "svcd", "umd");

    /**
     * @param format a format name in lower case
     * @return true if it is a video format
     */
    public static boolean isVideo(String format)
    {
        return VIDEO_FORMATS.contains(format);
    }
}
