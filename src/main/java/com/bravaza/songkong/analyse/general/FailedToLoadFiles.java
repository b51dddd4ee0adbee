/*
 * Keeps a static, sorted set of StringPair entries for files that could not be loaded; callers
 * fill it through getFiles and empty it with reset.
 */
package com.bravaza.songkong.analyse.general;

import java.util.Set;
import java.util.TreeSet;

/**
 * Files that could not be loaded
 */
public class FailedToLoadFiles
{
    /**
     * TreeSet orders entries by StringPair's natural ordering, so pairs comparing equal are stored
     * once.
     */
    private static Set<StringPair> failedToLoadFiles = new TreeSet<StringPair>();

    public static Set<StringPair> getFiles()
    {
        return failedToLoadFiles;
    }

    public static void reset()
    {
        failedToLoadFiles.clear();
    }
}
