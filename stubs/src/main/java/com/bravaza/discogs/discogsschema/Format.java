package com.bravaza.discogs.discogsschema;

/**
 * Stand-in for the Discogs schema's format of a release, named as in the Discogs API: the type that
 * DiscogsMediaFormat checks against the preferred media.
 */
public class Format
{
    private String name;

    /**
     * @return name
     */
    public String getName()
    {
        return name;
    }
}
