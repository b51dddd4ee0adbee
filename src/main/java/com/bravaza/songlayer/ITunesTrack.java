package com.bravaza.songlayer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A track of the iTunes or Music library, as found when the library was last read (one reading per creation counter).
 */
@Entity
@Table(name = "ITunesTrack")
public class ITunesTrack
{
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private Integer dbCreationCounter;

    @Column(length = 1000)
    private String name;

    @Column(length = 4000)
    private String originalLocation;

    @Column(length = 4000)
    private String location;

    private String persistent;

    private int persistentLow;

    private int persistentHigh;

    protected ITunesTrack()
    {
    }

    /**
     * A track of the macOS library, known by its persistent id.
     */
    public ITunesTrack(Integer dbCreationCounter, String name, String originalLocation, String location, String persistent)
    {
        this.dbCreationCounter = dbCreationCounter;
        this.name = name;
        this.originalLocation = originalLocation;
        this.location = location;
        this.persistent = persistent;
    }

    /**
     * A track of the Windows library, known by the two halves of its persistent id.
     */
    public ITunesTrack(Integer dbCreationCounter, String name, String originalLocation, String location, int persistentLow, int persistentHigh)
    {
        this.dbCreationCounter = dbCreationCounter;
        this.name = name;
        this.originalLocation = originalLocation;
        this.location = location;
        this.persistentLow = persistentLow;
        this.persistentHigh = persistentHigh;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public String getPersistent()
    {
        return persistent;
    }

    public int getPersistentLow()
    {
        return persistentLow;
    }

    public int getPersistentHigh()
    {
        return persistentHigh;
    }
}
