package com.bravaza.songkong.analyse.general;

import java.util.HashSet;
import java.util.Set;

public class CopyNames {
    private static Set<String> copyNames = new HashSet<>();
    static{
        copyNames.add("copy");
    }

    /**
     * Case-insensitive substring test, so "Copy of track" and "photocopy" both match. A null name
     * throws NullPointerException.
     */
    public static boolean isMatch(String name)
    {
        String nameLowercase = name.toLowerCase();
        for(String next:copyNames)
        {
            if(nameLowercase.contains(next))
            {
                return true;
            }
        }
        return false;
    }
}
