/*
 * Copies a filename mask into a new entry, lets the user edit its name and mask, and on OK adds it
 * to the caller's combo box and saves. The new name is the source name followed by a space and the
 * localised clone label, and the mask text is copied unchanged. setupData fills the name and mask
 * fields from the copy. The OK listener writes them back, validates, refreshes the example, adds
 * and selects the entry, then saves.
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
 * Dialog for cloning a filename mask
 */
public class CloneMaskDialog extends AbstractMaskDialog
{


    public CloneMaskDialog(JDialog owner, FilenameMask fm,JComboBox combo)
    {
        super(owner, TextLabel.RENAME_FILENAME_CLONE_MASK.getMsg(), true);
        this.combo=combo;
        // A new FilenameMask is used so the source entry is left unchanged.
        this.fm=new FilenameMask();
        this.fm.setName(getUniqueName(fm));
        this.fm.setMask(fm.getMask());
        setupPanel();
    }

    /**
     * Create a new name for this clone
     *
     * @param fm
     */
    public String getUniqueName(FilenameMask fm)
    {
        // The combo isn't consulted, so the result depends only on the source name: a mask named
        // "Default" becomes "Default", a space and the clone label.
        return fm.getName() + " "+ TextLabel.CLONEBUTTON.getMsg();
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
        // The example preview is filled only after setupInnerPanel has built the components.
        example.setText(formatValue());
        pack();
        positionDisplay();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    }

    /**
     * Load values on combobox into components
     */
    protected void setupData()
    {
        // The superclass setup runs first, then the copy's values overwrite the name and mask
        // fields.
        super.setupData();
        this.name.setText(fm.getName());
        this.mask.setText(fm.getMask());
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
        okButton.addActionListener(new CloneMaskDialog.OkayButtonListener());
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
    }

    /**
     * Save values
     */
    class OkayButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            //Add to list
            fm.setName(name.getText());
            fm.setMask(mask.getText());
            if(isError())
            {
                return;
            }
            example.setText(formatValue());

            combo.addItem(fm);
            combo.setSelectedItem(fm);
            // Both the javascript functions and the masks are saved before closing.
            saveJavascriptFunctionsToFile();
            saveMasksToFile();
            dispose();
        }
    }

}
