/*
 * Lists the conditions under which a Discogs value may replace an existing song field.
 */
package com.bravaza.songkong.analyse.discogs;

/**
 * Discogs Overwrite Field Options
 */
public enum DiscogsOverwriteFieldOptions
{
    OVERWRITE_ALWAYS,
    OVERWRITE_IF_EMPTY,
    OVERWRITE_NEVER,
    OVERWRITE_IF_EMPTY_OR_NO_MB_MATCH,
    OVERWRITE_IF_BETTER_QUALITY,
    OVERWRITE_IFINBLACKLISTLABEL
}
