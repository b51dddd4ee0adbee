package com.bravaza.songkong.analyse.musicbrainz;

public enum PotentialMatchesOptions
{
    COUNTRY,
    TRACK_TOTAL,         //Near to track total
    RELEASE_TITLE_LOW,
    RELEASE_TITLE_HIGH,
    VARIOUS_ARTIST_COMPILATIONS,
    SINGLE_ARTIST_COMPILATIONS,
    VIDEO,
    //Single or EP
    SINGLE_OR_EP,
    /**
     * Requires the exact track total, whereas TRACK_TOTAL only needs it to be near.
     */
    TRACK_TOTAL_EXACT
    }
