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
 * A song a task matched to a MusicBrainz release or recording, for its report.
 */
@Entity
@Table(name = "MatchedToMusicBrainz")
public class MatchedToMusicBrainz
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

    private String musicbrainzId;

    private String recordingId;

    @Column(length = 1000)
    private String recordingTitle;

    @Column(length = 1000)
    private String originalReleaseTitle;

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

    private String acoustIdSong;

    private String acoustIdAlbum;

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

    public String getMusicbrainzId()
    {
        return musicbrainzId;
    }

    public void setMusicbrainzId(String musicbrainzId)
    {
        this.musicbrainzId = musicbrainzId;
    }

    public String getRecordingId()
    {
        return recordingId;
    }

    public void setRecordingId(String recordingId)
    {
        this.recordingId = recordingId;
    }

    public String getRecordingTitle()
    {
        return recordingTitle;
    }

    public void setRecordingTitle(String recordingTitle)
    {
        this.recordingTitle = recordingTitle;
    }

    public void setOriginalReleaseTitle(String originalReleaseTitle)
    {
        this.originalReleaseTitle = originalReleaseTitle;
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

    public void setAcoustIdSong(String acoustIdSong)
    {
        this.acoustIdSong = acoustIdSong;
    }

    public void setAcoustIdAlbum(String acoustIdAlbum)
    {
        this.acoustIdAlbum = acoustIdAlbum;
    }
}
