/*
 * Maps a Discogs format name onto a MediaFormat and checks whether the user's preferred-media
 * setting includes it. The name is lowercased and looked up in a static table filled once at class
 * load, and the matching format's bit number is then tested in the preference value.
 */
package com.bravaza.songkong.analyse.discogs;

import com.bravaza.discogs.discogsschema.Format;
import com.bravaza.songkong.analyse.musicbrainz.MediaFormat;
import com.bravaza.songkong.preferences.UserPreferences;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Convert Discogs Media Format values to MediaFormat enum values so can calculate if matches
 * preferred format.
 */
public class DiscogsMediaFormat
{
    static private Map<String, MediaFormat> discogsMediaMap = new HashMap<String, MediaFormat>();

    /**
     * Keys must stay lowercase, because isMatch lowercases the Discogs name before lookup.
     */
    static
    {
        discogsMediaMap.put(("cd"), MediaFormat.CD);
        discogsMediaMap.put(("vinyl"), MediaFormat.VINYL);
        // Flexi-discs count as vinyl for preference checks.
        discogsMediaMap.put(("flexi-disc"), MediaFormat.VINYL);
        discogsMediaMap.put(("cassette"), MediaFormat.CASSETTE);
        discogsMediaMap.put(("digital"), MediaFormat.DIGITAL_MEDIA);

    }

    public static boolean isMatch(Format formatInfo)
    {
        BigInteger preferredMedia = BigInteger.valueOf(UserPreferences.getInstance().getPreferredMedia());
        MediaFormat mf = discogsMediaMap.get(formatInfo.getName().toLowerCase(Locale.UK));
        // Format names missing from the table never match, whatever the preference.
        if(mf!=null)
        {
            // The preference is a bit mask: if the preference is 5 (binary 101) and getBitNo
            // returns 2, testBit(2) is true.
            return preferredMedia.testBit(mf.getBitNo());
        }
        return false;
    }
}
