/*
 * Shows progress counters for an undo-changes run, with a stop button and a pause toggle. The
 * counters from UndoChangesCounters are installed before setupDialog builds the dialog. A stop
 * press reaches cancelTask. The first press stops the task, flags a user cancel, cancels the
 * worker, and starts ReenableMainWindow. That worker waits for
 * UndoChangesController.isRemoteCompleted, then disposes this dialog, re-enables the main window
 * and opens the undo results window.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.analyse.toplevelanalyzer.UndoChangesController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.ShowUndoChanges;
import com.bravaza.songkong.util.Platform;

import java.awt.FlowLayout;
import java.awt.Taskbar;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingWorker;

/**
 * Displays Progress bars and current status during undo changes
 */
public class UndoChangesDialog extends ProgressDialog
{
    /**
     * Assigned in setupButtons; setupDialog reads it after the superclass setup, so it must be set
     * by then.
     */
    JToggleButton pauseButton;

    public UndoChangesDialog()
    {
        super(SongKong.mainWindow.frame, TextLabel.MENU_UNDO_CHANGES.getMsg(), false, true, true);
        UndoChangesCounters counters = new UndoChangesCounters();
        // Counters are set before setupDialog so they are in place when the dialog is built.
        setCounters(counters.getCounters());
        setupDialog();
    }

    @Override
    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        JButton stopButton = new JButton(TextLabel.STOPBUTTON.getMsg());
        // The dialog itself is the listener, so a stop press goes through the action handling it
        // inherits from ProgressDialog.
        stopButton.addActionListener(this);
        buttonPanel.add(stopButton);
        // Starts unselected, so the run begins unpaused.
        pauseButton = new JToggleButton(TextLabel.PAUSEBUTTON.getMsg(), false);
        pauseButton.addActionListener(new ProgressDialog.PauseListener(pauseButton));
        buttonPanel.add(pauseButton);
    }

    /**
     * setup dialog
     */
    @Override
    protected void setupDialog()
    {
        super.setupDialog();
        // Focus goes to pause rather than stop, so a stray Enter key does not end the run.
        pauseButton.requestFocusInWindow();
    }

    /**
     * Perform action to take place when cancel button selected
     */
    @Override
    public void cancelTask()
    {
        try
        {
            // The first press stops the task. A second press, after a user cancel, only marks the
            // report as cancelled. Any press after that just logs.
            if (!SongKong.getTaskMonitor().isStopTask())
            {
                SongKong.stopTask();
                SongKong.getTaskMonitor().setUserCancelled(true);
                // With true, a worker that is already running gets its thread interrupted.
                swingWorker.cancel(true);
                // The wait for completion runs as a separate worker so the event thread is not
                // blocked while polling.
                ReenableMainWindow reenableMainWindow = new ReenableMainWindow();
                reenableMainWindow.execute();
            }
            else if (SongKong.getTaskMonitor().isUserCancelled() && !SongKong.getTaskMonitor().isReportCancelled())
            {
                SongKong.getTaskMonitor().setReportCancelled(true);
            }
            else
            {
                MainWindow.logger.severe("**** Already Cancelled");
            }
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            // Rethrown after logging so the caller still sees the failure.
            throw ex;
        }
    }

    class ReenableMainWindow extends SwingWorker<String, Object>
    {
        public ReenableMainWindow()
        {
        }

        @Override
        public String doInBackground() throws Exception
        {
            // Checks the flag every two seconds and keeps looping until it is true. An interrupt
            // during the sleep ends the wait early by throwing.
            while (!UndoChangesController.isRemoteCompleted)
            {
                MainWindow.logger.severe(">>>>CheckingReportCreated");
                Thread.sleep(2000);
            }
            return "";
        }

        @Override
        protected void done()
        {
            // Runs on the event thread once the polling ends, whether it finished normally or by
            // exception.
            try
            {
                if (Platform.isOSX())
                {
                    Taskbar.getTaskbar().requestUserAttention(true, false);
                }
                // This progress dialog is closed before the main window is re-enabled and the
                // results window opens.
                UndoChangesDialog.this.dispose();
                //Re enable main window
                SongKong.mainWindow.enable();
                ShowUndoChanges showCounters = new ShowUndoChanges();
                showCounters.setVisible(true);
            }
            catch (Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                throw ex;
            }
        }
    }
}
