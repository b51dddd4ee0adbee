/*
 * Narrows a list of candidate recordings to those whose length fits a song's DURATION, allowing
 * ten units either side. The list is filtered in place: a recording stays if any track on any of
 * its releases passes the track-level check, or else if its own length passes
 * isRecordingLengthWithinDuration.
 */
package com.bravaza.songkong.analyse.discogs;

import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Recording;
import com.bravaza.musicschema.RecordingList;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.match.Validation;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.Iterator;

public class DiscogsValidation extends Validation {
  private static final int MUSICBRAINZ_ID_SIZE = 36;

    /**
     *
     * @param track
     * @param trackLength
     * @return whether recording length within the duration specified how ever allow track+10 seconds for variation
     */
    public static boolean isRecordingLengthWithinDuration(Recording track, long trackLength) {
        // A missing or zero length counts as a match, so recordings with no known length are kept.
        // Example with trackLength 200: 211 fails, 210 and 190 pass, 189 fails.
        if (track.getLength() != null && track.getLength().intValue() > 0) {
            if (track.getLength().longValue() > trackLength + 10) {
                return false;
            }
            if (track.getLength().longValue() < trackLength - 10) {
                return false;
            }
        }
        return true;
    }

    /**
     * Strip tracks from list if they are outside the duration
     * @param tag
     * @param tracklist
     */
    public static void stripTracksThatArentWithinDuration(Song tag, RecordingList tracklist) {
        // DURATION is parsed as a whole number; a blank or non-numeric value makes this
        // constructor throw NumberFormatException before any recording is removed.
        long seconds = new Long(tag.getFieldValue(SongFieldKey.DURATION));
        int count = tracklist.getRecording().size();

        // An explicit iterator is used so that i.remove() can delete the current recording without
        // a ConcurrentModificationException.
        Iterator<Recording> i = tracklist.getRecording().listIterator();
        while (i.hasNext()) {
            Recording recording = i.next();
            boolean isMatched = false;
            //Keep recording if any track on its releases is within duration
            if(recording.getReleaseList()!=null && recording.getReleaseList().getRelease().size()>0)
            {
                releases:
                for(Release release : recording.getReleaseList().getRelease())
                {
                    for(com.bravaza.musicschema.Medium medium : release.getMediumList().getMedium() )
                    {
                        for (com.bravaza.musicschema.Medium.TrackList.Track track : medium.getTrackList().getDefTrack())
                        {
                            if(isTrackLengthWithinDuration(track,seconds))
                            {
                                isMatched = true;
                                // The labelled break leaves all three loops at the first matching
                                // track, since one match is enough to keep the recording.
                                break releases;
                            }
                        }
                    }
                }
            }
            // The recording's own length is checked only when no release track matched.
            if(!isMatched) {
                //Otherwise check the recording length itself
                if(!isRecordingLengthWithinDuration(recording, seconds))
                {
                    i.remove();
                }
            }
        }
        int newCount = tracklist.getRecording().size();
        MainWindow.logger.config(tag.getFieldValueOrEmptyString(SongFieldKey.TITLE) + " had " + count + " tracks, stripped to " + newCount + " because of song duration out of range");
    }
}
