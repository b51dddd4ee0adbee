package com.bravaza.jthinksearch.client.schema;

import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's release helper: counts and lists the tracks of a release over all its
 * media.
 */
public class ReleaseHelper
{
    /**
     * @param release a release
     * @return the number of tracks on all its media
     */
    public static int countTracksInRelease(Release release)
    {
        return createListOfTracksInRelease(release).size();
    }

    /**
     * @param release a release
     * @return the number of tracks on each medium, in medium order
     */
    public static List<Integer> countTracksPerDiscInRelease(Release release)
    {
        List<Integer> counts = new ArrayList<Integer>();
        if (release.getMediumList() != null)
        {
            for (Medium medium : release.getMediumList().getMedium())
            {
                counts.add(medium.getTrackList() == null ? 0 : medium.getTrackList().getDefTrack().size());
            }
        }
        return counts;
    }

    /**
     * @param release a release
     * @return the tracks of all its media, in order
     */
    public static List<Medium.TrackList.Track> createListOfTracksInRelease(Release release)
    {
        List<Medium.TrackList.Track> tracks = new ArrayList<Medium.TrackList.Track>();
        if (release.getMediumList() != null)
        {
            for (Medium medium : release.getMediumList().getMedium())
            {
                if (medium.getTrackList() != null)
                {
                    tracks.addAll(medium.getTrackList().getDefTrack());
                }
            }
        }
        return tracks;
    }

    /**
     * @param track a track
     * @return the track title, or the recording title when the track has none
     */
    public static String getTrackOrRecrdingTitle(Medium.TrackList.Track track)
    {
        if (Strings.isNullOrEmpty(track.getTitle()) && track.getRecording() != null)
        {
            return track.getRecording().getTitle();
        }
        return track.getTitle();
    }
}
