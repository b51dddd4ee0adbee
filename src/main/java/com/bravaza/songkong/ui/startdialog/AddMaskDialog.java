/*
 * Collects a name and mask for a new FilenameMask in a modal dialog and, on OK, adds the mask to
 * the combo box passed in by the owner. The constructor stores the combo, creates one empty
 * FilenameMask and builds the panel. The OK listener copies the text fields into that mask and
 * stops if isError reports a problem. Otherwise it adds and selects the mask, writes the script
 * functions and masks to file, and disposes the dialog.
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
 * Allows user to enter mask
 */
public class AddMaskDialog extends AbstractMaskDialog
{

    public AddMaskDialog(JDialog owner,JComboBox combo)
    {
        super(owner, TextLabel.RENAME_FILENAME_ADD_MASK.getMsg(), true);
        this.combo = combo;
        // fm has to exist before setupPanel runs, because the OK listener fills in this same
        // instance and adds it to the combo.
        this.fm=new FilenameMask();
        setupPanel();
    }


    public void setupPanel()
    {
        //Panel contents
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE));

        // Creates buttonPanel, so it has to run before buttonPanel is added to the south of
        // topPanel below.
        setupButtons();

        topPanel.add(setupInnerPanel(), BorderLayout.CENTER);

        //Add buttons
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        //Add top panel to main
        this.getContentPane().add(topPanel);

        example.setText(formatValue());


        this.pack();
        this.positionDisplay();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    }


    @Override
    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        JButton buttonCancel;
        JButton buttonOK;
        //Cancel
        buttonCancel = new JButton(StartFixSongsDialog.buttonCancelName);
        // Cancel goes to this dialog's own actionPerformed, while OK gets the separate listener
        // below.
        buttonCancel.addActionListener(this);

        buttonOK = new JButton(StartFixSongsDialog.buttonOKName);
        buttonOK.addActionListener(new OkayButtonListener());

        buttonPanel.add(buttonCancel);
        buttonPanel.add(buttonOK);
    }


    /**
     * Validates the new mask, adds it to the combo and saves masks
     */
    class OkayButtonListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            fm.setName(name.getText());
            fm.setMask(mask.getText());

            // On error the dialog stays open and the combo is left unchanged, although fm already
            // holds the typed name and mask.
            if(isError())
            {
                return;
            }
            example.setText(formatValue());
            combo.addItem(fm);
            combo.setSelectedItem(fm);
            saveJavascriptFunctionsToFile();
            saveMasksToFile();
            dispose();
        }
    }
}
