package com.bravaza.acoustid.acoustidschema;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AcoustID schema's recording linked to an AcoustID, with the release groups it appears on.
 */
public class Recording implements Serializable
{
    private String id;
    private String title;
    private BigInteger duration;
    private Integer sources;
    private Artists artists;
    private Releasegroups releasegroups;

    /**
     * @param id       MusicBrainz recording id
     * @param title    recording title
     * @param duration length in seconds, may be null
     * @param sources  how many submissions link the AcoustID to this recording
     */
    public Recording(String id, String title, BigInteger duration, Integer sources)
    {
        this.id = id;
        this.title = title;
        this.duration = duration;
        this.sources = sources;
    }

    /**
     * @return MusicBrainz recording id
     */
    public String getId()
    {
        return id;
    }

    /**
     * @return recording title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return length in seconds, may be null
     */
    public BigInteger getDuration()
    {
        return duration;
    }

    /**
     * @return how many submissions link the AcoustID to this recording
     */
    public Integer getSources()
    {
        return sources;
    }

    /**
     * @return credited artists, or null
     */
    public Artists getArtists()
    {
        return artists;
    }

    /**
     * @param artists credited artists, or null
     */
    public void setArtists(Artists artists)
    {
        this.artists = artists;
    }

    /**
     * @return release groups the recording appears on, or null
     */
    public Releasegroups getReleasegroups()
    {
        return releasegroups;
    }

    /**
     * @param releasegroups release groups the recording appears on, or null
     */
    public void setReleasegroups(Releasegroups releasegroups)
    {
        this.releasegroups = releasegroups;
    }

    /**
     * Release groups of a recording.
     */
    public static class Releasegroups implements Serializable
    {
        private final List<Releasegroup> releasegroup = new ArrayList<>();

        /**
         * @return the release groups (live list)
         */
        public List<Releasegroup> getReleasegroup()
        {
            return releasegroup;
        }
    }
}
