package com.bravaza.mb.query;

/**
 * Stand-in for the MusicBrainz client library's lookup of a release group by id: looks it up in the stand-in catalogue.
 */
public class GetReleaseGroupQuery extends MusicBrainzGetQuery
{
    /**
     * @param id the MusicBrainz id to look up
     */
    public GetReleaseGroupQuery(String id)
    {
        super("release-group", id);
    }
}
