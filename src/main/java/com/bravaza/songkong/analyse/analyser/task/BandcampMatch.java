package com.bravaza.songkong.analyse.analyser.task;

import com.bravaza.bandcamp.Album;
import com.bravaza.bandcamp.Artist;

/**
 * A Bandcamp album found for a song group, with its artist when the album was found on the artist's own site.
 */
public class BandcampMatch
{
    private final Artist artist;
    private final Album album;

    public BandcampMatch(Artist artist, Album album)
    {
        this.artist = artist;
        this.album = album;
    }

    /**
     * @return the artist, null if the album was found on a label or compilation site
     */
    public Artist getArtist()
    {
        return artist;
    }

    public Album getAlbum()
    {
        return album;
    }
}
