package com.bravaza.acoustid.acoustidschema;

import java.io.Serializable;

/**
 * Stand-in for the AcoustID schema's artist of a recording or release group.
 */
public class Artist implements Serializable
{
    private String id;
    private String name;
    private String joinphrase;

    /**
     * @param id         MusicBrainz artist id
     * @param name       credited name
     * @param joinphrase text joining this artist to the next one, may be null
     */
    public Artist(String id, String name, String joinphrase)
    {
        this.id = id;
        this.name = name;
        this.joinphrase = joinphrase;
    }

    /**
     * @return MusicBrainz artist id
     */
    public String getId()
    {
        return id;
    }

    /**
     * @return credited name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return text joining this artist to the next one, may be null
     */
    public String getJoinphrase()
    {
        return joinphrase;
    }
}
