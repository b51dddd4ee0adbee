package com.bravaza.songkong.fileloader;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.WatchSongsController;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Filter to return Audio files that have not already been processed
 * 
 */
public class WatchFolderAudioFileFilter implements DirectoryStream.Filter<Path>
{
    private static WatchFolderAudioFileFilter audioFilter;


    /**
     * @return the shared filter instance
     */
    public static WatchFolderAudioFileFilter getInstance()
    {
        // Created on the first call. Later calls return the same instance.
        if (audioFilter == null)
        {
            audioFilter = new WatchFolderAudioFileFilter();
        }
        return audioFilter;
    }

    /**
     * Private Constructor
     */
    private WatchFolderAudioFileFilter()
    {
        super();
    }

    /**
     * Allow only accepted audio files and not already processed ones
     *
     * @param f
     */
    @Override
    public boolean accept(Path f) throws IOException
    {
        //If we are a directory
        if (Files.isDirectory(f))
        {
            // Directories are never accepted. A file must be a valid audio type, must not start
            // with "._", and must not already be in the processed set, compared by Path.
            return false;
        }

        //If Audio file and not already processed
        return (AudioFormat.isValidFileType(f.toFile()) && !f.toFile().getName().startsWith("._") && !WatchSongsController.getProcessedFiles().contains(f));
    }


}
