package com.bravaza.songkong.analyse.discogs;

import com.bravaza.discogs.discogsschema.Release;
import com.bravaza.songkong.analyse.analyser.AnalysisStats;
import com.bravaza.songkong.analyse.general.ReleaseScore;
import com.bravaza.songkong.analyse.general.TagTrackReleaseMatrix;

import java.util.logging.Logger;

/**
 * Represents the score for a single Discogs Release
 */
public class DiscogsReleaseScore extends ReleaseScore
{

    /**
     * The complete Release
     */
    private Release release;

    private static Logger logger = Logger.getLogger("com.bravaza.songkong.manipulate.discogshelper.DiscogsReleaseScore");

    /**
     * Creates a DiscogsReleaseScore
     */
    public DiscogsReleaseScore(Release release,TagTrackReleaseMatrix matrix,AnalysisStats stats)
    {
        // Score state lives in ReleaseScore. This class adds only the Discogs release the score
        // was calculated for.
        super(matrix,stats);
        this.release = release;

    }

    public Release getRelease()
    {
        return release;
    }

    /**
     * Only the release field changes here. Nothing in this class recalculates the score for the
     * new release.
     */
    public void setRelease(Release release)
    {
        this.release = release;
    }


    /**
     * Is smaller if score is smaller
     * @param o
     * @return
     */
    @Override
    public int compareTo(Object o)
    {
        //We want lower numbers first
        return this.getScore().compareTo(((DiscogsReleaseScore) o).getScore());
    }
}
