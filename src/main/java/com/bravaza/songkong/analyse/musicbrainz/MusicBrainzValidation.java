package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Recording;
import com.bravaza.musicschema.RecordingList;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.match.Validation;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.Iterator;

/**
 * Some common tests used by MusicBrainz to determine if a track should be written
 */
public class MusicBrainzValidation extends Validation
{
    /**
     * IDs are checked by length only: 36 is the length of a hyphenated UUID string. The characters
     * themselves are never validated.
     */
    private static final int MUSICBRAINZ_ID_SIZE = 36;

    /**
     * Check mb recording id exists
     */
    public static boolean hasMusicBrainzUniqeId(Song tag)
    {
        // A missing field gives an empty string of length 0, so the result is false rather than an
        // exception.
        return tag.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID).length() == MUSICBRAINZ_ID_SIZE;
    }

    /**
     * Check mb release id exists
     */
    public static boolean hasMusicBrainzReleaseId(Song tag)
    {
        return tag.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID).length() == MUSICBRAINZ_ID_SIZE;
    }

    /**
     * Check mb track id exists
     */
    public static boolean hasMusicBrainzTrackId(Song song)
    {
        return song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID).length() == MUSICBRAINZ_ID_SIZE;
    }

    /**
     * Is track length within 10 seconds of the audiotracks duration
     */
    public static boolean isRecordingLengthWithinDuration(Recording track, long trackLength)
    {
        // A null or non-positive recording length counts as a match, so recordings without a
        // length are never rejected here.
        if (track.getLength() != null && track.getLength().intValue() > 0)
        {
            // The tolerance is inclusive and in the same unit as trackLength. For example, 200
            // accepts lengths from 190 to 210.
            if (track.getLength().longValue() > trackLength + 10)
            {
                return false;
            }
            if (track.getLength().longValue() < trackLength - 10)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Strip out any tracks that do not have tracks with lengths within the duration
     */
    public static void stripTracksThatArentWithinDuration(Song tag, RecordingList tracklist)
    {
        boolean isMatched;
        // DURATION must hold a whole number. A null or non-numeric value throws
        // NumberFormatException before any stripping happens.
        long seconds = new Long(tag.getFieldValue(SongFieldKey.DURATION));
        Medium.TrackList mediumTrackList;

        //Before Stripping record total
        int count = tracklist.getRecording().size();
        // Recordings are removed through the iterator so the passed list is modified in place
        // without ConcurrentModificationException.
        Iterator<Recording> i = tracklist.getRecording().listIterator();
        while (i.hasNext())
        {
            isMatched = false;
            Recording recording = i.next();
            //First check track length as primary check
            //If any medium within any release contains track matching then allow
            if (recording.getReleaseList() != null && recording.getReleaseList().getRelease().size() > 0)
            {
                // The labelled break leaves all three loops at the first track within range, since
                // one match is enough to keep the recording.
                outerearlyexit:
                for (Release release : recording.getReleaseList().getRelease())
                {
                    // Every release must have a medium list, and every medium a track list.
                    for (Medium medium : release.getMediumList().getMedium())
                    {
                        mediumTrackList = medium.getTrackList();
                        for (Medium.TrackList.Track track : mediumTrackList.getDefTrack())
                        {
                            if (isTrackLengthWithinDuration(track, seconds))
                            {
                                isMatched = true;
                                break outerearlyexit;
                            }
                        }
                    }
                }
            }

            //Fall back to checking recording length only if the track length test failed
            if(!isMatched)
            {
                // A recording is removed only when both the track check and the recording length
                // check fail.
                if (!isRecordingLengthWithinDuration(recording, seconds))
                {
                    i.remove();
                }
            }
        }

        int newCount = tracklist.getRecording().size();
        MainWindow.logger.config(tag.getFieldValueOrEmptyString(SongFieldKey.TITLE) + " had " + count + " tracks, stripped to " + newCount + " because of song duration out of range");
    }
}
