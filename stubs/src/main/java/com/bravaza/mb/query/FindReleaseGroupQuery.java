package com.bravaza.mb.query;

/**
 * Stand-in for the MusicBrainz client library's search for release groups: searches the stand-in catalogue.
 */
public class FindReleaseGroupQuery extends MusicBrainzServerQuery
{
    /**
     * Creates the search; set its query and limit with {@link #setParam}.
     */
    public FindReleaseGroupQuery()
    {
        super("release-group");
    }
}
