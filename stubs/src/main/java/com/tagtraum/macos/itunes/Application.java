package com.tagtraum.macos.itunes;

import com.tagtraum.japlscript.Reference;
import com.tagtraum.japlscript.execution.JaplScriptException;
import com.tagtraum.japlscript.language.JaplScriptFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the macOS scripting bridge: replaces iTunes as the japlscript library drives it
 * through AppleScript. It answers as iTunes with a library that starts empty: files added to it
 * become tracks, playlists made in it are kept, all in memory for the life of the program.
 */
public class Application
{
    static final String APPLICATION = "application \"iTunes\"";

    private static final Application INSTANCE = new Application();

    /** The library playlist comes first */
    private final List<Playlist> playlists = new ArrayList<>();

    private final LibraryPlaylist library = new LibraryPlaylist();

    private int nextId = 1;

    private Application()
    {
        playlists.add(library);
    }

    public static Application getInstance()
    {
        return INSTANCE;
    }

    public synchronized Playlist[] getPlaylists()
    {
        return playlists.toArray(new Playlist[0]);
    }

    /**
     * @param index position of the playlist, 0 is the library
     */
    public synchronized Playlist getPlaylist(int index)
    {
        return playlists.get(index);
    }

    /**
     * Make a new, unnamed playlist or playlist folder
     */
    public synchronized Object make(Class<?> type)
    {
        Playlist playlist;
        if (type == FolderPlaylist.class)
        {
            playlist = new FolderPlaylist("untitled folder");
        }
        else if (type == UserPlaylist.class)
        {
            playlist = new UserPlaylist("untitled playlist");
        }
        else
        {
            throw new JaplScriptException("Can't make class " + type.getSimpleName());
        }
        playlists.add(playlist);
        return playlist;
    }

    /**
     * Make a new playlist at a location, the stand-in keeps all playlists in one list
     *
     * @param at         folder to make it in
     * @param properties initial properties, not used
     */
    public Reference make(Class<?> type, Reference at, Object properties)
    {
        return (Reference) make(type);
    }

    /**
     * Add files to the library and to a playlist
     *
     * @return the new tracks, in the order of the files
     */
    public synchronized Track[] add(JaplScriptFile[] files, Reference to)
    {
        Track[] added = new Track[files.length];
        for (int i = 0; i < files.length; i++)
        {
            String fileName = files[i].getPath().getFileName().toString();
            int dot = fileName.lastIndexOf('.');
            int id = nextId++;
            FileTrack track = new FileTrack(files[i], dot > 0 ? fileName.substring(0, dot) : fileName, String.format("%016X", id), id, id);
            library.tracks.add(track);
            if (to instanceof Playlist && to != library)
            {
                ((Playlist) to).tracks.add(track);
            }
            added[i] = track;
        }
        return added;
    }

    /**
     * Add a track to a playlist
     */
    public synchronized Track duplicate(Reference track, Reference to)
    {
        ((Playlist) to).tracks.add((Track) track);
        return (Track) track;
    }

    /**
     * Delete a track from the library and every playlist, or delete a playlist
     */
    public synchronized void delete(Reference item)
    {
        playlists.remove(item);
        for (Playlist next : playlists)
        {
            next.tracks.remove(item);
        }
    }

    /**
     * Reread a track from its file, the stand-in reads no information from files so there is
     * nothing to update
     */
    public void refresh(Reference track)
    {
    }
}
