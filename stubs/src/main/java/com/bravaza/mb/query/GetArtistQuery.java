package com.bravaza.mb.query;

/**
 * Stand-in for the MusicBrainz client library's lookup of an artist by id: looks it up in the stand-in catalogue.
 */
public class GetArtistQuery extends MusicBrainzGetQuery
{
    /**
     * @param id the MusicBrainz id to look up
     */
    public GetArtistQuery(String id)
    {
        super("artist", id);
    }
}
