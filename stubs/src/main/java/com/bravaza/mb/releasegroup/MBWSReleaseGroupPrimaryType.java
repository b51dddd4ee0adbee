package com.bravaza.mb.releasegroup;

/**
 * Stand-in for the MusicBrainz client library's release group primary types, named in lower case.
 */
public enum MBWSReleaseGroupPrimaryType
{
    SINGLE("single"),
    EP("ep");

    private final String name;

    MBWSReleaseGroupPrimaryType(String name)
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
