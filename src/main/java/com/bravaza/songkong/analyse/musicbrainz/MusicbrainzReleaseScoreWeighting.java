/*
 * Fixed point weights for scoring MusicBrainz release and track matches, exposed through static
 * getters.
 */
package com.bravaza.songkong.analyse.musicbrainz;

public class MusicbrainzReleaseScoreWeighting
{

    /**
     * The release-level weights total 100: country 30, date 20, track total 20, and format,
     * original and official 10 each.
     */
    private static final int RELEASE_COUNTRY_SCORE = 30;
    private static final int RELEASE_DATE_SCORE = 20;
    private static final int RELEASE_TRACKTOTAL_SCORE = 20;
    private static final int RELEASE_FORMAT_SCORE = 10;
    private static final int RELEASE_ORIGINAL = 10;
    private static final int RELEASE_OFFICIAL = 10;

    /**
     * The track-level weights also total 100: title 50, duration 25 and track number 25.
     */
    private static final int TRACK_TITLE_SCORE = 50;
    private static final int TRACK_DURATION_SCORE = 25;
    private static final int TRACK_NO_SCORE = 25;

    public static int getReleaseCountryScore()
    {
        return RELEASE_COUNTRY_SCORE;
    }

    public static int getReleaseDateScore()
    {
        return RELEASE_DATE_SCORE;
    }

    public static int getReleaseFormatScore()
    {
        return RELEASE_FORMAT_SCORE;
    }

    public static int getReleaseTrackTotalScore()
    {
        // Delegates to the private getter, which returns the same 20 as RELEASE_TRACKTOTAL_SCORE.
        return getReleaseTracktotalScore();
    }

    public static int getTrackTitleScore()
    {
        return TRACK_TITLE_SCORE;
    }

    public static int getTrackDurationScore()
    {
        return TRACK_DURATION_SCORE;
    }

    public static int getTrackNoScore()
    {
        return TRACK_NO_SCORE;
    }

    private static int getReleaseTracktotalScore()
    {
        return RELEASE_TRACKTOTAL_SCORE;
    }

    public static int getReleaseOriginal()
    {
        return RELEASE_ORIGINAL;
    }

    public static int getReleaseOfficial()
    {
        return RELEASE_OFFICIAL;
    }
}
