package com.bravaza.discogs.discogsschema;

/**
 * Stand-in for the Discogs schema's label of a release (read from the catalogue's Discogs JSON, named as in the
 * Discogs API).
 */
public class Label
{
    private String name;
    private String catno;

    /**
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return catno
     */
    public String getCatno()
    {
        return catno;
    }
}
