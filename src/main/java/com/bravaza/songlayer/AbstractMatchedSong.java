package com.bravaza.songlayer;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * What every report row of a song matched to a release has: when the file was last modified and its track
 * number and total.
 */
@MappedSuperclass
public abstract class AbstractMatchedSong extends AbstractReportSong
{
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastModified;

    @Column(length = 100)
    private String trackNo;

    @Column(length = 100)
    private String trackTotal;

    public void setLastModified(Date lastModified)
    {
        this.lastModified = lastModified;
    }

    public String getTrackNo()
    {
        return trackNo;
    }

    public void setTrackNo(String trackNo)
    {
        this.trackNo = trackNo;
    }

    public String getTrackTotal()
    {
        return trackTotal;
    }

    public void setTrackTotal(String trackTotal)
    {
        this.trackTotal = trackTotal;
    }
}
