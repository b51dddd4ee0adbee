/*
 * Builds the main options panel of the scripter dialog, where the user edits one overall script in
 * a text area. A sorted combo lists saved scripts read from the scripter preferences, and its
 * button appends the chosen one to the script. Helper panels for JavaScript functions, local
 * fields, MusicBrainz fields, Discogs fields and examples all receive the same text area, and each
 * one places its own rows in the shared layout groups. The examples panel's focus listener runs
 * when the text area loses focus, and it is also called directly after the script changes in code.
 * saveChanges rejects an empty script, a script starting with "+", or any example row showing the
 * script error, and only then stores the script.
 */
package com.bravaza.songkong.ui.startdialog.scripter;

import com.bravaza.songkong.analyse.multiselectoption.TextAreaAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.ScripterPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.guielement.ErrorLabel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.preferences.Undoer;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterDiscogsFields;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterExample;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterFields;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterJavascript;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterMusicBrainzFields;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMask;
import com.bravaza.songkong.ui.swing.CopyPasteUndoRedoPopup;
import com.bravaza.songkong.ui.swing.SortedComboBoxModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.LayoutStyle;

public class ScripterBasicOptions extends OptionsPanel
{
    private JLabel          scriptComboLabel;
    private JComboBox       scriptCombo;
    private JButton         useScriptButton;

    /**
     * Holds the script text area together with its label, help label and scroll pane, bound to
     * UserOption.OVERALL_SCRIPT; its text field is the one target every helper panel and the undo
     * popup work on.
     */
    protected TextAreaAndHelp script;

    protected ScripterJavascript                    jsl;
    protected ScripterFields                        sf;
    protected ScripterMusicBrainzFields             mbf;
    protected ScripterDiscogsFields                 df;
    protected ScripterExample                       se;
    /**
     * Shown beside the script label; saveChanges writes its failure messages here and the examples
     * panel receives the same instance.
     */
    protected ErrorLabel                            scriptError = new ErrorLabel();

    /**
     * Owns the undo manager of the script text field, which the copy/paste/undo/redo popup also
     * uses.
     */
    protected Undoer undoer;

