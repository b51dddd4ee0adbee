/*
 * Builds the save page of the MetaGrater start dialog from two checkboxes inherited from
 * StartDialogSaveOptions, isRescanMinimServer and isForceSave. Each checkbox is registered for
 * help and option handling and laid out with GroupLayout on an inner panel, which is then wrapped.
 * No saveChanges override appears in this class, so saving is handled by the superclass.
 */
package com.bravaza.songkong.ui.startdialog.metagrater;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.StartDialogSaveOptions;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class MetaGraterSaveOptions extends StartDialogSaveOptions {
    /**
     * Creates new form MetaGraterSaveOptions
     */
    public MetaGraterSaveOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail) {
        super(sfsd, taskDetail);
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // These two calls come before the checkboxes are passed to addElementToHelp,
        // addOptionComponents and the layout methods, all of which use isRescanMinimServer and
        // isForceSave.
        rescanMinimServer();
        forceSave();
        addElementToHelp(isRescanMinimServer);
        addElementToHelp(isForceSave);
        addOptionComponents(isRescanMinimServer, isForceSave);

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
        hpMaster.addGroup(addHorizontalCheckbox(layout, isRescanMinimServer, isForceSave));

        // The help text for both checkboxes forms a separate horizontal group placed after the
        // checkboxes themselves.
        hpMaster.addGroup(addHorizontalHelp(layout, isRescanMinimServer, isForceSave));
        layout.setHorizontalGroup(hpMaster);
    }

    /**
     * Vertical layout
     */
    private void addVertical(GroupLayout layout) {
        GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();
        vsMaster.addContainerGap();

        // One row per checkbox, in the same order as the horizontal group.
        addToMainVertical(layout, vsMaster, isRescanMinimServer);
        addToMainVertical(layout, vsMaster, isForceSave);

        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    @Override
    public String getInfoHelpUrl() {
        return HelpUrls.METAGRATER_SAVE.getUrl();
    }
}
