package com.bravaza.songkong.match;

import com.bravaza.jthinksearch.client.schema.MediaFormat;
import com.bravaza.songkong.preferences.UserPreferences;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the media formats from MusicBrainz to a category ({@link MediaFormat}) and checks
 * if the mapping is a valid match
 *
 */
public class MediaFormatMapping
{
    /**
     * Lookup is by exact, case-sensitive format name, and several names share one category. A name
     * that is not listed never matches.
     */
    private static Map<String, MediaFormat> musicbrainzMediaMap = new HashMap<String, MediaFormat>();
    static
    {
        musicbrainzMediaMap.put("CD", MediaFormat.CD);
        musicbrainzMediaMap.put("HDCD", MediaFormat.CD);
        musicbrainzMediaMap.put("8cm CD", MediaFormat.CD);
        musicbrainzMediaMap.put("SACD", MediaFormat.CD);
        musicbrainzMediaMap.put("Vinyl", MediaFormat.VINYL);
        musicbrainzMediaMap.put("Flexi-disc", MediaFormat.VINYL);
        musicbrainzMediaMap.put("7\" Vinyl", MediaFormat.VINYL);
        musicbrainzMediaMap.put("10\" Vinyl", MediaFormat.VINYL);
        musicbrainzMediaMap.put("12\" Vinyl", MediaFormat.VINYL);
        musicbrainzMediaMap.put("Cassette", MediaFormat.CASSETTE);
        musicbrainzMediaMap.put("DCC", MediaFormat.CASSETTE);
        musicbrainzMediaMap.put("Digital", MediaFormat.DIGITAL_MEDIA);
        musicbrainzMediaMap.put("USB Flash Drive", MediaFormat.DIGITAL_MEDIA);
        musicbrainzMediaMap.put("slotMusic", MediaFormat.DIGITAL_MEDIA);
        musicbrainzMediaMap.put("Digital Media", MediaFormat.DIGITAL_MEDIA);
    }

    /** 
     * Checks whether the media format of a track is one that the user wants
     * to match against.
     */
    public static boolean isMatch(String format)
    {
        // The preference is read on every call, so a change applies to the next check. Each
        // category is one bit of the mask. For example, a mask of 5 (binary 101) accepts the
        // categories whose bit numbers are 0 and 2.
        BigInteger preferredMedia = BigInteger.valueOf(UserPreferences.getInstance().getPreferredMedia());
        MediaFormat mf = musicbrainzMediaMap.get(format);
        if(mf!=null)
        {
           return preferredMedia.testBit(mf.getBitNo());
        }
        // An unlisted or null format is rejected.
        return false;
    }
}
