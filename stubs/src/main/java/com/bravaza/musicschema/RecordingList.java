package com.bravaza.musicschema;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's recording list class: a list of recordings.
 */
public class RecordingList
{
    private List<Recording> recording;

    /** @return the live list of recordings */
    public List<Recording> getRecording()
    {
        if (recording == null)
        {
            recording = new ArrayList<Recording>();
        }
        return recording;
    }
}
