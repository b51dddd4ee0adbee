package com.bravaza.amgschema;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the AMG metadata schema's disc, the root of the amginfo.xml files that a Naim music server writes
 * beside an album: the album, its releases, its tracks and the people credited on it.
 */
@XmlRootElement(name = "disc")
@XmlAccessorType(XmlAccessType.FIELD)
public class Disc
{
    private String albumID;
    private String title;
    private String artistName;
    private String catalogIDNumber;
    private String date;
    private String genreDesc;
    private String language;
    private Releases releases;
    private Tracks tracks;
    private Credits credits;

    /**
     * @return AMG album id
     */
    public String getAlbumID()
    {
        return albumID;
    }

    /**
     * @return album title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return album artist
     */
    public String getArtistName()
    {
        return artistName;
    }

    /**
     * @return catalogue number
     */
    public String getCatalogIDNumber()
    {
        return catalogIDNumber;
    }

    /**
     * @return first release date, as "yyyy mm dd", "yyyy mm" or "yyyy"
     */
    public String getDate()
    {
        return date;
    }

    /**
     * @return genre
     */
    public String getGenreDesc()
    {
        return genreDesc;
    }

    /**
     * @return language name, such as English
     */
    public String getLanguage()
    {
        return language;
    }

    /**
     * @return the releases of the album, or null
     */
    public Releases getReleases()
    {
        return releases;
    }

    /**
     * @return the tracks
     */
    public Tracks getTracks()
    {
        return tracks;
    }

    /**
     * @return the people credited on the album, or null
     */
    public Credits getCredits()
    {
        return credits;
    }

    /**
     * Releases of an album.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Releases
    {
        private List<Release> release = new ArrayList<>();

        /**
         * @return the releases (live list)
         */
        public List<Release> getRelease()
        {
            return release;
        }
    }

    /**
     * Tracks of an album, with their count.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Tracks
    {
        @XmlAttribute
        private BigInteger count;
        private List<Track> track = new ArrayList<>();

        /**
         * @return number of tracks on the disc
         */
        public BigInteger getCount()
        {
            return count;
        }

        /**
         * @return the tracks (live list)
         */
        public List<Track> getTrack()
        {
            return track;
        }
    }

    /**
     * People credited on an album.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Credits
    {
        private List<Credit> credit = new ArrayList<>();

        /**
         * @return the credits (live list)
         */
        public List<Credit> getCredit()
        {
            return credit;
        }
    }
}
