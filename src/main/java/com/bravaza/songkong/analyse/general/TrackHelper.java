package com.bravaza.songkong.analyse.general;

import com.google.common.base.Strings;
import com.bravaza.musicschema.Medium;

public class TrackHelper
{
    /**
     * Return title of track, falling back to the recording title
     *
     * @param track
     * @return the title, empty if none
     */
    public static String getTitle(Medium.TrackList.Track track)
    {
        //If has title use it for all tracks
        if (!Strings.isNullOrEmpty(track.getTitle()))
        {
            return track.getTitle();
        }
        //Otherwise use recording title
        else if (track.getRecording() != null)
        {
            // A recording without a title gives "", so this method never returns null.
            return Strings.nullToEmpty(track.getRecording().getTitle());
        }
        return "";
    }
}
