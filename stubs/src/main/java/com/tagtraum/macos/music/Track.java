package com.tagtraum.macos.music;

import com.tagtraum.japlscript.Reference;

/**
 * Stand-in for the macOS scripting bridge: replaces the track class of the Music app's scripting
 * dictionary. Identifiers are handed out by the stand-in Application.
 */
public class Track extends Reference
{
    private String name;
    private final String persistentId;
    private final int databaseId;
    private final int id;

    Track(String name, String persistentId, int databaseId, int id)
    {
        super(Application.APPLICATION);
        this.name = name;
        this.persistentId = persistentId;
        this.databaseId = databaseId;
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPersistentId()
    {
        return persistentId;
    }

    public int getDatabaseId()
    {
        return databaseId;
    }

    public int getId()
    {
        return id;
    }
}
