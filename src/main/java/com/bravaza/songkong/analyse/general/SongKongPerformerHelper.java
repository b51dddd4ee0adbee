package com.bravaza.songkong.analyse.general;

/**
 * Helper class for conveting SongKong Specific Fields .
 *
 */
public class SongKongPerformerHelper {
    /**
     * Enrich the Artist name with peformer generic attributes for id3 tags
     */
    public static String formatForId3(String artist, String attributes) {
        // The roles are lowercased with round brackets made square, then a null character
        // separates them from the artist. For example, ("Bob", "Piano (Live)") gives "piano
        // [live]", a null character, then "Bob".
        return replaceBrackets(attributes.toLowerCase()) + (char) 0 + artist;
    }

    /**
     * Enrich the Artist name with peformer generic attributes for non-id3 tags
     */
    public static String formatForNonId3(String artist, String attributes) {
        // For example, ("Bob", "Piano (Live)") gives "Bob (piano [live])".
        return artist + " (" + replaceBrackets(attributes.toLowerCase())  + ")";
    }

    /**
     * Replace round brackets with square brackets
     */
    private static String replaceBrackets(String roles) {
        return roles.replace('(', '[').replace(')', ']');
    }
}