    /**
     * Listener for add to edit script button
     */
    class AddToScript implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // The cast holds because the combo model is filled only with FilenameMask items; the
            // selection is null when no saved scripts were found, and then nothing is appended.
            FilenameMask fm = (FilenameMask) scriptCombo.getSelectedItem();
            if (fm == null)
            {
                return;
            }
            // The mask goes on a new line after the existing text, so nothing is replaced; text
            // "a" plus mask "b" becomes "a\nb".
            script.getTextField().append("\n" + fm.getMask());
            // Text appended in code fires no focus event, so the examples panel's focus-lost
            // handling is called directly, with no event object.
            se.getFocusListener().focusLost(null);
        }
    }

    public ScripterBasicOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail)
    {
        super(taskDetail);

        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        checkPreviewRestrictions();

        script = new TextAreaAndHelp(UserOption.OVERALL_SCRIPT);
        // The saved scripts are read once, here, so the combo reflects the preferences as they
        // were when the panel was built.
        Vector<FilenameMask> scriptList = initListFromFile();
        scriptComboLabel = new JLabel(TextLabel.SCRIPTER_SCRIPTS.getMsg());

        scriptCombo = new JComboBox(new SortedComboBoxModel(scriptList));
        useScriptButton = new JButton(TextLabel.SCRIPTER_ADD_TO_OVERALL_SCRIPT.getMsg());
        useScriptButton.addActionListener(new AddToScript());

        /* Configure panel for javascript functions*/
        jsl = new ScripterJavascript(script.getTextField(), sfsd);

        /* Configure panel for local fields */
        sf = new ScripterFields(script.getTextField(), sfsd);

        /* Configure panel for musicbrainz fields */
        mbf = new ScripterMusicBrainzFields(script.getTextField(), sfsd);

        /* Configure panel for discogs fields */
        df = new ScripterDiscogsFields(script.getTextField(), sfsd);

        /* Configure panel for examples */
        se = new ScripterExample(script.getTextField(), sfsd, scriptError, elementsWithHelp);
        script.getTextField().addFocusListener(se.getFocusListener());
        // The listener only reacts when focus leaves the area, so it is run once now for the
        // initial script text.
        se.getFocusListener().focusLost(null);

        undoer = new Undoer();
        // Undo must be set up before the popup below, which takes undoer's undo manager.
        undoer.setupUndoRedo(script.getTextField());

        /* Set undo redo popup for this component */
        script.getTextField().setComponentPopupMenu(new CopyPasteUndoRedoPopup(script.getTextField(),undoer.getUndoManager()));

        addOptionComponents(script);
        addElementToHelp(script);
        addElementToHelp(isPreviewOnlyCheckbox);

        setHorizontal(layout);
        setVertical(layout);

        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Horizontally stacks the preview checkbox, the script label with its error, the script scroll
     * pane, then three aligned columns (labels, combos, buttons) that this panel and every helper
     * fill row by row, and finally the help text.
     */
    private void setHorizontal(GroupLayout layout)
    {
        GroupLayout.ParallelGroup hpMaster      = layout.createParallelGroup();
        GroupLayout.ParallelGroup hpLabels      = layout.createParallelGroup();
        GroupLayout.ParallelGroup hpCombos      = layout.createParallelGroup();
        GroupLayout.ParallelGroup hpButtons      = layout.createParallelGroup();
        
        GroupLayout.SequentialGroup hsScriptLabelAndError = layout.createSequentialGroup();
        
        GroupLayout.SequentialGroup hsLabelsCombosButtons = layout.createSequentialGroup();

        hpMaster.addGroup(addHorizontalCheckbox(layout, isPreviewOnlyCheckbox));

        hsScriptLabelAndError.addComponent(script.getLabel());
        hsScriptLabelAndError.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hsScriptLabelAndError.addComponent(scriptError);
        hpMaster.addGroup(hsScriptLabelAndError);
        hpMaster.addComponent(script.getScrollPanel());

        hpLabels.addComponent(scriptComboLabel);
        hpCombos.addComponent(scriptCombo);
        GroupLayout.SequentialGroup hsScriptButtons = layout.createSequentialGroup();
        hsScriptButtons.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hsScriptButtons.addComponent(useScriptButton);
        hsScriptButtons.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hpButtons.addGroup(hsScriptButtons);

        // GroupLayout needs each component in both the horizontal and the vertical groups, so a
        // helper added here must also be added in setVertical.
        sf.addToHorizontal(layout, hpLabels, hpCombos, hpButtons);
        mbf.addToHorizontal(layout, hpLabels, hpCombos, hpButtons);
        df.addToHorizontal(layout, hpLabels, hpCombos, hpButtons);
        jsl.addToHorizontal(layout, hpLabels, hpCombos, hpButtons);
        // The examples panel also gets hpMaster, so it can add content spanning the full width
        // rather than only the three columns.
        se.addToHorizontal(layout, hpMaster, hpLabels, hpCombos, hpButtons);

        // The three columns sit side by side, with a related gap after the labels and a fixed 5
        // pixel gap before the buttons.
        hsLabelsCombosButtons.addGroup(hpLabels).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(hpCombos).addGap(5).addGroup(hpButtons);
        hpMaster.addGroup(hsLabelsCombosButtons);

        hpMaster.addGroup(addHorizontalHelp(layout, script, isPreviewOnlyCheckbox));

        layout.setHorizontalGroup(hpMaster);
    }

    /**
     * Lays out the same components top to bottom in display order, with container gaps at the top
     * and bottom edges.
     */
    private void setVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();

        vsMaster.addContainerGap();
        addToMainVertical(layout, vsMaster, isPreviewOnlyCheckbox);
        addToMainVertical(layout, vsMaster, script.getLabel(), scriptError);
        addToMainVerticalMax(layout, vsMaster, script.getScrollPanel());
        addToMainVertical(vsMaster, script.getHelpLabel());
        addToMainVerticalRelated(layout, vsMaster, scriptComboLabel,scriptCombo,useScriptButton);

        sf.addToVertical(layout, vsMaster);
        mbf.addToVertical(layout, vsMaster);
        df.addToVertical(layout, vsMaster);
        jsl.addToVertical(layout, vsMaster);
        se.addToVertical(layout, vsMaster);

        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    /**
     * Runs savePreview first, so the preview setting is stored even when a check below fails and
     * false is returned; the script itself is saved only when every check passes.
     */
    public boolean saveChanges()
    {
        savePreview();
        //Do checks to see if script not executable, therefore cant save changes
        if(script.getTextField().getText().length() == 0)
        {
            scriptError.setText(InfoMessage.MSG_SCRIPTER_BLANK.getMsg());
            return false;
        }
        else if(script.getTextField().getText().startsWith("+"))
        {
            scriptError.setText(InfoMessage.MSG_SCRIPTER_PLUS.getMsg());
            return false;
        }
        else
        {
            // Reads the examples table through its scroll pane viewport; column 1 of each row is
            // compared with the script error text, and the first match blocks the save.
            JTable examples = (JTable)se.getExamplesTable().getViewport().getView();
            for(int i=0;i<examples.getRowCount();i++)
            {
                if(examples.getValueAt(i,1).equals(TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg()))
                {
                    scriptError.setText(TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg());
                    return false;
                }
            }
        }
        script.saveChanges();
        return true;
    }

    /**
     * Read list of saved scripts from the scripter preferences
     *
     * @return a list of filename masks
     */
    private Vector<FilenameMask> initListFromFile()
    {
        Vector<FilenameMask> masks = new Vector<FilenameMask>();
        int count = 0;
        String path;
        while ((path = ScripterPreferences.getInstance().getScripts(count)) != null)
        {
            FilenameMask fm = new FilenameMask(path);
            masks.add(fm);
            count++;
        }
        return masks;
    }

    @Override
    public String getInfoHelpUrl()
    {
        return HelpUrls.SCRIPTER.getUrl();
    }
}
