/*
 * Builds the Fix Songs format options page: two field-selection lists bound to NEVER_MODIFY and
 * MODIFY_IF_EMPTY, and two checkboxes bound to IS_MODIFY_METADATA_IF_SONG_ONLY and
 * IS_USE_RECORDING_TITLE. The constructor creates the widgets and registers all four as option
 * components. Only the two checkboxes are registered for help. It then lays everything out on an
 * inner panel with one GroupLayout and hands that panel to wrapContentsPanel. Both the horizontal
 * and the vertical group are set before wrapping, because GroupLayout needs each component placed
 * on both axes.
 */
package com.bravaza.songkong.ui.startdialog.fixsongs;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.multiselect.MultiFieldSelect;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class FixSongsFormatOptions extends OptionsPanel
{
    /**
     * Each selector exposes three separate widgets (label, button and display), and the layout
     * methods below place each of them on its own.
     */
    private MultiFieldSelect neverModifyFields;
    private MultiFieldSelect modifyIfEmptyFields;

    private CheckboxAndHelp isModifyMetadataIfSongOnly;
    private CheckboxAndHelp isUseRecordingNameInsteadOfTrackName;


    public FixSongsFormatOptions(SizeConstrainedDialog sfsd,AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // Both selectors get the same dialog, the same update-button text from
        // TextLabel.UPDATEBUTTON and the same trailing true flag; they differ only in the
        // UserOption they are bound to.
        neverModifyFields = new MultiFieldSelect(sfsd,UserOption.NEVER_MODIFY,TextLabel.UPDATEBUTTON.getMsg(),true);
        modifyIfEmptyFields = new MultiFieldSelect(sfsd,UserOption.MODIFY_IF_EMPTY,TextLabel.UPDATEBUTTON.getMsg(),true);

        //Checkbox
        isModifyMetadataIfSongOnly =new CheckboxAndHelp(UserOption.IS_MODIFY_METADATA_IF_SONG_ONLY);
        isUseRecordingNameInsteadOfTrackName =new CheckboxAndHelp(UserOption.IS_USE_RECORDING_TITLE);

        //Add Options
        addOptionComponents(
                neverModifyFields,
                modifyIfEmptyFields,
                isModifyMetadataIfSongOnly,
                isUseRecordingNameInsteadOfTrackName);

        // The two field selectors are option components but are not added to help, so only these
        // checkboxes are passed here.
        addElementToHelp( isModifyMetadataIfSongOnly);
        addElementToHelp( isUseRecordingNameInsteadOfTrackName);

        addHorizontal(layout);
        addVertical(layout);
        super.wrapContentsPanel(innerPanel);
    }

    /**
     * The horizontal axis is one parallel group with no container gaps, so every row shares the
     * same left edge; the vertical axis below is the one that adds gaps at top and bottom.
     */
    private void addHorizontal(GroupLayout layout)

    {
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        hpMaster.addGroup(addHorizontalCheckbox(layout, isModifyMetadataIfSongOnly,isUseRecordingNameInsteadOfTrackName));
        // The two selectors' labels are grouped together and their buttons together, and the two
        // groups are combined by addHorizontalPairs, so on this axis both label/button rows are
        // built from the same two groups.
        hpMaster.addGroup(addHorizontalPairs(layout,addHorizontal(layout,neverModifyFields.getFieldsLabel(),modifyIfEmptyFields.getFieldsLabel()),addHorizontal(layout,neverModifyFields.getFieldsButton(),modifyIfEmptyFields.getFieldsButton())));
        // The display areas of both selectors go in an indented group, set apart from the
        // label/button rows above them.
        hpMaster.addGroup(addIndentedHorizontal(layout,neverModifyFields.getFieldsDisplay(),modifyIfEmptyFields.getFieldsDisplay()));
        // Help widgets are added only for the checkboxes, matching the help registration in the
        // constructor.
        hpMaster.addGroup(addHorizontalHelp(layout, isModifyMetadataIfSongOnly,isUseRecordingNameInsteadOfTrackName));
        layout.setHorizontalGroup(hpMaster);
    }


    /**
     * Sets the top-to-bottom order: the never-modify label and button on one row with its display
     * beneath, then the same for modify-if-empty, then the two checkboxes, with container gaps at
     * both ends.
     */
    private void addVertical(GroupLayout layout)

    {
        GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();
        vsMaster.addContainerGap();
        // Label and button share a row through the Related variant; the display is added with the
        // overload that takes no layout argument.
        addToMainVerticalRelated(layout, vsMaster,neverModifyFields.getFieldsLabel(), neverModifyFields.getFieldsButton());
        addToMainVertical(vsMaster, neverModifyFields.getFieldsDisplay());

        addToMainVerticalRelated(layout, vsMaster,modifyIfEmptyFields.getFieldsLabel(), modifyIfEmptyFields.getFieldsButton());
        addToMainVertical(vsMaster, modifyIfEmptyFields.getFieldsDisplay());


        addToMainVertical(layout, vsMaster, isModifyMetadataIfSongOnly);
        addToMainVertical(layout, vsMaster, isUseRecordingNameInsteadOfTrackName);
        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    /**
     * Gives the help link shown for this page, taken from HelpUrls.FIX_SONGS_FORMAT.
     */
    @Override
    public String getInfoHelpUrl()
    {
        return HelpUrls.FIX_SONGS_FORMAT.getUrl();
    }
}
