/*
 * Shows the details of a single Score in a dialog whose only button is Close. The constructor
 * builds a MatchAlbumViewDetailsPanel for the score, and setupDialog places it in a bordered
 * BorderLayout with the button row beneath, then packs and positions the window. It is opened from
 * the View Details button on each result row, and automatically for a single low-scoring match.
 */
package com.bravaza.songkong.ui.startdialog.matchalbum;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class MatchAlbumViewDetails extends SizeConstrainedDialog
{
    protected JPanel topPanel = new JPanel();

    protected JPanel buttonPanel;

    private Score score;

    public MatchAlbumViewDetails(Score score) throws SongKongException
    {
        super(SongKong.mainWindow.frame, TextLabel.VIEW_DETAILS_BUTTON.getMsg(), true);
        this.score = score;
        setupDialog(new MatchAlbumViewDetailsPanel(score));
    }

    /**
     * Setup the dialog
     *
     * @param panel
     * @throws com.bravaza.songkong.exception.SongKongException
     *
     */
    protected void setupDialog(MatchAlbumViewDetailsPanel panel) throws SongKongException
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
        // Everything is added before pack below, so the packed size fits the panel and the button
        // row together.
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
        // A new panel is made on each call, so setupDialog places whichever one was made last.
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        JButton closeButton;
        closeButton = new JButton(buttonCloseName);
        closeButton.addActionListener(new CloseListener());
        buttonPanel.add(closeButton);
    }

    class CloseListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Close only disposes this details dialog; the results dialog behind it stays open.
            dispose();
        }
    }


}
