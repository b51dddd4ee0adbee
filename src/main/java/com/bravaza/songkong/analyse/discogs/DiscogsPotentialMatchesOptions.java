package com.bravaza.songkong.analyse.discogs;

/**
 * This defines the criteria we use to filter the skeleton matches (matches that do not contain the track listing)
 * down which should contain the selected tags
 * <p/>
 * This is a set of checkboxes the user can choose to further filter results the filters are applied together
 * the user can gradually narrow down the results they can choose as many as they want at a time, but each time
 * they unselect or select a new filter then the results are filtered again by creating a completely new filtered
 * list (still based on the options specified)
 * <p/>
 * The filters are inclusive or exclusive depending upon the option, for example selecting
 * SINGLE_ARTIST_COMPILATIONS include any single artist compilations (i.e VA artist may or may not be included)
 * or if you select VARIOUS_ARTIST_COMPILATIONS then only VA compilations are included and all other artists are excluded.
 *
 * @see DiscogsPotentialMatches
 */
public enum DiscogsPotentialMatchesOptions
{
    /**
     * Only include matches that match exactly the country, if not selected matches with a defined country included
     */
    COUNTRY,

    /**
     * The Release Title is similar to the Title of the release as discovered by checking the majority of matched
     * tracks
     */
    RELEASE_TITLE,

    /**
     * Only include tracks that are of type VA (compilations etc).
     */
    VARIOUS_ARTIST_COMPILATIONS,

    /**
     * Single artist compilations
     */
    SINGLE_ARTIST_COMPILATIONS,

    /**
     * Video releases
     */
    VIDEO,


}
