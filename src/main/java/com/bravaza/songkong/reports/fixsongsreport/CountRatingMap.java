/*
 * Maps a count to a rating text by scanning entries in insertion order and returning the first
 * whose key is at or below the count; e.g. keys 90, 70, 0 rate 75 with the 70 entry, and a count
 * below every key gives null.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CountRatingMap
{
    protected Map<Integer,String> countRatingMap = new LinkedHashMap<>();

    public String getRating(int count)
    {
        String rating = null;

        for(Map.Entry<Integer, String> entry: countRatingMap.entrySet())
        {
            if(count>=entry.getKey())
            {
                rating = entry.getValue();
                break;
            }
        }
        return rating;
    }
}
