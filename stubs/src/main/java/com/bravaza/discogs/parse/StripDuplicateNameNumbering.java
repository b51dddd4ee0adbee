package com.bravaza.discogs.parse;

/**
 * Stand-in for the Discogs client's helper that removes the number Discogs adds to tell apart artists or labels of
 * the same name, as in "Nova (3)".
 */
public class StripDuplicateNameNumbering
{
    /**
     * @return the name without the numbers in brackets
     */
    public static String stripDuplicatenameNumbering(String name)
    {
        return name == null ? null : name.replaceAll("\\s\\(\\d+\\)", "");
    }
}
