package com.bravaza.discogs.parse;

/**
 * Stand-in for the Discogs client's track and disc number of a tracklist entry, with the number of tracks on its
 * disc.
 */
public class TrackNoDiscNo
{
    private final Integer trackNo;
    private final Integer discNo;
    private Integer trackTotal;

    /**
     * @param trackNo track number on the disc
     * @param discNo  disc number
     */
    public TrackNoDiscNo(Integer trackNo, Integer discNo)
    {
        this.trackNo = trackNo;
        this.discNo = discNo;
    }

    /**
     * @return track number on the disc
     */
    public Integer getTrackNo()
    {
        return trackNo;
    }

    /**
     * @return disc number
     */
    public Integer getDiscNo()
    {
        return discNo;
    }

    /**
     * @return number of tracks on the disc
     */
    public Integer getTrackTotal()
    {
        return trackTotal;
    }

    /**
     * @param trackTotal number of tracks on the disc
     */
    public void setTrackTotal(Integer trackTotal)
    {
        this.trackTotal = trackTotal;
    }
}
