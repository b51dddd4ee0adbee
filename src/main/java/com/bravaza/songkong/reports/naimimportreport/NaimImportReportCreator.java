/*
 * Drives the creation of the Naim import report body. It resets and initialises the shared
 * ReportWriter, then fetches the current NaimImportReport and configures it. Next it runs the song
 * details pass, whose grouped tables and maps feed the summary and the view sub-sections. Unless
 * the report is cancelled, the sub-sections run together through runSubSectionsAndWait. The
 * finally block prints timings, closes and resets the writer, and finishes the report on every
 * exit path.
 */
package com.bravaza.songkong.reports.naimimportreport;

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
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * To create the Naim Import Report
 */
public class NaimImportReportCreator extends AbstractReportCreator
{
    @Override
    public void createBodyOfReport() throws InterruptedException, IOException, NetworkRetriesExceededException
    {
        MainWindow.userInfoLogger.log(Level.INFO, "StartedNaimImportReportCreation:" + ReportCache.getCurrentReportId());

        try
        {
            ReportWriter.reset();//must be done first
            ReportWriter.getInstanceOf();//initialise report
            // Requires that NaimImportReport.createStartOfReport ran beforehand; otherwise the
            // cast in getInstance fails or there is no report.
            report = NaimImportReport.getInstance();
            report.configureReport();

            // The details section runs synchronously first, because its results are inputs to the
            // summary and to every sub-section below.
            SongDetailsSection sds = report.getSongDetailsSection(50);
            sds.call();

            Table<String,String,SongGroupSummary> aas = sds.getArtistsAlbumsSongGroupSummary();
            Table<String,String,SongGroupSummary> cws = sds.getComposersWorksSongGroupSummary();
            Map<String,SongGroupSummary>  fs = sds.getFolderSummary();
            Map<String,Integer>  folderToCounter = sds.getFolderCounterMap();

            // The summary is given only the folder summary; the other arguments are null or zero.
            outputSummary(fs, null, null, null,0, 0);
            outputFailedToLoad();

            List<Callable<Boolean>> subSections = new ArrayList<Callable<Boolean>>();
            // Cancellation is checked once, before anything is queued; if it is set, no
            // sub-section runs at all.
            if(!SongKong.taskMonitor.isReportCancelled())
            {
                subSections.add(report.getMatchedToNaim(10));
            	subSections.add(report.getByFolderDetails(5, fs, folderToCounter));
                subSections.add(report.getByArtistAlbum(4, aas));
                subSections.add(report.getByAlbum(4, aas));
                subSections.add(report.getByComposerWork(4, cws));
                subSections.add(report.getSpreadsheet(20));
                runSubSectionsAndWait(subSections);
            }
        }
        catch (OutOfMemoryError me)
        {
            // On running out of memory, garbage collection is requested, an error is recorded and
            // the method returns. The finally block still closes the writer and finishes the
            // report.
            System.gc();
            Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(me.getMessage()));
            return;
        }
        finally
        {
            // Runs after normal completion, cancellation, out-of-memory, or any exception that
            // propagates to the caller.
            Timings.print();
            ReportWriter.getInstanceOf().close();
            ReportWriter.reset();
            finishReport(report,1);
        }
    }


}
