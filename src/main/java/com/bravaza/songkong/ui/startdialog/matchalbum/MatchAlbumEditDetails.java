/*
 * Shows a dialog where album match results can be reviewed before saving. The constructor copies
 * the match score back into song objects through MatchAlbumHelper and hands the songs, in the
 * map's order, to an edit panel. setupDialog then frames that panel with Cancel and Save buttons.
 * Cancel disposes the dialog and closes the main window's dialog, while Save stores the songs and
 * starts a background worker that saves the match.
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
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.swingstartcontroller.MatchAlbumTaskSaveSwingWorker;
import com.bravaza.songlayer.Song;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

/**
 * Dialog for Editing details before saving to library
 */
public class MatchAlbumEditDetails extends SizeConstrainedDialog
{
    /**
     * Panel containing the dialog contents
     */
    protected JPanel topPanel = new JPanel();

    /**
     * Buttons
     */
    protected JPanel buttonPanel;

    private FileMapping fileMapping;

    private Score score;

    /**
     * Songs from the match, mapped to the Integer value updateFromMatch gives each; this is also
     * the set the Save button writes.
     */
    private Map<Song, Integer> songTracks;

    public MatchAlbumEditDetails(AbstractTaskDetail taskDetail, Score score, FileMapping fileMapping) throws SongKongException
    {
        super(SongKong.mainWindow.frame, taskDetail.getTitle(), true);
        this.fileMapping = fileMapping;
        this.score = score;

        //Copy the information from Score back into the Song objects
        MatchAlbumHelper mah = new MatchAlbumHelper(score);
        songTracks = mah.updateFromMatch();
        // Null if the songs could not be read; the error is already recorded, so the dialog opens
        // with no songs.
        if (songTracks == null)
        {
            songTracks = new LinkedHashMap<Song, Integer>();
        }
        // The key set is copied into a new list so the panel receives the songs in the map's
        // iteration order.
        setupDialog(new MatchAlbumEditDetailsPanel(score, new ArrayList<Song>(songTracks.keySet())));
    }

    protected void setupDialog(MatchAlbumEditDetailsPanel panel) throws SongKongException
    {
        topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));

        // Must come before the buttons are added below, since it creates buttonPanel.
        setupButtons();

        //Main Panel
        topPanel.add(panel, BorderLayout.CENTER);

        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        JPanel topHeader = new JPanel();
        topHeader.setLayout(new BoxLayout(topHeader, BoxLayout.PAGE_AXIS));

        // The header panel is added with no children, reserving the top edge of the layout.
        topPanel.add(topHeader, BorderLayout.NORTH);
        getContentPane().add(topPanel);
        // Packing comes before positioning, so the dialog has its final size when it is placed.
        pack();
        positionDisplay();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * Setup buttons, and link to listeners
     */
    @Override
    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        //Buttons
        JButton cancelButton = new JButton(buttonCancelName);
        cancelButton.addActionListener(new CancelListener());
        JButton goButton = new JButton(TextLabel.SAVEBUTTON.getMsg());
        goButton.addActionListener(new GoListener());

        buttonPanel.add(cancelButton);
        buttonPanel.add(goButton);
    }

    /**
     * Close dialog and associated mainwindow
     */
    class CancelListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The cursor is reset before closing so the application does not stay busy after a
            // cancel.
            BusyCursor.setReady();
            MatchAlbumEditDetails.this.dispose();
            SongKong.mainWindow.dialog.close();
        }
    }

    /**
     * Save then close the associated mainwindow
     */
    class GoListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Songs are written on the event thread before the dialog goes away; the rest of the
            // save runs in the worker.
            MatchAlbumHelper.saveSongsToDatabase(songTracks);
            MatchAlbumEditDetails.this.dispose();
            BusyCursor.setBusy();
            SwingWorker fix = new MatchAlbumTaskSaveSwingWorker(fileMapping, new MatchAlbumTaskDetail(), score);
            // The worker is registered with the main window's dialog before it starts.
            SongKong.mainWindow.dialog.setSwingWorker(fix);

            fix.execute();
        }
    }

}
