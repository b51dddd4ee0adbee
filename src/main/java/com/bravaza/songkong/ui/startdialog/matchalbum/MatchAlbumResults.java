/*
 * Shows the candidate album matches for a set of files in a dialog and, when the user presses
 * Next, starts an edit task for the chosen match. The constructor builds one of two panels: a
 * results panel of radio buttons when the score list is non-empty, or a no-results panel that
 * carries the error message. setupDialog then lays that panel out above the button row. The
 * ButtonGroup is handed to the results panel, which fills it in score order, so GoListener can map
 * the selected button's position back to an index in scores.
 */
package com.bravaza.songkong.ui.startdialog.matchalbum;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MatchAlbumTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.BusyCursor;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.swingstartcontroller.MatchAlbumTaskEditSwingWorker;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

public class MatchAlbumResults extends SizeConstrainedDialog
{
    protected JPanel topPanel = new JPanel();

    protected JPanel buttonPanel;

    private FileMapping fileMapping;

    /**
     * Candidate matches in the order the panel shows them; its size decides both which panel is
     * built and whether a Next button exists.
     */
    private List<Score> scores;

    /**
     * Filled by MatchAlbumResultsPanel with one radio button per score, in list order; it stays
     * empty in the no-results case.
     */
    private ButtonGroup radioGroup = new ButtonGroup();

    public MatchAlbumResults(
        AbstractTaskDetail taskDetail,
        List<Score> scores,
        FileMapping fileMapping,
        String failedToMatchErrorMessage) throws SongKongException
    {
        super(SongKong.mainWindow.frame, taskDetail.getTitle(), true);
        // scores must be set before setupDialog runs below, because setupButtons reads its size
        // and would fail on a null list.
        this.scores = scores;
        this.fileMapping = fileMapping;
        //If we have at least one match
        if (this.scores.size() > 0)
        {
            //Pass through of button group to allow scores to be displayed
            setupDialog(new MatchAlbumResultsPanel(this.scores, radioGroup));
        }
        else
        {
            setupDialog(new MatchAlbumNoResultsPanel(failedToMatchErrorMessage));
        }
    }

    /**
     * Setup the dialog
     *
     * @param panel
     * @throws com.bravaza.songkong.exception.SongKongException
     *
     */
    protected void setupDialog(OptionsPanel panel) throws SongKongException
    {

        /* Create top panel */
        topPanel = new JPanel();

        /* Set the layout */
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));

        /* Add the buttons */
        setupButtons();

        /* Build the interface */
        topPanel.add(panel, BorderLayout.CENTER);
        // buttonPanel is created by the setupButtons call just above, so that call has to come
        // first or a null component would be added here.
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        /* Place header at top */
        JPanel topHeader = new JPanel();
        topHeader.setLayout(new BoxLayout(topHeader, BoxLayout.PAGE_AXIS));
        topPanel.add(topHeader, BorderLayout.NORTH);
        getContentPane().add(topPanel);

        /* Pack */
        pack();

        /* Position */
        positionDisplay();

        /* Setup Actions */
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }


    /**
     * Setup Buttons
     */
    @Override
    public void setupButtons()
    {
        // A new panel is made on each call, so the last call's panel is the one setupDialog
        // places.
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        //Cancel
        JButton cancelButton;
        cancelButton = new JButton(buttonCancelName);
        cancelButton.addActionListener(new CancelListener());
        buttonPanel.add(cancelButton);

        //Does not make sense to write if no results
        if(scores.size()>0)
        {
            // Next appears only when there is at least one score; with none, Cancel is the only
            // button.
            JButton goButton;
            goButton = new JButton(TextLabel.NEXTBUTTON.getMsg());
            goButton.addActionListener(new GoListener());
            buttonPanel.add(goButton);
        }
    }

    /**
     * Restores the normal cursor, disposes this dialog and also closes the main window's dialog,
     * so cancelling ends the whole start flow rather than just this step.
     */
    class CancelListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            BusyCursor.setReady();
            dispose();
            SongKong.mainWindow.dialog.close();
        }
    }


    class GoListener implements ActionListener
    {

        @Override
        public void actionPerformed(ActionEvent e)
        {

            // Disposed first, so the dialog closes whether or not a task is started below.
            dispose();
            Score score = null;

            try
            {
                if (scores.size() > 0)    //Only create the edit job if we have data to write to file
                {
                    // Walks the group in the order the buttons were added, which the panel makes
                    // equal to score order, so count is the score index; e.g. with three buttons
                    // and the second selected, isSelected is true when count is 1 and
                    // scores.get(1) is picked.
                    int count = 0;
                    Iterator<AbstractButton> i = radioGroup.getElements().asIterator();
                    while (i.hasNext())
                    {
                        AbstractButton ab = i.next();
                        if (ab.isSelected())
                        {
                            score = scores.get(count);
                        }
                        count++;
                    }
                }
                // If no button was selected, score stays null and no task starts, though the
                // dialog has already been disposed.
                if (score != null)
                {
                    SwingWorker
                        task
                        =
                        new MatchAlbumTaskEditSwingWorker(true, fileMapping,
                            new MatchAlbumTaskDetail(), score);
                    // The worker is handed to the main window's dialog and then started with
                    // execute, which runs it on a SwingWorker background thread.
                    SongKong.mainWindow.dialog.setSwingWorker(task);
                    if (SongKong.mainWindow != null && SongKong.mainWindow.frame != null)
                    {
                        BusyCursor.setBusy();
                    }
                    task.execute();
                }
            }
            catch (Exception ex)
            {
                // Any failure while choosing or starting the task is only logged; the user sees no
                // message and the dialog is already gone.
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }

        }
    }


}
