/*
 * Builds the save tab of the delete duplicates start dialog, which holds only the inherited
 * isRescanMinimServer checkbox and its help. The constructor prepares that checkbox, registers it
 * for help and as an option component, lays it out with GroupLayout in both dimensions, and wraps
 * the inner panel into the parent panel.
 */
package com.bravaza.songkong.ui.startdialog.deleteduplicates;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.StartDialogSaveOptions;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class DeleteDuplicatesSaveOptions extends StartDialogSaveOptions
{

    public DeleteDuplicatesSaveOptions(SizeConstrainedDialog sfsd,AbstractTaskDetail taskDetail)
    {
        super(sfsd,taskDetail);

        JPanel innerPanel=new JPanel();
        GroupLayout layout=new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // Called before isRescanMinimServer is used by the registration and layout calls below.
        rescanMinimServer();
        addElementToHelp(isRescanMinimServer);
        addOptionComponents(isRescanMinimServer);
        addHorizontal(layout);
        addVertical(layout);

        super.wrapContentsPanel(innerPanel);

    }

    /**
     * Add horizontal elements
     *
     * @param layout
     */
    private void addHorizontal(GroupLayout layout)
    {
        GroupLayout.ParallelGroup hpMaster= layout.createParallelGroup();
        // The checkbox and its help column share one parallel group, so they span the same width.
        // The checkbox must also be added in addVertical.
        hpMaster.addGroup(addHorizontalCheckbox(layout,isRescanMinimServer));
        hpMaster.addGroup(addHorizontalHelp(layout,isRescanMinimServer));
        layout.setHorizontalGroup(hpMaster);
    }


    /**
     * Add Vertical elements
     *
     * @param layout
     */
    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vsMaster=layout.createSequentialGroup();
        vsMaster.addContainerGap();
        addToMainVertical(layout, vsMaster, isRescanMinimServer);
        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }
    
    public String getInfoHelpUrl()
    {
		return HelpUrls.DELETE_DUPLICATES_SAVE.getUrl();
	}

}
