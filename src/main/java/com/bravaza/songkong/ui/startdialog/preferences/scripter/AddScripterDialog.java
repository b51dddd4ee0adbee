/*
 * Modal dialog that creates a new script from a fresh Script object. On OK it validates the input
 * and keeps the dialog open if anything fails. Otherwise it stores the name and mask, adds the
 * script to the combo and selects it, saves the JavaScript functions and all scripts, and closes.
 */
package com.bravaza.songkong.ui.startdialog.preferences.scripter;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.scripter.Script;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;

/**
 * Create Scripter Script
 */
public class AddScripterDialog extends AbstractScripterDialog
{
    public AddScripterDialog(JDialog owner, JComboBox combo)
    {
        super(owner,TextLabel.SCRIPTER_ADD_SCRIPT.getMsg(),true);
        this.scriptsCombo = combo;
        script = new Script();

        setupPanel();
    }


    protected ActionListener getOkayButtonListener()
    {
        return new OkayButtonListener();
    }

    class OkayButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // A true result means an error was shown, so the dialog stays open for correction.
            if (checkNameAndScriptOnConfirm())
            {
                return;
            }
            //Set up the details using the fields
            script.setName(name.getText());
            script.setMask(scriptTextArea.getText());

            // The script is added to the combo before saving, because saveScriptsToFile writes
            // exactly the combo's items.
            scriptsCombo.addItem(script);
            scriptsCombo.setSelectedItem(script);
            jsl.saveJavascriptFunctionsToFile();
            saveScriptsToFile();
            dispose();
        }
    }

}
