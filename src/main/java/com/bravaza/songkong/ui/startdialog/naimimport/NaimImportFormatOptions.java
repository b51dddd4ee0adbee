/*
 * Builds the Format tab of the Naim import dialog as a Swing panel. It has two multi-field
 * selectors tied to the NEVER_MODIFY and MODIFY_IF_EMPTY user options, and three checkboxes tied
 * to date and release-title options. The constructor creates every component first, then registers
 * them with the OptionsPanel base, adds help for the checkboxes only, and builds the horizontal
 * and vertical GroupLayout groups. Finally it hands the inner panel to wrapContentsPanel. Both
 * layout methods read the component fields, so they must run after those fields are set.
 */
package com.bravaza.songkong.ui.startdialog.naimimport;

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

public class NaimImportFormatOptions extends OptionsPanel
{
    /**
     * Each selector is placed as three parts (label, button and display), which the layout methods
     * position separately.
     */
    private MultiFieldSelect neverModifyFields;
    private MultiFieldSelect modifyIfEmptyFields;

    private CheckboxAndHelp isStoreYearOnly;
    private CheckboxAndHelp isAddAudioEncodingToReleaseTitle;
    private CheckboxAndHelp isAddHdToReleaseTitle;


    /**
     * Owning dialog, passed to each MultiFieldSelect when it is created.
     */
    private SizeConstrainedDialog sfsd;

    public NaimImportFormatOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        this.sfsd = sfsd;
        JPanel innerPanel = new JPanel();
        // The layout belongs to innerPanel, and innerPanel is what gets wrapped at the end, so
        // every component placed in a group below lands on that panel.
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        neverModifyFields = new MultiFieldSelect(sfsd, UserOption.NEVER_MODIFY, TextLabel.UPDATEBUTTON.getMsg(), true);
        modifyIfEmptyFields = new MultiFieldSelect(sfsd, UserOption.MODIFY_IF_EMPTY, TextLabel.UPDATEBUTTON.getMsg(), true);

        isStoreYearOnly = new CheckboxAndHelp(UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS);
        isAddAudioEncodingToReleaseTitle = new CheckboxAndHelp(UserOption.IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE);
        isAddHdToReleaseTitle = new CheckboxAndHelp(UserOption.IS_ADD_HD_TO_RELEASE_TITLE);

        // Registers all five components with the base panel. The three addElementToHelp calls
        // below cover only the checkboxes, so the two selectors get no help entry here.
        addOptionComponents(neverModifyFields, modifyIfEmptyFields, isStoreYearOnly,isAddAudioEncodingToReleaseTitle, isAddHdToReleaseTitle);

        addElementToHelp(isStoreYearOnly);
        addElementToHelp(isAddAudioEncodingToReleaseTitle);
        addElementToHelp(isAddHdToReleaseTitle);

        // GroupLayout needs every component in both a horizontal and a vertical group. Dropping
        // either call, or leaving a component out of one axis, stops the layout from working
        // correctly.
        addHorizontal(layout);
        addVertical(layout);

        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Must be done in Horizontal and Vertical group to line up correctly
     * @param layout
     */
    private void addHorizontal(GroupLayout layout)
    {
        //Horizontal
        GroupLayout.ParallelGroup hpMaster =layout.createParallelGroup();
        // Checkboxes and their help controls go in separate parallel groups, which line each kind
        // up in its own column.
        hpMaster.addGroup(addHorizontalCheckbox(layout, isStoreYearOnly, isAddAudioEncodingToReleaseTitle, isAddHdToReleaseTitle));
        hpMaster.addGroup(addHorizontalHelp(layout, isStoreYearOnly, isAddAudioEncodingToReleaseTitle, isAddHdToReleaseTitle));
        // The two selector labels share one horizontal group and the two buttons share another, so
        // both label/button pairs line up with each other.
        hpMaster.addGroup(
                addHorizontalPairs(
                        layout,
                        addHorizontal(layout, neverModifyFields.getFieldsLabel(), modifyIfEmptyFields.getFieldsLabel()),
                        addHorizontal(layout, neverModifyFields.getFieldsButton(), modifyIfEmptyFields.getFieldsButton())
                ));
        // Both selector displays sit indented under their label/button rows.
        hpMaster.addGroup(addIndentedHorizontal(layout, neverModifyFields.getFieldsDisplay(), modifyIfEmptyFields.getFieldsDisplay()));
        layout.setHorizontalGroup(hpMaster);

    }
    /**
     * Layout Panels correctly placing them in correct group and ordering within group
     */
    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vs1 =layout.createSequentialGroup();
        // Container gaps at the top and bottom pad the column against the panel edges.
        vs1.addContainerGap();
        // Sets the vertical order: the never-modify label and button row, then its display, then
        // the same two rows for modify-if-empty, then the three checkboxes.
        addToMainVerticalRelated(layout, vs1, neverModifyFields.getFieldsLabel(), neverModifyFields.getFieldsButton());
        addToMainVertical(vs1, neverModifyFields.getFieldsDisplay());
        addToMainVerticalRelated(layout, vs1, modifyIfEmptyFields.getFieldsLabel(), modifyIfEmptyFields.getFieldsButton());
        addToMainVertical(vs1, modifyIfEmptyFields.getFieldsDisplay());
        addToMainVertical(layout, vs1, isStoreYearOnly);
        addToMainVertical(layout, vs1, isAddAudioEncodingToReleaseTitle);
        addToMainVertical(layout, vs1, isAddHdToReleaseTitle);
        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);

    }

    /**
     * Get the help url
     */
    @Override
    public String getInfoHelpUrl()
    {
        // Tells the base panel which help page belongs to this tab.
        return HelpUrls.NAIM_IMPORT_FORMAT.getUrl();
    }


}
