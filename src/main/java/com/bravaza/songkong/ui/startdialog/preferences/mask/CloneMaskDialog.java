/*
 * Dialog that starts from a copy of an existing mask. A fresh FilenameMask gets the script and a
 * derived name, so the source mask is never changed. After layout, the example helper's focus-lost
 * handling runs once for the preloaded text. OK then validates, adds the copy to the combo,
 * selects it, saves and closes.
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

public class CloneMaskDialog extends AbstractMaskDialog
{
    public CloneMaskDialog(JDialog owner, FilenameMask fm, JComboBox combo)
    {
        super(owner,  TextLabel.RENAME_FILENAME_CLONE_MASK.getMsg(), true);
        this.combo = combo;
        this.fm = new FilenameMask();
        // The derived name is the source name, a space, then the clone-button label, so a mask
        // named "Default" becomes "Default " followed by that label.
        this.fm.setName(getUniqueName(fm));
        this.fm.setMask(fm.getMask());
        setupPanel();
    }

    public String getUniqueName(FilenameMask fm)
    {
        return fm.getName()+ " " + TextLabel.CLONEBUTTON.getMsg();
    }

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
        // Calls the example helper's focus-lost handling directly with a null event, so that
        // handler must not read its event; it runs after setupData has put the copied text into
        // mask.
        se.getFocusListener().focusLost(null);
    }

    protected void setupData()
    {
        // super first creates the fields and helpers, then the copied name and script fill them.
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
            fm.setName(name.getText());
            fm.setMask(mask.getText());

            // Adding to the combo before saveMasksToFile puts the copy in the written list;
            // uniqueness was already checked against every existing entry.
            combo.addItem(fm);
            combo.setSelectedItem(fm);
            jsl.saveJavascriptFunctionsToFile();
            saveMasksToFile();
            dispose();
        }
    }
}
