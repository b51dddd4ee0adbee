package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.BusyCursor;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Platform;

import java.awt.FlowLayout;
import java.awt.Taskbar;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * Abstract Task Progress Dialog that allows user to Pause Continue task or Stop Task
 *
 */
public class AbstractPauseContinueProgressDialog extends ProgressDialog
{
    JToggleButton pauseButton;
    private AbstractTaskDetail taskDetail;
    private JButton stopButton;

    /**
     * The task detail supplies the title and counters. setupDialog runs only after both are set,
     * because building the layout iterates the counters.
     */
    public AbstractPauseContinueProgressDialog(JFrame frame, boolean isModal, boolean isShowCounter, boolean isCancellable, AbstractTaskDetail taskDetail)
    {
        super(frame, taskDetail.getTitle(), isModal, isShowCounter, isCancellable);
        this.taskDetail = taskDetail;
        this.setCounters(taskDetail.getCounters().getCounters());
        setupDialog();
    }

    protected void setupDialog()
    {
        super.setupDialog();
        // pauseButton is created only by setupButtons, which setupDialog calls only when
        // isCancellable is true. This dialog therefore expects isCancellable to be true.
        pauseButton.requestFocusInWindow();
    }

    /**
     * Set Pause and Stop buttons
     */
    public void setupButtons()
    {
        this.buttonPanel=new JPanel();
        this.buttonPanel.setLayout(new FlowLayout());

        this.stopButton=new JButton(TextLabel.STOPBUTTON.getMsg());
        // The stop button uses this dialog as its listener, so pressing it reaches cancelTask
        // through actionPerformed.
        stopButton.addActionListener(this);
        this.buttonPanel.add(stopButton);

        this.pauseButton = new JToggleButton(TextLabel.PAUSEBUTTON.getMsg(), false);
        // Pause gets its own listener, so toggling it never cancels the task.
        pauseButton.addActionListener(new PauseListener(pauseButton));
        this.buttonPanel.add(pauseButton);
    }

    /**
     * Cancel button has been pressed.
     * <p/>
     * If we haven't already cancelled the task then we enter this method, if the user
     * selects cancel again whilst it is cancelling then we enter the else part of the method
     */
    @Override
    public void cancelTask()
    {
        try
        {
            // The first press stops the task and moves to report mode. A later press either
            // cancels the report or is only logged.
            if(!SongKong.getTaskMonitor().isStopTask())
            {
                //Stop Whatever Task, this just stops all types of tasks
                SongKong.stopTask();
                
                //Set the progress message to say we are stopping
                Counters.setTextualProgress(taskDetail.getTaskCancelledMsg());

                //Incase was stuck at indeterminate
                Counters.getReportCreation().getBar().setMaximum(Counters.PERCENTAGE_MAXIMUM);
                // Forces the report bar out of indeterminate mode and nudges it to 5, so the user
                // sees movement after stopping.
                Counters.getReportCreation().setRemainsIndeterminate(false);
                Counters.getReportCreation().add(5);
                // 22 is the key under which DeleteReportsProgressDialog registers the report
                // creation counter.
                SongKong.refreshProgress(22);

                //Mark the task as cancelled by the user
                SongKong.getTaskMonitor().setUserCancelled(true);

                //Mark the report as started so a further cancel cancels the report
                SongKong.getTaskMonitor().setReportStarted(true);

                //Button now cancels the report
                stopButton.setText(TextLabel.CANCEL_REPORT_BUTTON.getMsg());

                //Disable Cancel button for a short while
                stopButton.setEnabled(false);
                
                //Re-enable the button after two seconds
                Timer timer = new Timer(2000,e->{stopButton.setEnabled(true);});
                // A one-shot Swing timer fires on the event thread, so re-enabling the button
                // there stays on that thread.
                timer.setRepeats(false);
                timer.start();

                //Cancelling one task means we quit entire modify cycle
                swingWorker.cancel(true);

                //Create Swing Worker to wait util report is completed then renable Main Window etc
                ReenableMainWindow reenableMainWindow = getReenableMainWindowWorker();
                // The wait runs in a background worker, so the event thread stays free while the
                // report finishes.
                reenableMainWindow.execute();
            }
            else
            {
                //Are already trying to cancel the cycle
                if (SongKong.getTaskMonitor().isUserCancelled()&&SongKong.getTaskMonitor().isReportStarted()
                        &&!SongKong.getTaskMonitor().isReportCancelled())
                {
                    // Only reached while a user cancel is in progress, the report has started and
                    // it has not yet been cancelled, so this runs at most once.
                    SongKong.getTaskMonitor().setReportCancelled(true);
                    Counters.setTextualProgress(taskDetail.getReportCancelledMsg());
                }
                else
                {
                    MainWindow.logger.severe("**** Already Cancelled");
                }
            }
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            // The exception is rethrown after logging, so the caller still sees the failure.
            throw ex;
        }
    }

    /**
     * Returns a fresh worker on each call, because a SwingWorker can only be executed once.
     */
    public ReenableMainWindow getReenableMainWindowWorker()
    {
        return new ReenableMainWindow();
    }

    /**
     * Wait util all tidy up associated with Modify Cycle then renables interface
     */
    class ReenableMainWindow extends SwingWorker<String, Object>
    {
        @Override
        public String doInBackground() throws Exception
        {
            // Polls every two seconds. done() runs only after the flag turns true, so the dialog
            // stays open until then.
            while (!AbstractModifySongsController.isRemoteCompleted)
            {
                MainWindow.logger.severe(">>>>CheckingReportCreated");
                Thread.sleep(2000);
            }
            return "";
        }

        @Override
        protected void done()
        {
            try
            {
                if (Platform.isOSX())
                {
                    // macOS only: asks once for the user's attention, without treating the request
                    // as critical.
                    Taskbar.getTaskbar().requestUserAttention(true, false);
                }
                // The progress dialog closes and the cursor resets before the summary dialog
                // appears.
                disposeDialog();
                BusyCursor.setReady();
                showSummaryCounter();
            }
            catch (Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                throw ex;
            }
        }
        public void showSummaryCounter()
        {
            taskDetail.getSummaryDialog().setVisible(true);
        }
        public void disposeDialog()
        {
            AbstractPauseContinueProgressDialog.this.dispose();
        }
    }
}
