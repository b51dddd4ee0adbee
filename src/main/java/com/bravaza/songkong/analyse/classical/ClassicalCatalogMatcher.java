/*
 * Extracts a catalogue number, such as a BWV or HWV work number, from a track title using regular
 * expressions keyed by composer id. A lookup by id applies only that composer's pattern, while the
 * name-based lookup tries every stored pattern in turn. Each pattern wraps the whole catalogue
 * reference in group one, which is what both lookups return.
 */
package com.bravaza.songkong.analyse.classical;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClassicalCatalogMatcher
{
    private static Map<String, String>  composerNameIdMap = new HashMap<>();
    /**
     * Maps a composer id to the pattern for its catalogue numbers; several ids can share the same
     * pattern text, as with "(H. [0-9]+)".
     */
    private static Map<String, Pattern> patterns          = new HashMap<>();

    static
    {
        patterns.put("24f1766e-9635-4d58-a4d4-9413f9f98a4c", Pattern.compile("(BWV [0-9]+)"));          //Bach-Werke-Verzeichnis
        patterns.put("b972f589-fb0e-474e-b64a-803b0364fa75", Pattern.compile("(K\\. [0-9]+[a-f]*)"));    //Kochel
        patterns.put("27870d47-bb98-42d1-bf2b-c7e972e6befc", Pattern.compile("(HWV [0-9]+)"));           //Handel Werke-Verzeichnis
        patterns.put("1f9df192-a621-4f54-8850-2c5373b7eac9", Pattern.compile("(WoO [0-9]+)"));           //Beethoven Catalogue
        patterns.put("ad79836d-9849-44df-8789-180bbc823f3c", Pattern.compile("(RV [0-9]+)"));            //Ryom-Verzeichnis (Vivaldi)
        patterns.put("f91e3a88-24ee-4563-8963-fab73d2765ed", Pattern.compile("(D. [0-9]+)"));            //Deutsch Catalogue
        patterns.put("ad79836d-9849-44df-8789-180bbc823f3c", Pattern.compile("(RV [0-9]+|RV. [0-9]+)")); //Ryom-Verzeichnis (Vivaldi)
        patterns.put("c130b0fb-5dce-449d-9f40-1437f889f7fe", Pattern.compile("(Hob. [0-9]+)"));          //Hoboken Catalogue
        patterns.put("c130b0fb-5dce-449d-9f40-1437f889f7fe", Pattern.compile("(Hob. [0-9]+|H. [0-9]+)")); //Hoboken Catalogue
        patterns.put("2cd475bb-1abd-40c4-9904-6d4b691c752c", Pattern.compile("(S. [0-9]+)"));
        patterns.put("2cd475bb-1abd-40c4-9904-6d4b691c752c", Pattern.compile("(S. [0-9]+/[0-9]+|S. [0-9]+)"));
        patterns.put("274774a7-1cde-486a-bc3d-375ec54d552d", Pattern.compile("(H. [0-9]+)"));
        patterns.put("a81e92aa-7580-4201-a0c3-d66b420695c4", Pattern.compile("(H. [0-9]+)"));
        patterns.put("3ba68671-e3b5-4263-81dc-76b16b29bbc6", Pattern.compile("(H. [0-9]+)"));
        patterns.put("fd14da1b-3c2d-4cc8-9ca6-fc8c62ce6988", Pattern.compile("(Sz. [0-9]+)"));           //List of compositions by Béla Bartók
        patterns.put("819eaeb2-8dd8-48a5-ad07-0bcd137985ef", Pattern.compile("(B. [0-9]+)"));            //List of compositions by Antonín Dvořák
        patterns.put("4cb43d82-824e-4034-b03d-1a98f36f6e16", Pattern.compile("(TrV [0-9]+)"));
        patterns.put("788c380d-247b-42f0-b7a9-64881e1f0fd9", Pattern.compile("(P [0-9]+)"));
        patterns.put("d581b2f2-f945-4566-a249-2d0171466993", Pattern.compile("(MS [0-9]+)"));

    }

    /*
       This is used based on mapping the composer credit to a known composer

     */
    public static String getClassicalCatalog(String title, String composerGid)
    {
        // An id with no pattern gives null without looking at the title.
        Pattern pattern = patterns.get(composerGid);
        if(pattern != null)
        {
            Matcher m = pattern.matcher(title);
            // find() searches anywhere in the title, so with "...D major, BWV 1068 III. Gavotte"
            // the BWV pattern returns "BWV 1068"; only the first occurrence is returned.
            if(m.find())
            {
                return m.group(1);
            }
        }
        return null;
    }

    /*
     This is used based not mapping composer credit.
    */
    public static String getClassicalCatalogByName(String title, String composer)
    {
        // Patterns are tried in HashMap iteration order, which is unspecified, so when a title
        // matches more than one pattern the returned value can be either match; null means no
        // pattern matched.
        for(Pattern next:patterns.values())
        {
            Matcher m = next.matcher(title);
            if(m.find())
            {
                return m.group(1);
            }
        }
        return null;
    }

    public static void main(String args[]) throws Exception
    {
        System.out.println(ClassicalCatalogMatcher.getClassicalCatalog("03 - Suite for Orchestra No. 3 in D major, BWV 1068 III. Gavotte I & II", "24f1766e-9635-4d58-a4d4-9413f9f98a4c"));
        // This id differs from the first only in its last character and has no pattern, so this
        // line prints null.
        System.out.println(ClassicalCatalogMatcher.getClassicalCatalog("03 - Suite for Orchestra No. 3 in D major, BWV 1068 III. Gavotte I & II", "24f1766e-9635-4d58-a4d4-9413f9f98a4d"));

    }
}
