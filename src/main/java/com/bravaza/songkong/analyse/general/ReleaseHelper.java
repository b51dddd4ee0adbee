/*
 * Flattens a release's mediums into one list of DiscAndTrack, pairing each track with a disc
 * number.
 */
package com.bravaza.songkong.analyse.general;

import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;

import java.util.ArrayList;
import java.util.List;

public class ReleaseHelper
{
    /**
     * Create a single list of all tracks in the release
     *
     * @param release
     * @return
     */
    public static List<DiscAndTrack> createListOfDiscTracksInRelease(Release release)
    {
        // Disc numbers count mediums in list order from 1, not any number stored on the medium;
        // the counter advances even for a medium with no tracks.
        int mediumPos = 1;
        List<DiscAndTrack> discAndTracks = new ArrayList<DiscAndTrack>();
        for(Medium medium : release.getMediumList().getMedium())
        {
            for(Medium.TrackList.Track tr:medium.getTrackList().getDefTrack())
            {
                discAndTracks.add(new DiscAndTrack(mediumPos, tr));
            }
            mediumPos++;
        }
        return discAndTracks;
    }
}
