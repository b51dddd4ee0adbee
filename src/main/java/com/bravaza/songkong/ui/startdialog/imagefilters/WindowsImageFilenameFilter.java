/*
 * Accepts names ending .bmp, in any case, then defers to the general filename filter.
 */
package com.bravaza.songkong.ui.startdialog.imagefilters;

/**
 * Filter for general file choosers
 */
public class WindowsImageFilenameFilter extends ImageFilenameFilter
{
    public boolean accept(String path)
    {
        return path.toLowerCase().endsWith(".bmp") || super.accept(path);
    }
}
