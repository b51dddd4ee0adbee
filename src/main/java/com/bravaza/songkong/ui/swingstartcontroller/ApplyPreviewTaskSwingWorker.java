package com.bravaza.songkong.ui.swingstartcontroller;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.BusyCursor;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.util.Platform;

import java.awt.Taskbar;
import java.util.logging.Level;

import javax.swing.SwingWorker;

/**
 * All tasks run by this controller.
 */
public class ApplyPreviewTaskSwingWorker extends SwingWorker<String, Object> {
    /**
     * Used by background thread
     */
    private boolean wasStartDialogShown;
    /**
     * Supplies the title, the controller and the summary dialog.
     */
    protected AbstractTaskDetail taskDetail;

    /**
     * Null until doInBackground runs.
     */
    protected AbstractModifySongsController controller;

    /**
     * Create the swing worker
     *
     * @param wasStartDialogShown only show dialog when decent files found, otherwise just start processing
     */
    public ApplyPreviewTaskSwingWorker(boolean wasStartDialogShown, AbstractTaskDetail taskDetail){
        this.wasStartDialogShown = wasStartDialogShown;
        this.taskDetail = taskDetail;
    }

    /**
     * Task Executed in Background Thread
     *
     * @return String value from done method....
     * @throws Exception
     */
    @Override
    public String doInBackground() throws Exception {
        CmdLogger.writeToBothLogs("Starting Task:"+taskDetail.getTitle());

        try {
            controller = taskDetail.getController();
            // The controller gets the task detail before start, and start gets null instead of a
            // file mapping. No folder is resolved here.
            controller.setTaskDetail(taskDetail);
            controller.start(null);
            return "";
        } catch (Throwable ex) {
            // Logged and rethrown. SwingWorker keeps the exception for get(), and done() still
            // runs.
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            throw ex;
        }
    }

    /**
     * Task Executed in the Event Dispatch Thread
     */
    @Override
    protected void done() {
        // Cursor reset, dialog close and summary happen only when the task was not cancelled.
        if(!isCancelled() ) {
            CmdLogger.writeToBothLogs("Completed Task:" + taskDetail.getTitle());

            BusyCursor.setReady();
            SongKong.mainWindow.dialog.close();
            try {
                //This gives user feedback (in MacOS it shows on dock)
                if(Platform.isOSX()) {
                    // Non-critical attention request on macOS. A failure is caught below.
                    Taskbar.getTaskbar().requestUserAttention(true, false);
                }
                ShowCountersSummary showCounters = taskDetail.getSummaryDialog();
                showCounters.setVisible(true);
            } catch (Exception ex) {
                // Keeps summary failures from escaping done() on the event thread.
                MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            }
        }
        else {
            CmdLogger.writeToBothLogs("Cancelled Task:" + taskDetail.getTitle());
        }
    }
}
