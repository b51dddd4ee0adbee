package com.bravaza.bandcamp;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Bandcamp client's album page.
 */
public class Album
{
    private long id;
    private String title;
    private String artist;
    private String albumUrl;
    private String type;
    private String publishDate;
    private String credits;
    private String recordingLocation;
    private String image;
    private List<String> genres = new ArrayList<>();
    private List<Performer> performers = new ArrayList<>();
    private Map<Role, List<Performer>> otherRoles = new EnumMap<>(Role.class);
    private List<Track> trackList = new ArrayList<>();

    /**
     * @return Bandcamp's id of the album
     */
    public long getId()
    {
        return id;
    }

    /**
     * @return album title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return the album's artist
     */
    public String getArtist()
    {
        return artist;
    }

    /**
     * @return address of the album page
     */
    public String getAlbumUrl()
    {
        return albumUrl;
    }

    /**
     * @return release type, such as AlbumRelease or SingleRelease
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return publishing date, as "dd MMM yyyy HH:mm:ss zzz"
     */
    public String getPublishDate()
    {
        return publishDate;
    }

    /**
     * @return the credits text of the page, or null
     */
    public String getCredits()
    {
        return credits;
    }

    /**
     * @return where the album was recorded, or null
     */
    public String getRecordingLocation()
    {
        return recordingLocation;
    }

    /**
     * @return address of the cover image; an image of the catalogue (named without a scheme) as a file url
     */
    public String getImage()
    {
        if (image == null || image.contains(":"))
        {
            return image;
        }
        return new File(System.getProperty("songkong.catalogue", "stubs/catalogue"), image).toURI().toString();
    }

    /**
     * @return the genre tags of the page
     */
    public List<String> getGenres()
    {
        return genres;
    }

    /**
     * @return the performers credited, with their instruments
     */
    public List<Performer> getPerformers()
    {
        return performers;
    }

    /**
     * @return the other people credited, by role
     */
    public Map<Role, List<Performer>> getOtherRoles()
    {
        return otherRoles;
    }

    /**
     * @return the tracks in order
     */
    public List<Track> getTrackList()
    {
        return trackList;
    }
}
