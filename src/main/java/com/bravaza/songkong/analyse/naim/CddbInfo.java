package com.bravaza.songkong.analyse.naim;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The contents of a cddbinfo.txt file, the CD database entry of a ripped disc: disc id, title ("Artist / Album"),
 * artist, album, year, genre and the tracks in disc order.
 */
public class CddbInfo
{
    private String discId;
    private String title;
    private String artist;
    private String album;
    private String year;
    private String genre;
    private final List<CddbTrack> tracks = new ArrayList<>();

    public String getDiscId()
    {
        return discId;
    }

    public void setDiscId(String discId)
    {
        this.discId = discId;
    }

    /**
     * @return the disc title as given, usually "Artist / Album"
     */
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

    public String getAlbum()
    {
        return album;
    }

    public void setAlbum(String album)
    {
        this.album = album;
    }

    public String getYear()
    {
        return year;
    }

    public void setYear(String year)
    {
        this.year = year;
    }

    public String getGenre()
    {
        return genre;
    }

    public void setGenre(String genre)
    {
        this.genre = genre;
    }

    /**
     * @return true if the genre is classical music
     */
    public boolean isClassicalGenre()
    {
        return genre != null && genre.trim().toLowerCase(Locale.ROOT).startsWith("classical");
    }

    public List<CddbTrack> getTracks()
    {
        return tracks;
    }

    public int getTrackCount()
    {
        return tracks.size();
    }

    /**
     * @param position position of the track on the disc, counting from 0
     */
    public CddbTrack getTrack(Integer position)
    {
        return tracks.get(position);
    }
}
