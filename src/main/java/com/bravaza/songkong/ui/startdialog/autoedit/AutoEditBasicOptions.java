/*
 * Builds the basic Auto Edit options page: a preview checkbox plus capitalize, find-and-replace
 * and trim toggles, each built from a UserOption key. The constructor creates the toggles,
 * registers them with the panel and its help, lays them out on an inner GroupLayout panel and
 * wraps that panel in the OptionsPanel. The preview checkbox is inherited rather than declared
 * here, so it goes into help and layout alongside the three local toggles, and saveChanges stores
 * it through savePreview before the others.
 */
package com.bravaza.songkong.ui.startdialog.autoedit;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Contains Auto Edit Basic Option Panel
 *
 * Options are:-
 *
 * Preview Without Executing Changes
 * Capitalized
 * Find and Replace
 * Trim Whitespace
 *
 */
class AutoEditBasicOptions extends OptionsPanel
{
    private CheckboxAndHelp isCapitalizerCheckbox;
    private CheckboxAndHelp isFindReplaceCheckbox;
    private CheckboxAndHelp isTrimCheckbox;
    private SizeConstrainedDialog sfsd;

    public AutoEditBasicOptions(SizeConstrainedDialog sfsd,AbstractTaskDetail taskDetail)
    {
        super(taskDetail);

        this.sfsd = sfsd;

        JPanel innerPanel = new JPanel();

        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        //Initialise Components
        checkPreviewRestrictions();

        isCapitalizerCheckbox = new CheckboxAndHelp(UserOption.IS_CAPITALIZER);
        isFindReplaceCheckbox = new CheckboxAndHelp(UserOption.IS_FIND_AND_REPLACE);
        isTrimCheckbox  = new CheckboxAndHelp(UserOption.IS_TRIM);

        this.addOptionComponents(isCapitalizerCheckbox,isFindReplaceCheckbox,isTrimCheckbox);

        //Create Help
        this.addElementToHelp(isPreviewOnlyCheckbox);
        this.addElementToHelp(isCapitalizerCheckbox);
        this.addElementToHelp(isFindReplaceCheckbox);
        this.addElementToHelp(isTrimCheckbox);


        //Add Components
        addHorizontal(layout);
        // GroupLayout needs every component in both the horizontal and the vertical group, so a
        // toggle added to one method but not the other makes layout fail with an
        // IllegalStateException.
        addVertical(layout);

        super.wrapContentsPanel(innerPanel);
    }

    private void addHorizontal(GroupLayout layout)
    {
        // The checkbox group and the help group share one parallel group, so both start at the
        // left edge, and their rows are kept apart only by the sequence built in addVertical.
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        hpMaster.addGroup(addHorizontalCheckbox(layout,isPreviewOnlyCheckbox,isCapitalizerCheckbox,isFindReplaceCheckbox,isTrimCheckbox));
        hpMaster.addGroup(addHorizontalHelp(layout,isPreviewOnlyCheckbox,isCapitalizerCheckbox,isFindReplaceCheckbox,isTrimCheckbox));
        layout.setHorizontalGroup(hpMaster);
    }

    private void addVertical(GroupLayout layout)
    {
        // Rows run top to bottom in call order, preview first, between gaps at the container's top
        // and bottom edges.
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        vs1.addContainerGap();
        addToMainVertical(layout, vs1, isPreviewOnlyCheckbox);
        addToMainVertical(layout, vs1, isCapitalizerCheckbox);
        addToMainVertical(layout, vs1, isFindReplaceCheckbox);
        addToMainVertical(layout, vs1, isTrimCheckbox);
        vs1.addContainerGap();


        layout.setVerticalGroup(vs1);
    }

    @Override
    public boolean saveChanges()
    {
        // The inherited preview setting is stored first, then each toggle, and the method returns
        // true whatever the individual saves do.
        savePreview();

        isCapitalizerCheckbox.saveChanges();
        isFindReplaceCheckbox.saveChanges();
        isTrimCheckbox.saveChanges();

        return true;
    }

    @Override
    public String getInfoHelpUrl()
    {
        return HelpUrls.AUTOEDIT_BASIC.getUrl();
    }
}
