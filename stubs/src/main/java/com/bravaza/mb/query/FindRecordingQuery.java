package com.bravaza.mb.query;

/**
 * Stand-in for the MusicBrainz client library's search for recordings: searches the stand-in catalogue.
 */
public class FindRecordingQuery extends MusicBrainzServerQuery
{
    /**
     * Creates the search; set its query and limit with {@link #setParam}.
     */
    public FindRecordingQuery()
    {
        super("recording");
    }
}
