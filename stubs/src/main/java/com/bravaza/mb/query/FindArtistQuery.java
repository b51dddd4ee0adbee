package com.bravaza.mb.query;

/**
 * Stand-in for the MusicBrainz client library's search for artists: searches the stand-in catalogue.
 */
public class FindArtistQuery extends MusicBrainzServerQuery
{
    /**
     * Creates the search; set its query and limit with {@link #setParam}.
     */
    public FindArtistQuery()
    {
        super("artist");
    }
}
