package com.bravaza.songkong.ui.startdialog.renamefiles;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.StartDialogSaveOptions;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Options relating to Save from SongKong
 */
public class RenameFilesSaveOptions extends StartDialogSaveOptions
{
    /**
     * Constructor
     *  @param sfsd
     * @param taskDetail
     */
    public RenameFilesSaveOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail)
    {
        super(sfsd,taskDetail);

        // Create Panel
        JPanel innerPanel = new JPanel();

        // Set Layout
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // Runs before isRescanMinimServer is used below, so keep it ahead of the component and
        // help setup.
        rescanMinimServer();

        // Add Items to Main Panel and wrap in Scroll Pane
        addOptionComponents(isRescanMinimServer);

        // Registers the checkbox so its help text is shown in this panel.
        addElementToHelp(isRescanMinimServer);

        // Set Layout
        addHorizontal(layout);
        addVertical(layout);
        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Set Horizontal Layout
     *
     * @param layout
     */
    private void addHorizontal(GroupLayout layout)
    {

        // Master Layout (Horizontal: One Column Wide, Vertical: All components added together)
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();

        hpMaster.addGroup(
                addHorizontalCheckbox(
                        layout,
                        isRescanMinimServer)
        );


        hpMaster.addGroup(
            addHorizontalHelp(
        		layout,
        		isRescanMinimServer
        		)
        );

        // Set Layout
        layout.setHorizontalGroup(hpMaster);

    }

    /**
     * Set Vertical Layout
     *
     * @param layout
     */
    private void addVertical(GroupLayout layout)
    {
        // Add all components together
        GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();
        // Container gaps at top and bottom pad the single checkbox from the panel edges.
        vsMaster.addContainerGap();

        addToMainVertical(layout, vsMaster, isRescanMinimServer);
        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    public String getInfoHelpUrl()
    {
        return HelpUrls.RENAME_FILES_SAVE.getUrl();
    }

}
