package com.tagtraum.macos.itunes;

/**
 * Stand-in for the macOS scripting bridge: replaces the folder playlist class of iTunes'
 * scripting dictionary, a folder holding other playlists
 */
public class FolderPlaylist extends UserPlaylist
{
    FolderPlaylist(String name)
    {
        super(name);
    }
}
