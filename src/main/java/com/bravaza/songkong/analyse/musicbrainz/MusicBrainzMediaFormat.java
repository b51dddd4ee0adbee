/*
 * Decides whether a MusicBrainz medium format string falls in a media category the user prefers. A
 * fixed table maps exact format names to a category, and that category's bit number is tested in
 * the preferred-media value read from user preferences.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.songkong.preferences.UserPreferences;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class MusicBrainzMediaFormat
{
    /**
     * Filled once in the static block and only read afterwards; keys are exact, case-sensitive
     * strings, so "cd" finds nothing.
     */
    private static Map<String,MediaFormat> musicbrainzMediaMap = new HashMap<String,MediaFormat>();
    static
    {
        musicbrainzMediaMap.put("CD",MediaFormat.CD);
        musicbrainzMediaMap.put("HDCD",MediaFormat.CD);
        musicbrainzMediaMap.put("8cm CD",MediaFormat.CD);
        musicbrainzMediaMap.put("SACD",MediaFormat.CD);
        musicbrainzMediaMap.put("Vinyl",MediaFormat.VINYL);
        musicbrainzMediaMap.put("Flexi-disc",MediaFormat.VINYL);
        musicbrainzMediaMap.put("7\" Vinyl",MediaFormat.VINYL);
        musicbrainzMediaMap.put("10\" Vinyl",MediaFormat.VINYL);
        musicbrainzMediaMap.put("12\" Vinyl",MediaFormat.VINYL);
        musicbrainzMediaMap.put("Cassette",MediaFormat.CASSETTE);
        musicbrainzMediaMap.put("DCC",MediaFormat.CASSETTE);
        musicbrainzMediaMap.put("Digital",MediaFormat.DIGITAL_MEDIA);
        musicbrainzMediaMap.put("USB Flash Drive",MediaFormat.DIGITAL_MEDIA);
        musicbrainzMediaMap.put("slotMusic",MediaFormat.DIGITAL_MEDIA);
    }

    public static boolean isMatch(String format)
    {
        // Read on every call, so a changed preference applies at once; with a value of 5 (binary
        // 101), categories with bit number 0 or 2 match.
        BigInteger preferredMedia = BigInteger.valueOf(UserPreferences.getInstance().getPreferredMedia());
        MediaFormat mf = musicbrainzMediaMap.get(format);
        if(mf!=null)
        {
            return preferredMedia.testBit(mf.getBitNo());
        }
        else
        {
            // Unlisted formats, including null, never match.
            return false;
        }
    }
}
