/*
 * Decides whether a free-text credit role describes non-musical work, by looking for any of a
 * fixed set of lower-case words inside it. The set is built once when the class loads and is only
 * read afterwards.
 */
package com.bravaza.songkong.analyse.naimuniticore;

import java.util.HashSet;
import java.util.Set;

/**
 * Words that mark a credit in a UnitiCoreArtist Object as a non musical task
 */
public class UnitiCoreArtistCreditNonPerformerWords
{
    /**
     * Filled only by the static block below; a HashSet keeps just one copy of a word added twice.
     */
    private static Set<String> nonPerformerWords;
    static
    {
        nonPerformerWords = new HashSet<String>();
        nonPerformerWords.add("assistant");
        nonPerformerWords.add("engineer");
        nonPerformerWords.add("executive");
        nonPerformerWords.add("director");
        nonPerformerWords.add("arrangement");
        nonPerformerWords.add("unknown");
        nonPerformerWords.add("direction");
        nonPerformerWords.add("director");
        nonPerformerWords.add("producer");
        nonPerformerWords.add("production");
        nonPerformerWords.add("programming");
        nonPerformerWords.add("design");
        nonPerformerWords.add("editing");
        nonPerformerWords.add("ensemble");
        nonPerformerWords.add("consultant");
        nonPerformerWords.add("photo");
        nonPerformerWords.add("translation");
        nonPerformerWords.add("cover art");
        nonPerformerWords.add("contractor");
        nonPerformerWords.add("hair");
        nonPerformerWords.add("stylist");
        nonPerformerWords.add("make-up");
        nonPerformerWords.add("coordinator");
        nonPerformerWords.add("wardrobe");
        nonPerformerWords.add("mix");
        nonPerformerWords.add("master");
        nonPerformerWords.add("liner");
        nonPerformerWords.add("technician");
        nonPerformerWords.add("member");
        nonPerformerWords.add("mastering");
        nonPerformerWords.add("personnel");
        nonPerformerWords.add("supervisor");
        nonPerformerWords.add("artwork");
        nonPerformerWords.add("transfers");
        nonPerformerWords.add("a&r");
        nonPerformerWords.add("painting");
        nonPerformerWords.add("illustration");
        nonPerformerWords.add("restoration");
        nonPerformerWords.add("typography");
        nonPerformerWords.add("manager");
    }

    /**
     * Check to see if supplied value is a non musical credit
     */
    public static boolean isNonMusicalCredit(String role)
    {
        for (String next : nonPerformerWords)
        {
            // Uses substring containment and not word equality, so "Stage Manager" matches
            // "manager" and "Remastering" matches "master". Any single hit returns true, so the
            // HashSet's unordered iteration does not change the result. A null role throws
            // NullPointerException.
            if (role.toLowerCase().contains(next))
            {
                return true;
            }
        }
        // Reached when no listed word occurs in the role, which includes an empty role.
        return false;
    }
}
