/*
 * Drives the auto-edit report build in a fixed order on the current AutoEditReport instance. It
 * configures the pages, then writes the chart and failed-to-load pages unless the task monitor
 * reports a cancel. It then runs the song details section and hands the four browse-by sections
 * and the spreadsheet to runSubSectionsAndWait. Errors, the summary log and closing the report all
 * happen in finally, so they still run after a cancel, an exception or an out-of-memory failure.
 */
package com.bravaza.songkong.reports.autoedit;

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

public class AutoEditReportCreator extends AbstractReportCreator
{
    /**
     * Create Report
     */
    @Override public void createBodyOfReport()
            throws InterruptedException, IOException, NetworkRetriesExceededException
    {
        MainWindow.userInfoLogger.log(Level.INFO, "StartedMetaGraterReportCreation:" + ReportCache.getCurrentReportId());
        try
        {
            AutoEditReport.getInstance().configureReport();

            //Chart
            if(!SongKong.taskMonitor.isReportCancelled())
            {
                AutoEditReport.getInstance().outputChart(1);
            }

            //Output Errors files that failed to load during scanning
            if(!SongKong.taskMonitor.isReportCancelled())
            {
                AutoEditReport.getInstance().outputFailedToLoadSongs(1);
            }

            //Need all sections to produce summarys of same group
            SongDetailsSection sds = AutoEditReport.getInstance().getSongDetailsSection(60);
            // call() runs on this thread, and it must finish first: the grouping tables read below
            // only exist afterwards, and the browse-by sections are built from them.
            sds.call();

            Table<String, String, SongGroupSummary> aas = sds.getArtistsAlbumsSongGroupSummary();
            Table<String, String, SongGroupSummary> cws = sds.getComposersWorksSongGroupSummary();
            Map<String, SongGroupSummary> fs = sds.getFolderSummary();

            List<Callable<Boolean>> subSections = new ArrayList<>();

            if(!SongKong.taskMonitor.isReportCancelled())
            {
                //Create each sub section
                subSections.add(AutoEditReport.getInstance().getByFolderDetails(4, fs));
                subSections.add(AutoEditReport.getInstance().getByArtistAlbum(4, aas));
                // The album view is built from the same artist/album table as the artist-album
                // view.
                subSections.add(AutoEditReport.getInstance().getByAlbum(4, aas));
                subSections.add(AutoEditReport.getInstance().getByComposerWork(4, cws));
                subSections.add(AutoEditReport.getInstance().getSpreadsheet(20));

                //Start Section Reports running
                runSubSectionsAndWait(subSections);
            }
        }
        catch (OutOfMemoryError me)
        {
            // The out-of-memory error is not rethrown. After requesting garbage collection it is
            // recorded as a report error, so the outputErrors call in finally includes it in the
            // report.
            System.gc();
            Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(me.getMessage()));
        }
        finally
        {
            AutoEditReport.getInstance().outputErrors(1);
            //Write as json string to logs
            AutoEditReport.getInstance().writeSummaryToLogs();

            AutoEditReport.getInstance().closeReport(1);
        }
    }
}
