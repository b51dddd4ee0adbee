package com.bravaza.songkong.fileloader;

import java.util.HashSet;
import java.util.Set;

/**
 * This class holds a list of folder names that do not contain metadata and should be ignored
 */
public class NotMetadataFolderNames
{
    /**
     * Entries must be lowercase because isMatch lowercases the name before the lookup.
     */
    private static Set<String> ignoredFilenames = new HashSet<String>();
    static
    {
        ignoredFilenames.add("new folder");
        ignoredFilenames.add("untitled folder");
        ignoredFilenames.add("desktop");
        ignoredFilenames.add("promo");
        ignoredFilenames.add("unknown");
        ignoredFilenames.add("temp");
        ignoredFilenames.add("tmp");
        ignoredFilenames.add("appledouble");
        ignoredFilenames.add("appledb");
        ignoredFilenames.add("appledesktop");
    }

    /**
     *
     * @param filename actual folder filename and not file name
     * @return true if the folder name should be ignored
     */
    public static boolean isMatch(String filename)
    {
        // Only a whole-name match counts, so "temp" is ignored but "temp music" is not.
        return ignoredFilenames.contains(filename.toLowerCase());
    }
}
