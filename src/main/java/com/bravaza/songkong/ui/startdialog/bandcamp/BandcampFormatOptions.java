/*
 * Builds the Bandcamp format options panel. It has two multi-field selectors, one for fields never
 * modified and one for fields modified only when empty. Three checkboxes cover storing only the
 * year in date fields and adding the audio encoding or HD to the release title. All five widgets
 * are registered for accessibility and only the three checkboxes for help. The layout puts the
 * selectors' labels, buttons and display areas into GroupLayout groups alongside the checkbox rows
 * before the inner panel is wrapped.
 */
package com.bravaza.songkong.ui.startdialog.bandcamp;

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

/**
 * Format options for Bandcamp
 */
public class BandcampFormatOptions extends OptionsPanel
{
    private MultiFieldSelect neverModifyFields;
    private MultiFieldSelect modifyIfEmptyFields;
    private CheckboxAndHelp isStoreYearOnly;
    private CheckboxAndHelp isAddAudioEncodingToReleaseTitle;
    private CheckboxAndHelp isAddHdToReleaseTitle;

    private SizeConstrainedDialog sfsd;

    public BandcampFormatOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        this.sfsd = sfsd;

        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);

        innerPanel.setLayout(layout);

        //Components
        neverModifyFields = new MultiFieldSelect(sfsd, UserOption.NEVER_MODIFY, TextLabel.UPDATEBUTTON.getMsg(),true);
        modifyIfEmptyFields = new MultiFieldSelect(sfsd, UserOption.MODIFY_IF_EMPTY, TextLabel.UPDATEBUTTON.getMsg(),true);
        isStoreYearOnly = new CheckboxAndHelp(UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS);
        isAddAudioEncodingToReleaseTitle = new CheckboxAndHelp(UserOption.IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE);
        isAddHdToReleaseTitle = new CheckboxAndHelp(UserOption.IS_ADD_HD_TO_RELEASE_TITLE);

        //Accessible Components
        addOptionComponents(
                neverModifyFields,
                modifyIfEmptyFields,
                isStoreYearOnly,
                isAddAudioEncodingToReleaseTitle,
                isAddHdToReleaseTitle);

        //Help Component
        addElementToHelp(isStoreYearOnly);
        addElementToHelp(isAddAudioEncodingToReleaseTitle);
        addElementToHelp(isAddHdToReleaseTitle);

        addHorizontal(layout);
        addVertical(layout);
        super.wrapContentsPanel(innerPanel);

    }

    private void addHorizontal(GroupLayout layout)
    {
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        hpMaster.addGroup(this.addHorizontalCheckbox(layout,isStoreYearOnly,isAddAudioEncodingToReleaseTitle, isAddHdToReleaseTitle));
        hpMaster.addGroup(this.addHorizontalHelp(layout,isStoreYearOnly,isAddAudioEncodingToReleaseTitle, isAddHdToReleaseTitle));
        // The two labels share one horizontal group and the two buttons another.
        // addHorizontalPairs joins them, so both selector rows line up column by column.
        hpMaster.addGroup(this.addHorizontalPairs(layout,
                this.addHorizontal(layout, neverModifyFields.getFieldsLabel(), modifyIfEmptyFields.getFieldsLabel()),
                this.addHorizontal(layout, neverModifyFields.getFieldsButton(), modifyIfEmptyFields.getFieldsButton())));
        // The display areas of both selectors sit in an indented group, offset from the label and
        // button columns.
        hpMaster.addGroup(this.addIndentedHorizontal(layout, neverModifyFields.getFieldsDisplay(), modifyIfEmptyFields.getFieldsDisplay()));
        layout.setHorizontalGroup(hpMaster);
    }

    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();

        vs1.addContainerGap();
        // Each selector takes two vertical steps: its label and button as a related row, then its
        // display area on its own row. The three checkbox rows follow.
        addToMainVerticalRelated(layout, vs1, neverModifyFields.getFieldsLabel(), neverModifyFields.getFieldsButton());
        addToMainVertical(vs1, neverModifyFields.getFieldsDisplay());
        addToMainVerticalRelated(layout, vs1, modifyIfEmptyFields.getFieldsLabel(), modifyIfEmptyFields.getFieldsButton());
        addToMainVertical(vs1, modifyIfEmptyFields.getFieldsDisplay());
        this.addToMainVertical(layout, vs1, isStoreYearOnly);
        this.addToMainVertical(layout, vs1, isAddAudioEncodingToReleaseTitle);
        this.addToMainVertical(layout, vs1, isAddHdToReleaseTitle);
        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);

    }

    /**
     *
     * @return url for help for this options panel
     */
    @Override
    public String getInfoHelpUrl()
    {
        // Returns the help link for the Bandcamp format page.
        return HelpUrls.BANDCAMP_MATCH_FORMAT.getUrl();
    }
}
