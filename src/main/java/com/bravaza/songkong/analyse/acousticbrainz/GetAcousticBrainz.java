package com.bravaza.songkong.analyse.acousticbrainz;

import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Recording;
import com.bravaza.songkong.cache.AcousticBrainzCache;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songlayer.Song;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Update recordings from cached AcousticBrainz data
 *
 */
public class GetAcousticBrainz
{
    /**
     * Only done if user has Premium/Pro/Melco or Lite license and bpm enabled for analysis
     *
     * Recordings that already have mood values or have already been checked against AcousticBrainz are skipped
     *
     * If cached data found for this recording set values from it
     */
    public static void update(LinkedHashMap<Song,Medium.TrackList.Track> songTrackMap)
    {
        // Runs only for licenses that pass either check, and only when bpm modification is
        // enabled. Otherwise no recording is touched.
        if((LicenseType.isPremiumOrProOrMelco() || LicenseType.isLite()) && UserOption.IS_MODIFY_BPM.getBooleanValue())
        {
            for (Map.Entry<Song, Medium.TrackList.Track> entry : songTrackMap.entrySet())
            {
                if(entry.getValue().getRecording()!=null)
                {
                    Recording recording = entry.getValue().getRecording();
                    // A non-null moodAggressive counts as already having mood values. A null
                    // abChecked is treated as not yet checked.
                    if(recording.getMoodAggressive()==null && (recording.isAbChecked()==null || !recording.isAbChecked()))
                    {
                        AcousticBrainzWrapper abw = AcousticBrainzCache.getInstanceOf().get(recording.getId());
                        // A cache miss leaves the recording unchanged. Nothing is fetched here.
                        if(abw!=null)
                        {
                            new AcousticBrainz().updateRecordingFromCachedAcousticBrainz(recording, abw);
                        }
                    }
                 }
            }
        }
    }
}
