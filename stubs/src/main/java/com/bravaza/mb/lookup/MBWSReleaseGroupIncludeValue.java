package com.bravaza.mb.lookup;

/**
 * Stand-in for the MusicBrainz client library's include values of release group lookups: what a lookup returns
 * besides the entity itself.
 */
public enum MBWSReleaseGroupIncludeValue
{
    ARTISTS("artists"),
    RELEASES("releases"),
    URL_RELS("url-rels");

    private final String includeVal;

    MBWSReleaseGroupIncludeValue(String includeVal)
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
