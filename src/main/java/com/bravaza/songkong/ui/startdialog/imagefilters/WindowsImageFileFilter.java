/*
 * Widens the general image filter with BMP files for Windows. The overridden accept(String) is
 * also reached through the inherited accept(File) and accept(URI), and the chooser list gains a
 * BMP filter after the JPG, GIF and PNG ones.
 */
package com.bravaza.songkong.ui.startdialog.imagefilters;

import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Filter for general file choosers
 */
public class WindowsImageFileFilter extends ImageFileFilter
{
    private static String FILTER_DESCRIPTION = "Image Files (JPG,PNG,GIF,BMP)";

    @Override
    public boolean accept(String path)
    {
        return path.toLowerCase().endsWith(".bmp") || super.accept(path);
    }

    public final String getDescription()
    {
        return FILTER_DESCRIPTION;
    }

    public List<FileFilter> getChoosableFileFilters()
    {
        List<FileFilter> list = super.getChoosableFileFilters();
        list.add(new BMPFileFilter());
        return list;
    }
}
