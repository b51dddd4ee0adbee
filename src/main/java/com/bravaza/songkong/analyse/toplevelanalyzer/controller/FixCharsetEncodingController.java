/*
 * Prepares a character-encoding report run on the shared modify-songs base class. The constructor
 * chooses the base flags and the task detail. reset clears the static counters and cache
 * statistics left by an earlier run in the same process. The two factory methods supply the
 * encoding-specific loader and the report header. Because this run has no main analyser, reset
 * zeroes only the prematch, AcoustID, start, Naim and saver counters, and leaves the MusicBrainz
 * and Discogs matcher counts alone.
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
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.FixCharsetEncodingTaskDetail;
import com.bravaza.songkong.cache.AcoustIdResultCache;
import com.bravaza.songkong.cache.AcoustIdUserSubmittedCache;
import com.bravaza.songkong.cache.AcousticBrainzCache;
import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cache.MusicBrainzArtistCache;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.loader.FixCharsetEncodingSongsLoader;
import com.bravaza.songkong.fileloader.loader.SongLoader;
import com.bravaza.songkong.reports.fixcharsetencodingreport.FixCharsetEncodingReport;

/**
 * Control the building of the fixing character encoding data report
 *
 */
public class FixCharsetEncodingController extends AbstractModifySongsController
{


    /**
     * The five flags go to the base in the parameter order that FixSongsController's protected
     * constructor names: song loader, main analyser, save analyser, wait-until-cancel, then a
     * fifth flag that is true here as in most of these controllers.
     */
    public FixCharsetEncodingController()
    {
        //Use SongLoader and the save analyser, but not the main analyser
        super(true, false, true, false, true, new FixCharsetEncodingTaskDetail());
    }

    @Override
    protected void reset()
    {
        // The base reset runs first, and only then this controller's own clears, so both levels
        // start from zero.
        super.reset();
        
        //Clear temporary data (just in case)
        SongCache.deleteTemporarySongDataWithMsg();

        //Clear Completeness Counts
        Completeness.resetCompletenessCounts();

        //Clear Song Pipeline counter
        SongGroup.resetCounter();
        // The query count is class-level state reached through a static call, so without this
        // reset it would keep adding up across runs in one process.
        AbstractAcoustidQuery.resetQueryCount();

        // Unlike FixSongsController, this list stops at the prematch, AcoustID, start and Naim
        // stages plus the saver below.
        SongPrematcherMatcher.resetPipelineCount();
        AcoustidSubmitter.resetCount();
        StartMatcher.resetPipelineCount();
        NaimMatcher.resetPipelineCount();

        SongSaver.resetPipelineCount();

        //Clear Cache statistics
        MusicBrainzArtistCache.getInstanceOf().clearCacheStatistics();
        // These are the same seven caches whose statistics FixSongsController clears, so cache
        // statistics start afresh for this run.
        MusicBrainzReleaseCache.getInstanceOf().clearCacheStatistics();
        DiscogsReleaseCache.getInstanceOf().clearCacheStatistics();
        AcoustIdResultCache.getInstanceOf().clearCacheStatistics();
        AcoustIdUserSubmittedCache.getInstanceOf().clearCacheStatistics();
        AcousticBrainzCache.getInstanceOf().clearCacheStatistics();
        ArtistArtworkCache.getInstanceOf().clearCacheStatistics();
    }

    /**
     * Create SongLoader
     */
    protected SongLoader setupSongLoader(FileMapping fileMapping, boolean isSubDirs)
    {
        // Wraps the caller's mapping and sub-directory flag in the encoding-specific loader rather
        // than the plain SongLoader.
        return new FixCharsetEncodingSongsLoader(fileMapping, isSubDirs);
    }

    /**
     * Create Start of Report
     */
    protected void createReportHeader(int currentReportId)
    {
        // Writes the report opening for this id from taskDetail, the FixCharsetEncodingTaskDetail
        // handed to the base constructor.
        FixCharsetEncodingReport.createStartOfReport(currentReportId,taskDetail);
    }
}
