package com.bravaza.discogs.discogsschema;

/**
 * Stand-in for the Discogs schema's master release (read from the catalogue's Discogs JSON, named as in the Discogs
 * API).
 */
public class Master
{
    private int id;
    private Image[] images;

    /**
     * @return id
     */
    public int getId()
    {
        return id;
    }

    /**
     * @return images
     */
    public Image[] getImages()
    {
        return images;
    }
}
