/*
 * Builds the basic options panel for the undo changes task. It has a location combo and checkboxes
 * for undoing renames, undoing only chosen fields and undoing artwork, plus a field selector. A
 * listener on the chosen-fields checkbox turns the field selector and the artwork checkbox on or
 * off. The panel runs that listener once when it is built, so those controls start in step with
 * the saved setting. The layout indents the dependent controls under the checkbox that controls
 * them.
 */
package com.bravaza.songkong.ui.startdialog.undochanges;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.multiselect.MultiFieldSelect;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Basic options panel for undo changes task
 */
class UndoChangesBasicOptions extends OptionsPanel
{
    ComboAndHelp undoSongsLocation;
    protected CheckboxAndHelp isUndoRename;
    protected CheckboxAndHelp isUndoTheseFieldsOnly;
    private MultiFieldSelect fieldsToUndo;
    protected CheckboxAndHelp isUndoArtwork;

    public UndoChangesBasicOptions(SizeConstrainedDialog dialog, AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        JPanel contentsPanel = new JPanel();
        GroupLayout layout = new GroupLayout(contentsPanel);
        contentsPanel.setLayout(layout);

        undoSongsLocation     = new ComboAndHelp(UserOption.COMBO_UNDO_LOCATION,false);
        isUndoRename          = new CheckboxAndHelp(UserOption.IS_UNDO_RENAME);
        isUndoTheseFieldsOnly = new CheckboxAndHelp(UserOption.IS_UNDO_SOME_FIELDS);
        // The listener is added before fieldsToUndo and isUndoArtwork exist; it reads both, so it
        // must not run until they are built.
        isUndoTheseFieldsOnly.getCheckbox().addItemListener(new EnableUndoChangesAction());
        fieldsToUndo = new MultiFieldSelect(dialog,UserOption.UNDO_FIELDS,TextLabel.UPDATEBUTTON.getMsg(),false);
        isUndoArtwork = new CheckboxAndHelp(UserOption.IS_UNDO_ARTWORK);
        // Runs the listener once by hand so the enabled state matches the checkbox value loaded
        // from preferences; the listener never reads its event, so null is accepted.
        new EnableUndoChangesAction().itemStateChanged(null);

        addOptionComponents(undoSongsLocation,isUndoRename,isUndoArtwork,isUndoTheseFieldsOnly,isUndoArtwork);
        addElementToHelp(undoSongsLocation);
        addElementToHelp(isUndoRename);
        addElementToHelp(isUndoTheseFieldsOnly);
        addElementToHelp(isUndoArtwork);
        addHorizontal(layout);
        addVertical(layout);
        super.wrapContentsPanel(contentsPanel);
    }

    /**
     * Turns the field selector's label, display and button, and the artwork checkbox and its help
     * label, on when the chosen-fields checkbox is ticked and off when it is not.
     */
    class EnableUndoChangesAction implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            if(isUndoTheseFieldsOnly.getCheckbox().isSelected())
            {
                fieldsToUndo.getFieldsLabel().setEnabled(true);
                fieldsToUndo.getFieldsDisplay().setEnabled(true);
                fieldsToUndo.getFieldsButton().setEnabled(true);
                isUndoArtwork.getCheckbox().setEnabled(true);
                isUndoArtwork.getHelpLabel().setEnabled(true);
            }
            else
            {
                fieldsToUndo.getFieldsLabel().setEnabled(false);
                fieldsToUndo.getFieldsDisplay().setEnabled(false);
                fieldsToUndo.getFieldsButton().setEnabled(false);
                isUndoArtwork.getCheckbox().setEnabled(false);
                isUndoArtwork.getHelpLabel().setEnabled(false);
            }
        }
    }

    /**
     * Layout components horizontally
     *
     * @param layout
     */
    private void addHorizontal(GroupLayout layout)
    {
        // One parallel group holds every row; the selector is indented once, its display twice and
        // the artwork checkbox once, so they sit under the chosen-fields checkbox.
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        hpMaster.addGroup(addHorizontalFieldAndLabel(layout,undoSongsLocation));
        hpMaster.addGroup(addHorizontalCheckbox(layout,isUndoRename));
        hpMaster.addGroup(addHorizontalCheckbox(layout,isUndoTheseFieldsOnly));
        hpMaster.addGroup(addIndentedHorizontal(layout, addHorizontalMultiFieldSelect(layout, fieldsToUndo)));
        hpMaster.addGroup(addIndentedHorizontal(layout, addIndentedHorizontal(layout, fieldsToUndo.getFieldsDisplay())));
        hpMaster.addGroup(addIndentedHorizontal(layout,addHorizontalCheckbox(layout,isUndoArtwork)));

        // The help for the location, rename and chosen-fields options is placed as one group, with
        // the artwork help indented under it.
        hpMaster.addGroup(addHorizontalHelp(layout,isUndoRename, isUndoTheseFieldsOnly, undoSongsLocation));
        hpMaster.addGroup(addIndentedHorizontal(layout,addHorizontalHelp(layout,isUndoArtwork)));
        layout.setHorizontalGroup(hpMaster);
    }

    /**
     * Layout components vertically
     * @param layout
     */
    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        // Rows run top to bottom in the same order as the horizontal rows, padded by container
        // gaps at both ends.
        vs1.addContainerGap();
        addToMainVertical(layout,vs1,undoSongsLocation);
        addToMainVertical(layout, vs1, isUndoRename);        
        addToMainVertical(layout, vs1, isUndoTheseFieldsOnly);
        addToMainVerticalRelated(layout,vs1, fieldsToUndo.getFieldsLabel(), fieldsToUndo.getFieldsButton());
        addToMainVertical(vs1, fieldsToUndo.getFieldsDisplay());
        addToMainVertical(layout,vs1, isUndoArtwork);
        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);
    }

    public String getInfoHelpUrl()
    {
        return HelpUrls.UNDOFIXES_BASIC.getUrl();
    }
}
