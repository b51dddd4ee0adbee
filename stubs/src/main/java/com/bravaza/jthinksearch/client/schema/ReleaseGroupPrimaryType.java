package com.bravaza.jthinksearch.client.schema;

/**
 * Stand-in for the maker's release group primary types.
 */
public enum ReleaseGroupPrimaryType
{
    ALBUM("Album"),
    SINGLE("Single"),
    EP("EP"),
    OTHER("Other");

    private final String value;

    ReleaseGroupPrimaryType(String value)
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
