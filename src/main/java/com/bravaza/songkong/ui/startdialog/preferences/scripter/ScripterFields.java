/*
 * Builds a row of script-helper controls for a script editing dialog: a labelled combo of script
 * variables and three buttons that append the selected variable to a shared text area. The combo
 * is filled from getScriptVars, sorted by field name. ScriptSelectedListener enables the two
 * indexed buttons only when the selected field reports isMultiScriptVar. Each insert button
 * appends to the current text, prefixing "+" when the area is not empty so that entries chain into
 * one expression. The owning dialog places the controls by calling addToHorizontal and
 * addToVertical on the same GroupLayout.
 */
package com.bravaza.songkong.ui.startdialog.preferences.scripter;

import com.bravaza.songkong.text.ScripterFieldName;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.swing.SongKongLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class ScripterFields
{
    /**
     * Supplied by the caller; every insert button writes into this area rather than keeping its
     * own copy of the script.
     */
    protected JTextArea scriptTextArea;
    protected JDialog owner;

    /**
     * Protected and non-final so a subclass can swap in its own caption after construction, as
     * long as it does so before the layout methods are called.
     */
    protected JLabel       scriptHelperLabel = new SongKongLabel(TextLabel.SCRIPTER_SCRIPT_FIELDS.getMsg());
    protected JComboBox    scriptHelper;
    protected JButton      vanillaButton              = new JButton(TextLabel.RENAME_FILENAME_SIMPLE.getMsg());
    protected JButton      firstIndexedButton         = new JButton(TextLabel.RENAME_FILENAME_FIRST_VALUE.getMsg());
    protected JButton      secondIndexedButton        = new JButton(TextLabel.RENAME_FILENAME_SECOND_VALUE.getMsg());

    /**
     * The combo must exist before listeners are attached, and the initial call to
     * ScriptSelectedListener runs last so the indexed buttons start in the state that matches the
     * first item.
     */
    public ScripterFields(JTextArea scriptTextArea, JDialog owner)
    {
        this.scriptTextArea = scriptTextArea;
        this.owner = owner;

        scriptHelper = new JComboBox(getScriptVars());
        scriptHelper.addActionListener(new ScriptSelectedListener());
        vanillaButton.addActionListener(new VanillaButtonListener());
        firstIndexedButton.addActionListener(new IndexedFirstButtonListener());
        secondIndexedButton.addActionListener(new IndexedSecondButtonListener());

        // Passing null works because the listener never reads its event. It depends on the combo
        // having a selection, which a JComboBox built from a non-empty Vector sets to the first
        // element.
        new ScriptSelectedListener().actionPerformed(null);
    }

    /**
     * List of variables for that can be used in the scripting field
     *
     * @return
     */
    Vector<FieldNameAndScriptVar> getScriptVars()
    {
        // Called from the constructor, so an override runs before any subclass constructor body
        // and must not rely on subclass fields.
        Vector<FieldNameAndScriptVar> scriptVars = new Vector<FieldNameAndScriptVar>();
        SongFieldName[] songFieldNames = SongFieldName.values();
        // Sorts by getName using String.compareTo, which is case-sensitive, so a name starting
        // with an uppercase letter comes before any name starting with a lowercase one.
        Arrays.sort(songFieldNames, new SongFieldNameComparator());
        for (SongFieldName fieldName : songFieldNames)
        {
            // Fields with no script variable are left out, so every listed entry has a variable to
            // insert.
            if (fieldName.getScriptVar() != null)
            {
                scriptVars.add(new FieldNameAndScriptVar(fieldName));
            }
        }
        return scriptVars;
    }


    /**
     * Controls which buttons are enabled
     */
    class ScriptSelectedListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // The cast assumes every combo item is a FieldNameAndScriptVar, which holds because
            // the combo is only filled from getScriptVars.
            FieldNameAndScriptVar selected = (FieldNameAndScriptVar)scriptHelper.getSelectedItem();
            ScripterFieldName sfn = selected.getFieldName();
            // Only multi-valued fields can be addressed by position, so the first-value and
            // second-value buttons are disabled for single-valued ones.
            if (sfn.isMultiScriptVar())
            {
                firstIndexedButton.setEnabled(true);
                secondIndexedButton.setEnabled(true);
            }
            else
            {
                firstIndexedButton.setEnabled(false);
                secondIndexedButton.setEnabled(false);
            }
            // Returning focus to the text area lets the user keep typing straight after choosing a
            // field.
            scriptTextArea.requestFocusInWindow();
        }
    }

    class VanillaButtonListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // With empty text the variable is written alone; otherwise a leading "+" joins it to
            // what is already there. For example, text "A\n" and variable V become "A\n+V\n".
            if (scriptTextArea.getText().length() == 0)
            {
                scriptTextArea.setText(scriptTextArea.getText() + ((FieldNameAndScriptVar)scriptHelper.getSelectedItem()).getFieldName().getScriptVar() + "\n");
            }
            else
            {
                scriptTextArea.setText(scriptTextArea.getText() +  "+" + ((FieldNameAndScriptVar)scriptHelper.getSelectedItem()).getFieldName().getScriptVar() + "\n");
            }
            scriptTextArea.requestFocusInWindow();
        }
    }

    /**
     * Builds an indexed reference to the selected variable followed by a newline; with variable V
     * and index 1 it returns "V_index[1]\n". Index 0 is the first value and 1 the second.
     */
    private String makeScriptIndex(JComboBox scriptHelper, int index)
    {
        return ((FieldNameAndScriptVar)scriptHelper.getSelectedItem()).getFieldName().getScriptVar()  + String.format("_index[%d]\n", index);
    }

    class IndexedFirstButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // Same joining rule as the plain insert, using index 0 for the first value.
            if (scriptTextArea.getText().length() == 0)
            {
                scriptTextArea.setText(scriptTextArea.getText() + makeScriptIndex(scriptHelper, 0));
            }
            else
            {
                scriptTextArea.setText(scriptTextArea.getText() + "+" + makeScriptIndex(scriptHelper, 0));
            }
        }
    }

    class IndexedSecondButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // Same joining rule, using index 1 for the second value.
            if (scriptTextArea.getText().length() == 0)
            {
                scriptTextArea.setText(scriptTextArea.getText() +  makeScriptIndex(scriptHelper, 1));
            }
            else
            {
                scriptTextArea.setText(scriptTextArea.getText() +  "+" + makeScriptIndex(scriptHelper, 1));
            }
            scriptTextArea.requestFocusInWindow();
        }
    }


    /**
     * Orders field names by their getName text. The identity equals compares only comparator
     * instances, not field names.
     */
    public static class SongFieldNameComparator implements Comparator<SongFieldName>
    {
        public int compare(SongFieldName s1, SongFieldName s2)
        {
            return s1.getName().compareTo(s2.getName());
        }

        public boolean equals(Object sfnc)
        {
            return (this == sfnc);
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
        // The label and combo go into the caller's shared label and combo columns so they line up
        // with the other rows of the dialog.
        hpLabels.addComponent(scriptHelperLabel);
        hpCombo.addComponent(scriptHelper);

        // The three buttons form one left-to-right sequence with related-size gaps, added to the
        // button column as a single unit.
        GroupLayout.SequentialGroup hs9 = layout.createSequentialGroup();
        hs9.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hs9.addComponent(vanillaButton);
        hs9.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hs9.addComponent(firstIndexedButton);
        hs9.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hs9.addComponent(secondIndexedButton);
        hpButtons.addGroup(hs9);
    }

    /**
     * Add to vertical layout
     *
     * @param layout
     * @param vsMaster
     */
    public void addToVertical(GroupLayout layout, GroupLayout.SequentialGroup vsMaster)
    {
        // GroupLayout needs each component in both a horizontal and a vertical group, so this must
        // place the same five components that addToHorizontal adds. Here they share one
        // baseline-aligned row that does not resize.
        GroupLayout.ParallelGroup vp = layout.createBaselineGroup(false, true);
        vp.addComponent(scriptHelperLabel);
        vp.addComponent(scriptHelper);
        vp.addComponent(vanillaButton);
        vp.addComponent(firstIndexedButton);
        vp.addComponent(secondIndexedButton);
        vsMaster.addGroup(vp);
        // The trailing gap separates this row from whatever the caller adds next.
        vsMaster.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
    }


}
