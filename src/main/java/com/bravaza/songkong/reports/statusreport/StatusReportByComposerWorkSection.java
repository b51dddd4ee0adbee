/*
 * Produces the composer/work pages of the status report. outputSection passes the inherited
 * composerWorkSummary to StatusReportHtmlComposerWorkGridCreator. A failure is logged, recorded,
 * counted and followed by a progress refresh instead of being thrown. Title and menu come from the
 * shared StatusReport instance.
 */
package com.bravaza.songkong.reports.statusreport;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.reports.groupings.ReportByComposerWorkSection;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.logging.Level;

public class StatusReportByComposerWorkSection extends ReportByComposerWorkSection implements Callable<Boolean>
{
        public StatusReportByComposerWorkSection(int currentReportId, String reportBase)
        {
            // Depends on StatusReport.getInstance() already holding the current report, because
            // its menu items are read here.
            super(reportBase, currentReportId,InfoMessage.MSG_STATUS_REPORT_TITLE.getMsg(), StatusReport.getInstance().getMenuItems());
        }

        @Override
        public void outputSection(int maxProgress) throws IOException
        {
            try
            {
                // Built and discarded; the constructor does the work, using the
                // composerWorkSummary held by the parent section.
                new StatusReportHtmlComposerWorkGridCreator(
                        reportBase,
                        getTitle(),
                        isPreview(),
                        getMenuItems(),
                        currentReportId,
                        maxProgress,
                        composerWorkSummary
                );
            }
            catch(Throwable t)
            {
                // Catching Throwable keeps any error in this section from reaching the caller. The
                // failure is logged, recorded, counted and followed by a progress refresh.
                MainWindow.logger.log(Level.SEVERE, "Unable to do complete SongChanges Report:" + t.getMessage(), t);
                Errors.addError("Unable to do complete SongChanges Report:" + t.getMessage(), t);
                Counters.getErrors().increment();
                SongKong.refreshProgress(12);
            }
        }

        @Override
        public boolean isPreview()
        {
            // Returns false, and that value reaches the grid creator through outputSection.
            return false;
        }

}
