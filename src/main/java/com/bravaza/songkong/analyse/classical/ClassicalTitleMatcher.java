/*
 * Guesses whether a track title looks classical by lowercasing it and testing for work-type words,
 * instrument names, key names, catalogue prefixes or a colon.
 */
package com.bravaza.songkong.analyse.classical;

import com.google.common.base.Strings;

/**
 * Check a title to see whether it looks classical
 */
public class ClassicalTitleMatcher
{

    /**
     * @param titleValue
     * @return
     */
    public static boolean isMatch(String titleValue)
    {
        if(Strings.isNullOrEmpty(titleValue))
        {
            return false;
        }
        // Lowercasing with the default locale lets the lowercase terms below match whatever the
        // title's case; null or empty titles were already rejected.
        String title = titleValue.toLowerCase();
        // The contains tests match anywhere in the title, so any title with a colon, such as
        // "Prelude: Moderato", returns true. The three matches calls must instead match the whole
        // lowercased title: "c sharp minor" matches "[a-g]+ .*minor" and "op 9" matches "op
        // [0-9]+", but "op 9 no. 2" fails that pattern.
        return !!title.contains("concerto")
                        || title.contains("allegro")
                        || title.contains("adagio")
                        || title.contains("largo")
                        || title.contains("andante")
                        || title.contains("symphony")
                        || title.contains("symphonie")
                        || title.contains("symphonies")
                        || title.contains("sonata")
                        || title.contains("piano")
                        || title.contains("clarinet")
                        || title.contains("violin")
                        || title.contains("quartet")
                        || title.contains("ensemble")
                        || title.contains("movement")
                        || title.contains("suite")
                        || title.contains("a major")
                        || title.contains("b major")
                        || title.contains("c major")
                        || title.contains("d major")
                        || title.contains("e major")
                        || title.contains("f major")
                        || title.contains("g major")
                        || title.contains("a minor")
                        || title.contains("b minor")
                        || title.contains("c minor")
                        || title.contains("d minor")
                        || title.contains("e minor")
                        || title.contains("f minor")
                        || title.contains("g minor")
                        || title.contains("op. ")
                        || title.contains("act")
                        || title.contains("bwv")
                        || title.contains("hwv")
                        || title.contains("rv")
                        || title.matches("[a-g]+ .*major")
                        || title.matches("[a-g]+ .*minor")
                        || title.matches("op [0-9]+")
                        || title.contains(":");

    }
}
