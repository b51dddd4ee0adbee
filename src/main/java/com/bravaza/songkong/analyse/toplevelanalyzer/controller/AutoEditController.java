/*
 * Runs the auto-edit task through AbstractModifySongsController, supplying an AutoEditSongLoader
 * and the AutoEditReport header. After the base reset it clears temporary song data, completeness
 * counts, the group counter and the start and saver pipeline counts, so numbers from an earlier
 * run don't carry over. The AutoEditTaskDetail set in the constructor is the taskDetail later
 * given to the report.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.controller;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.analyser.task.StartMatcher;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AutoEditTaskDetail;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.loader.AutoEditSongLoader;
import com.bravaza.songkong.fileloader.loader.SongLoader;
import com.bravaza.songkong.reports.autoeditreport.AutoEditReport;

/**
 *Processes a group of songs and performs any quick fix changes
 */
public class AutoEditController extends AbstractModifySongsController
{
    public AutoEditController()
    {
        // Flag pattern true, false, true, false, true, along with a fresh AutoEditTaskDetail.
        super(true,false,true,false,true,new AutoEditTaskDetail());
    }

    @Override
    protected void reset()
    {
        super.reset();
        SongCache.deleteTemporarySongDataWithMsg();
        Completeness.resetCompletenessCounts();
        SongGroup.resetCounter();
        StartMatcher.resetPipelineCount();
        SongSaver.resetPipelineCount();
    }

    protected SongLoader setupSongLoader(FileMapping fileMapping, boolean isSubDirs)
    {
        // Unlike the apply-preview loader, this one is given the file mapping and the subfolder
        // flag.
        return new AutoEditSongLoader(fileMapping, isSubDirs);
    }

    protected void createReportHeader(int currentReportId)
    {
        // Starts the report for this id, using the task detail held by the base class.
        AutoEditReport.createStartOfReport(currentReportId, taskDetail);
    }
}
