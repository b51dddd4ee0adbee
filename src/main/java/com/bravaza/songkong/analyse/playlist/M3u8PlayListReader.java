package com.bravaza.songkong.analyse.playlist;

import java.io.File;

/**
 * <p>Reads M3U8 Playlist</p>
 */
public class M3u8PlayListReader extends M3uPlayListReader
{

    /**
     * @param playlist the playlist file
     */
    public M3u8PlayListReader(File playlist)
    {
        super(playlist);
    }

    /**
     * M3u8PlayList always uses UTF-8
     * @return UTF-8
     */
    @Override
    protected String getEncoding()
    {
        // This overrides the ISO-8859-1 default. Reading is otherwise the same as for M3U.
        return "UTF-8";
    }
}
