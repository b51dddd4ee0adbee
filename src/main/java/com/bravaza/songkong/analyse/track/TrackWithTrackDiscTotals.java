package com.bravaza.songkong.analyse.track;

import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.ui.MainWindow;

/**
 * Holds track and the supplemetary info required to calculate recommended trackno value.
 */
public class TrackWithTrackDiscTotals
{
    private Medium.TrackList.Track track;
    private TrackDiscTotals trackDiscTotals;

    public Medium.TrackList.Track getTrack()
    {
        return track;
    }

    public void setTrack(Medium.TrackList.Track track)
    {
        this.track = track;
    }

    public TrackDiscTotals getTrackDiscTotals()
    {
        return trackDiscTotals;
    }

    public void setTrackDiscTotals(TrackDiscTotals trackDiscTotals)
    {
        this.trackDiscTotals = trackDiscTotals;
    }


    /**
     * Find track using the musicbrainz trackid
     * @param release
     * @param trackId
     * @return
     */
    public static TrackWithTrackDiscTotals findTrackInReleaseByTrackId(Release release, String trackId)
    {
        // The totals are filled in even when nothing matches, but then null is returned, so they
        // are not visible to the caller.
        TrackDiscTotals tdt = new TrackDiscTotals();
        TrackWithTrackDiscTotals matchTrack = null;
        int discCount = 0;

        for (Medium medium : release.getMediumList().getMedium())
        {
            for (Medium.TrackList.Track track : medium.getTrackList().getDefTrack())
            {
                if (track.getId().equals(trackId))
                {
                    matchTrack = new TrackWithTrackDiscTotals();
                    matchTrack.setTrack(track);
                    matchTrack.setTrackDiscTotals(tdt);
                    tdt.setTracksOnMedium(medium.getTrackList().getDefTrack().size());
                    // Disc numbers are 1-based, taken from the medium's place in the medium list.
                    tdt.setDiscNo(discCount + 1);
                    // This break leaves only the inner loop. Later media are still scanned, so if
                    // the id occurs again, the last occurrence replaces the earlier match.
                    break;
                }
            }
            discCount++;
        }
        // This is the release-wide track count from the medium list, not the count for the matched
        // disc.
        tdt.setTrackTotal(release.getMediumList().getTrackCount().intValue());
        tdt.setDiscCount(release.getMediumList().getMedium().size());
        return matchTrack;
    }

    /**
     * Use recording id, which link directly to recording its possible they are not actually the same track though
     *
     * @param release
     * @param recordingId
     * @return
     */
    public static TrackWithTrackDiscTotals findTrackInReleaseByRecordingId(Release release, String recordingId)
    {
        TrackDiscTotals tdt = new TrackDiscTotals();
        TrackWithTrackDiscTotals matchTrack = null;
        int discCount = 0;

        for (Medium medium : release.getMediumList().getMedium())
        {
            for (Medium.TrackList.Track track : medium.getTrackList().getDefTrack())
            {
                // Several tracks can share one recording. As with track ids, the last one found
                // wins.
                if (track.getRecording().getId().equals(recordingId))
                {
                    matchTrack = new TrackWithTrackDiscTotals();
                    matchTrack.setTrack(track);
                    matchTrack.setTrackDiscTotals(tdt);
                    tdt.setTracksOnMedium(medium.getTrackList().getDefTrack().size());
                    tdt.setDiscNo(discCount + 1);
                    break;
                }
            }
            discCount++;
        }
        tdt.setTrackTotal(release.getMediumList().getTrackCount().intValue());
        tdt.setDiscCount(release.getMediumList().getMedium().size());
        return matchTrack;
    }

    /**
     * Return position of track in release. Assumes first track is 1 rather than 0
     * @param release
     * @param trackId
     * @return
     */
    public static int findTrackPosition(Release release, String trackId)
    {
        // Counts continuously across media. For example, with 12 tracks on disc 1, the 3rd track
        // of disc 2 is at position 15. Returns -1 if the id is absent.
        int trackPos = 1;
        for (Medium medium : release.getMediumList().getMedium())
        {
            for (Medium.TrackList.Track track : medium.getTrackList().getDefTrack())
            {
                if (track.getId().equals(trackId))
                {
                    return trackPos;
                }
                trackPos++;
            }
        }
        return -1;
    }

