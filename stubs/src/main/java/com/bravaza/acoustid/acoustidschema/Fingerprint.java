package com.bravaza.acoustid.acoustidschema;

import java.io.Serializable;

/**
 * Stand-in for the AcoustID schema's answer for one fingerprint of a batch lookup.
 */
public class Fingerprint implements Serializable
{
    private final int index;
    private final Results results = new Results();

    /**
     * @param index position of the fingerprint in the batch
     */
    public Fingerprint(int index)
    {
        this.index = index;
    }

    /**
     * @return position of the fingerprint in the batch
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * @return the AcoustIDs found for it
     */
    public Results getResults()
    {
        return results;
    }
}
