package com.bravaza.songkong.ui.swingstartcontroller;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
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
public class AbstractPrimaryTaskSwingWorker extends SwingWorker<String, Object> {
    /**
     * Used by background thread
     */
    private boolean wasStartDialogShown;
    /**
     * Replaced in doInBackground when no start dialog was shown, so the value passed to the
     * constructor is only used when one was.
     */
    protected FileMapping fileMapping;
    protected AbstractTaskDetail taskDetail;

    /**
     * Null until doInBackground runs. Subclasses read it in done(), after the background work has
     * finished.
     */
    protected AbstractModifySongsController controller;

    /**
     * Create the swing worker
     *
     * @param wasStartDialogShown only show dialog when decent files found, otherwise just start processing
     */
    public AbstractPrimaryTaskSwingWorker(boolean wasStartDialogShown, FileMapping testFolder, AbstractTaskDetail taskDetail){
        CmdLogger.writeToBothLogs("Initializing Task:"+taskDetail.getTitle());
        this.wasStartDialogShown = wasStartDialogShown;
        this.fileMapping = testFolder;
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
            //No folder selected
            if (!wasStartDialogShown) { //Top File Mapping can only be created once we know it is the libarary folder or not
                // No start dialog, so the mapping is built from the main window's folder field.
                // Whether the folder must hold valid music files comes from the task detail.
                fileMapping = new FileMapping(SongKong.mainWindow.getFolderField().getText(), false);
                fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());
            }
            //Check preview status before processing
            AbstractModifySongsController.checkPreviewStatus();

            //Now run the task correctly determined by user
            controller = taskDetail.getController();
            // The preview status is checked first, so the controller starts with it already
            // settled.
            controller.start(fileMapping);

            return "";
        } catch (Throwable ex) {
            // Logged and rethrown. SwingWorker keeps the exception for get(), and done() still
            // runs afterwards.
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            throw ex;
        }
    }

    /**
     * Task Executed in the Event Dispatch Thread
     */
    @Override
    protected void done() {
        // Only a task that was not cancelled resets the cursor, closes the progress dialog and
        // shows the summary. A cancelled task is only logged.
        if(!isCancelled() ) {
            CmdLogger.writeToBothLogs("Completed Task:" + taskDetail.getTitle());

            BusyCursor.setReady();
            SongKong.mainWindow.dialog.close();
            try {
                //This gives user feedback (in MacOS it shows on dock)
                if(Platform.isOSX()) {
                    // Non-critical attention request. An unsupported taskbar throws, and the catch
                    // below handles it.
                    Taskbar.getTaskbar().requestUserAttention(true, false);
                }

                ShowCountersSummary showCounters = taskDetail.getSummaryDialog();
                showCounters.setVisible(true);
            } catch (Exception ex) {
                // Caught here so a failing summary dialog does not throw out of done() on the
                // event thread.
                MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            }
        }
        else {
            CmdLogger.writeToBothLogs("Cancelled Task:" + taskDetail.getTitle());
        }
    }
}
