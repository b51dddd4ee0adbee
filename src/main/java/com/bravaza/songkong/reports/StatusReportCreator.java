/*
 * Drives the status report on the shared StatusReport instance: configure the files, write the
 * summary chart and not-loaded list, run song details, build the spreadsheet, then write the four
 * browse sections in parallel. Song details runs first because it yields the artist/album,
 * composer/work and folder groupings the browse sections consume. Progress shares add up to 90: 5
 * + 5 + 50 + 12 + 4 × 2 + 5 + 5. On every path, errors are written and the report closed.
 */
package com.bravaza.songkong.reports;

import com.google.common.collect.Table;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.fixsongsreport.SpreadsheetReportSection;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

/**
 *  Status Report creator
 *
 */
public class StatusReportCreator extends AbstractReportCreator
{
    /**
     * Create Report
     *
     * @throws InterruptedException
     * @throws IOException
     */
    public void createBodyOfReport() throws InterruptedException, IOException {
        MainWindow.userInfoLogger.log(Level.INFO, "StartedStatusReportCreation:" + ReportCache.getCurrentReportId());

        try {
            // Must run first, since it creates the section objects the later getters return.
            StatusReport.getInstance().configureReport();

            //CountersSummary
            if (!SongKong.taskMonitor.isReportCancelled())
                 StatusReport.getInstance().outputChart(5);

            //Files not loaded
            if (!SongKong.taskMonitor.isReportCancelled())
                StatusReport.getInstance().outputFailedToLoadSongs(5);

            //SongDetails
            SongDetailsSection sds = StatusReport.getInstance().getSongDetailsSection(50);
            // Runs on this thread and must finish before the groupings are read below; unlike the
            // chart step, it is not skipped when the report is cancelled.
            sds.call();

            //Get the groups
            Table<String, String, SongGroupSummary> aas = sds.getArtistsAlbumsSongGroupSummary();
            Table<String, String, SongGroupSummary> cws = sds.getComposersWorksSongGroupSummary();
            Map<String, SongGroupSummary> fs = sds.getFolderSummary();

            //SpreadSheetReport
            SpreadsheetReportSection srs = StatusReport.getInstance().getSpreadsheet(12);
            // Also runs on this thread, so the spreadsheet is finished before the parallel browse
            // sections start.
            srs.call();

            //Output into html report

            final List<Callable<Boolean>> subSections = new ArrayList<>();
            // The album view gets the same artist/album table as the artist-album view.
            subSections.add(StatusReport.getInstance().getByArtistAlbum(2, aas));
            subSections.add(StatusReport.getInstance().getByAlbum(2, aas));
            subSections.add(StatusReport.getInstance().getByComposerWork(2, cws));
            subSections.add(StatusReport.getInstance().getByFolder(2, fs));
            // One thread per processor plus one, for example 5 on a four-processor machine, which
            // is enough to run all four sections at once.
            ExecutorService writeExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
            try {
                // invokeAll blocks until all four sections finish. An exception thrown inside a
                // section is held in its Future, and is read back here and added to the errors.
                for (Future<Boolean> future : writeExecutor.invokeAll(subSections)) {
                    try {
                        future.get();
                    }
                    catch (ExecutionException ee) {
                        // Only the cause's text is kept, so the other sections still finish and
                        // the report still closes.
                        Errors.addError(String.valueOf(ee.getCause()));
                    }
                }
            }
            finally {
                // Shut down in finally so the pool's threads end even if invokeAll is interrupted.
                writeExecutor.shutdown();
            }


        }
        catch (OutOfMemoryError me) {
            // Only OutOfMemoryError is caught here; IOException, InterruptedException and runtime
            // exceptions pass to the caller after the finally block runs.
            System.gc();
            Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(me.getMessage()));
        }
        finally {
            // Runs on every path, so errors are written and every section file gets its page end.
            StatusReport.getInstance().outputErrors(5);
            StatusReport.getInstance().closeReport(5);
        }
    }
}
