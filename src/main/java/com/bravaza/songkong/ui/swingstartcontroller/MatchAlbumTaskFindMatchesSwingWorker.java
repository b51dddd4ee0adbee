/*
 * Searches for releases that match a folder. The inherited doInBackground builds the FileMapping
 * when needed, checks preview status and runs the task's controller. done() replaces the parent's
 * summary dialog with a MatchAlbumResults window. It builds that window from static state left on
 * MatchAlbumController: the matching releases and a failure message. Unlike the parent, it does
 * not reset the busy cursor or close the main window's dialog.
 */
package com.bravaza.songkong.ui.swingstartcontroller;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.MatchAlbumController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MatchAlbumTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.matchalbum.MatchAlbumResults;
import com.bravaza.songkong.util.Platform;

import java.awt.Taskbar;
import java.util.List;
import java.util.logging.Level;

/**
 * Find albums that match
 */
public class MatchAlbumTaskFindMatchesSwingWorker extends AbstractPrimaryTaskSwingWorker {

    /**
     * Create swing worker
     */
    public MatchAlbumTaskFindMatchesSwingWorker(boolean wasStartDialogShown, FileMapping fileMapping, AbstractTaskDetail taskDetail) {
        super(wasStartDialogShown, fileMapping, taskDetail);
    }

    /**
     * Task Executed in the Event Dispatch Thread
     */
    @Override
    protected void done() {
        if(!isCancelled() ) {
            CmdLogger.writeToBothLogs("Completed Task:" + taskDetail.getTitle());

            try {
                //This gives user feedback (in MacOS it shows on dock)
                if(Platform.isOSX()) {
                    Taskbar.getTaskbar().requestUserAttention(true, false);
                }

                // The results window gets a new MatchAlbumTaskDetail, not the taskDetail this
                // worker was built with.
                MatchAlbumTaskDetail detail = new MatchAlbumTaskDetail();
                MatchAlbumController controller = (MatchAlbumController) this.controller;
                // The releases come from a static method, not from the controller instance. They
                // are whatever the run in doInBackground left behind.
                List maeList = MatchAlbumController.getMatchingReleases();
                MatchAlbumResults results = new MatchAlbumResults(detail,
                        maeList,
                        this.fileMapping,MatchAlbumController.getFailedToMatchErrorMessage());
                results.setVisible(true);
            } catch (Exception ex) {
                // If building the results window fails, the error is only logged, and no window is
                // shown.
                MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            }
        }
        else {
            CmdLogger.writeToBothLogs("Cancelled Task:" + taskDetail.getTitle());
        }
    }

}
