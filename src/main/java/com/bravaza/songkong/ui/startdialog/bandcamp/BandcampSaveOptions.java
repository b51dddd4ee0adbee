/*
 * Builds the Bandcamp save options panel on top of StartDialogSaveOptions, which supplies the
 * widget fields and the methods that create them. The constructor first calls those creator
 * methods, then registers the resulting fields for accessibility and help. Finally it places them
 * in horizontal and vertical GroupLayout groups and wraps the inner panel.
 */
package com.bravaza.songkong.ui.startdialog.bandcamp;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.StartDialogSaveOptions;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Save Options For Bandcamp
 */
public class BandcampSaveOptions extends StartDialogSaveOptions
{

    public BandcampSaveOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskdetail)
    {
        super(sfsd,taskdetail);
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // These inherited creators run before the fields they set are passed to
        // addOptionComponents, addElementToHelp and the layout methods.
        numberPadding();
        addRolesToInvolvedPeople();
        saveGenresAsText();
        saveItunes();
        rescanMinimServer();
        forceSave();
        // All six widgets are accessible, while fieldToInvolvedPeople is left out of the help
        // registrations that follow.
        addOptionComponents(numberPadding, fieldToInvolvedPeople, isSaveGenresAsText, isSaveItunes, isRescanMinimServer, isForceSave);
        addElementToHelp(numberPadding);
        addElementToHelp(isSaveGenresAsText);
        addElementToHelp(isSaveItunes);
        addElementToHelp(isRescanMinimServer);
        addElementToHelp(isForceSave);
        addHorizontal(layout);
        addVertical(layout);
        super.wrapContentsPanel(innerPanel);
    }

    private void addHorizontal(GroupLayout layout)
    {
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        hpMaster.addGroup(this.addHorizontalCheckbox(layout, isSaveGenresAsText,isSaveItunes, isRescanMinimServer, isForceSave));
        hpMaster.addGroup(this.addHorizontalFieldAndLabel(layout,numberPadding));
        hpMaster.addGroup(this.addHorizontalHelp(layout, numberPadding, isSaveGenresAsText, isSaveItunes, isRescanMinimServer, isForceSave));
        // The involved-people selector's label and button come from addHorizontalMultiFieldSelect,
        // and its display area goes into an indented group beneath them.
        hpMaster.addGroup(this.addHorizontalMultiFieldSelect(layout,fieldToInvolvedPeople));
        hpMaster.addGroup(this.addIndentedHorizontal(layout, fieldToInvolvedPeople.getFieldsDisplay()));
        layout.setHorizontalGroup(hpMaster);
    }

    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();
        vsMaster.addContainerGap();
        // Rows run as number padding, then the involved-people label and button as a related row,
        // then its display area, then the four checkboxes, with container gaps at both ends.
        addToMainVertical(layout, vsMaster, numberPadding);
        this.addToMainVerticalRelated(layout, vsMaster, fieldToInvolvedPeople.getFieldsLabel(), fieldToInvolvedPeople.getFieldsButton());
        addToMainVertical(vsMaster, fieldToInvolvedPeople.getFieldsDisplay());
        this.addToMainVertical(layout, vsMaster, isSaveGenresAsText);
        this.addToMainVertical(layout, vsMaster, isSaveItunes);
        this.addToMainVertical(layout, vsMaster, isRescanMinimServer);
        this.addToMainVertical(layout, vsMaster, isForceSave);

        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    /**
     *
     * @return url help for this options panel
     */
    @Override
    public String getInfoHelpUrl()
    {
        // Returns the help link for the Bandcamp save page.
        return HelpUrls.BANDCAMP_MATCH_SAVE.getUrl();
    }

}
