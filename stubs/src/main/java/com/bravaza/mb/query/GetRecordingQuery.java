package com.bravaza.mb.query;

/**
 * Stand-in for the MusicBrainz client library's lookup of a recording by id: looks it up in the stand-in catalogue.
 */
public class GetRecordingQuery extends MusicBrainzGetQuery
{
    /**
     * @param id the MusicBrainz id to look up
     */
    public GetRecordingQuery(String id)
    {
        super("recording", id);
    }
}
