/*
 * Non-modal undo progress dialog with counts, plus Stop and Pause buttons. Stopping ends the task
 * and cancels the worker, then runs CreateReport in the background. When that finishes, it shows a
 * ShowRevertChanges summary, after requesting user attention on macOS. Because the dialog is
 * cancellable, setupDialog calls the overridden setupButtons, which creates pauseButton before it
 * receives focus.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.apple.eawt.Application;
import com.bravaza.songkong.analyse.toplevelanalyzer.RevertSongsReportCreator;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.ShowRevertChanges;
import com.bravaza.songkong.util.Platform;

import java.awt.FlowLayout;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingWorker;

/**
 * Revert saved changes
 */
public class RevertSongsDialog extends RecordBasedProgressDialog
{
    JToggleButton pauseButton;

    public RevertSongsDialog()
    {
        // Arguments give a non-modal dialog with count fields and buttons.
        super(SongKong.mainWindow.frame,TextLabel.MENU_UNDO_CHANGES.getMsg(),false,true,true);

        RevertSongsCounters counters = new RevertSongsCounters();
        setCounters(counters.getCounters());
        setupDialog();
    }

    /**
     * Setup stop and pause buttons
     */
    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        JButton stopButton = new JButton(TextLabel.STOPBUTTON.getMsg());
        // Stop reaches the inherited actionPerformed, which flags a user cancel and then calls the
        // cancelTask override below.
        stopButton.addActionListener(this);
        buttonPanel.add(stopButton);

        pauseButton = new JToggleButton(TextLabel.PAUSEBUTTON.getMsg(), false);
        pauseButton.addActionListener(new PauseListener(pauseButton));

        buttonPanel.add(pauseButton);
    }

    /**
     * Set up the dialog form display
     */
    protected void setupDialog()
    {
        super.setupDialog();
        // Safe to use here because super.setupDialog has already run setupButtons, which assigns
        // pauseButton.
        pauseButton.requestFocusInWindow();
    }


    /**
     * Things we need to do once all the reverts have been done
     */
    class CreateReport extends SwingWorker<String, Object>
    {
        /**
         * Returns an empty string on success; a failure is logged and rethrown, so it is stored as
         * the worker's exception.
         */
        @Override
        public String doInBackground() throws Exception
        {
            try
            {
                //Create report
                RevertSongsReportCreator revertSongsReportCreator = new RevertSongsReportCreator();
                revertSongsReportCreator.createReport();
                return "";
             }
             catch(Exception ex)
             {
                 MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                 throw ex;
             }
         }


        /**
         * Runs on the event thread after the report attempt, whether or not it succeeded.
         * requestUserAttention(true) asks for critical attention on macOS before the summary
         * dialog opens.
         */
        @Override
        protected void done()
        {
              try
              {
                  if(Platform.isOSX())
                  {
                      Application app = Application.getApplication();
                      app.requestUserAttention(true);
                    }

                    //Show the Results of the UnDo operation
                    ShowRevertChanges showCounters = new ShowRevertChanges();
                    showCounters.setVisible(true);
                }
                catch(Exception ex)
                {
                    MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                    throw ex;
                }
        }
    }

    /**
     * cancelTask by stopping SwingWorker, then starting the report in the background and closing the dialog
     */
    public void cancelTask()
    {
        // The task is stopped first so the report covers what was reverted up to that point. The
        // report worker is started before this dialog is disposed.
        try
        {
            SongKong.stopTask();

            swingWorker.cancel(true);

            //Create report
            CreateReport createReport = new CreateReport();
            createReport.execute();

            this.dispose();
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        }
    }
}
