/*
 * Runs a revert on a Swing background thread: it loads the files under the folder typed into the
 * main window and hands them to RevertChangesController. Unless the worker was cancelled, it then
 * builds the revert report. When the worker finishes, done() re-enables the main window. If the
 * worker was not cancelled, done() also closes the progress dialog and opens the revert counters
 * window.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.analyse.toplevelanalyzer.RevertChangesController;
import com.bravaza.songkong.analyse.toplevelanalyzer.RevertSongsReportCreator;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.ShowCounters;
import com.bravaza.songkong.ui.ShowRevertChanges;

import java.util.logging.Level;

import javax.swing.SwingWorker;

public class Revert extends SwingWorker<String,Object>
{
    /**
     * The background thread
     */
    @Override
    public String doInBackground() throws Exception
    {
        try
        {
            MainWindow.logger.severe("Revert:Start:doinBackground");
            //Load the Files
            FileMapping fileMapping = new FileMapping(SongKong.mainWindow.getFolderField().getText(), true);

            //Revert changes to the files
            RevertChangesController changesController = new RevertChangesController();
            changesController.start(fileMapping);

            //Create report
            if(!isCancelled())
            {
                RevertSongsReportCreator reportCreator = new RevertSongsReportCreator();
                reportCreator.createReport();
            }
            return "";
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            // Rethrowing after logging means the failure reaches only a caller of get(); done()
            // still runs and re-enables the window.
            throw ex;
        }
    }
    @Override
    protected void done()
    {
        // Re-enabling happens on every path, cancelled or not, so the window never stays locked
        // after the worker ends.
        SongKong.mainWindow.enable();
        if (!isCancelled())
        {
            SongKong.mainWindow.dialog.close();
            ShowCounters showCounters = new ShowRevertChanges();
            showCounters.setVisible(true);
        }
    }
}
