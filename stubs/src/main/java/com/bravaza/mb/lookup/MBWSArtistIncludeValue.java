package com.bravaza.mb.lookup;

/**
 * Stand-in for the MusicBrainz client library's include values of artist lookups: what a lookup returns besides the
 * entity itself.
 */
public enum MBWSArtistIncludeValue
{
    ALIASES("aliases"),
    TAGS("tags");

    private final String includeVal;

    MBWSArtistIncludeValue(String includeVal)
    {
        this.includeVal = includeVal;
    }

    /**
     * @return the value as written in the {@code inc} parameter
     */
    public String getIncludeVal()
    {
        return includeVal;
    }
}
