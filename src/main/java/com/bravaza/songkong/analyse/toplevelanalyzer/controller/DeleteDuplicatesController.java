/*
 * Runs the delete-duplicates task through AbstractModifySongsController, supplying a
 * DeleteDuplicatesSongsLoader and the DeleteDuplicatesReport header. reset() clears temporary song
 * data and resets the mapper from DuplicateMapperFactory after the base reset. Writing the header
 * also configures the report, and a failure in that step is caught.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.controller;

import com.bravaza.songkong.analyse.duplicates.DuplicateMapperFactory;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.DeleteDuplicatesTaskDetail;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.loader.DeleteDuplicatesSongsLoader;
import com.bravaza.songkong.fileloader.loader.SongLoader;
import com.bravaza.songkong.reports.deleteduplicatesreport.DeleteDuplicatesReport;

/**
 *Processes a group of songs and find any duplicates that should be deleted
 */
public class DeleteDuplicatesController extends AbstractModifySongsController
{
    public DeleteDuplicatesController()
    {
        // Flag pattern true, false, false, false, true, along with a fresh
        // DeleteDuplicatesTaskDetail.
        super(true,false,false,false,true,new DeleteDuplicatesTaskDetail());
    }

    @Override
    protected void reset()
    {
        super.reset();
        SongCache.deleteTemporarySongDataWithMsg();
        // Resets the mapper returned by getMapper(), so duplicate mappings from an earlier run are
        // not reused.
        DuplicateMapperFactory.getMapper().reset();
    }

    protected SongLoader setupSongLoader(FileMapping fileMapping,boolean isSubDirs)
    {
        return new DeleteDuplicatesSongsLoader(fileMapping,isSubDirs);
    }

    protected void createReportHeader(int currentReportId)
    {
        DeleteDuplicatesReport.createStartOfReport(currentReportId, taskDetail);
        try
        {
            // Runs after createStartOfReport, so the report instance it configures already has its
            // start written.
            DeleteDuplicatesReport.getInstance().configureReport();
        }
        catch(Exception ex)
        {
            // Any exception is only printed, so createReportHeader returns normally even when
            // configuration fails.
            ex.printStackTrace();
        }
    }
}
