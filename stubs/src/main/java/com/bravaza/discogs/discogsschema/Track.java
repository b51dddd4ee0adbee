package com.bravaza.discogs.discogsschema;

/**
 * Stand-in for the Discogs schema's track of a release's tracklist (read from the catalogue's Discogs JSON, named as
 * in the Discogs API); a heading has no position.
 */
public class Track
{
    private String position;
    private String title;
    private Artist[] artists;

    /**
     * @return position
     */
    public String getPosition()
    {
        return position;
    }

    /**
     * @return title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return artists
     */
    public Artist[] getArtists()
    {
        return artists;
    }
}
