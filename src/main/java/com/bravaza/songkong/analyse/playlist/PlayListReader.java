package com.bravaza.songkong.analyse.playlist;

import java.io.File;
import java.util.List;

/**
 * Encapsulates simple reading of files that are contained in a playlist
 */
public interface PlayListReader
{
    /**
     * Get files
     *
     * @return list of files
     */
    List<File> getFiles();

}
