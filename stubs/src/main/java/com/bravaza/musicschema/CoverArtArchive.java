package com.bravaza.musicschema;

/**
 * Stand-in for the maker's artwork class: where a release's cover art is. The artwork is the URL
 * of the front image, the front the width of that image, and the Discogs id the Discogs release
 * whose image can stand in.
 */
public class CoverArtArchive
{
    private String artwork;
    private String front;
    private Integer discogsid;

    /** @return the URL of the front image, or null */
    public String getArtwork()
    {
        return artwork;
    }

    /** @param artwork the URL of the front image */
    public void setArtwork(String artwork)
    {
        this.artwork = artwork;
    }

    /** @return the width of the front image, or null */
    public String getFront()
    {
        return front;
    }

    /** @return the Discogs release id, or null */
    public Integer getDiscogsid()
    {
        return discogsid;
    }
}
