package com.bravaza.songkong.ui.startdialog.imagefilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one image format
 */
class PNGFileFilter extends FileFilter
{
    private static String FILTER_DESCRIPTION = "Png Files (PNG)";

    public final boolean accept(File f)
    {
        // Directories pass so browsing still works
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".png");
    }

    public final String getDescription()
    {
        return FILTER_DESCRIPTION;
    }
}
