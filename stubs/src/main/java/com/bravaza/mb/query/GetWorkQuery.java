package com.bravaza.mb.query;

/**
 * Stand-in for the MusicBrainz client library's lookup of a work by id: looks it up in the stand-in catalogue.
 */
public class GetWorkQuery extends MusicBrainzGetQuery
{
    /**
     * @param id the MusicBrainz id to look up
     */
    public GetWorkQuery(String id)
    {
        super("work", id);
    }
}
