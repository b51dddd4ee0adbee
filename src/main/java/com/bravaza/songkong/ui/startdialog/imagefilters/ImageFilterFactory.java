/*
 * Picks the image filter variant for the running platform, checking Windows first, then OS X, and
 * falling back to the general filter otherwise. The file-chooser filter and the FilenameFilter are
 * chosen by the same test, so both pick up the platform's extra formats.
 */
package com.bravaza.songkong.ui.startdialog.imagefilters;

import com.bravaza.songkong.util.Platform;

import java.io.FilenameFilter;

public class ImageFilterFactory
{
    /**
     * Get the image filter to filter for images
     */
    public static ImageFileFilter getImageFilter()
    {
        if (Platform.isWindows())
        {
            return new WindowsImageFileFilter();
        }
        else if (Platform.isOSX())
        {
            return new OSXImageFileFilter();
        }
        else
        {
            return new ImageFileFilter();
        }
    }


    /**
     * Get the image filter to filter for images
     */
    public static FilenameFilter getImageFilenameFilter()
    {
        if (Platform.isWindows())
        {
            return new WindowsImageFilenameFilter();
        }
        else if (Platform.isOSX())
        {
            return new OSXImageFilenameFilter();
        }
        else
        {
            return new ImageFilenameFilter();
        }
    }
}
