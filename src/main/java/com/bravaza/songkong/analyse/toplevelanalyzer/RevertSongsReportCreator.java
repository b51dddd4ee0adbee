/*
 * Builds the revert report on the RevertChangesReport singleton: first the index header and
 * changed-song details, then the errors, each step skipped once its progress monitor is cancelled.
 * The report is then always closed with the saved-file count, the start and end times and the
 * cancel flag.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.RevertChangesReport;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.ProgressMonitor;

/**
 * Handle the creation of the report
 */
public class RevertSongsReportCreator
{
    /**
     * Produce Report
     * @throws InterruptedException
     * @throws IOException
     */
    public void createReport() throws InterruptedException, IOException
    {
        MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STARTBUTTON.getMsg());

        Date startDate = RevertChangesReport.getInstance().getStartDate();
        ProgressMonitor pm;
        MainWindow.logger.severe("--Creating Revert Songs Report");
        if (SongKong.mainWindow != null)
        {
            pm = new ProgressMonitor(SongKong.mainWindow.frame, InfoMessage.MSG_CREATING_REPORT.getMsg(), "", 0, 100);
        }
        else
        {
            pm = new ProgressMonitor(null, InfoMessage.MSG_CREATING_REPORT.getMsg(), "", 0, 100);
        }
        // Taken before the report is written, so the logged duration runs from the revert's start
        // date up to report creation.
        Date endDate = new Date();

        // The header and details are written together or not at all. A cancel during the details
        // still skips the errors section.
        if (pm.isCanceled() == false)
        {
            RevertChangesReport.getInstance().createIndexHeader();
            RevertChangesReport.getInstance().outputSongChangedDetails(pm);
        }

        if (pm.isCanceled() == false)
        {
            RevertChangesReport.getInstance().outputErrors();
        }

        if (pm.isCanceled())
        {
            MainWindow.userInfoLogger.log(Level.INFO, TextLabel.CANCELBUTTON.getMsg());
        }
        // Called even after a cancel, so the report file is always closed and records whether it
        // was cancelled.
        RevertChangesReport.getInstance().closeReport(Counters.getFileSaved().getCounter().get(), startDate, endDate, pm.isCanceled());
        pm.setProgress(100);
        // Whole seconds, truncated. For example, 59,999 ms logs as 59 secs.
        MainWindow.logger.severe("Completed Revert In:" + ((endDate.getTime() - startDate.getTime()) / 1000) + " secs");
        MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STOPBUTTON.getMsg());
    }
}
