/*
 * Reports whether a filename contains any entry of a static set of folder-name fragments.
 */
package com.bravaza.songkong.analyse.general;

import java.util.HashSet;
import java.util.Set;

/**
 * Checks file names against a set of random folder names
 */
public class RandomFolderNames
{
    private static Set<String> folderNames = new HashSet<String>();

    public static boolean isMatch(String filename)
    {
        // Only the filename is lowercased; set entries are compared as stored, so only lowercase
        // entries can match.
        String fileNameLowercase = filename.toLowerCase();
        for(String next:folderNames)
        {
            if(fileNameLowercase.contains(next))
            {
                return true;
            }
        }
        return false;
    }
}
