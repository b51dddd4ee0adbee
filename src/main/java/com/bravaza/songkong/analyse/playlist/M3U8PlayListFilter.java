package com.bravaza.songkong.analyse.playlist;

import java.io.File;

/**
 * <p>Filter for files/folders that can be used with M3U8 Playlists</p>
 */
public class M3U8PlayListFilter extends javax.swing.filechooser.FileFilter implements java.io.FileFilter
{
    private final boolean allowDirectories;

    /**
     * Initialise
     */
    public M3U8PlayListFilter()
    {
        this(false);
    }

    /**
     * Initialise
     *
     * @param allowDirectories filter allows directories
     */
    public M3U8PlayListFilter(boolean allowDirectories)
    {
        this.allowDirectories = allowDirectories;
    }

    /**
     * @param f the file or folder
     * @return whether we accept this file
     */
    @Override
    public final boolean accept(final File f)
    {
        // Directories are accepted or rejected only by the constructor flag, whatever their name.
        if (f.isDirectory())
        {
            return allowDirectories;
        }
        // The name is lowercased before the test, so ".M3U8" and ".m3u8" both match.
        return f.getName().toLowerCase().endsWith(PlayListFormat.M3U8.getFileSuffix());
    }

    /**
     * @return description
     */
    @Override
    public final String getDescription()
    {
        // The chooser shows the bare suffix as its description.
        return PlayListFormat.M3U8.getFileSuffix();
    }


}
