/*
 * Saves songs the user has edited, on a worker thread, and then shows the task's summary through
 * the inherited done(). The doInBackground here replaces the parent's: it builds no FileMapping
 * from the folder field and runs no preview check, but switches preview off and gives the
 * controller a saver that holds the edited SongGroup.
 */
package com.bravaza.songkong.ui.swingstartcontroller;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.task.songsaver.EditSongsSongSaver;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.ui.MainWindow;

import java.util.logging.Level;

/**
 * Used when saving edited songs
 */
public class EditSongsWorker extends AbstractPrimaryTaskSwingWorker {
    /**
     * Songs to be saved
     */
    private SongGroup songGroup;

    public EditSongsWorker(SongGroup songGroup, FileMapping fileMapping, AbstractTaskDetail taskDetail) {
        // True is passed for wasStartDialogShown, but the doInBackground here never reads it, so
        // the given fileMapping is always used as it is.
        super(true, fileMapping, taskDetail);
        this.songGroup = songGroup;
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
            // The preview flag is turned off before the controller starts, and checkPreviewStatus
            // is not called as it is in the parent.
            AbstractModifySongsController.setPreview(false);
            // This uses the two-argument start, so the songs to save come from the
            // EditSongsSongSaver built around songGroup.
            taskDetail.getController().start(fileMapping,new EditSongsSongSaver("cancel",songGroup));
            return "";
        } catch (Throwable ex) {
            // The error is logged and then rethrown, so it also reaches the SwingWorker's get().
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            throw ex;
        }
    }
}
