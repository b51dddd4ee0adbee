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
 * A song a task matched to a Discogs release, for its report.
 */
@Entity
@Table(name = "MatchedToDiscogs")
public class MatchedToDiscogs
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

    private String discogsId;

    @Column(length = 1000)
    private String title;

    @Column(length = 100)
    private String discNo;

    @Column(length = 100)
    private String trackNo;

    @Column(length = 100)
    private String trackTotal;

    @Column(length = 1000)
    private String artistCredit;

    @Column(length = 4000)
    private String releaseImageUrl;

    @Column(length = 4000)
    private String releaseArtistImageUrl;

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

    public String getDiscogsId()
    {
        return discogsId;
    }

    public void setDiscogsId(String discogsId)
    {
        this.discogsId = discogsId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDiscNo()
    {
        return discNo;
    }

    public void setDiscNo(String discNo)
    {
        this.discNo = discNo;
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

    public String getArtistCredit()
    {
        return artistCredit;
    }

    public void setArtistCredit(String artistCredit)
    {
        this.artistCredit = artistCredit;
    }

    public String getReleaseImageUrl()
    {
        return releaseImageUrl;
    }

    public void setReleaseImageUrl(String releaseImageUrl)
    {
        this.releaseImageUrl = releaseImageUrl;
    }

    public String getReleaseArtistImageUrl()
    {
        return releaseArtistImageUrl;
    }

    public void setReleaseArtistImageUrl(String releaseArtistImageUrl)
    {
        this.releaseArtistImageUrl = releaseArtistImageUrl;
    }
}
