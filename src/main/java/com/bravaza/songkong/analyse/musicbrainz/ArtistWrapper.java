package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.musicschema.Artist;

import java.util.Objects;

/**
 * Wraps an artist so that the same artist reached through different credits or relations counts once: wrappers are
 * equal when their artists have the same id.
 */
public class ArtistWrapper
{
    private final Artist artist;

    public ArtistWrapper(Artist artist)
    {
        this.artist = artist;
    }

    public Artist getArtist()
    {
        return artist;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ArtistWrapper && Objects.equals(artist.getId(), ((ArtistWrapper) o).artist.getId());
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(artist.getId());
    }
}
