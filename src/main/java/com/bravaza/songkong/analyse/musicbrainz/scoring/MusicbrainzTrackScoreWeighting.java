package com.bravaza.songkong.analyse.musicbrainz.scoring;

/**
 * Used to store all weightings used in Musicbrainz Scoring system
 */
public class MusicbrainzTrackScoreWeighting
{
    /**
     * The twelve weights add up to 100 (18+26+5+5+15+3+8+6+6+2+3+3), so each one reads as a share
     * of that total; raising one without lowering another changes the total.
     */
    private static final int ARTIST = 18;
    private static final int TITLE = 26;

    /**
     * The track-level fields (artist, title, duration, track no) carry 54 of the 100, and title
     * alone is the largest single weight.
     */
    private static final int TRACK_DURATION = 5;
    private static final int TRACK_NO = 5;

    /**
     * Matching the release on other metadata weighs 15, more than any single release trait below.
     */
    private static final int RELEASE_META_MATCH = 15;

    /**
     * The release traits from here down total 31 (3+8+6+6+2+3+3); together with the metadata match
     * they make up the remaining 46.
     */
    private static final int RELEASE_TYPE = 3;
    private static final int RELEASE_TOTAL_TRACK = 8;
    private static final int RELEASE_REUSED = 6;
    private static final int RELEASE_COUNTRY = 6;

    private static final int RELEASE_OFFICIAL = 2;
    private static final int RELEASE_ORIGINAL = 3;
    private static final int RELEASE_FORMAT_SCORE = 3;


    /**
     * How important is matching the artist name
     *
     * @return
     */
    public static int getArtist()
    {
        return ARTIST;
    }

    /**
     * How important is matching the title name
     *
     * @return
     */
    public static int getTitle()
    {
        return TITLE;
    }

    /**
     * How important is matching the track duration
     *
     * @return
     */
    public static int getTrackDuration()
    {
        return TRACK_DURATION;
    }

    /**
     * How important is matching the track no
     *
     * @return
     */
    public static int getTrackNo()
    {
        return TRACK_NO;
    }

    /**
     * How important is matching the release on other metadata fields
     *
     * @return
     */
    public static int getReleaseMetaMatch()
    {
        return RELEASE_META_MATCH;
    }

    /**
     * How important is have correct release type
     *
     * @return
     */
    public static int getReleaseType()
    {
        return RELEASE_TYPE;
    }

    /**
     * How important is matching total number of tracks in release
     *
     * @return
     */
    public static int getReleaseTotalTrack()
    {
        return RELEASE_TOTAL_TRACK;
    }

    /**
     * How important is matching the number of times this release has been reused by itself
     *
     * @return
     */
    public static int getReleaseReused()
    {
        return RELEASE_REUSED;
    }

    /**
     * How important is matching the country (assuming this is known)
     *
     * @return
     */
    public static int getReleaseCountry()
    {
        return RELEASE_COUNTRY;
    }

    /**
     * How important is that release is official
     *
     * @return
     */
    public static int getReleaseOfficial()
    {
        return RELEASE_OFFICIAL;
    }

    /**
     * How important release is listed has being the original release
     *
     * @return
     */
    public static int getReleaseOriginal()
    {
        return RELEASE_ORIGINAL;
    }


    /**
     * How important format is compared to the media this track is stored on
     *
     * @return
     */
    public static int getReleaseFormatScore()
    {
        return RELEASE_FORMAT_SCORE;
    }

}
