/*
 * Holds fixed integer weights for the parts of a track match, exposed through static getters only.
 */
package com.bravaza.songkong.match;

/**
 * Weightings used when scoring a track match
 */
public class TrackScoreWeighting
{
    /**
     * The six weights sum to 67 (17+24+5+5+13+3); title and artist together carry 41 of that.
     */
    private static final int ARTIST = 17;
    private static final int TITLE = 24;
    private static final int TRACK_DURATION = 5;
    private static final int TRACK_NO = 5;

    private static final int RELEASE_META_MATCH = 13;
    private static final int RELEASE_TYPE = 3;



    public static int getArtist()
    {
        return ARTIST;
    }

    public static int getTitle()
    {
        return TITLE;
    }

    public static int getTrackDuration()
    {
        return TRACK_DURATION;
    }

    public static int getTrackNo()
    {
        return TRACK_NO;
    }

    public static int getReleaseMetaMatch()
    {
        return RELEASE_META_MATCH;
    }

    public static int getReleaseType()
    {
        return RELEASE_TYPE;
    }
}
