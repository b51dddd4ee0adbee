/*
 * Builds the body of an Edit Songs report on the shared current EditSongsReport. It configures the
 * pages, writes the chart and the failed-to-load list unless the report has been cancelled, then
 * builds the song details synchronously. The details must finish first, because their artist-album
 * and folder summaries feed the browse sections that then run in parallel with the spreadsheet.
 * The errors page and closing run in a finally block, so the report is still completed when a step
 * throws.
 */
package com.bravaza.songkong.reports;

import com.google.common.collect.Table;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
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
 * Creates an Edit Report.
 */
public class EditSongsReportCreator extends AbstractReportCreator {

    @Override
    public void createBodyOfReport() throws InterruptedException, IOException {
        MainWindow.userInfoLogger.log(Level.INFO, "StartedEditSongsReportCreation:" + ReportCache.getCurrentReportId());
        try {
            //Configure the layout of the report page
            EditSongsReport.getInstance().configureReport();

            // Each of these two outputs is skipped once the report has been cancelled.
            if (!SongKong.taskMonitor.isReportCancelled()) {
                EditSongsReport.getInstance().outputChart(5);
            }
            if (!SongKong.taskMonitor.isReportCancelled()) {
                EditSongsReport.getInstance().outputFailedToLoadSongs(5);
            }

            // The progress shares passed in this method add up to 100: 5+5 for the chart and
            // not-loaded list, 50 for details, 5+5+5+15 for the parallel sections, and 5+5 for
            // errors and close.
            SongDetailsSection sds = EditSongsReport.getInstance().getSongDetailsSection(50);
            sds.call();
            Table<String, String, SongGroupSummary> artistsAlbumsSongGroupSummary = sds.getArtistsAlbumsSongGroupSummary();
            Map<String, SongGroupSummary> folderSummary = sds.getFolderSummary();

            // invokeAll on the pool below blocks until all four finish. An exception from one
            // stays in its Future, so it neither stops the others nor reaches the catch; it is added
            // to the report errors when the Futures are read.
            List<Callable<Boolean>> subSections = new ArrayList<Callable<Boolean>>();
            subSections.add(EditSongsReport.getInstance().getByAlbum(5, artistsAlbumsSongGroupSummary));
            subSections.add(EditSongsReport.getInstance().getByArtistAlbum(5,artistsAlbumsSongGroupSummary));
            subSections.add(EditSongsReport.getInstance().getByFolder(5, folderSummary));
            subSections.add(EditSongsReport.getInstance().getSpreadsheet(15));

            //Run the sections
            ExecutorService sectionExecutor = java.util.concurrent.Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
            try {
                List<Future<Boolean>> sectionResults = sectionExecutor.invokeAll(subSections);
                for (Future<Boolean> sectionResult : sectionResults) {
                    try {
                        sectionResult.get();
                    } catch (ExecutionException ee) {
                        Errors.addError(ee.getCause().getMessage(), ee.getCause());
                    }
                }
            } finally {
                sectionExecutor.shutdown();
            }
        } catch (OutOfMemoryError me) {
            // Catching OutOfMemoryError, requesting a collection and recording the error lets the
            // finally block still write the errors page and close the report.
            System.gc();
            Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(me.getMessage()));
        } finally {
            // Errors are written before closeReport, because closeReport appends the page end to
            // every section.
            EditSongsReport.getInstance().outputErrors(5);
            EditSongsReport.getInstance().closeReport(5);
        }


    }


}
