/*
 * Builds the save step of the charset-fixing dialog from two checkboxes held in the parent class.
 * The constructor has the parent set up both checkboxes, registers them for options and help, and
 * then lays them out in a local GroupLayout before wrapping the inner panel.
 */
package com.bravaza.songkong.ui.startdialog.fixcharsetencoding;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.StartDialogSaveOptions;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Fix Tag encoding within Music Files
 */
public class FixCharsetEncodingSaveOptions extends StartDialogSaveOptions {

    public FixCharsetEncodingSaveOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail) {
        super(sfsd, taskDetail);
        
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // Both checkboxes are read straight after these calls, so the calls must come first.
        saveItunes();
        rescanMinimServer();
        
        addOptionComponents(isSaveItunes, isRescanMinimServer);

        addElementToHelp(isSaveItunes);
        addElementToHelp(isRescanMinimServer);

        addHorizontal(layout);
        addVertical(layout);

        super.wrapContentsPanel(innerPanel);
    }


    private void addHorizontal(GroupLayout layout) {
        GroupLayout.ParallelGroup hpMaster;
        hpMaster = layout.createParallelGroup();
        hpMaster.addGroup(addHorizontalCheckbox(layout, isSaveItunes, isRescanMinimServer));
        // The help icons form a parallel group beside the checkboxes, on the same horizontal axis.
        hpMaster.addGroup(addHorizontalHelp(layout, isSaveItunes, isRescanMinimServer));
        layout.setHorizontalGroup(hpMaster);
    }


    private void addVertical(GroupLayout layout) {
        GroupLayout.SequentialGroup vsMaster;
        vsMaster = layout.createSequentialGroup();
        // Container gaps at both ends give the two rows top and bottom margins, without the
        // wrapper group the basic panel uses.
        vsMaster.addContainerGap();
        addToMainVertical(layout, vsMaster, isSaveItunes);
        addToMainVertical(layout, vsMaster, isRescanMinimServer);
        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);

    }

    /**
     * @return help url
     */
    @Override
    public String getInfoHelpUrl() {
        // This reuses the basic panel's help link, so both tabs open the same help page.
        return HelpUrls.FIX_CHARSET_BASIC.getUrl();
    }
}
