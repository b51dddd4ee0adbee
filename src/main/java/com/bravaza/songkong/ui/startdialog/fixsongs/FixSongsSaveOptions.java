/*
 * Builds the Fix Songs save options page on top of StartDialogSaveOptions, which supplies the
 * option widgets as inherited fields through its setup calls. The constructor runs those setup
 * calls and registers five of the widgets for help. It then registers eight widgets as option
 * components, lays them out in a GroupLayout on an inner panel and hands it to wrapContentsPanel.
 * The three field selectors are laid out as label/button rows with their displays beneath.
 */
package com.bravaza.songkong.ui.startdialog.fixsongs;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.StartDialogSaveOptions;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class FixSongsSaveOptions extends StartDialogSaveOptions
{
    public FixSongsSaveOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail)
    {
        // The superclass receives the dialog and task detail; the fields used below are declared
        // there.
        super(sfsd,taskDetail);

        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // The inherited setup calls all run before the first line below that reads an inherited
        // option field.
        numberPadding();
        includeRelationsWithAttrs();
        addRolesToInvolvedPeople();
        addFieldsAsMultiValue();
        saveGenresAsText();
        saveItunes();
        rescanMinimServer();
        forceSave();
        // The three field selectors (fieldAsMultiValue, includeRelationsWithAttrs,
        // fieldToInvolvedPeople) are option components but are not registered for help.
        addElementToHelp(numberPadding);
        addElementToHelp(isSaveGenresAsText);
        addElementToHelp(isSaveItunes);

        addElementToHelp(isRescanMinimServer);
        addElementToHelp(isForceSave);
        addOptionComponents(numberPadding, fieldAsMultiValue, includeRelationsWithAttrs, fieldToInvolvedPeople, isSaveGenresAsText, isSaveItunes, isRescanMinimServer, isForceSave);
        addHorizontal(layout);
        addVertical(layout);
        super.wrapContentsPanel(innerPanel);
    }

    private void addHorizontal(GroupLayout layout)

    {
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();


        // The four checkboxes and the numberPadding field/label go in separate groups, and
        // numberPadding is also included in the help column.
        hpMaster.addGroup(addHorizontalCheckbox(layout, isSaveGenresAsText, isSaveItunes, isRescanMinimServer, isForceSave));
        hpMaster.addGroup(addHorizontalFieldAndLabel(layout, numberPadding));
        hpMaster.addGroup(addHorizontalHelp(layout, numberPadding, isSaveGenresAsText, isSaveItunes, isRescanMinimServer, isForceSave));
        // The three field selectors' label/button parts go through addHorizontalMultiFieldSelect,
        // and their displays go in a separate indented group on the next line.
        hpMaster.addGroup(addHorizontalMultiFieldSelect(layout, fieldAsMultiValue, includeRelationsWithAttrs, fieldToInvolvedPeople));
        hpMaster.addGroup(addIndentedHorizontal(layout, fieldAsMultiValue.getFieldsDisplay(), includeRelationsWithAttrs.getFieldsDisplay(), fieldToInvolvedPeople.getFieldsDisplay()));

        layout.setHorizontalGroup(hpMaster);
    }

    private void addVertical(GroupLayout layout)

    {
        GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();
        vsMaster.addContainerGap();

        // Vertical order: number padding, then each field selector as a label/button row followed
        // by its display, then the genre-text, iTunes, MinimServer-rescan and force-save
        // checkboxes, with container gaps at both ends.
        addToMainVertical(layout, vsMaster, numberPadding);
        addToMainVerticalRelated(layout, vsMaster, fieldAsMultiValue.getFieldsLabel(), fieldAsMultiValue.getFieldsButton());
        addToMainVertical(vsMaster, fieldAsMultiValue.getFieldsDisplay());

        addToMainVerticalRelated(layout, vsMaster, includeRelationsWithAttrs.getFieldsLabel(), includeRelationsWithAttrs.getFieldsButton());
        addToMainVertical(vsMaster, includeRelationsWithAttrs.getFieldsDisplay());

        addToMainVerticalRelated(layout, vsMaster, fieldToInvolvedPeople.getFieldsLabel(), fieldToInvolvedPeople.getFieldsButton());
        addToMainVertical(vsMaster, fieldToInvolvedPeople.getFieldsDisplay());
        addToMainVertical(layout, vsMaster, isSaveGenresAsText);

        addToMainVertical(layout, vsMaster, isSaveItunes);
        addToMainVertical(layout, vsMaster, isRescanMinimServer);

        addToMainVertical(layout, vsMaster, isForceSave);
        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    @Override
    public String getInfoHelpUrl()
    {
        return HelpUrls.FIX_SONGS_SAVE.getUrl();
    }
}
