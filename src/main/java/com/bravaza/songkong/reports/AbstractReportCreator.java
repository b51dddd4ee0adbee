/*
 * Builds the fix songs report: createBodyOfReport(FixSongsReport) stores the report in a shared
 * field, runs the song details section on the calling thread to gather folder, artist-album and
 * composer-work summaries, writes the summary and failed-to-load parts, then runs the per-view
 * subsections in parallel. outputSummary and outputFailedToLoad read the report field, so they
 * depend on createBodyOfReport setting it first. Steps check the task monitor for cancellation,
 * and finishReport always runs last.
 */
package com.bravaza.songkong.reports;

import com.google.common.collect.Table;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.reports.browseby.ReportWriter;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.reports.groupings.ReportGrouping;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Base class for creating the Fix Songs Report
 */
public abstract class AbstractReportCreator
{

    protected FixSongsReport  report;

    /**
     * Create body of report
     */
    public abstract void createBodyOfReport() throws InterruptedException, IOException, NetworkRetriesExceededException;

    /**
     * Run subsections and wait for them to finish before exiting
     */
    protected void runSubSectionsAndWait(List<Callable<Boolean>> subSections) throws InterruptedException
    {
        // Nulls are dropped because invokeAll throws NullPointerException if any task is null.
        List<Callable<Boolean>> strippedSubSections = new ArrayList<Callable<Boolean>>();
        for (Callable<Boolean> next : subSections)
        {
            if (next != null)
            {
                strippedSubSections.add(next);
            }
        }

        // One thread more than the processor count; invokeAll blocks until every task has
        // finished, and task exceptions stay inside the discarded futures, so one failing section
        // does not stop the others.
        ExecutorService es = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
        try
        {
            es.invokeAll(strippedSubSections);
        }
        finally
        {
            es.shutdown();
        }
        // Once invokeAll has returned every task is done, so this wait returns almost at once.
        es.awaitTermination(30, TimeUnit.DAYS);
    }



    /**
     * Finish report
     */
    public void finishReport(AbstractReport report, int progress)
    {
        // Errors are output and the summary logged before the report is closed, each with the
        // given progress.
        report.outputErrors(progress);
        report.writeSummaryToLogs();
        report.closeReport(progress);
        try
        {
            // The IOException caught here comes from fetching the song details section; logging it
            // lets temporary song data still be deleted.
            if(report instanceof FixSongsReport)
            {
                FixSongsReport report1 = (FixSongsReport) report;
                FixSongsReport.getInstance().getSongDetailsSection(54);
                SongDetailsSection.clearFolderToHtmlMap();
            }
        }
        catch (IOException ex)
        {
            MainWindow.logger.severe(ex.getMessage());
        }
        SongCache.deleteTemporarySongData();
    }


    protected void outputSummary(Map<String,SongGroupSummary> fs,
                                 List<ReportGrouping> incompleteMusicBrainzMatches,
                                 List<ReportGrouping> incompleteDiscogsMatches,
                               Table<String,String,SongGroupSummary> artistAlbumSummary, int mbReleaseCompleteCount, int disocgsReleaseCompleteCount)
    {
        long t = Timings.start();
        // A cancelled report skips the chart, but the timing is still recorded under its label.
        if(!SongKong.taskMonitor.isReportCancelled())
        {
            report.outputChart(1,fs,incompleteMusicBrainzMatches,incompleteDiscogsMatches,artistAlbumSummary,mbReleaseCompleteCount,disocgsReleaseCompleteCount);
        }
        Timings.end("9:OutputSummary", t);
    }



    protected void outputFailedToLoad()
    {
        if(!SongKong.taskMonitor.isReportCancelled())
        {
            report.outputFailedToLoadSongs(1);
        }
    }


    /**
     * Create report for fixsongs report
     *
     * @param report
     * @throws InterruptedException
     * @throws IOException
     * @throws NetworkRetriesExceededException
     */
    public void createBodyOfReport(FixSongsReport report) throws InterruptedException, IOException, NetworkRetriesExceededException
    {
        this.report = report;
        //Log start of report creation
        SessionUtil.log(this.getClass().getName(), true);
        MainWindow.userInfoLogger.log(Level.INFO, "StartedNewFixSongsReportCreation:" + ReportCache.getCurrentReportId());
        try
        {
            ReportWriter.reset();
            ReportWriter.getInstanceOf();
            report.configureReport();
            SongDetailsSection sds = report.getSongDetailsSection(40);
            // The details section runs synchronously first because the tables and maps it builds
            // feed the summary and every subsection below.
            sds.call();
            Table<String,String,SongGroupSummary> aas = sds.getArtistsAlbumsSongGroupSummary();
            Table<String,String,SongGroupSummary> cws = sds.getComposersWorksSongGroupSummary();
            Map<String,SongGroupSummary> fs = sds.getFolderSummary();
            Map<String,Integer> folderToCounter = sds.getFolderCounterMap();
            // Match lists, the artist-album table and completeness counts are not used in this
            // report, so nulls and zeros are passed.
            outputSummary(fs, null,null,null,0,0);
            outputFailedToLoad();
            List<Callable<Boolean>> subSections = new ArrayList<Callable<Boolean>>();
            if(!SongKong.taskMonitor.isReportCancelled() && !SongKong.taskMonitor.isReportCancelled())
            {
                subSections.add(report.getByFolderDetails(3,fs,folderToCounter));
                subSections.add(report.getByArtistAlbum(3, aas));
                subSections.add(report.getByAlbum(3,aas));
                subSections.add(report.getByComposerWork(3, cws));
                subSections.add(report.getSpreadsheet(15));
                // Each view gets progress 3 and the spreadsheet 15; this call returns only when
                // all have finished.
                runSubSectionsAndWait(subSections);
            }
        }
        catch (Exception ex)
        {
            // Exceptions are logged rather than thrown, so callers see normal completion even when
            // the body fails.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        catch (OutOfMemoryError me)
        {
            // Out of memory is recorded as a user-facing error after a garbage collection request,
            // instead of propagating.
            System.gc();
            Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(me.getMessage()));
        }
        finally
        {
            // Runs on success, failure or cancellation, so the report is always closed and
            // temporary song data removed.
            finishReport(report, 5);
        }

    }


}
