/*
 * Builds a preferences panel for scripts: a combo box of Script entries loaded from the scripter
 * preferences, with edit, add, clone and delete buttons beside it and a help label beneath. The
 * combo box is the state every listener shares. Edit, add and clone each pass it to their dialog.
 * Delete removes the selected entry, writes all remaining entries back through the
 * ScripterPreferences singleton and saves its settings straight away. Nothing is left to write
 * when the panel itself is saved, so saveChanges just returns true.
 */
package com.bravaza.songkong.ui.preferences;

import com.bravaza.songkong.analyse.multiselectoption.StandaloneHelpLabel;
import com.bravaza.songkong.preferences.ScripterPreferences;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.AddScripterDialog;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.CloneScripterDialog;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.EditScripterDialog;
import com.bravaza.songkong.ui.startdialog.scripter.Script;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;
import com.bravaza.songkong.ui.swing.SongKongLabel;
import com.bravaza.songkong.ui.swing.SortedComboBoxModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class ScripterOptions extends OptionsPanel
{
    /**
     * The available scripts and the actions on them
     */
    private JLabel scriptLabel;
    /**
     * Combo box of Script items, backed by a SortedComboBoxModel; the delete path reads every item
     * from it and writes them back to preferences.
     */
    private JComboBox script;
    private JButton editScriptButton;
    private JButton addScriptButton;
    private JButton cloneScriptButton;
    private JButton deleteScriptButton;

    //Helps
    private StandaloneHelpLabel helpLabel = new StandaloneHelpLabel(new SongKongHelpLabel(
            TextLabel.SCRIPTER_SCRIPT_TOOLTIP_PREFERENCES.getMsg()));
    /**
     * Passed as the first argument to each script dialog this panel opens.
     */
    private SizeConstrainedDialog sfsd;

    public ScripterOptions(SizeConstrainedDialog sfsd)
    {
        this.sfsd = sfsd;
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);
        // The script list is read from file once, when the panel is built; nothing in this class
        // reads it again afterwards.
        Vector<Script> scripts = ScripterPreferences.initScriptListFromFile();

        editScriptButton = new JButton(TextLabel.MENU_EDIT.getMsg());
        addScriptButton = new JButton(TextLabel.ADDBUTTON.getMsg());
        cloneScriptButton = new JButton(TextLabel.CLONEBUTTON.getMsg());
        deleteScriptButton = new JButton(TextLabel.DELETEBUTTON.getMsg());
        scriptLabel = new SongKongLabel(TextLabel.SCRIPTER_SCRIPT.getMsg());
        scriptLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.SCRIPTER_SCRIPT_TOOLTIP.getMsg()));
        // The model is built from the vector just loaded, so the combo starts with exactly the
        // scripts in the file.
        script = new JComboBox(new SortedComboBoxModel(scripts));

        editScriptButton.addActionListener(new EditScriptButtonListener());
        addScriptButton.addActionListener(new AddScriptButtonListener());
        cloneScriptButton.addActionListener(new CloneScriptButtonListener());
        deleteScriptButton.addActionListener(new DeleteScriptButtonListener());

        addElementToHelp(helpLabel);

        // GroupLayout needs every component placed in both a vertical and a horizontal group, so
        // both methods add the same label, combo, four buttons and help label.
        addVertical(layout);
        addHorizontal(layout);

        super.wrapContentsPanel(innerPanel);
    }

    private void addHorizontal(GroupLayout layout)
    {
        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup();
        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();


        // One left-to-right row: label, combo, then the edit, add, clone and delete buttons, with
        // the standard related gap between each pair.
        hs2.addComponent(scriptLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(script)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(editScriptButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addScriptButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cloneScriptButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deleteScriptButton);
        // The parallel group stacks the script row and the help label in one column, so they share
        // the same left edge.
        hp1.addGroup(hs2);

        //Help
        hp1.addComponent(helpLabel.getHelpLabel());

        // Container gaps pad the left and right edges of the column.
        hs1.addContainerGap();
        hs1.addGroup(hp1);
        hs1.addContainerGap();
        layout.setHorizontalGroup(hs1);
    }

    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        // Arguments are resizable false and anchorBaselineToTop true: the row's components line up
        // on a shared baseline, and the row keeps its preferred height.
        GroupLayout.ParallelGroup vp2 = layout.createBaselineGroup(false,true);

        vs1.addContainerGap();

        //Script Label and option
        vp2.addComponent(scriptLabel)
            .addComponent(script)
            .addComponent(editScriptButton)
            .addComponent(addScriptButton)
            .addComponent(cloneScriptButton)
            .addComponent(deleteScriptButton);
        vs1.addGroup(vp2);

        //Help
        addToMainVertical(vs1, helpLabel.getHelpLabel());

        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);
    }

    /**
     * Edit Script
     */
    class EditScriptButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // The selected Script and the combo itself are both handed to the dialog; nothing in
            // this listener saves to file.
            Script fm = (Script) ScripterOptions.this.script.getSelectedItem();
            EditScripterDialog editMask = new EditScripterDialog(sfsd,fm,ScripterOptions.this.script);
            editMask.setVisible(true);
        }
    }

    /**
     * Add Script
     */
    class AddScriptButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            try
            {
                // The add dialog receives the combo but no selected script, since it starts from
                // nothing.
                AddScripterDialog addMask = new AddScripterDialog(sfsd,ScripterOptions.this.script);
                addMask.setVisible(true);
            }
            catch (Exception ex)
            {
                // Any exception while building or showing the add dialog is printed to standard
                // error rather than logged, and the panel stays open.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Clone Script
     */
    class CloneScriptButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // This local variable hides the combo field of the same name, which is why the combo
            // is reached through ScripterOptions.this.script.
            Script script = (Script) ScripterOptions.this.script.getSelectedItem();
            CloneScripterDialog addMask = new CloneScripterDialog(sfsd,script,ScripterOptions.this.script);
            addMask.setVisible(true);
        }
    }

    /**
     * Delete Script
     */
    class DeleteScriptButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // getSelectedIndex gives -1 when nothing is selected, for example when the combo is
            // empty; the early return then leaves both the combo and the file untouched.
            int selectedItem = ScripterOptions.this.script.getSelectedIndex();
            if (selectedItem < 0)
            {
                return;
            }
            // The item is removed before saving, so the set built in saveMasksToFile no longer
            // holds the deleted script.
            ScripterOptions.this.script.removeItemAt(selectedItem);
            ScripterOptions.this.saveMasksToFile();
            // Settings are saved straight after the scripts are replaced, so a delete takes effect
            // without the panel's saveChanges.
            ScripterPreferences.getInstance().saveSettingsAndIgnoreException();
        }
    }

    @Override
    public boolean saveChanges()
    {
        // Script changes made through the delete button are already saved, so there is nothing to
        // validate or write here.
        return true;
    }

    /**
     * Save the scripts in the combo, logging any error
     */
    private void saveMasksToFile()
    {
        // A TreeSet orders the scripts by their natural ordering, and two scripts that compare as
        // equal end up as a single entry.
        Set<Script> scripts = new TreeSet<Script>();
        for (int i = 0; i < script.getItemCount(); i++)
        {
            scripts.add((Script) script.getItemAt(i));
        }

        try
        {
            // On IOException the error is only logged at SEVERE, and the combo keeps the change it
            // has already made.
            ScripterPreferences.getInstance().replaceScripts(scripts);
        }
        catch (IOException ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    /**
     * Link for the info help of this preferences page.
     */
    public String getInfoHelpUrl()
    {
        return HelpUrls.PREFERENCES_SCRIPTER.getUrl();
    }

    public void updateHelpLabels()
    {
        // Re-reads the tooltip message so that the help label shows the current text for it.
        helpLabel.getHelpLabel().setLabel(TextLabel.SCRIPTER_SCRIPT_TOOLTIP_PREFERENCES.getMsg());
    }
}
