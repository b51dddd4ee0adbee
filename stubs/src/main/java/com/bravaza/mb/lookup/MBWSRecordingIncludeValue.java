package com.bravaza.mb.lookup;

/**
 * Stand-in for the MusicBrainz client library's include values of recording lookups: what a lookup returns besides the
 * entity itself.
 */
public enum MBWSRecordingIncludeValue
{
    ARTISTS("artists"),
    ARTIST_RELATIONS("artist-rels"),
    ISRCS("isrcs"),
    MEDIA("media"),
    RELEASES("releases"),
    RELEASE_RELATIONS("release-rels"),
    TAGS("tags"),
    TRACK_RELATIONS("recording-rels"),
    URL_RELATIONS("url-rels");

    private final String includeVal;

    MBWSRecordingIncludeValue(String includeVal)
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
