/*
 * Provides a row of controls for choosing stored JavaScript functions and inserting a call to one
 * into a shared script text area. The combo is filled once, during field initialisation, by
 * reading preference entries at indices 0, 1, 2 and so on until one is missing. Edit, add and
 * clone open separate dialogs that are handed the combo. Delete removes the selected entry and
 * immediately rewrites every stored function from the combo's contents. The owning dialog places
 * the controls with addToHorizontal and addToVertical on the same GroupLayout.
 */
package com.bravaza.songkong.ui.startdialog.preferences.scripter;

import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.AddJavascriptDialog;
import com.bravaza.songkong.ui.startdialog.CloneJavascriptDialog;
import com.bravaza.songkong.ui.startdialog.EditJavascriptDialog;
import com.bravaza.songkong.ui.startdialog.preferences.javascript.JavascriptFunction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class ScripterJavascript
{
    /**
     * Parent window passed to the edit, add and clone dialogs.
     */
    protected JDialog owner;
    private JTextArea scriptTextArea;

    private JLabel javascriptFunctionsLabel                         = new JLabel(TextLabel.RENAME_FILENAME_JAVASCRIPT.getMsg());
    /**
     * Filled by a field initializer, so the preferences are read before the constructor body runs.
     * That order works because initJavascriptListFromFile uses no instance fields.
     */
    private JComboBox javascriptFunctionsCombo                      = new JComboBox(initJavascriptListFromFile());
    private JButton useJavascriptButton                             = new JButton(TextLabel.USEBUTTON.getMsg());
    private JButton editJavascriptButton                            = new JButton(TextLabel.MENU_EDIT.getMsg());
    private JButton addJavascriptButton                             = new JButton(TextLabel.ADDBUTTON.getMsg());
    private JButton cloneJavascriptButton                           = new JButton(TextLabel.CLONEBUTTON.getMsg());
    private JButton delJavascriptButton                             = new JButton(TextLabel.DELETEBUTTON.getMsg());

    public ScripterJavascript(JTextArea scriptTextArea, JDialog owner)
    {
        this.scriptTextArea = scriptTextArea;
        this.owner = owner;

        useJavascriptButton.addActionListener(new UseJavascriptButtonListener());
        editJavascriptButton.addActionListener(new EditJavascriptButtonListener());
        addJavascriptButton.addActionListener(new AddJavascriptButtonListener());
        cloneJavascriptButton.addActionListener(new CloneJavascriptButtonListener());
        delJavascriptButton.addActionListener(new DeleteJavascriptButtonListener());
    }

    /**
     * Gives callers access to the combo; addToVertical also reads it through this getter.
     */
    public JComboBox getJavascriptFunctionsCombo()
    {
        return javascriptFunctionsCombo;
    }

    /**
     * Use a javascript function
     */
    class UseJavascriptButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            JavascriptFunction javascriptFunction = (JavascriptFunction)javascriptFunctionsCombo.getSelectedItem();
            // An empty combo, or one with nothing selected, yields null, so the button does
            // nothing.
            if (javascriptFunction == null)
            {
                return;
            }
            // Takes the text from just after the first "function " up to and including the first
            // ")", and both searches start at the beginning of the function text. For "function
            // fmt(a, b) { return a; }" this gives "fmt(a, b)".
            String functionPrototype = javascriptFunction.getFunction().substring(javascriptFunction.getFunction().indexOf("function ") +"function ".length(),javascriptFunction.getFunction().indexOf(')')+1);
            // Joined with "+" when the area already has text, matching the field insert buttons.
            if (scriptTextArea.getText().length() == 0)
            {
                scriptTextArea.setText(scriptTextArea.getText() + functionPrototype + "\n");
            }
            else
            {
                scriptTextArea.setText(scriptTextArea.getText() +  "+" + functionPrototype + "\n");
            }
            scriptTextArea.requestFocusInWindow();
        }
    }

    /**
     * Edit a javascript function
     */
    class EditJavascriptButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // Edit and clone need a selected function, so both return early when there is none;
            // add does not need one.
            JavascriptFunction javascriptFunction = (JavascriptFunction)javascriptFunctionsCombo.getSelectedItem();
            if (javascriptFunction == null)
            {
                return;
            }
            // The dialog is given the combo itself, not a copy of its items.
            EditJavascriptDialog editMask = new EditJavascriptDialog(owner,javascriptFunction,javascriptFunctionsCombo);
            editMask.setVisible(true);
        }
    }

    /**
     * Add a javascript function
     */
    class AddJavascriptButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            AddJavascriptDialog addMask = new AddJavascriptDialog(owner,javascriptFunctionsCombo);
            addMask.setVisible(true);
        }
    }

    /**
     * Clone a javascript function
     */
    class CloneJavascriptButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            JavascriptFunction javascriptFunction = (JavascriptFunction)javascriptFunctionsCombo.getSelectedItem();
            if (javascriptFunction == null)
            {
                return;
            }
            CloneJavascriptDialog addMask = new CloneJavascriptDialog(owner,javascriptFunction,javascriptFunctionsCombo);
            addMask.setVisible(true);
        }
    }

    /**
     *Remove a javascript function
     */
    class DeleteJavascriptButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // -1 means nothing is selected, which includes an empty combo.
            if (javascriptFunctionsCombo.getSelectedIndex() == -1)
            {
                return;
            }
            javascriptFunctionsCombo.removeItemAt(javascriptFunctionsCombo.getSelectedIndex());
            // Persisting right after the removal keeps the stored list in step with the combo;
            // without it the deleted function would come back when the list is next loaded.
            saveJavascriptFunctionsToFile();
        }
    }

    /**
     * Take the saved javascript functions preferences and put them into a vector so
     * that they can be put into the javascript functions combo.
     *
     * @return
     */
    private Vector<JavascriptFunction> initJavascriptListFromFile()
    {
        Vector<JavascriptFunction> javascriptFunctions = new Vector<JavascriptFunction>();
        int count = 0;
        // Stops at the first index with no entry, so entries stored after a gap would not be read.
        // Saving always writes contiguous indices from 0, which keeps that from happening.
        while(true)
        {
            String path = RenameMaskPreferences.getInstance().getJavascriptFunctions(count);
            if (path == null)
            {
                break;
            }
            else
            {
                // Each stored preference string is turned into a function object by the
                // JavascriptFunction constructor.
                javascriptFunctions.add(new JavascriptFunction(path));
            }
            count++;
        }
        return javascriptFunctions;
    }
    /**
     * Saves all the javascript functions stored in the combo box to the preferences
     *
     */
    public void saveJavascriptFunctionsToFile()
    {
        // Copies the items out so they can be sorted without reordering the combo itself. The
        // saved order follows the functions' natural ordering, so a combo built from the
        // preferences later shows them in that order.
        List<JavascriptFunction> functions = new ArrayList<JavascriptFunction>();
        for (int i = 0; i < javascriptFunctionsCombo.getItemCount(); i++)
        {
            functions.add((JavascriptFunction)javascriptFunctionsCombo.getItemAt(i));
        }
        Collections.sort(functions);
        // Clearing first removes old entries at higher indices. With three stored and two now in
        // the combo, index 2 would otherwise remain and be loaded again.
        RenameMaskPreferences.getInstance().clearJavascriptFunctions();
        int count = 0;
        for (JavascriptFunction next : functions)
        {
            // Indices are written from 0 upward without gaps, which is what
            // initJavascriptListFromFile needs to read them all back.
            RenameMaskPreferences.getInstance().setJavascriptFunctions(count,next.toPreference());
            count++;
        }
    }
    /**
     * Add to horizontal layout
     *
     * @param layout
     * @param hpButtons
     */
    public void addToHorizontal(GroupLayout layout,GroupLayout.ParallelGroup hpLabels,GroupLayout.ParallelGroup hpCombo,GroupLayout.ParallelGroup hpButtons)
    {
        // The label and combo join the caller's shared columns so this row lines up with the other
        // rows.
        hpLabels.addComponent(javascriptFunctionsLabel);
        hpCombo.addComponent(javascriptFunctionsCombo);

        GroupLayout.SequentialGroup hs = layout.createSequentialGroup();

        // The five buttons form one sequence with related gaps between them and one more after the
        // delete button.
        hs.addComponent(useJavascriptButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(editJavascriptButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addJavascriptButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cloneJavascriptButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(delJavascriptButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hpButtons.addGroup(hs);
    }

    /**
     * Add to vertical layout
     *
     * @param layout
     * @param vsMaster
     */
    public void addToVertical(GroupLayout layout,GroupLayout.SequentialGroup vsMaster)
    {
        // Must hold the same seven components as addToHorizontal, since GroupLayout needs each
        // component placed on both axes. They share one non-resizing, baseline-aligned row.
        GroupLayout.ParallelGroup vp = layout.createBaselineGroup(false, true);
        vp.addComponent(javascriptFunctionsLabel)
                .addComponent(getJavascriptFunctionsCombo())
                .addComponent(useJavascriptButton)
                .addComponent(editJavascriptButton)
                .addComponent(addJavascriptButton)
                .addComponent(cloneJavascriptButton)
                .addComponent(delJavascriptButton);
        vsMaster.addGroup(vp);
        // The gap separates this row from the next one the caller adds.
        vsMaster.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
    }
}
