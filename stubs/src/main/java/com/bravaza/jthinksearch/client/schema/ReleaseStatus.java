package com.bravaza.jthinksearch.client.schema;

/**
 * Stand-in for the maker's release statuses.
 */
public enum ReleaseStatus
{
    OFFICIAL("Official");

    private final String value;

    ReleaseStatus(String value)
    {
        this.value = value;
    }

    /**
     * @return the name as MusicBrainz writes it
     */
    public String getName()
    {
        return value;
    }
}
