package com.tagtraum.macos.music;

/**
 * Stand-in for the macOS scripting bridge: replaces the user playlist class of the Music app's scripting
 * dictionary, a playlist made by the user
 */
public class UserPlaylist extends Playlist
{
    public static final Class<UserPlaylist> CLASS = UserPlaylist.class;

    UserPlaylist(String name)
    {
        super(name);
    }

    public FileTrack[] getFileTracks()
    {
        return fileTracks();
    }
}
