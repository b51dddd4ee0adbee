package com.bravaza.mb.query;

/**
 * Stand-in for the MusicBrainz client library's lookup of a release by id: looks it up in the stand-in catalogue.
 */
public class GetReleaseQuery extends MusicBrainzGetQuery
{
    /**
     * @param id the MusicBrainz id to look up
     */
    public GetReleaseQuery(String id)
    {
        super("release", id);
    }
}
