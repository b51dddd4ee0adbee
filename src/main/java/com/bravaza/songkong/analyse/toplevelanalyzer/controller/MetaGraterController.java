/*
 * Builds the Meta Grater data report by loading songs with a dedicated loader and saving them,
 * without the main analyser. Its reset is the lightest among these controllers. After the base
 * reset it clears temporary song data, completeness counts and the song group counter, then only
 * the start and saver stage counters, with no cache statistics.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.controller;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.analyser.task.StartMatcher;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MetaGraterTaskDetail;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.loader.MetaGraterSongLoader;
import com.bravaza.songkong.fileloader.loader.SongLoader;
import com.bravaza.songkong.reports.metagraterreport.MetaGraterReport;

/**
 * Control the building of Meta Grater Data report
 *
 */
public class MetaGraterController extends AbstractModifySongsController
{
    public MetaGraterController()
    {
        // Uses the same flags as FixCharsetEncodingController: loader and saver on, main analyser
        // off, no waiting for cancel, and the fifth flag true.
        super(true,false,true,false,true,new MetaGraterTaskDetail());
    }

    protected void reset()
    {
        // After the shared clears, only two pipeline counters are zeroed below. No AcoustID count
        // or cache statistics are reset here.
        super.reset();
        
        //Clear temporary data (just in case)
        SongCache.deleteTemporarySongDataWithMsg();

        //Clear Completeness Counts
        Completeness.resetCompletenessCounts();

        //Clear Song Pipeline counter
        SongGroup.resetCounter();

        StartMatcher.resetPipelineCount();
        SongSaver.resetPipelineCount();
    }

    /**
     * Create SongLoader
     */
    protected SongLoader setupSongLoader(FileMapping fileMapping,boolean isSubDirs)
    {
        // Wraps the mapping and sub-directory flag in the Meta Grater loader.
        return new MetaGraterSongLoader(fileMapping,isSubDirs);
    }

    /**
     * Create Start of Report
     */
    protected void createReportHeader(int currentReportId)
    {
        // Writes the report opening from the MetaGraterTaskDetail held by the base.
        MetaGraterReport.createStartOfReport(currentReportId,taskDetail);
    }
}
