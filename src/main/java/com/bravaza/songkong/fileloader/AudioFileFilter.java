/*
 * Directory-stream filter that accepts non-directory paths whose suffix AudioFormat recognises,
 * rejecting names starting with "._". getInstance creates one shared instance lazily.
 */
package com.bravaza.songkong.fileloader;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Filter so contains files only of a supported type, directories are not accepted
 */
public class AudioFileFilter implements DirectoryStream.Filter<Path>
{
    private static AudioFileFilter audioFilter = null;

    public static AudioFileFilter getInstance()
    {
        if(audioFilter==null)
        {
            audioFilter = new AudioFileFilter();
        }
        return audioFilter;
    }

    protected AudioFileFilter()
    {
    }

    @Override
    public boolean accept(Path path) throws IOException
    {
        // Directories are rejected first, so a folder named like an audio file, such as
        // "live.flac", is never accepted.
        if (Files.isDirectory(path))
        {
            return false;
        }
        else if (AudioFormat.isValidFileType(path.toFile()) && !path.toFile().getName().startsWith("._"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
