/*
 * Widens the general image filter with PICT files for OS X. The overridden accept(String) is also
 * reached through the inherited accept(File) and accept(URI), and the chooser list gains a PICT
 * filter after the JPG, GIF and PNG ones.
 */
package com.bravaza.songkong.ui.startdialog.imagefilters;

import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Filter for general file choosers
 */
public class OSXImageFileFilter extends ImageFileFilter
{
    private static String FILTER_DESCRIPTION = "Image Files (JPG,PNG,GIF,PICT)";

    @Override
    public boolean accept(String path)
    {
        return path.toLowerCase().endsWith(".pct") || path.toLowerCase().endsWith(".pict") || super.accept(path);
    }

    public final String getDescription()
    {
        return FILTER_DESCRIPTION;
    }

    public List<FileFilter> getChoosableFileFilters()
    {
        List<FileFilter> list = super.getChoosableFileFilters();
        list.add(new PCTFileFilter());
        return list;
    }
}
