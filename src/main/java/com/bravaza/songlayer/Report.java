/*
 * Holds one row per task report: a caller-set reportId, a name, a URL and base folder, an int type
 * code, a preview flag, start and end times and a set of Integer counters. Every member is a plain
 * field with accessors. Nothing here computes a count or checks that end follows start.
 */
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
 * A task report: what kind of task, when it ran, where its pages are and the counts it shows.
 */
@Entity
@Table(name = "Report")
public class Report
{
    /**
     * Database key from an identity column, null until the row is inserted; it is separate from
     * reportId, which the caller sets.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private Integer reportId;

    @Column(length = 1000)
    private String name;

    /**
     * URL and base folder get 4000-character columns and name gets 1000, well above the JPA
     * default of 255.
     */
    @Column(length = 4000)
    private String url;

    /**
     * The codes this int takes are not defined in this class; an unset value reads as 0.
     */
    private int type;

    /**
     * Defaults to false for a new report.
     */
    private boolean preview;

    @Column(length = 4000)
    private String baseFolder;

    /**
     * TIMESTAMP keeps both date and time. The columns are named startTime and endTime rather than
     * after the fields; END is a reserved word in SQL.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "startTime")
    private Date start;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "endTime")
    private Date end;

    /**
     * The counters are Integer, not int, so a count that was never set is stored and read back as
     * null rather than 0. Unboxing such a null into an int throws.
     */
    private Integer loaded;

    private Integer saved;

    private Integer completed;

    private Integer musicBrainz;

    private Integer musicBrainzSong;

    private Integer discogs;

    private Integer artwork;

    private Integer acousticBrainz;

    private Integer duplicates;

    private Integer deleted;

    public Integer getReportId()
    {
        return reportId;
    }

    public void setReportId(Integer reportId)
    {
        this.reportId = reportId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public boolean isPreview()
    {
        return preview;
    }

    public void setPreview(boolean preview)
    {
        this.preview = preview;
    }

    public String getBaseFolder()
    {
        return baseFolder;
    }

    public void setBaseFolder(String baseFolder)
    {
        this.baseFolder = baseFolder;
    }

    /**
     * Returns the held Date itself, so changing it changes this report; the same holds for getEnd
     * and both setters.
     */
    public Date getStart()
    {
        return start;
    }

    public void setStart(Date start)
    {
        this.start = start;
    }

    public Date getEnd()
    {
        return end;
    }

    public void setEnd(Date end)
    {
        this.end = end;
    }

    public Integer getLoaded()
    {
        return loaded;
    }

    public void setLoaded(Integer loaded)
    {
        this.loaded = loaded;
    }

    public Integer getSaved()
    {
        return saved;
    }

    public void setSaved(Integer saved)
    {
        this.saved = saved;
    }

    public Integer getCompleted()
    {
        return completed;
    }

    public void setCompleted(Integer completed)
    {
        this.completed = completed;
    }

    public Integer getMusicBrainz()
    {
        return musicBrainz;
    }

    public void setMusicBrainz(Integer musicBrainz)
    {
        this.musicBrainz = musicBrainz;
    }

    public void setMusicBrainzSong(Integer musicBrainzSong)
    {
        this.musicBrainzSong = musicBrainzSong;
    }

    public Integer getDiscogs()
    {
        return discogs;
    }

    public void setDiscogs(Integer discogs)
    {
        this.discogs = discogs;
    }

    public Integer getArtwork()
    {
        return artwork;
    }

    public void setArtwork(Integer artwork)
    {
        this.artwork = artwork;
    }

    public Integer getAcousticBrainz()
    {
        return acousticBrainz;
    }

    public void setAcousticBrainz(Integer acousticBrainz)
    {
        this.acousticBrainz = acousticBrainz;
    }

    public Integer getDuplicates()
    {
        return duplicates;
    }

    public void setDuplicates(Integer duplicates)
    {
        this.duplicates = duplicates;
    }

    public Integer getDeleted()
    {
        return deleted;
    }

    public void setDeleted(Integer deleted)
    {
        this.deleted = deleted;
    }
}
