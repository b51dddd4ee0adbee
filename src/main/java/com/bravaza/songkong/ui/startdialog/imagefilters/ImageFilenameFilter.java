package com.bravaza.songkong.ui.startdialog.imagefilters;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts image files by name, for listing the images of a folder
 */
public class ImageFilenameFilter implements FilenameFilter
{
    @Override
    public boolean accept(File dir, String name)
    {
        return accept(name);
    }

    /**
     * Case-insensitive suffix match on the formats ImageFileFilter accepts
     */
    public boolean accept(String path)
    {
        String lower = path.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".gif") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".webp");
    }
}
