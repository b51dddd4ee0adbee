/*
 * Adds a check-files delay spinner, bound to the CHECK_FILES_DELAY user option, to the inherited
 * fix-songs basic options panel. Reset, factory restore and save each run the inherited step first
 * and then the same step on the spinner.
 */
package com.bravaza.songkong.ui.startdialog.watchfolder;

import com.bravaza.songkong.analyse.multiselectoption.SpinnerAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.fixsongs.FixSongsBasicOptions;

import javax.swing.GroupLayout;

public class WatchSongsBasicOptions extends FixSongsBasicOptions {
    private SpinnerAndHelp checkFilesDelay = new SpinnerAndHelp(UserOption.CHECK_FILES_DELAY);

    public WatchSongsBasicOptions(AbstractTaskDetail taskDetail) {
        super(false, taskDetail);
        // The spinner is registered as an option component and as a help element before the layout
        // methods run, because those methods place both it and its help label.
        addOptionComponents(checkFilesDelay);
        addElementToHelp(checkFilesDelay);
        addHorizontal(layout);
        addVertical(layout);
        super.wrapContentsPanel(innerPanel);
    }

    protected void addHorizontal(GroupLayout layout) {
        super.addHorizontal(layout);
        // The inherited rows are added first, so the delay field and its label follow them in the
        // master group, and its help label goes in the help column at its preferred size.
        hpMaster.addGroup(addHorizontalFieldAndLabel(layout, checkFilesDelay));
        hpHelp.addComponent(checkFilesDelay.getHelpLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
    }

    protected void addVertical(GroupLayout layout) {
        super.addVertical(layout);
        addToMainVertical(layout, vsMaster, checkFilesDelay);
    }

    /**
     * Reset to initial values in memory
     */
    public void reset() {
        // Both the inherited options and the delay go back to their initial values in memory.
        super.reset();
        checkFilesDelay.reset();
    }

    /**
     * Reset to Factory Default Values
     */
    public void restoreFactoryDefaults() {
        super.restoreFactoryDefaults();
        checkFilesDelay.restoreFactoryDefault();
    }

    /**
     * Save whatever changes in dialog to config
     */
    public boolean saveChanges() {
        super.saveChanges();
        checkFilesDelay.saveChanges();
        // Returns true once both the inherited options and the delay have been written.
        return true;
    }

    public String getInfoHelpUrl() {
        return HelpUrls.WATCH_FOLDER_BASIC.getUrl();
    }
}
