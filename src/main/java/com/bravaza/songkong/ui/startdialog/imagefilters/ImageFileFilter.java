/*
 * Decides by file-name extension, case-insensitively, whether a file, path or URI names an image,
 * and lists the narrower per-format filters a Swing file chooser can offer. accept(File) lets
 * directories through and passes the name to accept(String), which platform subclasses override to
 * add extensions. accept(URI) routes through the same method. isPortableFormat follows its own
 * private check, which subclasses cannot change.
 */
package com.bravaza.songkong.ui.startdialog.imagefilters;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Filter for general file choosers
 */
public class ImageFileFilter extends FileFilter
{
    private static String FILTER_DESCRIPTION = "Image Files (JPG,PNG,GIF)";

    public boolean accept(File f)
    {
        // Directories always pass so the chooser can still be browsed into them.
        return f.isDirectory() || accept(f.getName());
    }

    boolean accept(String path)
    {
        return path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".gif") || path.toLowerCase().endsWith(".jpeg") || path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".webp");
    }

    public boolean accept(URI uri)
    {
        return accept(uri.getPath());
    }

    public String getDescription()
    {
        return FILTER_DESCRIPTION;
    }

    public List<FileFilter> getChoosableFileFilters()
    {
        List<FileFilter> list = new ArrayList<>();
        list.add(new JPGFileFilter());
        list.add(new GIFFileFilter());
        list.add(new PNGFileFilter());
        return list;
    }

    /**
     * Check that file at this location is in a portable format
     */
    public boolean isPortableFormat(URL url)
    {
        if (url == null)
        {
            return false;
        }
        // The URL path is lowercased before the File is built, so a path of "/Art/Cover.PNG"
        // becomes the name "cover.png" and passes.
        return isPortableFormat(new File(url.getPath().toLowerCase()));
    }

    /**
     * Check that file at this location is in a portable format
     */
    public boolean isPortableFormat(File coverArt)
    {
        if (coverArt == null)
        {
            return false;
        }
        return isPortableFormat(coverArt.getName().toLowerCase());
    }

    private boolean isPortableFormat(String coverArt)
    {
        // Unlike accept(String), .webp is not counted here, and because this check is private it
        // ignores any extensions a subclass adds to accept.
        return coverArt.endsWith(".jpg") || coverArt.endsWith(".gif") || coverArt.endsWith(".jpeg") || coverArt.endsWith(".png");
    }
}
