/*
 * Runs the delete-duplicates task on a SwingWorker background thread, then, on the event thread,
 * restores the main window and shows the duplicate report. doInBackground either uses the
 * FileMapping it was given or builds one from the main window's folder field when no start dialog
 * was shown. It then runs the static preview check and passes the mapping to a new controller.
 * done re-enables the window and closes its dialog. It opens the report unless the shared mapper
 * says the user cancelled because no songs had info.
 */
package com.bravaza.songkong.ui.swingworker;

import com.bravaza.songkong.analyse.duplicates.DuplicateMapperFactory;
import com.bravaza.songkong.analyse.toplevelanalyzer.DeleteDuplicatesController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.ShowCounters;
import com.bravaza.songkong.ui.ShowDeleteDuplicateSongs;
import com.bravaza.songkong.util.Platform;

import java.awt.Taskbar;
import java.util.logging.Level;

import javax.swing.SwingWorker;

public class DeleteDuplicates extends SwingWorker<String, Object>
{
    /**
     * When false, the fileMapping passed to the constructor is replaced in doInBackground before
     * any use.
     */
    private boolean wasStartDialogShown;

    private FileMapping fileMapping;

    public DeleteDuplicates(boolean wasStartDialogShown,FileMapping fileMapping)
    {
        this.wasStartDialogShown=wasStartDialogShown;
        this.fileMapping=fileMapping;
    }

    @Override
    public String doInBackground() throws Exception
    {
        try
        {
            //Start dialog not shown, so build the file mapping from the folder field
            if(!wasStartDialogShown)
            {
                // Built on the worker thread from the folder field's current text, and its base
                // folders are configured before the controller receives it.
                fileMapping = new FileMapping(SongKong.mainWindow.getFolderField().getText(),false);
                fileMapping.configureBaseFolders(true);
            }
            // If this static check throws, the catch below logs and rethrows it, and the
            // controller is never created or started.
            DeleteDuplicatesController.checkPreviewStatus();
            DeleteDuplicatesController controller=new DeleteDuplicatesController();
            controller.start(fileMapping);
            return "";
        }
        catch (Throwable ex)
        {
            // Logged, then rethrown so SwingWorker keeps it for get(). done never calls get(), so
            // this log line is where a failure shows.
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            throw ex;
        }

    }

    @Override
    protected void done()
    {
        // done runs even after doInBackground threw, so the window is still re-enabled and the
        // report still tried. After cancel(), nothing here runs.
        if (!isCancelled())
        {
            SongKong.mainWindow.enable();
            SongKong.mainWindow.dialog.close();
            //Show the generated report
            try
            {

                if(DuplicateMapperFactory.getMapper().isUserCancelledBecauseNoSongsWithInfo())
                {

                    // The flag lives on the mapper returned by the factory, so it is cleared here
                    // to keep a later run's report from being suppressed.
                    DuplicateMapperFactory.getMapper().setUserCancelledBecauseNoSongsWithInfo(false);
                    return;
                }

                if(Platform.isOSX())
                {
                    Taskbar.getTaskbar().requestUserAttention(true,false);
                }

                ShowCounters showCounters = new ShowDeleteDuplicateSongs();
                showCounters.setVisible(true);

            }
            catch (Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            }
        }
    }
}
