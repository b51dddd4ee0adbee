package com.tagtraum.macos.music;

/**
 * Stand-in for the macOS scripting bridge: replaces the library playlist class of the Music app's
 * scripting dictionary, the playlist of every track in the library
 */
public class LibraryPlaylist extends Playlist
{
    LibraryPlaylist()
    {
        super("Library");
    }

    public FileTrack[] getFileTracks()
    {
        return fileTracks();
    }
}
