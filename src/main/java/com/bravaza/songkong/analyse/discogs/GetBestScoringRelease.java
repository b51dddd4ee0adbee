/*
 * Captures the songs, one release, three allowance flags and the stats at construction, so scoring
 * can run later through score(). score() passes them unchanged to the shared DiscogsScorer
 * instance. Runtime failures are logged and then rethrown.
 */
package com.bravaza.songkong.analyse.discogs;

import com.bravaza.discogs.discogsschema.Release;
import com.bravaza.songkong.analyse.analyser.AnalysisStats;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;

import java.util.List;
import java.util.logging.Level;

/**
 * Calculates the score of a single Discogs release against the songs
 */
class GetBestScoringRelease
{
    private List<Song> tags;
    private Release release;
    private boolean isAllowShortAlbums;
    private boolean isAllowCompilations;
    private boolean isAllowTrackDurationsOutOfRange;
    private AnalysisStats stats;

    public GetBestScoringRelease(List<Song> tags, Release release, boolean isAllowShortAlbums, boolean isAllowCompilations, boolean isAllowTrackDurationsOutOfRange,AnalysisStats stats)
    {
        this.tags = tags;
        this.release = release;
        this.isAllowShortAlbums = isAllowShortAlbums;
        this.isAllowCompilations = isAllowCompilations;
        this.isAllowTrackDurationsOutOfRange = isAllowTrackDurationsOutOfRange;
        this.stats=stats;
    }

    /**
     * Each call scores the release again from the stored inputs; results are not cached.
     */
    public DiscogsReleaseScore score()
    {
        try
        {
            return DiscogsScorer.getInstance().calculateReleaseScore(tags, release, isAllowShortAlbums, isAllowCompilations, isAllowTrackDurationsOutOfRange,stats);
        }
        catch (RuntimeException rre)
        {
            // Logging here records the failure with its stack trace, and rethrowing still lets the
            // caller see it; only RuntimeException is caught.
            MainWindow.logger.log(Level.SEVERE, rre.getMessage(), rre);
            throw rre;
        }

    }
}
