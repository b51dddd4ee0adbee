package com.bravaza.acoustid.acoustidschema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AcoustID schema's list of artists.
 */
public class Artists implements Serializable
{
    private final List<Artist> artist = new ArrayList<>();

    /**
     * @return the artists, in credit order (live list)
     */
    public List<Artist> getArtist()
    {
        return artist;
    }
}
