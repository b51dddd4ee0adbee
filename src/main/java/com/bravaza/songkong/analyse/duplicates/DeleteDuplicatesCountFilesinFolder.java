package com.bravaza.songkong.analyse.duplicates;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.CountFilesinFolder;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.logging.Level;

/**
 * Counter Task used when counting files in current folder and below prior to finding duplicates
 */
public class DeleteDuplicatesCountFilesinFolder extends CountFilesinFolder
{
    public DeleteDuplicatesCountFilesinFolder(FileMapping fileMapping)
    {
        super(fileMapping);
    }


    /**
     * Logs any exception thrown
     *
     * @param exception
     */
    @Override
    public void handleException(Exception exception)
    {
        // Logs the full stack trace at SEVERE; the shorter line below logs only the message. A
        // null message shows as "null" in both.
        MainWindow.logger.log(Level.SEVERE, "Unable to count files:" + exception.getClass() + ":" + exception.getMessage(), exception);
        //Write this error to the reports
        Errors.addError("Unable to count files:" + exception.getClass() + ":" + exception.getMessage());
        MainWindow.logger.log(Level.SEVERE, exception.getMessage());
        // Each failed count is added to the shared error counter as well as to the report, so the
        // progress dialog shows it.
        Counters.getErrors().increment();
        SongKong.refreshProgress(4);
    }

 
}
