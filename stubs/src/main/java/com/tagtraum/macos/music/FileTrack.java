/*
 * Keeps a file track entirely in memory: the location passed at construction, an artwork list that
 * getArtwork grows by one when asked for the index equal to its size, and setters that only store
 * each value in a map under its scripting property name, with nothing sent to an app.
 */
package com.tagtraum.macos.music;

import com.tagtraum.japlscript.language.JaplScriptFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the macOS scripting bridge: replaces the file track class of the Music app's scripting
 * dictionary, a track whose music is in a file. Properties set on it are held in memory.
 */
public class FileTrack extends Track
{
    public static final Class<FileTrack> CLASS = FileTrack.class;

    private final JaplScriptFile location;
    private final Map<String, Object> properties = new HashMap<>();
    private final List<Artwork> artworks = new ArrayList<>();

    FileTrack(JaplScriptFile location, String name, String persistentId, int databaseId, int id)
    {
        super(name, persistentId, databaseId, id);
        this.location = location;
    }

    public JaplScriptFile getLocation()
    {
        return location;
    }

    public int countArtworks()
    {
        return artworks.size();
    }

    /**
     * @param index position of the artwork, the position after the last adds a new artwork
     */
    public Artwork getArtwork(int index)
    {
        if (index == artworks.size())
        {
            artworks.add(new Artwork());
        }
        return artworks.get(index);
    }

    public void setAlbum(String value)
    {
        properties.put("album", value);
    }

    public void setAlbumArtist(String value)
    {
        properties.put("album artist", value);
    }

    public void setArtist(String value)
    {
        properties.put("artist", value);
    }

    public void setBpm(int value)
    {
        properties.put("bpm", value);
    }

    public void setCompilation(Boolean value)
    {
        properties.put("compilation", value);
    }

    public void setComposer(String value)
    {
        properties.put("composer", value);
    }

    public void setDiscCount(int value)
    {
        properties.put("disc count", value);
    }

    public void setDiscNumber(int value)
    {
        properties.put("disc number", value);
    }

    public void setGenre(String value)
    {
        properties.put("genre", value);
    }

    public void setMovement(String value)
    {
        properties.put("movement", value);
    }

    public void setMovementCount(int value)
    {
        properties.put("movement count", value);
    }

    public void setMovementNumber(int value)
    {
        properties.put("movement number", value);
    }

    public void setSortAlbumArtist(String value)
    {
        properties.put("sort album artist", value);
    }

    public void setSortArtist(String value)
    {
        properties.put("sort artist", value);
    }

    public void setSortComposer(String value)
    {
        properties.put("sort composer", value);
    }

    public void setTrackCount(int value)
    {
        properties.put("track count", value);
    }

    public void setTrackNumber(int value)
    {
        properties.put("track number", value);
    }

    public void setWork(String value)
    {
        properties.put("work", value);
    }

    public void setYear(int value)
    {
        properties.put("year", value);
    }
}
