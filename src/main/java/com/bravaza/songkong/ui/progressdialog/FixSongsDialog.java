/*
 * Progress dialog for the fix-songs task, filled from FixSongsCounters, with a Stop button and a
 * Pause toggle. Stop is escalated through the task monitor: the first click stops the task, flags
 * a user cancel, cancels the worker and launches ReenableMainWindow; a later click cancels the
 * report as well. ReenableMainWindow polls FixSongsController.isRemoteCompleted on a background
 * thread. When that flag is true, it closes this dialog on the event thread, re-enables the main
 * window and shows the ShowFixSongs results.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.ShowCounters;
import com.bravaza.songkong.ui.ShowFixSongs;
import com.bravaza.songkong.util.Platform;

import java.awt.FlowLayout;
import java.awt.Taskbar;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingWorker;

public class FixSongsDialog extends ProgressDialog
{
    JToggleButton pauseButton;

    public FixSongsDialog()
    {
        super(SongKong.mainWindow.frame,TextLabel.MENU_FIX_SONGS.getMsg(),false,true,true);
        FixSongsCounters counters = new FixSongsCounters();
        // The counter map must be set before setupDialog, so it is available when the dialog is
        // set up.
        setCounters(counters.getCounters());
        setupDialog();
    }

    protected void setupDialog()
    {
        super.setupDialog();
        // pauseButton is created only in setupButtons, so that method must already have run or
        // this focus request throws a NullPointerException.
        pauseButton.requestFocusInWindow();
    }

    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        JButton stopButton = new JButton(TextLabel.STOPBUTTON.getMsg());
        // Clicks on Stop are delivered to this dialog, which is registered as the button's
        // ActionListener.
        stopButton.addActionListener(this);

        buttonPanel.add(stopButton);

        pauseButton = new JToggleButton(TextLabel.PAUSEBUTTON.getMsg(),false);
        pauseButton.addActionListener(new PauseListener(pauseButton));
        buttonPanel.add(pauseButton);
    }

    public void cancelTask()
    {
        try
        {
            //1st time clicked
            if (SongKong.getTaskMonitor().isStopTask() == false)
            {
                //Stop non-report tasks, wait for report task to complete
                SongKong.stopTask();
                // The user-cancel flag is what allows the second-click branch below to mark the
                // report cancelled.
                SongKong.getTaskMonitor().setUserCancelled(true);
                // Passing true interrupts the worker thread if it is still running.
                swingWorker.cancel(true);

                ReenableMainWindow reenableMainWindow = new ReenableMainWindow();
                // The wait for the report runs off the event thread, so the dialog stays
                // responsive.
                reenableMainWindow.execute();
            }

            //2nd time clicked
            else if (SongKong.getTaskMonitor().isUserCancelled() && SongKong.getTaskMonitor().isReportCancelled() == false)
            {
                //Stop the report task as well
                SongKong.getTaskMonitor().setReportCancelled(true);
            }
            else
            {
                // Reached when the stop flag is already set but either no user cancel is recorded
                // or the report is already cancelled.
                MainWindow.logger.severe("**** Already Cancelled");
            }
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            // Logged and rethrown; this compiles without a throws clause since only unchecked
            // exceptions can reach here.
            throw ex;
        }
    }

    class ReenableMainWindow extends SwingWorker<String, Object>
    {
        @Override
        public String doInBackground() throws Exception
        {
            while(FixSongsController.isRemoteCompleted == false)
            {
                MainWindow.logger.severe(">>>>CheckingReportCreated");
                // Sleeps 2000 ms between checks of the static flag; the loop ends only when the
                // flag becomes true.
                Thread.sleep(2000);
            }
            return "";
        }

        /**
         * done runs on the event thread once doInBackground finishes, so disposing the dialog and
         * opening the results window here is on the right thread.
         */
        @Override
        protected void done()
        {
            try
            {
                if (Platform.isOSX())
                {
                    // The taskbar attention request is made only on macOS and is non-critical,
                    // because the second argument is false.
                    Taskbar.getTaskbar().requestUserAttention(true, false);
                }
                FixSongsDialog.this.dispose();
                SongKong.mainWindow.enable();

                //Add the results
                ShowCounters showCounters = new ShowFixSongs();
                showCounters.setVisible(true);

            }
            catch (Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                // This rethrow needs no throws clause because only unchecked exceptions can be
                // raised in the try block.
                throw ex;
            }
        }
    }

}
