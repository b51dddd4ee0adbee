package com.bravaza.discogs.query;

/**
 * Stand-in for the Discogs client's release search fields.
 */
public enum DiscogsReleaseSearchField
{
    RELEASE_TITLE,
    ARTIST
}
