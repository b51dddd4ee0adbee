package com.bravaza.songkong.analyse.artist;

import java.util.Objects;

/**
 * Artist, title and album of one song as submitted by users; equal when all three are equal, so that the same
 * submission made several times can be counted.
 */
public class ArtistTitleAlbum
{
    private String artist;
    private String title;
    private String album;

    public String getArtist()
    {
        return artist;
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getAlbum()
    {
        return album;
    }

    public void setAlbum(String album)
    {
        this.album = album;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ArtistTitleAlbum))
        {
            return false;
        }
        ArtistTitleAlbum other = (ArtistTitleAlbum) o;
        return Objects.equals(artist, other.artist) && Objects.equals(title, other.title) && Objects.equals(album, other.album);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(artist, title, album);
    }

    @Override
    public String toString()
    {
        return artist + ":" + title + ":" + album;
    }
}
