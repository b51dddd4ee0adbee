package com.bravaza.songkong.match;

import com.bravaza.musicschema.Medium;

/**
 * Validation
 */
public class Validation
{
    protected static final int TRACK_LENGTH_RANGE_IN_SECONDS = 10;

    /**
     * Test if track length is within range of the given track length
     *
     * @param track
     * @param trackLength
     * @return false if track has a length that is out of range, otherwise true
     */
    public static boolean isTrackLengthWithinDuration(Medium.TrackList.Track track, long trackLength)
    {
        // A null or non-positive track length always passes.
        if ((track.getLength() != null) && (track.getLength().intValue() > 0))
        {
            // Inclusive range of ±10, in the unit of trackLength: trackLength 200 accepts lengths
            // from 190 to 210.
            if (track.getLength().longValue() > (trackLength + TRACK_LENGTH_RANGE_IN_SECONDS))
            {
                return false;
            }
            else if (track.getLength().longValue() < (trackLength - TRACK_LENGTH_RANGE_IN_SECONDS))
            {
                return false;
            }
        }
        return true;
    }
}
