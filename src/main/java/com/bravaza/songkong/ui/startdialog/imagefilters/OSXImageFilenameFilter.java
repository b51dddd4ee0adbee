/*
 * Accepts names ending .pct, .pict or .tiff, in any case, before deferring to the general filename
 * filter.
 */
package com.bravaza.songkong.ui.startdialog.imagefilters;

/**
 * Filter for general file choosers
 */
public class OSXImageFilenameFilter extends ImageFilenameFilter
{
    public boolean accept(String path)
    {
        return path.toLowerCase().endsWith(".pct") || path.toLowerCase().endsWith(".pict") || path.toLowerCase().endsWith(".tiff") || super.accept(path);
    }
}
