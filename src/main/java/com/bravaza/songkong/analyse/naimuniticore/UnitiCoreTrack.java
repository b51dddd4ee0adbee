package com.bravaza.songkong.analyse.naimuniticore;

/**
 * A track of the release as described by one metadata provider, numbered from 1 by its index.
 */
public class UnitiCoreTrack
{
    private String id;
    private int index;
    private String title;
    private UnitiCoreArtist[] artist;

    public String getId()
    {
        return id;
    }

    public int getIndex()
    {
        return index;
    }

    public String getTitle()
    {
        return title;
    }

    public UnitiCoreArtist[] getArtist()
    {
        return artist;
    }
}
