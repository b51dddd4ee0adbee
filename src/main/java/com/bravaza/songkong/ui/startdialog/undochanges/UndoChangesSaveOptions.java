/*
 * Builds the save options panel for the undo changes task, on top of the shared start dialog save
 * options. The only option it shows is the MinimServer rescan checkbox with its help, laid out as
 * one row padded above and below. getInfoHelpUrl points to the undo fixes save help page.
 */
package com.bravaza.songkong.ui.startdialog.undochanges;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.StartDialogSaveOptions;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Save Options for Undo Changes task
 */
public class UndoChangesSaveOptions extends StartDialogSaveOptions
{
    /**
     * Constructor
     */
    public UndoChangesSaveOptions(SizeConstrainedDialog dialog,AbstractTaskDetail taskDetail)
    {
        super(dialog,taskDetail);
        JPanel contentsPanel = new JPanel();
        GroupLayout layout = new GroupLayout(contentsPanel);
        contentsPanel.setLayout(layout);
        // Called before isRescanMinimServer is registered for help and options and then placed in
        // the layout.
        rescanMinimServer();
        addElementToHelp(isRescanMinimServer);
        addOptionComponents(isRescanMinimServer);
        addHorizontal(layout);
        addVertical(layout);
        super.wrapContentsPanel(contentsPanel);
    }

    private void addHorizontal(GroupLayout layout)
    {
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        hpMaster.addGroup(addHorizontalCheckbox(layout,isRescanMinimServer));
        // Adds the inherited no-argument field-and-label group to the horizontal layout alongside
        // the checkbox.
        hpMaster.addGroup(addHorizontalFieldAndLabel(layout));
        hpMaster.addGroup(addHorizontalHelp(layout,isRescanMinimServer));
        layout.setHorizontalGroup(hpMaster);
    }

    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();
        vsMaster.addContainerGap();
        addToMainVertical(layout,vsMaster,isRescanMinimServer);
        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    public String getInfoHelpUrl()
    {
        return HelpUrls.UNDOFIXES_SAVE.getUrl();
    }
}
