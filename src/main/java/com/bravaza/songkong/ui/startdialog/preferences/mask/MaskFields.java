/*
 * Adds a folder-separator button to the scripter helper fields and places the helper label, helper
 * combo and all four buttons into the dialog's GroupLayout. The button's listener appends a
 * separator term to the shared script text area. The two layout methods must be used together,
 * because the same components are placed once on each axis.
 */
package com.bravaza.songkong.ui.startdialog.preferences.mask;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterFields;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class MaskFields extends ScripterFields
{
    /**
     * Created with the field declaration, so the button exists before the constructor wires its
     * listener.
     */
    protected JButton folderSeparatorButton = new JButton(TextLabel.RENAME_FILENAME_FOLDER.getMsg());

    public MaskFields(JTextArea scriptTextArea,JDialog owner)
    {
        super(scriptTextArea,owner);
        folderSeparatorButton.addActionListener(new MaskFields.FolderSeparatorButtonListener());
    }

    //Inserts Folder Separator
    class FolderSeparatorButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // On an empty mask the separator is the first term and has no leading "+". Otherwise
            // it is concatenated, e.g. "artist" becomes "artist+'/'", and an empty area becomes
            // "'/'".
            if (scriptTextArea.getText().length() == 0)
            {
                scriptTextArea.setText(scriptTextArea.getText() + "'/'");
            }
            else
            {
                scriptTextArea.setText(scriptTextArea.getText() + "+'/'");
            }
            // Focus goes back to the text area, so the caret returns to the mask after the button
            // click.
            scriptTextArea.requestFocusInWindow();
        }
    }

    /**
     * Add help and button components to dialogs layout (Horizontal Detail)
     *
     * @param layout
     * @param hpLabels
     * @param hpCombo
     * @param hpButtons
     */
    public void addToHorizontal(GroupLayout layout, GroupLayout.ParallelGroup hpLabels, GroupLayout.ParallelGroup hpCombo, GroupLayout.ParallelGroup hpButtons)
    {

        // Horizontally, the label joins the labels column, the helper combo joins the combos
        // column, and the four buttons form one sequence with related gaps in the buttons column.
        hpLabels.addComponent(scriptHelperLabel);
        hpCombo.addComponent(scriptHelper);
        GroupLayout.SequentialGroup hs9 = layout.createSequentialGroup();
        hs9.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hs9.addComponent(vanillaButton);
        hs9.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hs9.addComponent(firstIndexedButton);
        hs9.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hs9.addComponent(secondIndexedButton);
        hs9.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hs9.addComponent(folderSeparatorButton);
        hpButtons.addGroup(hs9);
    }

    /**
     * Add help and button components to dialogs layout (Vertical Details)
     *
     * @param layout
     * @param vsMaster
     */
    public void addToVertical(GroupLayout layout, GroupLayout.SequentialGroup vsMaster)
    {
        // GroupLayout needs every component on both axes, so these are the same six components,
        // placed in one non-resizable baseline row anchored to the top.
        GroupLayout.ParallelGroup vp = layout.createBaselineGroup(false, true);
        vp.addComponent(scriptHelperLabel);
        vp.addComponent(scriptHelper);
        vp.addComponent(vanillaButton);
        vp.addComponent(firstIndexedButton);
        vp.addComponent(secondIndexedButton);
        vp.addComponent(folderSeparatorButton);
        vsMaster.addGroup(vp);
        // Adds spacing between this row and the next one in the master sequence.
        vsMaster.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
    }

}
