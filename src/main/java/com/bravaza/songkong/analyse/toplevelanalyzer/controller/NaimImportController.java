/*
 * Runs the Naim import job with the same base flags as FixSongsController, using a Naim-specific
 * loader and report. reset clears the prematch, AcoustID, start, Naim and saver counters and only
 * the artist artwork cache statistics. It leaves the MusicBrainz and Discogs counters and caches
 * that FixSongsController clears untouched.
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
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.NaimImportTaskDetail;
import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.loader.NaimImportSongsLoader;
import com.bravaza.songkong.fileloader.loader.SongLoader;
import com.bravaza.songkong.reports.naimimportreport.NaimImportReport;

/**
 * Naim Import Controller
 *
 */
public class NaimImportController extends AbstractModifySongsController
{
    public NaimImportController()
    {
        // Loader, main analyser and saver are on, there is no waiting for cancel, and the fifth
        // flag is true.
        super(true,true,true,false,true,new NaimImportTaskDetail());
    }

    protected void reset()
    {
        // The base reset runs first so its state is cleared before the statics below.
        super.reset();
        
        //Clear temporary data (just in case)
        SongCache.deleteTemporarySongDataWithMsg();

        //Clear Completeness Counts
        Completeness.resetCompletenessCounts();

        //Clear Song Pipeline counter
        SongGroup.resetCounter();

        // Zeroes a shorter stage list than FixSongsController, with no MusicBrainz or Discogs
        // matcher counts.
        AbstractAcoustidQuery.resetQueryCount();
        SongPrematcherMatcher.resetPipelineCount();
        AcoustidSubmitter.resetCount();
        StartMatcher.resetPipelineCount();
        NaimMatcher.resetPipelineCount();
        SongSaver.resetPipelineCount();

        //Clear Cache statistics
        ArtistArtworkCache.getInstanceOf().clearCacheStatistics();
    }

    /**
     * Create SongLoader
     */
    protected SongLoader setupSongLoader(FileMapping fileMapping,boolean isSubDirs)
    {
        // Wraps the mapping and sub-directory flag in the Naim import loader.
        return new NaimImportSongsLoader(fileMapping,isSubDirs);
    }

    /**
     * Create Start of Report
     */
    protected void createReportHeader(int currentReportId)
    {
        // Writes the report opening from the NaimImportTaskDetail held by the base.
        NaimImportReport.createStartOfReport(currentReportId, taskDetail);
    }
}
