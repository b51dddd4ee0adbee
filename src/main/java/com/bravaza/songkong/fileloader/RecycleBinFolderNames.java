package com.bravaza.songkong.fileloader;

import java.util.HashSet;
import java.util.Set;

/**
 * This class holds a list of client specific folders that are often hidden that cause endless problems
 */
public class RecycleBinFolderNames
{
    /**
     * Lowercase entries, so "$RECYCLE.BIN" or ".Trashes" still match after isMatch lowercases the
     * name.
     */
    private static Set<String> names = new HashSet<String>();
    static
    {
        //Windows
        names.add("$recycle.bin");

        //Mac
        names.add(".trash");
        names.add(".trashes");

        //Synology
        names.add("@eadir");
        names.add("#recycle");

    }

    public static boolean isMatch(String filename)
    {
        // Only an exact whole-name match counts. Subfolders of these names are not matched here.
        return names.contains(filename.toLowerCase());
    }
}
