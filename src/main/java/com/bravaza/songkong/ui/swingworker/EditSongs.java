/*
 * Runs the edit-songs controller for a given song list and FileMapping on a SwingWorker background
 * thread. When it finishes, back on the event thread, it re-enables the main window, closes its
 * dialog and opens the edit report. It always uses the mapping it was handed and never rebuilds it
 * from the folder field.
 */
package com.bravaza.songkong.ui.swingworker;

import com.bravaza.songkong.analyse.toplevelanalyzer.EditSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.ShowCounters;
import com.bravaza.songkong.ui.ShowEditSongs;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.Song;

import java.awt.Taskbar;
import java.util.List;
import java.util.logging.Level;

import javax.swing.SwingWorker;

public class EditSongs extends SwingWorker<String, Object>
{
    private FileMapping fileMapping;
    private List<Song> songs;

    public EditSongs(List<Song> songs,FileMapping fileMapping)
    {
        this.songs = songs;
        this.fileMapping=fileMapping;
    }

    @Override
    public String doInBackground() throws Exception
    {
        try
        {
            new EditSongsController().start(fileMapping, songs);
            return "";
        }
        catch (Throwable ex)
        {
            // Logged, then rethrown into the SwingWorker; done does not read the result, so the
            // failure is only visible here.
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            throw ex;
        }
    }

    @Override
    protected void done()
    {
        // Skipped entirely after cancel(); otherwise it also runs after a failed doInBackground.
        if (!isCancelled())
        {
            SongKong.mainWindow.enable();
            SongKong.mainWindow.dialog.close();
            //Show the generated report
            try
            {
                if(Platform.isOSX())
                {
                    // On macOS, asks the taskbar (dock) for non-critical user attention once the
                    // work ends.
                    Taskbar.getTaskbar().requestUserAttention(true,false);
                }
                ShowCounters showCounters = new ShowEditSongs();
                showCounters.setVisible(true);
            }
            catch (Exception ex)
            {
                // A failure while opening the report is logged and not rethrown, and the window
                // stays enabled.
                MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            }
        }
    }
}
