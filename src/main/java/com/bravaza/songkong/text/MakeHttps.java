package com.bravaza.songkong.text;

public class MakeHttps
{
    /**
     * Change link to https
     *
     * @param s
     * @return
     */
    public static String makeHttps(String s)
    {
        // Replaces every occurrence, not just a leading scheme. A null s throws
        // NullPointerException.
        return s.replace("http://", "https://");
    }
}
