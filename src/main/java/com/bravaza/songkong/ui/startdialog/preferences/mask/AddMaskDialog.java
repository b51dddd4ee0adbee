/*
 * Dialog for creating a new mask from blank fields: the constructor sets combo and a fresh
 * FilenameMask, then builds the window. On OK, a failed check leaves the dialog open; otherwise
 * the new mask takes the entered name and text, is added to the combo and selected, the JavaScript
 * functions and the full mask list are saved, and the dialog closes.
 */
package com.bravaza.songkong.ui.startdialog.preferences.mask;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMask;
import com.bravaza.songkong.ui.startdialog.fixsongs.StartFixSongsDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class AddMaskDialog extends AbstractMaskDialog
{
    public AddMaskDialog(JDialog owner, JComboBox combo)
    {
        super(owner,  TextLabel.RENAME_FILENAME_ADD_MASK.getMsg(), true);
        this.combo = combo;
        fm = new FilenameMask();

        setupPanel();
    }

    /**
     * setupButtons must run before buttonPanel is placed; pack sizes the dialog before
     * positionDisplay places it.
     */
    public void setupPanel()
    {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE));

        //Setup Buttons
        setupButtons();
        topPanel.add(setupInnerPanel(), BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(topPanel);

        pack();
        positionDisplay();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    protected ActionListener getOkayButtonListener()
    {
        return new OkayButtonListener();
    }

    class OkayButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            if(checkNameAndScriptOnConfirm())
            {
                return;
            }
            fm.setName(name.getText());
            fm.setMask(mask.getText());

            // The mask must be in the combo before saveMasksToFile runs, because that method
            // writes only what the combo holds.
            combo.addItem(fm);
            combo.setSelectedItem(fm);
            jsl.saveJavascriptFunctionsToFile();
            saveMasksToFile();
            dispose();
        }
    }
}
