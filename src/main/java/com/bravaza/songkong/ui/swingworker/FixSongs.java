/*
 * Runs the fix-songs controller on a SwingWorker background thread. When it finishes, on the event
 * thread, it re-enables the main window, closes its dialog and shows the fix report. If no start
 * dialog was shown, the FileMapping passed in is replaced by one built from the main window's
 * folder field. The static preview check always runs before a controller is created and started
 * with that mapping.
 */
package com.bravaza.songkong.ui.swingworker;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.ShowCounters;
import com.bravaza.songkong.ui.ShowFixSongs;
import com.bravaza.songkong.util.Platform;

import java.awt.Taskbar;
import java.util.logging.Level;

import javax.swing.SwingWorker;

public class FixSongs extends SwingWorker<String, Object>
{
    /**
     * False means the constructor's fileMapping is ignored and rebuilt from the folder field in
     * doInBackground.
     */
    private boolean wasStartDialogShown;
    private FileMapping fileMapping;


    public FixSongs(boolean wasStartDialogShown,FileMapping fileMapping)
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
                fileMapping = new FileMapping(SongKong.mainWindow.getFolderField().getText(),false);
                // Base folders are configured before the mapping reaches the controller.
                fileMapping.configureBaseFolders(true);
            }

            // If this throws, the catch logs and rethrows, and start is never reached.
            FixSongsController.checkPreviewStatus();
            FixSongsController controller = new FixSongsController();
            controller.start(fileMapping);
            return "";
        }
        catch (Throwable ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            // Rethrown so SwingWorker records the failure; done still runs afterwards.
            throw ex;
        }
    }

    @Override
    protected void done()
    {
        // Not run after cancel(), which leaves the window and dialog as they are.
        if (!isCancelled())
        {
            SongKong.mainWindow.enable();
            SongKong.mainWindow.dialog.close();
            //Show the generated report
            try
            {
                if(Platform.isOSX())
                {
                    // On macOS, requests non-critical dock attention when the run ends.
                    Taskbar.getTaskbar().requestUserAttention(true,false);
                }

                ShowCounters showCounters = new ShowFixSongs();
                showCounters.setVisible(true);

            }
            catch (Exception ex)
            {
                // A failure while opening the report is only logged; the window has already been
                // re-enabled.
                MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            }
        }
    }
}
