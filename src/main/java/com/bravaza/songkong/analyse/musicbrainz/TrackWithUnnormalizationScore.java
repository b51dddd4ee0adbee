package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.mb.release.MusicBrainzReleaseDateComparator;
import com.bravaza.mb.release.ReleaseHelper;
import com.bravaza.songkong.analyse.musicbrainz.scoring.MusicBrainzScorer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;

import org.musicbrainz.mmd2.Medium;
import org.musicbrainz.mmd2.Recording;
import org.musicbrainz.mmd2.Release;

/**
 * Represents a Recording that has been assigned a score, does not perform any normalization of the score.
 */
public class TrackWithUnnormalizationScore implements Comparable
{
    private Recording recording;
    private Release release;
    private Release recordingRelease;
    private Integer unnormalizedScore;
    private int trackNo;
    private int discNo;


    public TrackWithUnnormalizationScore(Recording recording, Song tag, Release release)
    {
        this.recording = recording;
        this.release = release;
        // In this constructor the recording release is always the given release itself.
        this.recordingRelease = release;

        // trackNo and discNo stay 0 when there is no release or no medium. Only the first medium
        // is read, and its 0-based offset gets +1, so offset 4 gives track 5. Without an offset the
        // first track's position is used as is.
        if(release!=null)
        {
            if(release.getMediumList()!=null)
            {
                if(release.getMediumList().getMedium().size()>0)
                {
                    Medium medium =  release.getMediumList().getMedium().get(0);
                    if(medium.getTrackList().getOffset()!=null)
                    {
                        trackNo = medium.getTrackList().getOffset().intValue() + 1;
                    }
                    else if(medium.getTrackList().getDefTrack().size()>0)
                    {
                        trackNo = medium.getTrackList().getDefTrack().get(0).getPosition().intValue();
                    }
                    discNo = medium.getPosition().intValue();
                }
            }
        }

        //Unnormalised score in any case
        Integer unnormalisedScore = MusicBrainzScorer.getInstance().calculateScoreForTrack(tag,recording,getRecordingRelease(),getRecordingRelease(),trackNo,discNo);
        this.unnormalizedScore = unnormalisedScore;

        if(release!=null)
        {
            MainWindow.logger.severe("********* Score for:recid"+recording.getId()+"name "+recording.getTitle()+":releaseid:"+ release.getId()+":"+release.getTitle()+":is:"+this.unnormalizedScore);
        }
        else
        {
            MainWindow.logger.severe("********* Score for:recid"+recording.getId()+"name "+recording.getTitle()+"is:"+this.unnormalizedScore);
        }
    }

    /**
     * Find the track no of the recording within the release and the disc no
     *
     * @param track
     * @param release
     */
    private void findTrackNoDiscNoForRecordingOnRelease(Recording track,Release release)
    {
        // Looks for the recording's own copy of the release, with the same id, because that copy
        // carries this recording's medium and track positions. If none matches, recordingRelease
        // stays null and trackNo and discNo stay 0.
        for(Release next: track.getReleaseList().getRelease())
        {
            if(next.getId().equals(release.getId()))
            {
                this.recordingRelease = next;

                if(next.getMediumList()!=null)
                {
                    if(next.getMediumList().getMedium().size()>0)
                    {
                        Medium medium =  next.getMediumList().getMedium().get(0);
                        // The offset is preferred, counting from 0, so offset 2 gives track 3.
                        // Otherwise the first track's position is used as is.
                        if(medium.getTrackList().getOffset()!=null)
                        {
                            trackNo = medium.getTrackList().getOffset().intValue() + 1;
                            discNo = medium.getPosition().intValue();
                            return;
                        }
                        else if(medium.getTrackList().getDefTrack().size()>0)
                        {
                            trackNo = medium.getTrackList().getDefTrack().get(0).getPosition().intValue();
                            discNo = medium.getPosition().intValue();
                            return;
                        }
                    }
                }
            }

        }
    }

    /**
     * Score a recording that has already been matched by acoustid against the given release (which may be null),
     * finding the track no and disc no of the recording on the release if a release is given.
     *
     * @param recording
     * @param tag
     * @param release
     * @param matchingAcoustId
     */
    public TrackWithUnnormalizationScore(Recording recording, Song tag, Release release,boolean matchingAcoustId)
    {
        // recordingRelease is set only by findTrackNoDiscNoForRecordingOnRelease, so it stays null
        // when release is null.
        this.recording = recording;
        this.release = release;

        //Find the Tracks Disc Index and Track Index
        if(release!=null)
        {
            findTrackNoDiscNoForRecordingOnRelease(recording, release);
        }

        //Unnormalised score in any case
        Integer unnormalisedScore = MusicBrainzScorer.getInstance().calculateScoreForTrackAlreadyMatchedByAcoustid(tag,recording,release, getRecordingRelease(),trackNo,discNo);
        this.unnormalizedScore = unnormalisedScore;
    }

    public Integer getUnNormalisedScore()
    {
        return unnormalizedScore;
    }

    public Recording getRecording()
    {
        return recording;
    }

    public Release getRelease()
    {
        return release;
    }

    /**
     * A higher score ranks greater. On a tie, having a release ranks greater than having none.
     */
    @Override
    public int compareTo(Object obj)
    {
        TrackWithUnnormalizationScore o = (TrackWithUnnormalizationScore) obj;


        //Start with score of each track
        int score = this.getUnNormalisedScore().compareTo(o.getUnNormalisedScore());
        if (score != 0)
        {
            return score;
        }
        //Scores the same so now  prefer the one with a release
        else if (getRelease() == null && o.getRelease() == null)
        {
            return 0;
        }
        else if (getRelease() != null && o.getRelease() == null)
        {
            return 1;
        }
        else if (getRelease() == null && o.getRelease() != null)
        {
            return -1;
        }
        //Scores the same and both have release so compare by release date
        MusicBrainzReleaseDateComparator mc = new MusicBrainzReleaseDateComparator();
        // The arguments are swapped, so the order is the reverse of
        // MusicBrainzReleaseDateComparator applied to (this, o).
        score = mc.compare(o.getRelease(), this.getRelease());
        if (score != 0)
        {
            // On a date tie, this compares o's count to this one's, so the release with fewer
            // tracks ranks greater.
            return score;
        }
        //Both releases same date, so compare by number of tracks
        return Integer.valueOf(ReleaseHelper.countTracksInRelease(o.getRelease())).compareTo(ReleaseHelper.countTracksInRelease(this.getRelease()));
    }

    /**
     * Return trackNo on this release
     */
    public int getTrackNo()
    {
        return this.trackNo;
    }

    /**
     * Return discNo on this release
     */
    public int getDiscNo()
    {
        return this.discNo;
    }

    /**
     * The actual Release from the Recording object that was used to calculate the Track No and Disc No
     */
    public Release getRecordingRelease()
    {
        return recordingRelease;
    }
}
