package com.bravaza.jthinksearch.client.schema;

/**
 * Stand-in for the maker's release group secondary types.
 */
public enum ReleaseGroupSecondaryType
{
    COMPILATION("Compilation"),
    SOUNDTRACK("Soundtrack"),
    INTERVIEW("Interview"),
    LIVE("Live"),
    REMIX("Remix");

    private final String value;

    ReleaseGroupSecondaryType(String value)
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
