package com.bravaza.acoustid.acoustidschema;

import java.io.Serializable;

/**
 * Stand-in for the AcoustID schema's lookup result: one AcoustID, how closely it matched, and its recordings.
 */
public class Result implements Serializable
{
    private String id;
    private Float score;
    private Recordings recordings;

    /**
     * An empty result.
     */
    public Result()
    {
    }

    /**
     * @param id    the AcoustID
     * @param score how closely the fingerprint matched, 0 to 1
     */
    public Result(String id, Float score)
    {
        this.id = id;
        this.score = score;
    }

    /**
     * @return the AcoustID
     */
    public String getId()
    {
        return id;
    }

    /**
     * @return how closely the fingerprint matched, 0 to 1
     */
    public Float getScore()
    {
        return score;
    }

    /**
     * @return the recordings linked to the AcoustID, or null
     */
    public Recordings getRecordings()
    {
        return recordings;
    }

    /**
     * @param recordings the recordings linked to the AcoustID, or null
     */
    public void setRecordings(Recordings recordings)
    {
        this.recordings = recordings;
    }
}
