package com.bravaza.discogs.parse;

/**
 * Stand-in for the Discogs client's format descriptions.
 */
public enum DiscogsFormatDescription
{
    COMPILATION("compilation");

    private final String name;

    DiscogsFormatDescription(String name)
    {
        this.name = name;
    }

    /**
     * @return the description in lower case
     */
    public String getName()
    {
        return name;
    }
}
