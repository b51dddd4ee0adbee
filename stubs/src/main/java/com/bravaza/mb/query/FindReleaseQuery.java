package com.bravaza.mb.query;

/**
 * Stand-in for the MusicBrainz client library's search for releases: searches the stand-in catalogue.
 */
public class FindReleaseQuery extends MusicBrainzServerQuery
{
    /**
     * Creates the search; set its query and limit with {@link #setParam}.
     */
    public FindReleaseQuery()
    {
        super("release");
    }
}
