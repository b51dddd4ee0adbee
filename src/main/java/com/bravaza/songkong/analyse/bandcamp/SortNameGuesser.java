/*
 * Moves a leading "The " to the end, so "The Rivers" becomes "Rivers, The".
 */
package com.bravaza.songkong.analyse.bandcamp;

public class SortNameGuesser
{
    public static String getName(String name)
    {
        if(name.startsWith("The "))
        {
            return name.substring(4) + ", The";
        }
        return name;
    }
}
