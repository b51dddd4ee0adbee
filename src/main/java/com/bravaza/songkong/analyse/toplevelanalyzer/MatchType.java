package com.bravaza.songkong.analyse.toplevelanalyzer;

/**
 * Way in which we did match to Musicbrainz
 */
public enum MatchType
{
    //Song was matched by its linked acoustid
    ALBUNACK_ACOUSTID_MATCH,
    //Song was matched using the MusicBrainz Lookup based on Song Metatada
    METADATA,
    //Song was matched using the acoustid server lookup
    ACOUSTID
}
