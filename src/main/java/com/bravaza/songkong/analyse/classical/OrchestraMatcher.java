/*
 * Flags an artist name as likely an orchestra when its lower-cased form contains any of a fixed
 * set of ensemble words in several languages.
 */
package com.bravaza.songkong.analyse.classical;

import java.util.HashSet;
import java.util.Set;

/**
 * Checks if Artist is likely to be an Orchestra
 *
 */
public class OrchestraMatcher {

    /**
     * A HashSet gives no fixed order of checks, which is harmless because any hit returns true.
     */
    private static Set<String> orchestras   = new HashSet<String>();
    static {
        orchestras.add("orchestra");
        orchestras.add("symphony");
        orchestras.add("philharmoniker");
        orchestras.add("orchester");
        orchestras.add("sinfonia");
        orchestras.add("orquestra");
        orchestras.add("philarmonic");     //only ever seen typo
        orchestras.add("philharmonic");
        orchestras.add("philharmonia");
    }

    public static boolean isMatch(String artist) {

        for(String next:orchestras) {
            // This is a substring test, not a whole-word test: "London Symphony Orchestra" matches
            // on either word, and so does any name merely containing "symphony".
            if(artist.toLowerCase().contains(next)) {
                return true;
            }
        }

        return false;
    }


    public static void main(String[] args) {
        System.out.println(isMatch("orchestra"));
        System.out.println(isMatch("Classical orchestra"));
    }

}
