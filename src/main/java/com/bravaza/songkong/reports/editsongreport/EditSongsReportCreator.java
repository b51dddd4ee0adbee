/*
 * Fills the body of the Edit Songs report. Song details are produced first and synchronously,
 * because their artist/album, folder and composer/work summaries feed the other pages. Next the
 * summary and failed-to-load pages are written. Unless the report was cancelled, the grouped pages
 * and the spreadsheet then run together through runSubSectionsAndWait. Errors and closing are
 * written at the end whatever happens.
 */
package com.bravaza.songkong.reports.editsongreport;

import com.google.common.collect.Table;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.fileloader.ArtworkLimiter;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.Timings;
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

public class EditSongsReportCreator extends AbstractReportCreator {
    @Override
    public void createBodyOfReport() throws InterruptedException, IOException, NetworkRetriesExceededException {
        // Prints artwork stats and resets timings before any work starts, then runs against the
        // current EditSongsReport.
        ArtworkLimiter.printStats();
        Timings.reset();

        createBodyOfReport(EditSongsReport.getInstance());
    }

    /**
     * Creates different sections of report
     */
    @Override
    public void createBodyOfReport(FixSongsReport report) throws InterruptedException, IOException, NetworkRetriesExceededException {
        this.report = report;
        MainWindow.userInfoLogger.log(Level.INFO, "StartedEditSongsReportCreation:"+ReportCache.getCurrentReportId());

        try {
                // configureReport creates the pages and section objects before any content is
                // produced.
                report.configureReport();
                SongDetailsSection sds = report.getSongDetailsSection(50);
                sds.call();
                Table<String, String, SongGroupSummary> artistsAlbumsSongGroupSummary = sds.getArtistsAlbumsSongGroupSummary();
                Map<String, SongGroupSummary> folderSummary = sds.getFolderSummary();
                Map<String, SongGroupSummary> fs = sds.getFolderSummary();
                Map<String, Integer> folderToCounter = sds.getFolderCounterMap();

                // Only the folder summary is passed; the other arguments are null or zero.
                outputSummary(fs, null, null, null, 0, 0);

                outputFailedToLoad();

                // A cancelled report skips the grouped pages and the spreadsheet, but still gets
                // errors and closing in finally.
                if (!SongKong.taskMonitor.isReportCancelled()) {
                    List<Callable<Boolean>> subSections = new ArrayList<>();
                    subSections.add(report.getByAlbum(6, artistsAlbumsSongGroupSummary));
                    subSections.add(report.getByArtistAlbum(5, artistsAlbumsSongGroupSummary));
                    subSections.add(report.getByFolderDetails(5, folderSummary, folderToCounter));
                    subSections.add(report.getByComposerWork(3, sds.getComposersWorksSongGroupSummary()));
                    subSections.add(report.getSpreadsheet(30));

                    runSubSectionsAndWait(subSections);
                }
            } catch (Exception ex) {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            } catch (OutOfMemoryError me) {
                // Out of memory is recorded as a report error, so the finally block can still
                // close the report; any other exception is only logged.
                System.gc();
                Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(me.getMessage()));
            } finally {
                // Runs after success, failure or cancellation, so every page is always ended.
                report.outputErrors(1);
                report.closeReport(1);
            }

        }
}
