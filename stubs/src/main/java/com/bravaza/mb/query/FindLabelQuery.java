package com.bravaza.mb.query;

/**
 * Stand-in for the MusicBrainz client library's search for labels: searches the stand-in catalogue.
 */
public class FindLabelQuery extends MusicBrainzServerQuery
{
    /**
     * Creates the search; set its query and limit with {@link #setParam}.
     */
    public FindLabelQuery()
    {
        super("label");
    }
}
