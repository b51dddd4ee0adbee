package com.bravaza.songkong.action;

import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the folders in the report folder that hold one report each, the style folder shared by
 * all reports is not a report
 */
public class ReportFolderFilter implements FileFilter
{
    /**
     * @return true for sub folders other than the style folder
     */
    @Override
    public boolean accept(File file)
    {
        return file.isDirectory() && !file.getName().equals(Platform.getPlatformStyleFolder().getName());
    }
}
