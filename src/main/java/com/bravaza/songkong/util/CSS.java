/*
 * Builds inline CSS declaration strings for positioning and for a table background colour.
 */
package com.bravaza.songkong.util;

import java.util.Locale;

public class CSS
{
    public static String POSITION_ABSOLUTE   = "absolute";
    public static String POSITION_RELATIVE   = "relative";
    public static String POSITION_TOP        = "top";


    public static String getBackgroundColor(int red, int green, int blue, float alpha)
    {
       // Locale.ROOT keeps a dot as the decimal mark in alpha, and %f writes six decimals, so
       // (255,0,0,0.5f) gives "--bs-table-bg:rgb(255,0,0,0.500000)".
       return String.format(Locale.ROOT, "--bs-table-bg:rgb(%d,%d,%d,%f)", red, green, blue, alpha);
    }

    /*
     *  Returns position formatted css style with an offset
     */
    public static String getPosition(String type, String position, String value)
    {
        // For example ("absolute", "top", "10px") yields "position:absolute; top:10px;".
        return String.format("position:%s; %s:%s;",type,position,value);
    }

    /*
     *  Returns position formatted css style
     */
    public static String getPosition(String type)
    {
        return String.format("position:%s;",type);
    }

}
