/*
 * Runs the status-report controller on a SwingWorker background thread. When it finishes, on the
 * event thread, it re-enables the main window, closes its dialog and opens the status report. When
 * no start dialog was shown, the FileMapping it was given is replaced by one built from the folder
 * field. There is no preview check before the controller starts.
 */
package com.bravaza.songkong.ui.swingworker;

import com.bravaza.songkong.analyse.toplevelanalyzer.StatusReportController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.ShowCounters;
import com.bravaza.songkong.ui.ShowStatusReport;
import com.bravaza.songkong.util.Platform;

import java.awt.Taskbar;
import java.util.logging.Level;

import javax.swing.SwingWorker;

public class StatusReport extends SwingWorker<String, Object>
{

    /**
     * False causes doInBackground to replace fileMapping with one built from the folder field.
     */
    private boolean wasStartDialogShown;

    private FileMapping fileMapping;

    public StatusReport(boolean wasStartDialogShown,FileMapping fileMapping)
    {
        this.wasStartDialogShown=wasStartDialogShown;
        this.fileMapping=fileMapping;
    }

    @Override
    public String doInBackground() throws Exception
    {
        try
        {
            // Marks the start of the background run in the log at WARNING level.
            MainWindow.logger.warning("StatusReport:Start:doinBackground");
            //Start dialog not shown, so build the file mapping from the folder field
            if(!wasStartDialogShown)
            {
                fileMapping = new FileMapping(SongKong.mainWindow.getFolderField().getText(),false);
                // Base folders are configured before the mapping is passed to the controller.
                fileMapping.configureBaseFolders(true);
            }

            StatusReportController controller = new StatusReportController();
            controller.start(fileMapping);
            return "";
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            // Logged, then rethrown; done does not call get(), so this log is where the failure
            // appears.
            throw ex;
        }
    }


    @Override
    protected void done()
    {
        // After cancel() nothing here runs. After a failure it still runs and opens the report.
        if (!isCancelled())
        {
            SongKong.mainWindow.enable();
            SongKong.mainWindow.dialog.close();
            //Show the generated report
            if(Platform.isOSX())
            {
                // On macOS, requests non-critical dock attention; no try here, so an exception
                // from this or the report escapes done.
                Taskbar.getTaskbar().requestUserAttention(true,false);
            }
            ShowCounters showCounters = new ShowStatusReport();
            showCounters.setVisible(true);

        }
    }
}
