package com.bravaza.acoustid.acoustidschema;

import java.io.Serializable;

/**
 * Stand-in for the AcoustID schema's release that a recording appears on.
 */
public class Release implements Serializable
{
    private String id;
    private Integer trackCount;

    /**
     * @param id         MusicBrainz release id
     * @param trackCount tracks on the release
     */
    public Release(String id, Integer trackCount)
    {
        this.id = id;
        this.trackCount = trackCount;
    }

    /**
     * @return MusicBrainz release id
     */
    public String getId()
    {
        return id;
    }

    /**
     * @return tracks on the release
     */
    public Integer getTrackCount()
    {
        return trackCount;
    }
}
