/*
 * Shows progress counters while a watch-folder run is active, with a stop button and a pause
 * toggle. It reuses FixSongsCounters for its counters and sets them before setupDialog builds the
 * dialog. Stop goes to cancelTask. The first press stops the task, flags a user cancel, cancels
 * the worker, and starts ReenableMainWindow. That worker polls
 * WatchSongsController.isRemoteCompleted, then disposes this dialog, re-enables the main window
 * and opens a ShowWatchFolder results window.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.analyse.toplevelanalyzer.WatchSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.ShowCounters;
import com.bravaza.songkong.ui.ShowWatchFolder;
import com.bravaza.songkong.util.Platform;

import java.awt.FlowLayout;
import java.awt.Taskbar;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingWorker;

/**
 * Displays Progress bars and current status during Watch Folder
 */
public class WatchFolderDialog extends ProgressDialog
{
    //Buttons
    JToggleButton pauseButton;

    /**
     * Counters are set before setupDialog so the dialog is built with them.
     */
    public WatchFolderDialog()
    {
        super(SongKong.mainWindow.frame, TextLabel.MENU_WATCH_FOLDER.getMsg(), false, true, true);
        FixSongsCounters counters = new FixSongsCounters();
        setCounters(counters.getCounters());
        setupDialog();
    }

    /**
     * Setup phase buttons
     */
    @Override
    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        JButton cancelButton = new JButton(TextLabel.STOPBUTTON.getMsg());
        // Handled by the dialog's inherited action handling, which leads to cancelTask.
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        // The toggle starts unselected, meaning not paused.
        pauseButton = new JToggleButton(TextLabel.PAUSEBUTTON.getMsg(), false);
        pauseButton.addActionListener(new ProgressDialog.PauseListener(pauseButton));
        buttonPanel.add(pauseButton);
    }

    @Override
    protected void setupDialog()
    {
        super.setupDialog();
        // Must follow super.setupDialog, since pauseButton is only usable once the buttons exist.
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
            // Three cases. An active task is stopped. An already user-cancelled task whose report
            // is not yet cancelled has the report cancelled. Anything else is logged as a repeat
            // cancel.
            if (!SongKong.getTaskMonitor().isStopTask())
            {
                SongKong.stopTask();
                SongKong.getTaskMonitor().setUserCancelled(true);
                // Passing true interrupts the worker thread if it is running.
                swingWorker.cancel(true);
                // Waiting happens in its own background worker so the window stays responsive.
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
            // The exception is logged, then passed on unchanged.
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
            // Polls every two seconds until the controller reports completion. If the flag never
            // turns true, this worker never finishes.
            while (!WatchSongsController.isRemoteCompleted)
            {
                MainWindow.logger.severe(">>>>CheckingReportCreated");
                Thread.sleep(2000);
            }
            return "";
        }

        @Override
        protected void done()
        {
            // Executes on the event thread after doInBackground returns or throws.
            try
            {
                if (Platform.isOSX())
                {
                    // Only on macOS, the taskbar asks for the user's attention, non-critically.
                    Taskbar.getTaskbar().requestUserAttention(true, false);
                }
                WatchFolderDialog.this.dispose();
                //Re enable main window
                SongKong.mainWindow.enable();
                // Typed as ShowCounters but built as the watch-folder variant.
                ShowCounters showCounters = new ShowWatchFolder();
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
