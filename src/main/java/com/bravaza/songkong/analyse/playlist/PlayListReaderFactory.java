package com.bravaza.songkong.analyse.playlist;

import java.io.File;

/**
 * <p>Factory for reading playlists of different types</p>
 */
public class PlayListReaderFactory
{
    /**
     * Returns Playlist reader for this file type
     *
     * @param file
     * @return reader, or null if the file type is not supported
     */
    public static PlayListReader getReader(File file)
    {
        String name = file.getName().toLowerCase();
        // Checking ".m3u" first is safe because ".m3u8" names never end in ".m3u".
        if (name.endsWith(PlayListFormat.M3U.getFileSuffix()))
        {
            return new M3uPlayListReader(file);
        }
        else if (name.endsWith(PlayListFormat.M3U8.getFileSuffix()))
        {
            return new M3u8PlayListReader(file);
        }
        // Every other name, including ".pls", gives null, so callers must check for it.
        return null;
    }
}
