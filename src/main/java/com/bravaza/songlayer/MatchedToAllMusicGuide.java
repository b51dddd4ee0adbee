/*
 * Adds, to the fields of AbstractMatchedSong, the AllMusic release a song was matched to: its
 * title, artist and catalogue number. It also holds the matched track's title and artist and a
 * guid string, for the report's rows.
 */
package com.bravaza.songlayer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A song a task matched to an AllMusic release, for its report.
 */
@Entity
@Table(name = "MatchedToAllMusicGuide")
public class MatchedToAllMusicGuide extends AbstractMatchedSong
{
    /**
     * The text columns here are widened to 1000 characters; catNo and randomGuid keep the JPA
     * default length of 255.
     */
    @Column(length = 1000)
    private String releaseTitle;

    @Column(length = 1000)
    private String releaseArtist;

    private String catNo;

    @Column(length = 1000)
    private String title;

    @Column(length = 1000)
    private String artist;

    /**
     * Only stored and returned; nothing in this class creates its value.
     */
    private String randomGuid;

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
