package com.tagtraum.macos.music;

import com.tagtraum.japlscript.Reference;
import com.tagtraum.japlscript.execution.JaplScriptException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the macOS scripting bridge: replaces the playlist class of the Music app's scripting
 * dictionary, a named list of tracks held in memory
 */
public class Playlist extends Reference
{
    /** The only whose-clause the program sends, e.g. persistent ID = "0123456789ABCDEF" */
    private static final Pattern PERSISTENT_ID_CLAUSE = Pattern.compile("persistent ID = \"(.*)\"");

    private String name;

    final List<Track> tracks = new ArrayList<>();

    Playlist(String name)
    {
        super(Application.APPLICATION);
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @param whose clause the tracks must meet
     * @return the tracks of this playlist that meet it
     */
    public Track[] getTracks(String whose)
    {
        Matcher matcher = PERSISTENT_ID_CLAUSE.matcher(whose);
        if (!matcher.matches())
        {
            throw new JaplScriptException("Unsupported clause:" + whose);
        }
        return tracks.stream().filter(track -> track.getPersistentId().equals(matcher.group(1))).toArray(Track[]::new);
    }

    /**
     * @return the file tracks of this playlist
     */
    FileTrack[] fileTracks()
    {
        return tracks.stream().filter(FileTrack.class::isInstance).map(FileTrack.class::cast).toArray(FileTrack[]::new);
    }
}
