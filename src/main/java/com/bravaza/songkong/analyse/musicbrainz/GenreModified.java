package com.bravaza.songkong.analyse.musicbrainz;

/**
 * Records at which level (track, release, release group or artist) the genre and the grouping of a song were set,
 * so that once set at one level they are not changed again from a broader level.
 */
public class GenreModified
{
    public static final int NOT_MODIFIED = -1;
    public static final int TRACK_LEVEL = 0;
    public static final int RELEASE_LEVEL = 1;
    public static final int RELEASE_GROUP_LEVEL = 2;
    public static final int ARTIST_LEVEL = 3;

    private int genreLevel = NOT_MODIFIED;
    private int groupingLevel = NOT_MODIFIED;

    public void setGenreModifiedAtLevel(int level)
    {
        genreLevel = level;
    }

    public void setGroupingModifiedAtLevel(int level)
    {
        groupingLevel = level;
    }

    public boolean isGenreModified()
    {
        return genreLevel != NOT_MODIFIED;
    }

    public boolean isGroupingModified()
    {
        return groupingLevel != NOT_MODIFIED;
    }
}
