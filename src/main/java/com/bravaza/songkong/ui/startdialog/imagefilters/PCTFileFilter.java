/*
 * Chooser filter, added to the OS X image filter's list, that shows directories plus files ending
 * .pict or .pct, compared case-insensitively.
 */
package com.bravaza.songkong.ui.startdialog.imagefilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class PCTFileFilter extends FileFilter
{
    private static String FILTER_DESCRIPTION = "Pict Files (PICT,PCT)";


    public PCTFileFilter()
    {

    }

    public final boolean accept(File f)
    {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".pict") || f.getName().toLowerCase().endsWith(".pct");
    }

    public final String getDescription()
    {
        return FILTER_DESCRIPTION;
    }
}
