package com.bravaza.amguseredits;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Stand-in for the Naim user edits schema's tracks of an album.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Tracks
{
    private List<Track> track = new ArrayList<>();

    /**
     * @return the tracks (live list)
     */
    public List<Track> getTrack()
    {
        return track;
    }
}
