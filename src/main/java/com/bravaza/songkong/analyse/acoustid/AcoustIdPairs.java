/*
 * Serializable pairing of one acoustid with the recordings it points to, each an AcoustIdPair that
 * also holds its own acoustid.
 */
package com.bravaza.songkong.analyse.acoustid;

import java.io.Serializable;
import java.util.List;

/**
 * An acoustid with all the recordings it points to.
 */
public class AcoustIdPairs implements Serializable
{
    private String acoustId;
    /**
     * Null until setAcoustidPairs is called, and the list passed in is stored as it is rather than
     * copied.
     */
    private List<AcoustIdPair> acoustidPairs;

    public String getAcoustId()
    {
        return acoustId;
    }

    public void setAcoustId(String acoustId)
    {
        this.acoustId = acoustId;
    }

    public List<AcoustIdPair> getAcoustidPairs()
    {
        return acoustidPairs;
    }

    public void setAcoustidPairs(List<AcoustIdPair> acoustidPairs)
    {
        this.acoustidPairs = acoustidPairs;
    }
}
