package com.bravaza.discogs.discogsschema;

/**
 * Stand-in for the Discogs schema's release (read from the catalogue's Discogs JSON, named as in the Discogs API).
 */
public class Release
{
    private int id;
    private String title;
    private int master_id;
    private String country;
    private String released;
    private Artist[] artists;
    private Artist[] extraartists;
    private Format[] formats;
    private Label[] labels;
    private Track[] tracklist;
    private Image[] images;

    /**
     * @return id
     */
    public int getId()
    {
        return id;
    }

    /**
     * @return title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return master_id
     */
    public int getMaster_id()
    {
        return master_id;
    }

    /**
     * @return country
     */
    public String getCountry()
    {
        return country;
    }

    /**
     * @return released
     */
    public String getReleased()
    {
        return released;
    }

    /**
     * @return artists
     */
    public Artist[] getArtists()
    {
        return artists;
    }

    /**
     * @return extraartists
     */
    public Artist[] getExtraartists()
    {
        return extraartists;
    }

    /**
     * @return formats
     */
    public Format[] getFormats()
    {
        return formats;
    }

    /**
     * @return labels
     */
    public Label[] getLabels()
    {
        return labels;
    }

    /**
     * @return tracklist
     */
    public Track[] getTracklist()
    {
        return tracklist;
    }

    /**
     * @return images
     */
    public Image[] getImages()
    {
        return images;
    }
}
