package com.bravaza.songkong.analyse.general;

/**
 * Replaces the typographic apostrophes and single quotes found in online metadata (’ ‘ ‛ ′ and the modifier
 * letter apostrophe) with the plain apostrophe, so that names compare and display the same as typed ones.
 */
public class Apostrophier
{
    /**
     * @param value may be null
     * @return the value with plain apostrophes, null if null given
     */
    public static String replace(String value)
    {
        if (value == null)
        {
            return null;
        }
        return value.replace('\u2019', '\'').replace('\u2018', '\'').replace('\u201B', '\'').replace('\u2032', '\'').replace('\u02BC', '\'');
    }
}
