package com.bravaza.songkong.analyse.acoustid;

import com.bravaza.musicschema.Recording;

import java.math.BigInteger;

/**
 * Converts acoustid objects into their MusicBrainz equivalents.
 */
public class AcoustIdMusicBrainz
{
    /**
     * @param acoustIdRecording a recording as returned by acoustid
     * @return a MusicBrainz recording with the same id, title and length (in seconds)
     */
    public static Recording convertAcoustIdTrackToMusicBrainzTrack(com.bravaza.acoustid.acoustidschema.Recording acoustIdRecording)
    {
        Recording recording = new Recording();
        recording.setId(acoustIdRecording.getId());
        recording.setTitle(acoustIdRecording.getTitle());
        if (acoustIdRecording.getDuration() != null)
        {
            recording.setLength(BigInteger.valueOf(acoustIdRecording.getDuration().intValue()));
        }
        return recording;
    }
}
