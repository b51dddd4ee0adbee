package com.bravaza.songkong.analyse.musicbrainz.scoring;

import com.bravaza.songkong.analyse.analyser.AnalysisStats;
import com.bravaza.songkong.analyse.general.ReleaseScore;
import com.bravaza.songkong.analyse.general.TagTrackReleaseMatrix;

import java.util.logging.Logger;

import org.musicbrainz.mmd2.Release;

/**
 * Wrapper used when scoring both the metadata and recording score to hold the releaseScore result from matching both
 */
public class MusicBrainzReleaseScore extends ReleaseScore
{
    //Release
    private Release release;

    //Logger
    private static Logger logger = Logger.getLogger("com.bravaza.songkong.manipulate.musicbrainzhelper.MusicBrainzReleaseScore");

    /**
     * Create the ReleaseScore for this release
     *
     * @param release
     * @param matrix
     * @param stats
     */
    public MusicBrainzReleaseScore(Release release, TagTrackReleaseMatrix matrix, AnalysisStats stats)
    {
        super(matrix,stats);
        this.release = release;
    }

    public Release getRelease()
    {
        return release;
    }


    /**
     * Orders by score, then by release id, so a sorted set keeps two different releases that tie
     * on score; the result is zero only when score and id both match. The argument must be a
     * MusicBrainzReleaseScore or the cast throws ClassCastException.
     */
    @Override
    public int compareTo(Object o)
    {
        int score = this.getScore().compareTo(((MusicBrainzReleaseScore)o).getScore());
        if(score!=0)
        {
            return score;
        }
        else
        {
            //force id to take into account so Set does not merge trackscorings that actually have same score
            return this.getRelease().getId().compareTo( ((MusicBrainzReleaseScore)o).getRelease().getId());
        }
    }
}
