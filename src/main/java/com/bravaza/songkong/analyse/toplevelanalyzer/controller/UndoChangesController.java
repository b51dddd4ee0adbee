package com.bravaza.songkong.analyse.toplevelanalyzer.controller;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.analyser.task.StartMatcher;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.UndoChangesTaskDetail;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.loader.SongLoader;
import com.bravaza.songkong.fileloader.loader.UndoChangesSongsLoader;
import com.bravaza.songkong.reports.undochangesreport.UndoChangesReport;

/**
 * This is for Undoing changes
 */
public class UndoChangesController extends AbstractModifySongsController
{
    /**
     * Constructor
     */
    public UndoChangesController()
    {
        // Same flags as StatusReportController.
        super(true,
                false,
                false,
                false,
                true,
                new UndoChangesTaskDetail());
    }

    /**
     * Reset counters
     */
    protected void reset()
    {
        // Only the counters used by this task are reset. AcoustID, prematcher and Naim counters
        // and the cache statistics are left as they are.
        super.reset();
        SongCache.deleteTemporarySongDataWithMsg();
        Completeness.resetCompletenessCounts();
        SongGroup.resetCounter();
        StartMatcher.resetPipelineCount();
        SongSaver.resetPipelineCount();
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
        return new UndoChangesSongsLoader(fileMapping, isSubDirs);
    }

    /**
     * Create Report Header
     *
     * @param currentReportId
     */
    protected void createReportHeader(int currentReportId)
    {
        UndoChangesReport.createStartOfReport(currentReportId, taskDetail);
    }


    /**
     * No iTunes Updater is started for this task
     */
    protected void startItunesUpdater()
    {

    }

    /**
     * No iTunes Updater to finish for this task
     * @return null, there are no iTunes Stats
     * @throws InterruptedException
     */
    protected String finishITunesUpdater() throws InterruptedException
    {
        // Callers of finishITunesUpdater must allow for null, because this task produces no iTunes
        // statistics.
        return null;
    }
}
