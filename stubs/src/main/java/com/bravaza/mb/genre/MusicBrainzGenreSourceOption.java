package com.bravaza.mb.genre;

/**
 * Stand-in for the MusicBrainz client library's genre source options: from which entities' tags genres are taken,
 * one level or several.
 */
public enum MusicBrainzGenreSourceOption
{
    TRACK,
    RELEASE,
    RELEASE_GROUP,
    ARTIST,
    TRACK_RELEASE,
    TRACK_RELEASE_RELEASEGROUP,
    TRACK_RELEASE_RELEASEGROUP_ARTIST
}
