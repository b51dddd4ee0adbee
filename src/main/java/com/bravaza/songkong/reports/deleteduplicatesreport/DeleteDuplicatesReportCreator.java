/*
 * Builds the body of the delete-duplicates report. It sets up the shared ReportWriter, lists songs
 * that failed to load unless the report was cancelled, writes the summary, then hands off to
 * DeleteDuplicatesResultsSection. Exceptions and out-of-memory errors are recorded through Errors
 * instead of being thrown. The finally block closes and resets the writer, then outputs errors and
 * closes the report, whether or not generation succeeded.
 */
package com.bravaza.songkong.reports.deleteduplicatesreport;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.browseby.ReportWriter;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;

import java.io.IOException;
import java.util.logging.Level;

public class DeleteDuplicatesReportCreator extends AbstractReportCreator {

    /**
     * Write body of report
     *
     * @throws InterruptedException
     * @throws java.io.IOException
     */
    @Override
    public void createBodyOfReport()
            throws InterruptedException, IOException {

        // Logs the report id at the start so this run can be matched with the user info log.
        MainWindow.userInfoLogger.log(Level.INFO, "StartedDeleteDuplicatesReportCreation:" + ReportCache.getCurrentReportId());

        try {
            //Create the writer
            ReportWriter.reset();
            // Called right after reset. Its return value is not kept here; the finally block
            // fetches the instance again to close it.
            ReportWriter.getInstanceOf();


            //Display any problems (limited to 10 occurrences)
            if (!SongKong.taskMonitor.isReportCancelled()) {
                DeleteDuplicatesReport.getInstance().outputFailedToLoadSongs(10);
            }

            //Display summary
            ContainerTag summary = DeleteDuplicatesReport.getInstance().outputSummaryStart();
            DeleteDuplicatesReport.getInstance().writeToMainSection(Html.rendern(summary));

            //Output the remaining sections of the report
            new DeleteDuplicatesResultsSection().createReportSection(DeleteDuplicatesReport.getInstance(), 80);
        } catch (Exception ex) {
            // Only the message is kept, so the exception does not reach the caller and the report
            // still gets closed. This includes the RuntimeException that the page writers throw on
            // IOException.
            Errors.addError(ex.getMessage());
        } catch (OutOfMemoryError me) {
            // OutOfMemoryError is not an Exception, so it needs its own catch. A collection is
            // requested before the message is built and recorded.
            System.gc();
            Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(me.getMessage()));
        } finally {
            // The writer is closed and reset before errors are output and the report is closed.
            // The next report then starts from reset state even after a failure.
            ReportWriter.getInstanceOf().close();
            ReportWriter.reset();

            //Output any errors
            DeleteDuplicatesReport.getInstance().outputErrors(5);

            //Close file
            DeleteDuplicatesReport.getInstance().closeReport(5);
        }
    }
}
