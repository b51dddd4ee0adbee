/*
 * Finishes matching a folder to a release the user has chosen. On the worker thread the
 * IS_SKIP_EDIT option picks one of two paths: update the tags from the Score, save them and run
 * FinishMatchToOneAlbumTask, or only build a MatchAlbumEditDetails dialog. done() then reads the
 * option again on the Event Dispatch Thread. It either runs the parent's completion steps and
 * summary or shows the dialog built earlier. Both reads must give the same value, because maed is
 * set only on the edit path.
 */
package com.bravaza.songkong.ui.swingstartcontroller;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MatchAlbumTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.matchalbum.MatchAlbumEditDetails;
import com.bravaza.songkong.ui.startdialog.matchalbum.MatchAlbumHelper;

import java.util.logging.Level;

/**
 * Edit Songs to Match Album
 */
public class MatchAlbumTaskEditSwingWorker extends AbstractPrimaryTaskSwingWorker {
    /**
     * Score for user selected  release
     */
    private Score score;
    /**
     * This is built on the background thread only when editing is not skipped. It stays null
     * otherwise, and done() shows it.
     */
    private MatchAlbumEditDetails maed;

    public MatchAlbumTaskEditSwingWorker(boolean wasStartDialogShown, FileMapping fileMapping, AbstractTaskDetail taskDetail,Score score) {
        // The parent stores wasStartDialogShown, but the doInBackground here never reads it.
        super(wasStartDialogShown, fileMapping, taskDetail);
        this.score = score;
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
            //If skip dialog set
            if(UserOption.IS_SKIP_EDIT.getBooleanValue()) {
                //Update tags
                MatchAlbumHelper helper = new MatchAlbumHelper(score);
                // The tags are updated from the Score and stored first. The finish task then saves
                // the songs and records match counts for that same Score.
                helper.updateFromMatchAndSaveToDatabase();

                //Save and generate report
                FinishMatchToOneAlbumTask finishTask = new FinishMatchToOneAlbumTask(fileMapping,taskDetail,score);
                // On the skip path the finish task's result is returned, which is an empty string
                // when it succeeds.
                return finishTask.saveChangesAndCreateReport();
            }
            //Show Edit Dialog
            else {
                // The dialog gets a new MatchAlbumTaskDetail, not the taskDetail this worker
                // holds. It is only built here and is shown later on the Event Dispatch Thread.
                maed = new MatchAlbumEditDetails(new MatchAlbumTaskDetail(), score, fileMapping);
                return "";
            }
        } catch (Throwable ex) {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            throw ex;
        }
    }

    /**
     * Task Executed in the Event Dispatch Thread
     */
    @Override
    protected void done() {
        if(!isCancelled() ) {
            CmdLogger.writeToBothLogs("Completed Task:" + taskDetail.getTitle());

            try {
                // The option is read again here. If it no longer matches the value seen in
                // doInBackground, the other path runs, and maed may be null.
                if(UserOption.IS_SKIP_EDIT.getBooleanValue()) {
                    // The parent's done() resets the cursor, closes the progress dialog and shows
                    // the summary. It also logs "Completed Task" a second time.
                    super.done();
                }
                else {
                    maed.setVisible(true);
                }
            } catch (Exception ex) {
                // Any failure while showing the dialog or summary is only logged.
                MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            }
        }
        else {
            CmdLogger.writeToBothLogs("Cancelled Task:" + taskDetail.getTitle());
        }
    }

}
