/*
 * Pulls the number that follows "op." out of a title by trying four patterns in a fixed order and
 * returning the first captured digits, or null when none match.
 */
package com.bravaza.songkong.analyse.classical;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts the opus number from a title
 */
public class OpusMatcher {
    //Insertion order matters so that leading zero patterns are tried first
    private static Set<Pattern> patterns    = new LinkedHashSet<Pattern>();
    static {
        // Leading-zero patterns come first and capture after the zero, so "Op. 023" yields "23";
        // the plain pattern tried first would return "023".
        patterns.add(Pattern.compile("op\\. 0([0-9]+)"));
        patterns.add(Pattern.compile("op\\.0([0-9]+)"));
        patterns.add(Pattern.compile("op\\. ([0-9]+)"));
        patterns.add(Pattern.compile("op\\.([0-9]+)"));
    }

    public static String getOpus(String title) {
        for(Pattern next: patterns) {
            // Lower-casing lets "Op." and "OP." match; find() searches anywhere, so the first
            // occurrence in the title wins.
            Matcher m = next.matcher(title.toLowerCase());
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        System.out.println(getOpus("op. 23"));
    }
}
