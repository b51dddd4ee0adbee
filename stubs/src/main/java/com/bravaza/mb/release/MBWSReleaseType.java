package com.bravaza.mb.release;

/**
 * Stand-in for the MusicBrainz client library's release types, named as the MusicBrainz web service writes them.
 */
public enum MBWSReleaseType
{
    ALBUM("album");

    private final String name;

    MBWSReleaseType(String name)
    {
        this.name = name;
    }

    /**
     * @return the type's name, in lower case
     */
    public String getName()
    {
        return name;
    }
}
