package com.tagtraum.macos.music;

/**
 * Stand-in for the macOS scripting bridge: replaces the folder playlist class of the Music app's
 * scripting dictionary, a folder holding other playlists
 */
public class FolderPlaylist extends UserPlaylist
{
    FolderPlaylist(String name)
    {
        super(name);
    }
}
