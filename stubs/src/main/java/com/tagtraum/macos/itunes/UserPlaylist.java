package com.tagtraum.macos.itunes;

/**
 * Stand-in for the macOS scripting bridge: replaces the user playlist class of iTunes' scripting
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
