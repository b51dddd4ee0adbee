/*
 * Produces the by-folder pages of the status report. outputSection passes the inherited
 * folderSummary and folderCounter to StatusReportHtmlFolderGridCreator. Any failure is logged,
 * added to Errors, counted and followed by a progress refresh rather than thrown. Title and menu
 * come from the shared StatusReport instance.
 */
package com.bravaza.songkong.reports.statusreport;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.reports.groupings.ReportByFolderSection;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.logging.Level;

public class StatusReportByFolderSection extends ReportByFolderSection implements Callable<Boolean>
{
    public StatusReportByFolderSection(String reportBase, int currentReportId)
    {
        // Menu items come from StatusReport.getInstance(), so the current report must already be
        // set. Note the parameter order: reportBase comes first, then the id.
        super(reportBase,currentReportId,InfoMessage.MSG_STATUS_REPORT_TITLE.getMsg(),StatusReport.getInstance().getMenuItems());
    }

    /**
     * @return true if generating preview
     */
    @Override
    public boolean isPreview()
    {
        // Returns false, and that value is handed to the folder grid creator.
        return false;
    }

    @Override
    public void outputSection(int maxProgress) throws IOException
    {
        try
        {
            // The creator is not stored; its constructor writes the folder pages from
            // folderSummary and folderCounter.
            new StatusReportHtmlFolderGridCreator(
                                                    reportBase,
                                                    getTitle(),
                                                    isPreview(),
                                                    getMenuItems(),
                                                    currentReportId,
                                                    maxProgress,
                                                    folderSummary,
                                                    folderCounter);
        }
        catch (Throwable t)
        {
            // Catching Throwable keeps a folder-section failure from stopping the report. It is
            // logged, recorded and counted, and progress is still refreshed.
            MainWindow.logger.log(Level.SEVERE, "Unable to do complete byFolder section of Report:" + t.getMessage(), t);
            Errors.addError("Unable to do complete SongChanges Report:" + t.getMessage(), t);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
    }


}
