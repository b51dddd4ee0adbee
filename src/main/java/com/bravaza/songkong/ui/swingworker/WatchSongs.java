/*
 * Runs the watch-folder controller on a SwingWorker background thread with the FileMapping it was
 * given. When it finishes, on the event thread, it re-enables the main window, closes its dialog
 * and opens the watch-folder report. The mapping is never rebuilt from the folder field. The
 * static preview check runs before the controller is created.
 */
package com.bravaza.songkong.ui.swingworker;

import com.bravaza.songkong.analyse.toplevelanalyzer.WatchSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.ShowCounters;
import com.bravaza.songkong.ui.ShowWatchFolder;
import com.bravaza.songkong.util.Platform;

import java.awt.Taskbar;
import java.util.logging.Level;

import javax.swing.SwingWorker;

public class WatchSongs extends SwingWorker<String, Object>
{
    private boolean wasStartDialogShown;

    private FileMapping fileMapping;

    public WatchSongs(boolean wasStartDialogShown, FileMapping fileMapping)
    {
        this.wasStartDialogShown = wasStartDialogShown;
        this.fileMapping = fileMapping;
    }

    @Override
    public String doInBackground() throws Exception
    {
        try
        {
            // If this static check throws, the catch logs and rethrows, so start is never called.
            WatchSongsController.checkPreviewStatus();
            WatchSongsController controller = new WatchSongsController();
            controller.start(fileMapping);
            return "";
        }
        catch (Throwable ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            // Rethrown into the SwingWorker after logging; done still runs afterwards.
            throw ex;
        }
    }

    @Override
    protected void done()
    {
        // Skipped after cancel(); otherwise it also runs after a failed doInBackground.
        if (!isCancelled())
        {
            SongKong.mainWindow.enable();
            SongKong.mainWindow.dialog.close();
            //Show the generated report
            try
            {

                if(Platform.isOSX())
                {
                    // On macOS, asks the dock for non-critical user attention.
                    Taskbar.getTaskbar().requestUserAttention(true,false);
                }

                ShowCounters showCounters = new ShowWatchFolder();
                showCounters.setVisible(true);

            }
            catch (Exception ex)
            {
                // A failure while showing the report is logged, not rethrown.
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }
}
