package com.bravaza.discogs.discogsschema;

/**
 * Stand-in for the Discogs schema's artist credited on a release or track (read from the catalogue's Discogs JSON,
 * named as in the Discogs API).
 */
public class Artist
{
    private String name;
    private String role;
    private String join;

    /**
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return role
     */
    public String getRole()
    {
        return role;
    }

    /**
     * @return join
     */
    public String getJoin()
    {
        return join;
    }
}
