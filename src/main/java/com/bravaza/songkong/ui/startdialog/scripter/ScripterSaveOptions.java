/*
 * Builds the save-options panel of the scripter dialog from three checkboxes set up by the
 * superclass. The constructor sets up the checkboxes, registers them and their help, then lays
 * them out, with a horizontal group of checkboxes and help and a vertical column of one row per
 * checkbox. The inherited setup calls must run before registration and layout, since both use the
 * checkbox fields.
 */
package com.bravaza.songkong.ui.startdialog.scripter;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.StartDialogSaveOptions;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class ScripterSaveOptions extends StartDialogSaveOptions
{
    /**
     * Configure panel for save options
     *
     * @param sfsd parent dialog
     * @param taskDetail
     */
    public ScripterSaveOptions(SizeConstrainedDialog sfsd,AbstractTaskDetail taskDetail)
    {
        super(sfsd,taskDetail);

        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // These inherited calls set up the three checkbox fields used below, so they must come
        // before addOptionComponents and the layout methods.
        saveGenresAsText();
        saveItunes();
        rescanMinimServer();

        addOptionComponents(isSaveGenresAsText,isSaveItunes, isRescanMinimServer);
        addElementToHelp(isSaveGenresAsText);
        addElementToHelp(isSaveItunes);
        addElementToHelp(isRescanMinimServer);

        addHorizontal(layout);
        addVertical(layout);

        super.wrapContentsPanel(innerPanel);
    }

    private void addHorizontal(GroupLayout layout)
    {
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();

        hpMaster.addGroup(addHorizontalCheckbox(layout, isSaveGenresAsText,isSaveItunes, isRescanMinimServer));
        hpMaster.addGroup(addHorizontalHelp(layout, isSaveItunes, isSaveGenresAsText, isRescanMinimServer));

        layout.setHorizontalGroup(hpMaster);
    }

    /**
     * Places one row per checkbox in the same order as they were registered, with container gaps
     * at top and bottom.
     */
    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup  vsMaster      = layout.createSequentialGroup();

        vsMaster.addContainerGap();
        addToMainVertical(layout, vsMaster, isSaveGenresAsText);
        addToMainVertical(layout, vsMaster, isSaveItunes);
        addToMainVertical(layout, vsMaster, isRescanMinimServer);
        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);

    }

    public String getInfoHelpUrl()
    {
        return HelpUrls.SCRIPTER.getUrl();
    }
}
