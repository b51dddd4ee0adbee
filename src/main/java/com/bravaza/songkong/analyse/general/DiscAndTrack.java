package com.bravaza.songkong.analyse.general;

import com.bravaza.musicschema.Medium;

/**
 * Used when iterating around tracks and only need to know disc number and track object
 */
public class DiscAndTrack
{
    /**
     * Numbered from 1 in medium order when built by ReleaseHelper.
     */
    private int discNo;

    /**
     * Points to the schema track itself, not a copy.
     */
    private Medium.TrackList.Track track;

    public DiscAndTrack(int discNo, Medium.TrackList.Track track)
    {
        this.discNo = discNo;
        this.track = track;
    }

    public int getDiscNo()
    {
        return discNo;
    }

    public void setDiscNo(int discNo)
    {
        this.discNo = discNo;
    }

    public Medium.TrackList.Track getTrack()
    {
        return track;
    }

    public void setTrack(Medium.TrackList.Track track)
    {
        this.track = track;
    }
}
