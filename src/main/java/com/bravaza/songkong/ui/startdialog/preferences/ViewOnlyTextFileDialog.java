/*
 * Reuses the file dialog but makes the text area read-only and offers only Cancel, so nothing
 * shown here is written back.
 */
package com.bravaza.songkong.ui.startdialog.preferences;

import com.bravaza.songkong.ui.startdialog.fixsongs.StartFixSongsDialog;

import java.awt.FlowLayout;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Shows a text file in a read-only dialog
 */
public class ViewOnlyTextFileDialog  extends TextFileDialog
{
    public ViewOnlyTextFileDialog(JDialog owner, Path textFile, String title, String description)
    {
        super(owner,textFile,title,description);
    }

    protected JPanel setupInnerPanel()
    {
        JPanel panel =super.setupInnerPanel();
        // The text area exists only after the parent has built and filled it, so editing is turned
        // off afterwards.
        textArea.setEditable(false);
        return panel;
    }

    /**
     * There is no OK button, and therefore no default button, only Cancel, which disposes the
     * dialog.
     */
    public void setupButtons()
    {
        /* Panel to hold the buttons */
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        JButton cancelButton = new JButton(StartFixSongsDialog.buttonCancelName);
        cancelButton.addActionListener(this);

        buttonPanel.add(cancelButton);
    }

}
