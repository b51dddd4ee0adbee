/*
 * Opens a modal dialog on an existing Script object. When OK passes the name and script checks, it
 * writes the edited name and mask back into that same object, saves the JavaScript functions and
 * scripts, and closes. Because the object is changed in place, the combo entry that holds it is
 * not added again.
 */
package com.bravaza.songkong.ui.startdialog.preferences.scripter;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.scripter.Script;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;

public class EditScripterDialog extends AbstractScripterDialog
{
    /**
     * Edit a script
     */
    public EditScripterDialog(JDialog owner, Script script, JComboBox combo)
    {
        super(owner, TextLabel.SCRIPTER_EDIT_SCRIPT.getMsg(), true);
        scriptsCombo = combo;
        this.script = script;
        setupPanel();

    }

    /**
     * Set up the panel with components
     */
    @Override
    public void setupPanel()
    {
        super.setupPanel();
        //Populate the examples for the existing script
        se.getFocusListener().focusLost(null);
    }

    protected void setupData()
    {
        super.setupData();

        name.setText(script.getName());
        scriptTextArea.setText(script.getMask());
    }

    protected ActionListener getOkayButtonListener()
    {
        return new OkayButtonListener();
    }


    class OkayButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            if (checkNameAndScriptOnConfirm())
            {
                return;
            }
            script.setName(name.getText());
            script.setMask(scriptTextArea.getText());

            // Save javascript functions to file
            jsl.saveJavascriptFunctionsToFile();

            //Save scripts to file
            saveScriptsToFile();

            dispose();
        }
    }
}
