/*
 * Dialog that changes an existing mask in place: the constructor keeps the caller's FilenameMask
 * rather than copying it, and setupData loads its name and script into the fields. After layout,
 * the example helper's focus-lost handling runs once for the loaded text. OK validates, writes the
 * fields back into the same object and saves the combo's entries, without adding anything to the
 * combo.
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

public class EditMaskDialog extends AbstractMaskDialog
{
    public EditMaskDialog(JDialog owner, FilenameMask fm, JComboBox combo)
    {
        super(owner,  TextLabel.RENAME_FILENAME_EDIT_MASK.getMsg(), true);
        this.combo = combo;
        // fm is kept by reference, so a confirmed edit changes that object directly; Cancel leaves
        // it untouched because the fields are copied back only in OK.
        this.fm = fm;

        setupPanel();
    }

    public void setupPanel()
    {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE));

        //Setup Buttons
        setupButtons();
        topPanel.add(setupInnerPanel(),BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(topPanel);

        pack();
        positionDisplay();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Runs the example helper's focus-lost handling once with a null event, for the script
        // loaded by setupData.
        se.getFocusListener().focusLost(null);
    }

    protected void setupData()
    {
        super.setupData();
        name.setText(fm.getName());
        mask.setText(fm.getMask());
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
            // No addItem here: when fm is the combo's own entry, saveMasksToFile writes the
            // updated values by reading the combo.
            fm.setName(name.getText());
            fm.setMask(mask.getText());

            jsl.saveJavascriptFunctionsToFile();
            saveMasksToFile();
            dispose();
        }
    }

}
