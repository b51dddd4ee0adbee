/*
 * Builds the basic options page of the MetaGrater start dialog. The page holds the inherited
 * preview-only checkbox and two multi-field selectors: a general one backed by the FIELDS_DELETE
 * option and an artwork one backed by FIELDS_ARTWORK_DELETE. The constructor creates the selectors
 * first and then lays everything out with GroupLayout on an inner panel, which it hands to
 * wrapContentsPanel. saveChanges later writes the preview setting and asks each selector to save
 * its own selection.
 */
package com.bravaza.songkong.ui.startdialog.metagrater;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.multiselect.AllArtworkMultiFieldSelect;
import com.bravaza.songkong.ui.multiselect.MultiFieldSelect;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

class MetaGraterBasicOptions extends OptionsPanel {
    private SizeConstrainedDialog sfsd;
    private MultiFieldSelect fields;
    private MultiFieldSelect artworkFields;

    /**
     * Creates new form MetaGraterBasicOptions
     */
    public MetaGraterBasicOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail) {
        super(taskDetail);
        this.sfsd = sfsd;
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);
        checkPreviewRestrictions();

        // Both selectors must exist before addHorizontal and addVertical run, because those
        // methods read each selector's label, button and display components; building them later
        // would leave those fields null when the layout is made.
        fields = new MultiFieldSelect(sfsd, UserOption.FIELDS_DELETE, TextLabel.UPDATEBUTTON.getMsg(), false);

        artworkFields = new AllArtworkMultiFieldSelect(sfsd, UserOption.FIELDS_ARTWORK_DELETE,TextLabel.UPDATEBUTTON.getMsg());

        addOptionComponents(fields,artworkFields);
        addElementToHelp(isPreviewOnlyCheckbox);
        addHorizontal(layout);
        addVertical(layout);
        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Horizontal layout
     */
    private void addHorizontal(GroupLayout layout) {
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();

        //Check Boxes
        hpMaster.addGroup(addHorizontalCheckbox(layout, isPreviewOnlyCheckbox));

        //Fields, Artwork Fields
        hpMaster.addGroup(addHorizontalMultiFieldSelect(layout, fields, artworkFields));
        // The display components of both selectors get their own indented group, so they appear
        // indented under the label-and-button rows that the previous group places.
        hpMaster.addGroup(addIndentedHorizontal(layout, fields.getFieldsDisplay(), artworkFields.getFieldsDisplay()));

        //Help
        hpMaster.addGroup(addHorizontalHelp(layout, isPreviewOnlyCheckbox));

        layout.setHorizontalGroup(hpMaster);
    }


    /**
     * Vertical layout
     */
    private void addVertical(GroupLayout layout) {
        GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();
        vsMaster.addContainerGap();

        //Checkboxes
        addToMainVertical(layout, vsMaster, isPreviewOnlyCheckbox);

        //Fields, Artwork Fields
        addToMainVerticalRelated(layout, vsMaster, fields.getFieldsLabel(), fields.getFieldsButton());
        // The field selector's display goes on its own row directly under its label-and-button
        // row, and the artwork selector repeats the same two-row pattern next.
        addToMainVertical(vsMaster, fields.getFieldsDisplay());
        addToMainVerticalRelated(layout, vsMaster, artworkFields.getFieldsLabel(), artworkFields.getFieldsButton());
        addToMainVertical(vsMaster, artworkFields.getFieldsDisplay());

        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    /**
     * Save Changes
     */
    @Override
    public boolean saveChanges() {
        // Always returns true because nothing here can reject the input: the preview setting is
        // saved first, then each selector persists its own choice.
        savePreview();
        fields.saveChanges();
        artworkFields.saveChanges();
        return true;
    }

    @Override
    public String getInfoHelpUrl() {
        return HelpUrls.METAGRATER_BASIC.getUrl();
    }
}
