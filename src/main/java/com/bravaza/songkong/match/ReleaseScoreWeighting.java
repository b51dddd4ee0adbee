package com.bravaza.songkong.match;

/**
 * Just contains weightings for Scores
 */
public class ReleaseScoreWeighting
{
    //Number of matched songs
    private static final int RELEASE_TRACKTOTAL_SCORE = 20;

    //Release date matches
    private static final int RELEASE_DATE_SCORE = 20;

    //Release country matches
    private static final int RELEASE_COUNTRY_SCORE = 10;

    //Release format matches
    private static final int RELEASE_FORMAT_SCORE = 10;

    //Some songs already matched to this release, or total number of tracks matches
    private static final int SOME_SONGS_ALREADY_MATCHED_OR_TRACKTOTAL = 10;

    //Release has decent metadata
    public static final int RELEASE_HAS_DECENT_METADATA = 7;

    //Whether release is marked as an original release
    private static final int RELEASE_ORIGINAL = 7;

    //Whether release is marked as an offical release
    private static final int RELEASE_OFFICIAL = 5;

    //Release is not marked as VA
    private static final int RELEASE_NOT_VA = 4;

    //Release is not marked as SA
    private static final int RELEASE_NOT_SA = 4;

    //Catalogue number matches a cat no in the release
    private static final int RELEASE_CATNO = 3;

    //Score if the track artist matches
    private static final int TRACK_ARTIST_SCORE = 20;

    //Score if album exactly matches
    private static final int ALBUM_TITLE_SCORE = 5;

    //Score if track title exactly matches
    private static final int TRACK_TITLE_SCORE = 25;

    //Score if track title matches when matched by acoustid
    private static final int TRACK_TITLE_ACOUSTID_SCORE = 35;

    //Score if duration is within tolerance
    private static final int TRACK_DURATION_SCORE = 25;

    //Score if exactly the same trackno
    private static final int TRACK_NO_SCORE = 15;

    //AmgReleaseScore

    //Score if the track title exactly matches
    public static final int AMG_TRACK_TITLE_SCORE = 30;

    //Score if the track artist matches
    public static final int AMG_TRACK_ARTIST_SCORE = 15;

    //Score if the duration matches
    public static final int AMG_TRACK_DURATION_SCORE = 40;

    //Score if the track no matches
    public static final int AMG_TRACK_NO_SCORE = 15;

    //NaimunitiRelease Score

    //Score if exactly the same trackno
    public static final int NAIMUNITI_TRACK_NO_SCORE = 50;

    //Score if track title exactly matches
    public static final int NAIMUNITI_TRACK_TITLE_SCORE = 30;

    //Score if track artist matches
    public static final int NAIMUNITI_TRACK_ARTIST_SCORE = 20;

    //End Naimuniti Release Score

    public static int getTrackArtistScore()
    {
        // The five track weights here total 90 (20+5+25+25+15). With the acoustid title weight of
        // 35 in place of the exact title weight of 25, they total 100.
        return TRACK_ARTIST_SCORE;
    }

    public static int getAlbumTitleScore()
    {
        return ALBUM_TITLE_SCORE;
    }

    public static int getReleaseTrackTotalScore()
    {
        // Delegates to the private getter below, whose name differs only in the case of "total";
        // both return the tracktotal weight of 20.
        return getReleaseTracktotalScore();
    }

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

    public static int getReleaseCatNoScore()
    {
        return RELEASE_CATNO;
    }

    public static int getTrackTitleScore()
    {
        return TRACK_TITLE_SCORE;
    }

    public static int getTrackTitleAcoustIdScore()
    {
        // Worth 10 more than an exact title match (35 against 25).
        return TRACK_TITLE_ACOUSTID_SCORE;
    }

    public static int getTrackDurationScore()
    {
        return TRACK_DURATION_SCORE;
    }

    public static int getTrackNoScore()
    {
        return TRACK_NO_SCORE;
    }

    /**
     * Private, so it is reached only through getReleaseTrackTotalScore().
     */
    private static int getReleaseTracktotalScore()
    {
        return RELEASE_TRACKTOTAL_SCORE;
    }

    /**
     * The original (7) and official (5) weights are returned as they are, not scaled.
     */
    public static int getReleaseOriginal()
    {
        return RELEASE_ORIGINAL;
    }

    public static int getReleaseOfficial()
    {
        return RELEASE_OFFICIAL;
    }

    /**
     * IF NOT VA
     */
    public static int getReleaseNotVa()
    {
        // Worth 4, the same as the not SA weight.
        return RELEASE_NOT_VA;
    }

    /**
     * IF NOT SA
     */
    public static int getReleaseNotSa()
    {
        return RELEASE_NOT_SA;
    }

    public static int getSongsAlreadyMatchedToThisRelease()
    {
        // One weight of 10 serves both cases, so "some songs already matched" and "track total
        // matches" give the same value.
        return SOME_SONGS_ALREADY_MATCHED_OR_TRACKTOTAL;
    }
}
