package com.bravaza.songkong.analyse.naimuniticore;

/**
 * The release (album) as described by one metadata provider of a Uniti Core metadata file.
 */
public class UnitiCoreRelease
{
    private String id;
    private String title;
    private String artistname;
    private String label;
    private String date;
    private int disccount;

    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getArtistname()
    {
        return artistname;
    }

    public String getLabel()
    {
        return label;
    }

    public String getDate()
    {
        return date;
    }

    public int getDisccount()
    {
        return disccount;
    }
}
