/*
 * Drives writing the body of the rename-files report. It resets the ReportWriter, configures the
 * current RenameFilesReport, computes song detail data once in this thread, writes the summary and
 * failed-to-load output, then hands the shared tables and maps to several subsection callables run
 * by runSubSectionsAndWait. The finally block closes and resets the writer and finishes the report
 * whether the body completed, was cancelled or hit an out-of-memory error. The overload taking a
 * FixSongsReport does nothing.
 */
package com.bravaza.songkong.reports.renamefilesreport;

import com.google.common.collect.Table;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.Timings;
import com.bravaza.songkong.reports.browseby.ReportWriter;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * Control the creation of the Report using separate threads for each section
 */
public class RenameFilesReportCreator extends AbstractReportCreator
{
    /**
     * Create the Body of the Report
     *
     * @param report
     */
    @Override
    public void createBodyOfReport(FixSongsReport report) throws InterruptedException, IOException, NetworkRetriesExceededException
    {

    }

    /**
     * Create the Body of the Report
     */
    @Override
    public void createBodyOfReport() throws InterruptedException,IOException, NetworkRetriesExceededException
    {
        MainWindow.userInfoLogger.log(Level.INFO,"StartedRenameFilesReportCreation:" + ReportCache.getCurrentReportId());
        try
        {
            // Reset then getInstanceOf gives a fresh writer before any section writes to it.
            ReportWriter.reset();
            ReportWriter.getInstanceOf();
            // Requires RenameFilesReport.createStartOfReport to have run; the value is kept in the
            // inherited report field used by finishReport.
            report = RenameFilesReport.getInstance();
            report.configureReport();

            //Get Relevant Sections data
            SongDetailsSection sds = report.getSongDetailsSection(60);
            // Runs synchronously because the summary and every subsection below read the tables
            // and maps it produces.
            sds.call();
            Table<String,String,SongGroupSummary> aas = sds.getArtistsAlbumsSongGroupSummary();
            Table<String,String,SongGroupSummary> cws = sds.getComposersWorksSongGroupSummary();
            Map<String,SongGroupSummary> fs = sds.getFolderSummary();
            Map<String,Integer> folderToCounter = sds.getFolderCounterMap();
            // Only the folder summary is passed here; the remaining arguments are null or zero.
            outputSummary(fs,null,null,null,0,0);
            outputFailedToLoad();

            List<Callable<Boolean>> subSections = new ArrayList<>();
            // When the report is cancelled, no subsections are built and control goes straight to
            // the finally block.
            if(!SongKong.taskMonitor.isReportCancelled())
            {

                subSections.add(report.getMatchedToNaim(5));
                subSections.add(report.getByFolderDetails(5,fs,folderToCounter));
                subSections.add(report.getByArtistAlbum(5,aas));
                subSections.add(report.getByAlbum(5, aas));
                subSections.add(report.getByComposerWork(5,cws));
                subSections.add(report.getSpreadsheet(14));
                // Blocks until all the subsections have finished.
                runSubSectionsAndWait(subSections);
            }
        }
        catch(OutOfMemoryError me)
        {
            // Out of memory is logged, a collection is requested and an error is recorded, so the
            // report can still be finished below.
            MainWindow.logger.log(Level.SEVERE,me.getMessage(),me);
            System.gc();
            Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(me.getMessage()));
        }
        finally
        {
            // Other exceptions propagate to the caller, but only after these steps have closed the
            // writer and finished the report.
            Timings.print();
            ReportWriter.getInstanceOf().close();
            ReportWriter.reset();
            finishReport(report,1);
        }
    }

}
