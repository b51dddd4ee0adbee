/*
 * Runs the apply-preview task through AbstractModifySongsController, supplying an
 * ApplyPreviewSongLoader and the ApplyPreviewReport header. reset() clears temporary song data,
 * completeness counts, the song group counter and the start and saver pipeline counts after the
 * base reset, so each run starts from zero. The ApplyPreviewDetail given at construction is the
 * taskDetail later passed to the report.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.controller;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.analyser.task.StartMatcher;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.ApplyPreviewDetail;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.loader.ApplyPreviewSongLoader;
import com.bravaza.songkong.fileloader.loader.SongLoader;
import com.bravaza.songkong.reports.applylastpreview.ApplyPreviewReport;

/**
 *Processes a group of songs and applies Last Preview changes
 */
public class ApplyPreviewController extends AbstractModifySongsController
{
    public ApplyPreviewController()
    {
        // Flag pattern true, false, false, false, true, along with a fresh ApplyPreviewDetail.
        super(true,false,false,false,true,new ApplyPreviewDetail());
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

    protected SongLoader setupSongLoader(FileMapping fileMapping,boolean isSubDirs)
    {
        // The file mapping and subfolder flag are ignored; the loader is built with no arguments.
        return new ApplyPreviewSongLoader();
    }

    protected void createReportHeader(int currentReportId)
    {
        // Writes the report start under the given report id, using the detail set in the
        // constructor.
        ApplyPreviewReport.createStartOfReport(currentReportId,taskDetail);
    }
}
