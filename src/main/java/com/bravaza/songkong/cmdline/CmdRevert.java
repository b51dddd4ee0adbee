/*
 * Runs the undo-changes (revert) task from the command line. A single file is wrapped in a list,
 * the shared counters are reset, and a FileMapping is built with its base folders configured. An
 * UndoChangesController then processes that mapping. Interruption and I/O failures are logged
 * rather than rethrown, and the counter totals are printed in the finally block even when the run
 * fails. refreshProgress increments the counter at a given index and redraws the status line.
 */
package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.analyse.analyser.Counter;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.toplevelanalyzer.UndoChangesController;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.UndoChangesCounters;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Controller when in command line mode
 */
public class CmdRevert extends Cmd
{
    /**
     * The counter set that getCounters returns, that refreshProgress increments and that start
     * prints at the end.
     */
    private UndoChangesCounters fsc = new UndoChangesCounters();

    @Override
    public Counters getCounters()
    {
        return fsc;
    }

    @Override
    public void start(File musicFile)
    {
        List<File> files = new ArrayList<>();
        files.add(musicFile);
        start(files);
    }

    @Override
    public void start(List<File> musicFiles)
    {
        try
        {
            CmdLogger.log(InfoMessage.MSG_REVERT_SONGS_START.getMsg());

            //Reset the counters
            Counters.resetCounters();

            //Find the files to revert
            FileMapping fileMapping = new FileMapping(musicFiles);
            fileMapping.configureBaseFolders(true);

            UndoChangesController uc = new UndoChangesController();
            uc.start(fileMapping);
        }
        catch (InterruptedException ie)
        {
            CmdLogger.log(InfoMessage.MSG_REVERT_SONGS_INTERRUPTED.getMsg());
        }
        catch (IOException ie)
        {
            MainWindow.logger.log(Level.SEVERE, ie.getMessage(), ie);
            CmdLogger.log(ie.getMessage());
        }
        finally
        {
            // Runs after success, interruption or I/O failure alike, so partial totals are still
            // printed.
            fsc.outputCounters();
        }
    }

    @Override
    public void refreshProgress(int index)
    {
        // Indices with no counter are ignored. The status line shows the revert-songs total from
        // Counters, not the value of the counter just incremented.
        if(fsc.getCounters().get(index) != null)
        {
            ((Counter) fsc.getCounters().get(index)).getCounter().incrementAndGet();

            CmdLogger.refreshStatus(InfoMessage.MSG_REVERT_SONGS_STATUS_CMD_LINE.getMsg(Counters.getRevertSongs().getCounter()));
        }
    }

    @Override
    public void setMaxProgress(int count)
    {
        
    }
}
