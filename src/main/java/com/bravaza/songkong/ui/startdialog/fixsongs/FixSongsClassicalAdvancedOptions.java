/*
 * Builds the advanced classical options panel from three checkboxes and two combos bound to
 * classical UserOptions. It registers them for help and as option components, then lays them out
 * and wraps them in the constructor every time. Its controls are public so that
 * FixSongsClassicalOptions can enable and disable them together with its own apply-classical
 * checkbox.
 */
package com.bravaza.songkong.ui.startdialog.fixsongs;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Advanced options for classical music
 */
public class  FixSongsClassicalAdvancedOptions extends OptionsPanel
{

    /**
     * Public so that the apply-classical listener in FixSongsClassicalOptions can enable and
     * disable these controls directly.
     */
    public ComboAndHelp                movementToTitle;
    public CheckboxAndHelp        isAlwaysUseArtistType;
    public ComboAndHelp                workToGroup;
    public CheckboxAndHelp          isAddComposerToWork;
    public CheckboxAndHelp         isAddComposerToGroup;
    public SizeConstrainedDialog sfsd;

    /**
     * Layout is not optional here, unlike the basic panel. All five controls must exist before
     * addHorizontal and addVertical run, because both read every field.
     */
    public FixSongsClassicalAdvancedOptions(SizeConstrainedDialog sfsd,AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        this.sfsd =sfsd;
        JPanel innerPanel         = new JPanel();

        GroupLayout layout        = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        isAddComposerToWork                        = new CheckboxAndHelp(UserOption.IS_CLASSICAL_ADD_COMPOSER_TO_MINIM_WORK);
        isAddComposerToGroup                       = new CheckboxAndHelp(UserOption.IS_CLASSICAL_ADD_COMPOSER_TO_MINIM_GROUP);
        isAlwaysUseArtistType                      = new CheckboxAndHelp(UserOption.IS_ALWAYS_USE_ARTIST_TYPE);

        movementToTitle                            = new ComboAndHelp(UserOption.COMBO_CLASSICAL_MOVEMENT_TO_TITLE,false);
        workToGroup                                = new ComboAndHelp(UserOption.COMBO_CLASSICAL_WORK_TO_GROUP,false);


        addOptionComponents(isAddComposerToWork,isAddComposerToGroup,isAlwaysUseArtistType,movementToTitle,workToGroup);
        addElementToHelp(isAddComposerToWork);
        addElementToHelp(isAddComposerToGroup);
        addElementToHelp(isAlwaysUseArtistType);
        addElementToHelp(movementToTitle);
        addElementToHelp(workToGroup);

        addHorizontal(layout);
        addVertical(layout);
        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Every control goes into a single parallel group, hpIndent, nested in hpMaster. The checkbox
     * column, the combo field-and-label column and the help column for all five controls are
     * therefore aligned at the same left edge.
     */
    protected void addHorizontal(GroupLayout layout)
    {
        javax.swing.GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        javax.swing.GroupLayout.ParallelGroup hpIndent = layout.createParallelGroup();

        hpIndent.addGroup(addHorizontalCheckbox(layout,isAddComposerToWork,isAddComposerToGroup,isAlwaysUseArtistType));
        hpIndent.addGroup(addHorizontalFieldAndLabel(layout,movementToTitle,workToGroup));
        hpIndent.addGroup(addHorizontalHelp(layout,isAddComposerToWork,isAddComposerToGroup,isAlwaysUseArtistType,movementToTitle,workToGroup));
        hpMaster.addGroup(hpIndent);
        layout.setHorizontalGroup(hpMaster);
    }

    /**
     * One row per control, with checkboxes first and then the two combos, and container gaps at
     * the top and bottom. The order should match addHorizontal so each help button lines up with
     * its control.
     */
    private void addVertical(GroupLayout layout)
    {
        javax.swing.GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();

        vsMaster.addContainerGap();
        addToMainVertical(layout,vsMaster,isAddComposerToWork);
        addToMainVertical(layout,vsMaster,isAddComposerToGroup);
        addToMainVertical(layout,vsMaster,isAlwaysUseArtistType);
        addToMainVertical(layout,vsMaster,movementToTitle);
        addToMainVertical(layout,vsMaster, workToGroup);
        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    /**
     * Shares its help page with FixSongsClassicalOptions, so both classical tabs open the same
     * help.
     */
    public String getInfoHelpUrl()
    {
        return HelpUrls.FIX_SONGS_CLASSICAL.getUrl();
    }

}
