/*
 * Three options for a featured artist: keep in artist, discard, or add to title.
 */
package com.bravaza.songkong.analyse.musicbrainz;

public enum FeaturedArtist
{
    INCLUDE_IN_ARTIST,
    DISCARD,
    ADD_TO_TITLE
}
