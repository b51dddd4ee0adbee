package com.bravaza.songkong.analyse.track;

/**
 * Holds supplementary information regarding trackno and discno
 */
public class TrackDiscTotals
{
    /**
     * All values start at 0. The finders always set trackTotal and discCount, but leave
     * tracksOnMedium and discNo at 0 when no track matched.
     */
    private int discCount = 0;
    private int trackTotal = 0;
    private int tracksOnMedium = 0;
    /**
     * Counts from 1 across every disc of the release. Only the index and
     * discNo/trackNo-or-position finders set it; the others leave it at 0.
     */
    private int trackNoContiguous = 0;
    private int discNo = 0;

    public int getDiscCount()
    {
        return discCount;
    }

    public void setDiscCount(int discCount)
    {
        this.discCount = discCount;
    }

    public int getTrackTotal()
    {
        return trackTotal;
    }

    public void setTrackTotal(int trackTotal)
    {
        this.trackTotal = trackTotal;
    }

    public int getTracksOnMedium()
    {
        return tracksOnMedium;
    }

    public void setTracksOnMedium(int tracksOnMedium)
    {
        this.tracksOnMedium = tracksOnMedium;
    }

    public int getDiscNo()
    {
        return discNo;
    }

    public void setDiscNo(int discNo)
    {
        this.discNo = discNo;
    }

    /**
     * When a single counter for a track across discs is used rather than a
     * standard one that starts from 1 for each disc
     *
     * @return
     */
    public int getTrackNoContiguous()
    {
        return trackNoContiguous;
    }

    public void setTrackNoContiguous(int trackNoContiguous)
    {
        this.trackNoContiguous = trackNoContiguous;
    }
}
