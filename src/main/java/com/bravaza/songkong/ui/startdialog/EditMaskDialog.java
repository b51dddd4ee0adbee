/*
 * Edits an existing filename mask in place. setupData fills the name and mask fields from the
 * given FilenameMask, and the example label is filled once the panel is built. OK validates,
 * refreshes the example, writes the field values into that same mask object, and saves both
 * javascript functions and masks before closing.
 */
package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songkong.text.TextLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog for editing a filename mask
 */
public class EditMaskDialog extends AbstractMaskDialog
{


    public EditMaskDialog(JDialog owner, FilenameMask fm,JComboBox combo)
    {
        super(owner, TextLabel.RENAME_FILENAME_EDIT_MASK.getMsg(), true);
        this.combo=combo;
        // The caller's own object is kept, so changes made on OK are seen by every holder of this
        // reference.
        this.fm = fm;
        setupPanel();
    }


    public void setupPanel()
    {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE));
        setupButtons();
        topPanel.add(setupInnerPanel(), BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(topPanel);
        // Filled after setupInnerPanel so the example component already exists.
        example.setText(formatValue());
        pack();
        positionDisplay();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    }

    /**
     * Create OK and cancel buttons
     */
    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        JButton cancelButton = new JButton(StartFixSongsDialog.buttonCancelName);
        cancelButton.addActionListener(this);
        JButton okButton = new JButton(StartFixSongsDialog.buttonOKName);
        okButton.addActionListener(new EditMaskDialog.OkayButtonListener());
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
    }

    /**
     * Load mask values into components
     */
    protected void setupData() {
        // Superclass setup runs first, then the mask's name and mask text replace the field
        // contents.
        super.setupData();
        this.name.setText(fm.getName());
        this.mask.setText(fm.getMask());
    }

    /**
     * Save values
     */
    class OkayButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // Validation comes before any write, so on error the passed mask keeps its old values
            // and the dialog stays open.
            if(isError())
            {
                return;
            }
            example.setText(formatValue());
            fm.setName(name.getText());
            fm.setMask(mask.getText());
            // No combo item is added; the existing entry is only updated, then both stores are
            // saved.
            saveJavascriptFunctionsToFile();
            saveMasksToFile();
            dispose();
        }
    }
}
