/*
 * Holds an Artist and a CoverImage as a plain mutable pair; both fields stay null until their
 * setters are called.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.musicschema.Artist;
import com.bravaza.songlayer.CoverImage;

/**
 * A CoverImage and its associated Artist
 */
public class ArtistCoverImage
{
    private Artist artist;
    private CoverImage coverImage;

    public Artist getArtist()
    {
        return artist;
    }

    public void setArtist(Artist artist)
    {
        this.artist = artist;
    }

    public CoverImage getCoverImage()
    {
        return coverImage;
    }

    public void setCoverImage(CoverImage coverImage)
    {
        this.coverImage = coverImage;
    }
}
