/*
 * Opens a modal dialog that starts from a copy of an existing script. A new Script gets the
 * source's mask and a derived name, the panel is built, and the example table is filled at once.
 * On OK the checked name and mask are written into the copy. The copy is then added to and
 * selected in the shared scripts combo, the JavaScript functions and scripts are saved, and the
 * dialog closes.
 */
package com.bravaza.songkong.ui.startdialog.preferences.scripter;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.scripter.Script;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;

public class CloneScripterDialog extends AbstractScripterDialog
{
    public CloneScripterDialog(JDialog owner, Script script, JComboBox combo)
    {
        super(owner, TextLabel.SCRIPTER_CLONE_SCRIPT.getMsg(), true);
        scriptsCombo = combo;
        // A fresh Script is used so the source script is not changed; only its name and mask are
        // carried over.
        this.script = new Script();
        this.script.setName(getUniqueName(script));
        this.script.setMask(script.getMask());
        setupPanel();

    }

    /**
     * Get clone name
     */
    public String getUniqueName(Script script)
    {

        // The result is the source name, a space and the clone button's label, so a script named
        // Tidy gets that label appended after a space.
        return script.getName() + " " + TextLabel.CLONEBUTTON.getMsg();

    }

    /**
     * Set up the panel with components
     */
    @Override
    public void setupPanel()
    {
        super.setupPanel();
        //Populate the examples for the cloned script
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
            // A true result keeps the dialog open and leaves the copy out of the combo and out of
            // the saved files.
            if (checkNameAndScriptOnConfirm())
            {
                return;
            }
            script.setName(name.getText());
            script.setMask(scriptTextArea.getText());

            //Add new mask  to the scripts and set it as selected one
            scriptsCombo.addItem(script);
            scriptsCombo.setSelectedItem(script);

            // Save javascript functions to file
            jsl.saveJavascriptFunctionsToFile();

            //Save scripts to file
            saveScriptsToFile();

            dispose();
        }
    }
}
