package com.bravaza.jthinksearch.client.schema;

/**
 * Stand-in for the maker's release types, primary and secondary together, as release groups name them.
 */
public enum ReleaseType
{
    ALBUM("Album"),
    SINGLE("Single"),
    SOUNDTRACK("Soundtrack");

    private final String value;

    ReleaseType(String value)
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
