package com.bravaza.songkong.analyse.discogs;

/**
 * Class used for weighting fields when searching for track matches on Discogs
 */
public class DiscogsReleaseScoreWeighting
{
    /**
     * Country matches
     *
     */
    private static final int RELEASE_COUNTRY_SCORE = 30;

    /**
     * Date matches
     */
    private static final int RELEASE_DATE_SCORE = 30;

    /**
     * Format matches
     */
    private static final int RELEASE_FORMAT_SCORE = 20;

    /**
     * Release total track matches
     */
    private static final int RELEASE_TRACKTOTAL_SCORE = 20;


    /**
     * Track Title matches
     */
    private static final int TRACK_TITLE_SCORE = 40;


    /**
     * Track duration matches
     *
     */
    private static final int TRACK_DURATION_SCORE = 30;

    /**
     * Track no matches
     *
     */
    private static final int TRACK_NO_SCORE = 30;




    /**
     * The release-level weights add up to 100: country 30, date 30, format 20 and track total 20.
     * Raising one weight shifts the balance against the others unless another is lowered.
     */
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
            return RELEASE_TRACKTOTAL_SCORE;
        }

    /**
     * @return score for track title
     */
    public static int getTrackTitleScore()
    {
        // The track-level weights also add up to 100: title 40, duration 30 and track number 30.
        return TRACK_TITLE_SCORE;
    }


    /**
     * @return score for track duration
     */
    public static int getTrackDurationScore()
    {
        return TRACK_DURATION_SCORE;
    }

    /**
     * @return score for track No
     */
    public static int getTrackNoScore()
    {
        return TRACK_NO_SCORE;
    }


}
