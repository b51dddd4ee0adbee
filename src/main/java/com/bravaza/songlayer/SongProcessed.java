package com.bravaza.songlayer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The facts about a song that a task processed which its report shows.
 */
@Entity
@Table(name = "SongProcessed")
public class SongProcessed
{
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private Integer reportId;

    private Integer recNo;

    @Column(length = 4000)
    private String filename;

    @Column(length = 1000)
    private String albumName;

    @Column(length = 1000)
    private String albumArtist;

    @Column(length = 1000)
    private String artist;

    @Column(length = 1000)
    private String composer;

    @Column(length = 1000)
    private String work;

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

    public String getAlbumName()
    {
        return albumName;
    }

    public void setAlbumName(String albumName)
    {
        this.albumName = albumName;
    }

    public String getAlbumArtist()
    {
        return albumArtist;
    }

    public void setAlbumArtist(String albumArtist)
    {
        this.albumArtist = albumArtist;
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public String getComposer()
    {
        return composer;
    }

    public void setComposer(String composer)
    {
        this.composer = composer;
    }

    public String getWork()
    {
        return work;
    }

    public void setWork(String work)
    {
        this.work = work;
    }
}
