/*
 * Translates a Bandcamp album type string into a standard release type name through a fixed lookup
 * table; unknown types give null.
 */
package com.bravaza.songkong.analyse.bandcamp;

import java.util.HashMap;
import java.util.Map;

public class ReleaseTypeMap
{
    static Map<String,String> map = new HashMap<>();

    static
    {
        map.put("AlbumRelease", "Album");
        map.put("SingleRelease", "Single");
    }

    public static String getStandardReleaseType(String bandcampAlbumType)
    {
        return map.get(bandcampAlbumType);
    }
}
