package com.bravaza.songkong.ui.swingstartcontroller;

import com.bravaza.songkong.analyse.duplicates.DuplicateMapperFactory;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.DeleteDuplicatesController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.DeleteDuplicatesTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.ui.BusyCursor;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.ui.summarycounters.ShowDeleteDuplicateSongsSummary;
import com.bravaza.songkong.util.Platform;

import java.awt.Taskbar;
import java.util.logging.Level;

import javax.swing.SwingWorker;

/**
 * All tasks run by this controller.
 */
public class DeleteDuplicatesWorker extends SwingWorker<String, Object> {
    /**
     * Used by background thread
     */
    private boolean wasStartDialogShown;


    /**
     * Replaced in doInBackground when no start dialog was shown.
     */
    private FileMapping fileMapping;


    /**
     * Create the swing worker
     *
     * @param wasStartDialogShown only show dialog when decent files found, otherwise just start processing
     */
    public DeleteDuplicatesWorker(boolean wasStartDialogShown, FileMapping testFolder){
        this.wasStartDialogShown = wasStartDialogShown;
        this.fileMapping = testFolder;
    }

    /**
     * Task Executed in Background Thread
     *
     * @return String value from done method....
     * @throws Exception
     */
    @Override
    public String doInBackground() throws Exception {
        try {
            //No folder selected
            if (!wasStartDialogShown) { //Top File Mapping can only be created once we know it is the libarary folder or not
                fileMapping = new FileMapping(SongKong.mainWindow.getFolderField().getText(), false);
                // Always requires valid music files. The other workers take this setting from the
                // task detail.
                fileMapping.configureBaseFolders(true);
            }
            //Check preview status before processing
            DeleteDuplicatesController.checkPreviewStatus();

            // A new controller is created on every run.
            new DeleteDuplicatesController().start(fileMapping);

            return "";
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
        // Nothing is logged here on completion or on cancel. A cancelled run does nothing at all.
        if(!isCancelled() ) {
            BusyCursor.setReady();
            SongKong.mainWindow.dialog.close();
            try {
                // When the user cancelled because no songs had info, no summary is shown. The flag
                // is then cleared so the next run starts with it false.
                if(!DuplicateMapperFactory.getMapper().isUserCancelledBecauseNoSongsWithInfo()) {
                    //This gives user feedback (in MacOS it shows on dock)
                    if (Platform.isOSX()) {
                        Taskbar.getTaskbar().requestUserAttention(true, false);
                    }
                    // The summary is built from a fresh task detail each time.
                    ShowCountersSummary showCounters = new ShowDeleteDuplicateSongsSummary(new DeleteDuplicatesTaskDetail());
                    showCounters.setVisible(true);
                }
                else  {
                    //Reset
                    DuplicateMapperFactory.getMapper().setUserCancelledBecauseNoSongsWithInfo(false);
                }
            } catch (Exception ex) {
                // Keeps summary failures from escaping done() on the event thread.
                MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            }
        }
    }
}
