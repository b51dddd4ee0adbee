package com.bravaza.songkong.analyse.naim;

import com.bravaza.songlayer.Song;

/**
 * A song being updated from Naim metadata, with the artist, title, track number and AllMusicGuide track id that the
 * metadata gave it, whether or not the user's options let them be written to the song itself.
 */
public class SongWrapper
{
    private final Song song;
    private String artist;
    private String title;
    private String trackNo;
    private String amgTrackId;

    public SongWrapper(Song song)
    {
        this.song = song;
    }

    public Song getSong()
    {
        return song;
    }

    public int getRecNo()
    {
        return song.getRecNo();
    }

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

    public String getTrackNo()
    {
        return trackNo;
    }

    public void setTrackNo(String trackNo)
    {
        this.trackNo = trackNo;
    }

    public String getAmgTrackId()
    {
        return amgTrackId;
    }

    public void setAmgTrackId(String amgTrackId)
    {
        this.amgTrackId = amgTrackId;
    }
}
