/*
 * Builds the basic Fix Songs options panel from one combo and six checkboxes, each bound to a
 * UserOption, plus the preview checkbox inherited from OptionsPanel. The constructor creates the
 * controls and registers them for help and as option components. When asked, it also lays them out
 * in a GroupLayout on innerPanel and wraps that panel. afterOptionsChanged applies a license
 * restriction to the moods checkbox, and saveChanges writes the value of every control back.
 */
package com.bravaza.songkong.ui.startdialog.fixsongs;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class  FixSongsBasicOptions extends OptionsPanel
{
	/**
	 * Inner panel that holds the controls; the superclass wraps it only when the constructor is
	 * asked to lay it out.
	 */
	protected JPanel                 innerPanel      = new JPanel();
	/**
	 * Bound to innerPanel at construction, so the groups built by addHorizontal and addVertical
	 * apply to that panel.
	 */
	protected GroupLayout            layout =          new GroupLayout(innerPanel);
	/**
	 * The three group fields are assigned only by addHorizontal and addVertical, so they stay null
	 * when the constructor is called with doLayout false.
	 */
	protected GroupLayout.ParallelGroup hpMaster;
	protected GroupLayout.SequentialGroup vsMaster;
	protected GroupLayout.ParallelGroup hpHelp;


    private CheckboxAndHelp  isIgnorePreviouslyCheckedCheckbox;

    private ComboAndHelp actionIfAlreadyHaveMatch;
    private CheckboxAndHelp  isModifyArtworkCheckbox;
    private CheckboxAndHelp  isModifyGenresCheckbox;
    private CheckboxAndHelp  isModifyMoodsCheckbox;
    private CheckboxAndHelp  isMatchByFolderCheckbox;
    private CheckboxAndHelp  isMatchAllSongsOnReleaseCheckbox;

    /**
     * doLayout false leaves the controls created and registered but not placed, so the panel shows
     * nothing until some other code lays out innerPanel.
     */
    public FixSongsBasicOptions(boolean doLayout,AbstractTaskDetail taskDetail)
    {
		super(taskDetail);
        innerPanel.setLayout(layout);
    	checkPreviewRestrictions();

        actionIfAlreadyHaveMatch        = new ComboAndHelp(UserOption.COMBO_ACTION_IF_ALREADY_MATCHED, false);
        isIgnorePreviouslyCheckedCheckbox= new CheckboxAndHelp(UserOption.IS_IGNORE_PREVIOUSLY_CHECKED_FILES);
    	isModifyArtworkCheckbox         = new CheckboxAndHelp(UserOption.IS_MODIFY_ARTWORK);
        isModifyGenresCheckbox          = new CheckboxAndHelp(UserOption.IS_MODIFY_GENRES);
        isModifyMoodsCheckbox           = new CheckboxAndHelp(UserOption.IS_MODIFY_BPM);
        // Reads isModifyMoodsCheckbox, so it must stay after that checkbox is created; calling it
        // earlier would throw a NullPointerException on the standard license.
        afterOptionsChanged();
        isMatchByFolderCheckbox         = new CheckboxAndHelp(UserOption.IS_MATCH_BY_FOLDER_ONLY);
        isMatchAllSongsOnReleaseCheckbox = new CheckboxAndHelp(UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY);

        addElementToHelp(isPreviewOnlyCheckbox);
        addElementToHelp(actionIfAlreadyHaveMatch);
        addElementToHelp(isIgnorePreviouslyCheckedCheckbox);
        addElementToHelp(isModifyArtworkCheckbox);
        addElementToHelp(isModifyGenresCheckbox);
        addElementToHelp(isModifyMoodsCheckbox);
        addElementToHelp(isMatchByFolderCheckbox);
        addElementToHelp(isMatchAllSongsOnReleaseCheckbox);

        this.addOptionComponents(actionIfAlreadyHaveMatch,isIgnorePreviouslyCheckedCheckbox,isModifyArtworkCheckbox,isModifyGenresCheckbox,isModifyGenresCheckbox,isModifyMoodsCheckbox,isMatchByFolderCheckbox,isMatchAllSongsOnReleaseCheckbox);

        // Layout needs every control to exist, including the inherited preview checkbox, so it
        // comes after all construction and registration.
        if(doLayout)
        {
            addHorizontal(layout);
            addVertical(layout);
            super.wrapContentsPanel(innerPanel);
        }


    }

    /**
     * Under the standard license the moods checkbox is both disabled and cleared, so it cannot be
     * ticked. For other licenses the method does nothing, and in particular it does not re-enable
     * a checkbox disabled earlier.
     */
    public void afterOptionsChanged()
    {
        if(LicenseType.isStandard())
        {
            isModifyMoodsCheckbox.getCheckbox().setEnabled(false);
            isModifyMoodsCheckbox.getCheckbox().setSelected(false);
        }
    }


    /**
     * Builds three aligned columns in one parallel group: the checkbox column holds the seven
     * checkboxes, the field-and-label column holds the combo, and the help column covers all eight
     * controls so each row has its help button.
     */
    protected void addHorizontal(GroupLayout layout)
    {
        // Contents Panel
        hpMaster = layout.createParallelGroup();

        // Preview
        hpMaster.addGroup(addHorizontalCheckbox(layout,isPreviewOnlyCheckbox,isIgnorePreviouslyCheckedCheckbox,isModifyArtworkCheckbox,isModifyGenresCheckbox,isModifyMoodsCheckbox,isMatchByFolderCheckbox,isMatchAllSongsOnReleaseCheckbox));
        // The help group is kept in hpHelp so it can be reached after layout, and it is added to
        // hpMaster only after the combo column.
        hpHelp=addHorizontalHelp(layout,isPreviewOnlyCheckbox,actionIfAlreadyHaveMatch,isIgnorePreviouslyCheckedCheckbox,isModifyArtworkCheckbox,isModifyGenresCheckbox,isModifyMoodsCheckbox,isMatchByFolderCheckbox,isMatchAllSongsOnReleaseCheckbox);
        hpMaster.addGroup(addHorizontalFieldAndLabel(layout,actionIfAlreadyHaveMatch));
        hpMaster.addGroup(hpHelp);

        layout.setHorizontalGroup(hpMaster);
    }

    /**
     * Stacks one row per control in the order preview, combo, ignore-checked, artwork, genres,
     * moods, folder, all-songs. vsMaster holds just these rows, and vsWrapper adds the container
     * gaps above and below them.
     */
    protected void addVertical(GroupLayout layout)
    {
        vsMaster = layout.createSequentialGroup();

        GroupLayout.SequentialGroup vsWrapper = layout.createSequentialGroup();



        addToMainVertical(layout,vsMaster,isPreviewOnlyCheckbox);
        addToMainVertical(layout,vsMaster,actionIfAlreadyHaveMatch);
        addToMainVertical(layout,vsMaster, isIgnorePreviouslyCheckedCheckbox);
        addToMainVertical(layout,vsMaster,isModifyArtworkCheckbox);
        addToMainVertical(layout,vsMaster,isModifyGenresCheckbox);
        addToMainVertical(layout,vsMaster,isModifyMoodsCheckbox);
        addToMainVertical(layout,vsMaster,isMatchByFolderCheckbox);
        addToMainVertical(layout,vsMaster,isMatchAllSongsOnReleaseCheckbox);

        vsWrapper.addContainerGap();
        vsWrapper.addGroup(vsMaster);
        vsWrapper.addContainerGap();


        layout.setVerticalGroup(vsWrapper);
    }

    /**
     * Saves the inherited preview setting and then each control. It returns true on every call, so
     * callers never see a failed save from this panel.
     */
    public boolean saveChanges()
    {
        this.savePreview();
        isIgnorePreviouslyCheckedCheckbox.saveChanges();
        actionIfAlreadyHaveMatch.saveChanges();
        isModifyArtworkCheckbox.saveChanges();
        isModifyGenresCheckbox.saveChanges();
        isModifyMoodsCheckbox.saveChanges();
        isMatchByFolderCheckbox.saveChanges();
        isMatchAllSongsOnReleaseCheckbox.saveChanges();
        return true;
    }
    public String getInfoHelpUrl()
    {
        return HelpUrls.FIX_SONGS_BASIC.getUrl();
    }


}
