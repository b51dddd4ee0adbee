/*
 * Supplies the Scripter-specific pieces of a modify-songs run: a ScripterTaskDetail and fixed
 * flags for the base class, a reset that clears static counters and cache statistics left from
 * earlier runs, a ScripterSongLoader for the files, and a ScripterReport header.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.controller;

import com.bravaza.acoustid.query.AbstractAcoustidQuery;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.analyser.task.AcoustidSubmitter;
import com.bravaza.songkong.analyse.analyser.task.NaimMatcher;
import com.bravaza.songkong.analyse.analyser.task.SongPrematcherMatcher;
import com.bravaza.songkong.analyse.analyser.task.StartMatcher;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.ScripterTaskDetail;
import com.bravaza.songkong.cache.AcoustIdResultCache;
import com.bravaza.songkong.cache.AcoustIdUserSubmittedCache;
import com.bravaza.songkong.cache.AcousticBrainzCache;
import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cache.MusicBrainzArtistCache;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.loader.ScripterSongLoader;
import com.bravaza.songkong.fileloader.loader.SongLoader;
import com.bravaza.songkong.reports.scripterreport.ScripterReport;

/**
 * Controller for running as a Scripter
 */
public class ScripterController extends AbstractModifySongsController
{
    /**
     * Constructor
     */
    public ScripterController()
    {
        // The five booleans are matched by position to the base constructor's parameters, so
        // changing one alters behaviour defined in the base class rather than anything here.
        super(
                true,
                false,
                true,
                false,
                true,
                new ScripterTaskDetail());
    }

    /**
     * Reset counters and cache statistics
     */
    protected void reset()
    {
        // The base reset runs first. The counters below are reached through static calls and the
        // caches through getInstanceOf, so their values live beyond one controller and would
        // otherwise carry over from a previous run in the same process.
        super.reset();
        SongCache.deleteTemporarySongDataWithMsg();
        Completeness.resetCompletenessCounts();
        SongGroup.resetCounter();
        AbstractAcoustidQuery.resetQueryCount();
        SongPrematcherMatcher.resetPipelineCount();
        AcoustidSubmitter.resetCount();
        StartMatcher.resetPipelineCount();
        NaimMatcher.resetPipelineCount();
        SongSaver.resetPipelineCount();

        //Artist Cache
        MusicBrainzArtistCache.getInstanceOf().clearCacheStatistics();

        //Release Cache
        MusicBrainzReleaseCache.getInstanceOf().clearCacheStatistics();

        //Discogs Cache
        DiscogsReleaseCache.getInstanceOf().clearCacheStatistics();

        //AcoustID Result Cache
        AcoustIdResultCache.getInstanceOf().clearCacheStatistics();

        //AcousticID User Cache
        AcoustIdUserSubmittedCache.getInstanceOf().clearCacheStatistics();

        //AcousticBrainz Cache
        AcousticBrainzCache.getInstanceOf().clearCacheStatistics();

        //ArtistArtwork Cache
        ArtistArtworkCache.getInstanceOf().clearCacheStatistics();
    }

    /**
     * Set-up SongLoader
     *
     * @param fileMapping
     * @param isSubDirs
     * @return
     */
    protected SongLoader setupSongLoader(FileMapping fileMapping, boolean isSubDirs)
    {
        // A new loader is built on every call, with the mapping and the subfolder flag passed
        // straight through; the controller keeps no loader state of its own.
        return new ScripterSongLoader(fileMapping, isSubDirs);
    }

    /**
     * Create Report Header
     *
     * @param currentReportId
     */
    protected void createReportHeader(int currentReportId)
    {
        // Hands the report id and the taskDetail field to ScripterReport, which starts the report
        // under that id.
        ScripterReport.createStartOfReport(currentReportId, taskDetail);
    }


}
