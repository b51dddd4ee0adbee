/*
 * Builds the basic options page of the Naim import task from two checkboxes: the inherited
 * preview-only checkbox and one for the IS_MODIFY_ARTWORK option. Both are laid out with
 * GroupLayout, one per row, with a separate help group. saveChanges writes the preview setting,
 * then lets the artwork checkbox save itself, and always reports success.
 */
package com.bravaza.songkong.ui.startdialog.naimimport;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class NaimImportBasicOptions extends OptionsPanel {
    private CheckboxAndHelp isModifyArtworkCheckbox;

    /**
     * Creates new form NaimImportBasicOptions
     */
    public NaimImportBasicOptions(AbstractTaskDetail taskDetail) {
        super(taskDetail);
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);
        // Runs before isPreviewOnlyCheckbox is registered for help and placed in the layout below.
        checkPreviewRestrictions();
        // The checkbox must be created before setHorizontal and setVertical, which place it in
        // both layout groups.
        isModifyArtworkCheckbox = new CheckboxAndHelp(UserOption.IS_MODIFY_ARTWORK);
        addOptionComponents(isModifyArtworkCheckbox);
        addElementToHelp(isPreviewOnlyCheckbox);
        addElementToHelp(isModifyArtworkCheckbox);

        setHorizontal(layout);
        setVertical(layout);

        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Horizontal layout
     */
    private void setHorizontal(GroupLayout layout) {
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        hpMaster.addGroup(addHorizontalCheckbox(layout,isPreviewOnlyCheckbox,isModifyArtworkCheckbox));
        hpMaster.addGroup(addHorizontalHelp(layout, isPreviewOnlyCheckbox,isModifyArtworkCheckbox));
        layout.setHorizontalGroup(hpMaster);
    }

    /**
     * Vertical layout
     */
    private void setVertical(GroupLayout layout) {
        GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();
        vsMaster.addContainerGap();
        addToMainVertical(layout, vsMaster, isPreviewOnlyCheckbox);
        addToMainVertical(layout, vsMaster, isModifyArtworkCheckbox);
        // A related-size gap is added after the last checkbox and before the closing container
        // gap, which leaves extra space at the bottom of the page.
        vsMaster.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);

    }


    /**
     * Save Preview and Modify Artwork Options
     */
    @Override
    public boolean saveChanges() {
        // The preview setting is saved first, then the artwork checkbox. There is no validation,
        // so the method always returns true.
        savePreview();
        isModifyArtworkCheckbox.saveChanges();
        return true;
    }

    @Override
    public String getInfoHelpUrl() {
        return HelpUrls.NAIM_IMPORT_BASIC.getUrl();
    }
}
