package com.bravaza.songlayer;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A song a task matched to an AllMusic release, for its report.
 */
@Entity
@Table(name = "MatchedToAllMusicGuide")
public class MatchedToAllMusicGuide
{
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private Integer reportId;

    private Integer recNo;

    @Column(length = 4000)
    private String filename;

    @Temporal(TemporalType.TIMESTAMP)
    private Date lastModified;

    @Column(length = 1000)
    private String releaseTitle;

    @Column(length = 1000)
    private String releaseArtist;

    private String catNo;

    @Column(length = 1000)
    private String title;

    @Column(length = 100)
    private String trackNo;

    @Column(length = 100)
    private String trackTotal;

    @Column(length = 1000)
    private String artist;

    private String randomGuid;

    public void setReportId(Integer reportId)
    {
        this.reportId = reportId;
    }

    public Integer getRecNo()
    {
        return recNo;
    }

    public void setRecNo(Integer recNo)
    {
        this.recNo = recNo;
    }

    public String getFilename()
    {
        return filename;
    }

    public void setFilename(String filename)
    {
        this.filename = filename;
    }

    public void setLastModified(Date lastModified)
    {
        this.lastModified = lastModified;
    }

    public String getReleaseTitle()
    {
        return releaseTitle;
    }

    public void setReleaseTitle(String releaseTitle)
    {
        this.releaseTitle = releaseTitle;
    }

    public String getReleaseArtist()
    {
        return releaseArtist;
    }

    public void setReleaseArtist(String releaseArtist)
    {
        this.releaseArtist = releaseArtist;
    }

    public String getCatNo()
    {
        return catNo;
    }

    public void setCatNo(String catNo)
    {
        this.catNo = catNo;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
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

    public String getArtist()
    {
        return artist;
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public String getRandomGuid()
    {
        return randomGuid;
    }

    public void setRandomGuid(String randomGuid)
    {
        this.randomGuid = randomGuid;
    }
}
