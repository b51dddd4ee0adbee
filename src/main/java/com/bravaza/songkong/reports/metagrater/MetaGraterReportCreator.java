/*
 * Runs the body of a metadata-change report in a fixed order. It configures the pages, writes the
 * summary chart and the failed-to-load list unless the report was cancelled, then computes song
 * details once. The grouping pages and the spreadsheet then run together, fed by summaries taken
 * from those details. The finally block writes errors, logs the summary and closes the report
 * whether the body finished, was cancelled, failed or ran out of memory.
 */
package com.bravaza.songkong.reports.metagrater;

import com.google.common.collect.Table;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.reports.AbstractReportCreator;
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

public class MetaGraterReportCreator extends AbstractReportCreator
{
    public void createBodyOfReport() throws InterruptedException, IOException, NetworkRetriesExceededException
    {
        MainWindow.userInfoLogger.log(Level.INFO, "StartedMetaGraterReportCreation:" + ReportCache.getCurrentReportId());
        try
        {
            // Must come first, because every later call uses the pages and sections it creates.
            MetaGraterReport.getInstance().configureReport();

            // Cancellation is checked before each output step, so a cancelled report skips the
            // remaining work but still reaches the finally block.
            if(!SongKong.taskMonitor.isReportCancelled())
            {
                MetaGraterReport.getInstance().outputChart(1);
            }

            if(!SongKong.taskMonitor.isReportCancelled())
            {
                MetaGraterReport.getInstance().outputFailedToLoadSongs(1);
            }

            SongDetailsSection sds = MetaGraterReport.getInstance().getSongDetailsSection(60);
            // Runs the song details section on this thread, and it must finish before its summary
            // tables are read below.
            sds.call();
            // The artist/album table feeds both the by-artist-album and the by-album pages.
            Table<String, String, SongGroupSummary> aas = sds.getArtistsAlbumsSongGroupSummary();
            Table<String, String, SongGroupSummary> cws = sds.getComposersWorksSongGroupSummary();
            Map<String, SongGroupSummary> fs = sds.getFolderSummary();

            List<Callable<Boolean>> subSections = new ArrayList<>();
            if(!SongKong.taskMonitor.isReportCancelled())
            {
                subSections.add(MetaGraterReport.getInstance().getByFolderDetails(4, fs));
                subSections.add(MetaGraterReport.getInstance().getByArtistAlbum(4, aas));
                subSections.add(MetaGraterReport.getInstance().getByAlbum(4, aas));
                subSections.add(MetaGraterReport.getInstance().getByComposerWork(4, cws));
                subSections.add(MetaGraterReport.getInstance().getSpreadsheet(20));

                // Runs the four grouping pages and the spreadsheet as separate callables and
                // blocks until all of them end.
                runSubSectionsAndWait(subSections);
            }
        }
        catch (OutOfMemoryError me)
        {
            // The error is recorded before returning, so the outputErrors call in the finally
            // block includes the out-of-memory message.
            System.gc();
            Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(me.getMessage()));
            return;
        }
        finally
        {
            // Errors are written before the report is closed, so they appear in the finished
            // report.
            MetaGraterReport.getInstance().outputErrors(1);
            MetaGraterReport.getInstance().writeSummaryToLogs();
            MetaGraterReport.getInstance().closeReport(1);
        }

    }

}