    /**
     * Find actual track via discno and trackno, or via position of trackId in the musicbrainz release
     *
     * @param release
     * @param discNo
     * @param trackNo
     * @param mbRelease : release from musicbrainz but only if did have track info, might be null
     * @return
     */
    public static TrackWithTrackDiscTotals findTrackInReleaseByTrackNoAndDiscNoOrMBPosition(Release release, Integer discNo, Integer trackNo, String trackId, Release mbRelease)
    {

        MainWindow.logger.info(release.getId()+":"+discNo+":"+trackNo);
        TrackDiscTotals tdt = new TrackDiscTotals();
        TrackWithTrackDiscTotals matchTrack = null;
        int discCount = 0;
        int indexCount = 0;
        boolean isMatched = false;

        //Can find track on the disc using disc and track no
        if (discNo != null && trackNo != null)
        {
            discLoop:
            for (Medium medium : release.getMediumList().getMedium())
            {
                for (Medium.TrackList.Track track : medium.getTrackList().getDefTrack())
                {
                    // Compares against the track's stored position value, not its order in the
                    // list. discNo is matched against the 1-based medium index.
                    if (track.getPosition().intValue() == trackNo.intValue() && (discCount + 1) == discNo.intValue())
                    {
                        matchTrack = new TrackWithTrackDiscTotals();
                        matchTrack.setTrack(track);
                        matchTrack.setTrackDiscTotals(tdt);
                        tdt.setTracksOnMedium(medium.getTrackList().getDefTrack().size());
                        tdt.setDiscNo(discCount + 1);
                        isMatched=true;
                        break discLoop;
                    }
                    // Counts every track passed before the match, across discs, so it ends as the
                    // 0-based release-wide index. If nothing matches it ends at the number of
                    // tracks scanned.
                    indexCount++;
                }
                discCount++;
            }
        }

        //Sometimes cant find track because there is missing track info or times mismatch and so we have no trackno/discno
        //So fall back to the position of the track within the original Music Brainz Release
        if(!isMatched && mbRelease != null)
        {
            //It only works in the VA case if trackIds for media matches, that is if missing discs
            //are at the end
            int trackPos = findTrackPosition(mbRelease, trackId);
            if(trackPos!=-1)
            {
                // Replaces any count left by the first search. trackNoContiguous then follows the
                // musicbrainz position even if no track is found at that position in this release.
                indexCount=trackPos-1;
                int counter = 1;
                // Reset because the first search may already have advanced it.
                discCount = 0;
                positionLoop:
                for (Medium medium : release.getMediumList().getMedium())
                {
                    for (Medium.TrackList.Track next : medium.getTrackList().getDefTrack())
                    {
                        if(counter == trackPos)
                        {
                            matchTrack = new TrackWithTrackDiscTotals();
                            matchTrack.setTrack(next);
                            matchTrack.setTrackDiscTotals(tdt);
                            tdt.setTracksOnMedium(medium.getTrackList().getDefTrack().size());
                            tdt.setDiscNo(discCount + 1);
                            break positionLoop;
                        }
                        counter ++;
                    }
                    discCount++;
                }
            }
        }
        tdt.setTrackTotal(release.getMediumList().getTrackCount().intValue());
        tdt.setDiscCount(release.getMediumList().getMedium().size());
        // When discNo or trackNo is null and there is no fallback, this is 1.
        tdt.setTrackNoContiguous(indexCount + 1);
        return matchTrack;
    }

    /**
     * Use trackcount only
     * @param release
     * @param index
     * @return
     */
    public static TrackWithTrackDiscTotals findTrackInReleaseByTrackIndex(Release release, int index)
    {
        TrackDiscTotals tdt = new TrackDiscTotals();
        TrackWithTrackDiscTotals matchTrack = null;
        int discCount = 0;
        int counter = 0;
        mediumLoop:
        for (Medium medium : release.getMediumList().getMedium())
        {
            for (Medium.TrackList.Track next : medium.getTrackList().getDefTrack())
            {
                // index is 0-based over the whole release. A negative or too-large index matches
                // nothing and null is returned.
                if(counter == index)
                {
                    matchTrack = new TrackWithTrackDiscTotals();
                    matchTrack.setTrack(next);
                    matchTrack.setTrackDiscTotals(tdt);
                    tdt.setTracksOnMedium(medium.getTrackList().getDefTrack().size());
                    tdt.setDiscNo(discCount + 1);
                    break mediumLoop;
                }
                counter ++;
            }
            discCount++;
        }
        tdt.setTrackTotal(release.getMediumList().getTrackCount().intValue());
        tdt.setDiscCount(release.getMediumList().getMedium().size());
        // Set from index even when no track was found.
        tdt.setTrackNoContiguous(index + 1);
        return matchTrack;
    }

    /**
     * Find track by its disc number and its position on that disc, both starting from 1
     *
     * @param release
     * @param discNo
     * @param trackNo
     * @return
     */
    public static TrackWithTrackDiscTotals findTrackInReleaseByDiscNoTrackNo(Release release,int discNo, int trackNo)
    {
        TrackDiscTotals tdt = new TrackDiscTotals();
        TrackWithTrackDiscTotals matchTrack = null;
        // Starts at 1, so it can be stored as the disc number directly. Unlike the method above,
        // trackNo here is the track's order on the disc, not its stored position value.
        int discCount = 1;
        for (Medium medium : release.getMediumList().getMedium())
        {
            int trackCount = 1;
            for (Medium.TrackList.Track track : medium.getTrackList().getDefTrack())
            {
                if(discCount==discNo && trackCount==trackNo )
                {
                    matchTrack = new TrackWithTrackDiscTotals();
                    matchTrack.setTrack(track);
                    matchTrack.setTrackDiscTotals(tdt);
                    tdt.setTracksOnMedium(medium.getTrackList().getDefTrack().size());
                    tdt.setDiscNo(discCount);
                    // Only the inner loop ends. Later discs cannot match again because discCount
                    // no longer equals discNo.
                    break;
                }
                trackCount++;
            }
            discCount++;
        }
        tdt.setTrackTotal(release.getMediumList().getTrackCount().intValue());
        tdt.setDiscCount(release.getMediumList().getMedium().size());
        return matchTrack;
    }

}
