/*
 * Undoes changes for the folder named in the main window's folder field on a SwingWorker
 * background thread. It then re-enables the window, closes its dialog and shows the undo report.
 * The mapping is always built here, with true as the second FileMapping argument, where the other
 * workers pass false.
 */
package com.bravaza.songkong.ui.swingworker;

import com.bravaza.songkong.analyse.toplevelanalyzer.UndoChangesController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.ShowCounters;
import com.bravaza.songkong.ui.ShowUndoChanges;

import java.util.logging.Level;

import javax.swing.SwingWorker;

public class Revert extends SwingWorker<String, Object>
{

    @Override
    public String doInBackground() throws Exception
    {
        try
        {
            // Marks the start of the background run in the log at WARNING level.
            MainWindow.logger.warning("Revert:Start:doinBackground");
            FileMapping fileMapping = new FileMapping(SongKong.mainWindow.getFolderField().getText(),true);
            fileMapping.configureBaseFolders(true);
            UndoChangesController controller = new UndoChangesController();
            controller.start(fileMapping);
            return "";
        }
        catch (Exception ex)
        {
            // Only Exception is caught here, then logged and rethrown into the SwingWorker.
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            throw ex;
        }
    }

    @Override
    protected void done()
    {
        if (!isCancelled())
        {
            SongKong.mainWindow.enable();
            SongKong.mainWindow.dialog.close();
            // There is no try around the report, so an exception while opening it propagates out
            // of done on the event thread.
            ShowCounters showCounters = new ShowUndoChanges();
            showCounters.setVisible(true);

        }
    }
}
