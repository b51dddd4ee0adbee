package com.bravaza.songkong.action;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the log files written into the log folder, i.e. songkong_debug and songkong_user logs
 * and their rotated generations, all ending in .log
 */
public class LogFileFilter implements FileFilter
{
    /**
     * @return true for plain files whose name ends with .log, lock files (.log.lck) are not accepted
     */
    @Override
    public boolean accept(File file)
    {
        return file.isFile() && file.getName().toLowerCase().endsWith(".log");
    }
}
