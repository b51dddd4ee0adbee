package com.bravaza.songkong.fileloader;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter to return Audio files and/or Directories
 *
 */
public class OldAudioFileFilter implements FileFilter
{
    private final boolean allowDirectories;

    public OldAudioFileFilter()
    {
        // By default only files are returned, never directories.
        this(false);
    }

    /**
     * Constructor
     *
     * @param allowDirectories true if want to return directories as well as files false if only want to return files
     */
    public OldAudioFileFilter(boolean allowDirectories)
    {
        super();
        this.allowDirectories = allowDirectories;
    }

    /**
     * Does this file/directory match ?
     *
     * @param f
     * @return
     */
    @Override
    public final boolean accept(File f)
    {
        //If we are a directory
        if (f.isDirectory())
        {
            // A directory is decided by the flag alone. A file must be a valid audio type and must
            // not start with "._", the prefix of macOS AppleDouble files.
            return allowDirectories;
        }
        //If Audio file
        return (AudioFormat.isValidFileType(f) && !f.getName().startsWith("._"));
    }
}
