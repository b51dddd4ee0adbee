package com.bravaza.mb.release;

import java.util.ArrayList;
import java.util.List;

import org.musicbrainz.mmd2.Medium;
import org.musicbrainz.mmd2.Release;

/**
 * Stand-in for the MusicBrainz client library's release helper: counts and lists the tracks of a release.
 */
public final class ReleaseHelper
{
    private ReleaseHelper()
    {
    }

    /**
     * Counts the tracks on all media of a release: a track list's count where given (search results list only the
     * matched track), else the tracks listed.
     *
     * @param release the release
     * @return how many tracks the release has
     */
    public static int countTracksInRelease(Release release)
    {
        int count = 0;
        if (release.getMediumList() != null)
        {
            for (Medium medium : release.getMediumList().getMedium())
            {
                Medium.TrackList trackList = medium.getTrackList();
                if (trackList != null)
                {
                    count += trackList.getCount() != null ? trackList.getCount().intValue()
                            : trackList.getDefTrack().size();
                }
            }
        }
        return count;
    }

    /**
     * @param release the release
     * @return the tracks listed on all its media, in medium and track order
     */
    public static List<Medium.TrackList.Track> createListOfTracksInRelease(Release release)
    {
        List<Medium.TrackList.Track> tracks = new ArrayList<>();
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
}
