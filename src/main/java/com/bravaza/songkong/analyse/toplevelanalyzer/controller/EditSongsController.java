/*
 * Runs the edit-songs task through AbstractModifySongsController, with EditSongsReport writing the
 * header. After the base reset it clears temporary song data, the group counter, the AcoustId
 * query count, the prematcher, start and saver pipeline counts and the artwork cache statistics.
 * No song loader is built here, since setupSongLoader returns null. The EditSongsTaskDetail given
 * at construction is the taskDetail later passed to the report.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.controller;

import com.bravaza.acoustid.query.AbstractAcoustidQuery;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.task.SongPrematcherMatcher;
import com.bravaza.songkong.analyse.analyser.task.StartMatcher;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.EditSongsTaskDetail;
import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.loader.SongLoader;
import com.bravaza.songkong.reports.editsongreport.EditSongsReport;

/**
 * Processes a group of Songs making the specified changes to each file
 */
public class EditSongsController extends AbstractModifySongsController
{
    /**
     * Public constant holding the three-character string ";;;".
     */
    public static final String EDIT_MULTI_VALUE = ";;;";

    public EditSongsController()
    {
        // Flag pattern false, false, true, false, true, along with a fresh EditSongsTaskDetail.
        super(false,false,true,false,true,new EditSongsTaskDetail());
    }

    @Override
    protected void reset()
    {
        super.reset();
        SongCache.deleteTemporarySongDataWithMsg();
        SongGroup.resetCounter();
        AbstractAcoustidQuery.resetQueryCount();
        SongPrematcherMatcher.resetPipelineCount();
        StartMatcher.resetPipelineCount();
        SongSaver.resetPipelineCount();
        // Only the artwork cache statistics are cleared for this task.
        ArtistArtworkCache.getInstanceOf().clearCacheStatistics();
    }

    protected SongLoader setupSongLoader(FileMapping fileMapping,boolean isSubDirs)
    {
        // Returns null whatever mapping or flag is passed in.
        return null;
    }

    protected void createReportHeader(int currentReportId)
    {
        // Starts the report for this id, using the inherited task detail.
        EditSongsReport.createStartOfReport(currentReportId,taskDetail);
    }
}
