package com.bravaza.songkong.match;

import com.bravaza.songlayer.Song;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The songs of one sub folder of a box set, matched as a disc of the release
 */
public class FolderWithSongs
{
    private Path path;

    private final List<Song> songs = new ArrayList<>();

    public Path getPath()
    {
        return path;
    }

    public void setPath(Path path)
    {
        this.path = path;
    }

    /**
     * @return the songs, modifiable
     */
    public List<Song> getSongs()
    {
        return songs;
    }
}
