package com.bravaza.mb.lookup;

/**
 * Stand-in for the MusicBrainz client library's include values of release lookups: what a lookup returns besides the
 * entity itself.
 */
public enum MBWSReleaseIncludeValue
{
    ARTISTS("artists"),
    ARTIST_CREDITS("artist-credits"),
    ARTIST_RELATIONS("artist-rels"),
    DISCS("discids"),
    ISRCS("isrcs"),
    LABELS("labels"),
    LABEL_RELATIONS("label-rels"),
    MEDIA("media"),
    RECORDING_LEVEL_RELATIONS("recording-level-rels"),
    RECORDING_RELATIONS("recording-rels"),
    RELEASE_GROUPS("release-groups"),
    RELEASE_RELATIONS("release-rels"),
    TAGS("tags"),
    TRACKS("recordings"),
    URL_RELATIONS("url-rels"),
    WORK_LEVEL_RELATIONS("work-level-rels"),
    WORK_RELATIONS("work-rels");

    private final String includeVal;

    MBWSReleaseIncludeValue(String includeVal)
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
