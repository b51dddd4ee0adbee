package com.bravaza.bandcamp;

/**
 * Stand-in for the Bandcamp client's track of an album.
 */
public class Track
{
    private Integer trackNum;
    private String title;
    private String artist;

    /**
     * @return track number, or null
     */
    public Integer getTrackNum()
    {
        return trackNum;
    }

    /**
     * @return track title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return the track's artist if it differs from the album's, otherwise null
     */
    public String getArtist()
    {
        return artist;
    }
}
