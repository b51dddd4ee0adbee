package com.bravaza.discogs.discogsschema;

/**
 * Stand-in for the Discogs schema's format of a release (read from the catalogue's Discogs JSON, named as in the
 * Discogs API).
 */
public class Format
{
    private String name;
    private String qty;
    private String[] descriptions;

    /**
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return qty
     */
    public String getQty()
    {
        return qty;
    }

    /**
     * @return descriptions
     */
    public String[] getDescriptions()
    {
        return descriptions;
    }
}
