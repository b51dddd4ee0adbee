package com.bravaza.acoustid.acoustidschema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AcoustID schema's list of recordings of a result.
 */
public class Recordings implements Serializable
{
    private final List<Recording> recording = new ArrayList<>();

    /**
     * @return the recordings (live list)
     */
    public List<Recording> getRecording()
    {
        return recording;
    }
}
