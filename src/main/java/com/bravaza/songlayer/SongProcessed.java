/*
 * Adds album, album artist, artist, composer and work names to the report fields inherited from
 * AbstractReportSong, one SongProcessed row per song a task processed, each filled through its
 * setter.
 */
package com.bravaza.songlayer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The facts about a song that a task processed which its report shows.
 */
@Entity
@Table(name = "SongProcessed")
public class SongProcessed extends AbstractReportSong
{
    /**
     * Length 1000 sizes the column when the schema is created or updated; the same limit holds for
     * all five name columns.
     */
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
