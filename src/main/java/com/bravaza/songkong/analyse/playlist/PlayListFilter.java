package com.bravaza.songkong.analyse.playlist;

import java.io.File;

/**
 * <p>Filter for files/folders that can be used with M3U Playlists</p>
 */
public class PlayListFilter extends javax.swing.filechooser.FileFilter implements java.io.FileFilter,
        java.io.FilenameFilter
{
    private final boolean allowDirectories;

    /**
     * Initialise
     */
    public PlayListFilter()
    {
        this(false);
    }

    /**
     * Initialise
     *
     * @param allowDirectories filter allows directories
     */
    public PlayListFilter(boolean allowDirectories)
    {
        this.allowDirectories = allowDirectories;
    }

    /**
     * @param dir  the directory containing the file
     * @param name the name of the file (not the full path)
     * @return whether we accept this file
     */
    @Override
    public boolean accept(File dir, String name)
    {
        // This overload tests only the name suffix. Directories get no special treatment here,
        // unlike accept(File).
        File file = new File(dir, name);
        return PlayListFormat.isValidFileType(file);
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
        return PlayListFormat.isValidFileType(f);
    }

    /**
     * @return description
     */
    @Override
    public final String getDescription()
    {
        // Gives ".m3u,.m3u8".
        return PlayListFormat.M3U.getFileSuffix()+ "," + PlayListFormat.M3U8.getFileSuffix();
    }
}
