/*
 * Builds the main classical options panel. An apply-classical checkbox controls whether the other
 * classical settings can be edited, both here and on the advanced classical panel passed in. The
 * constructor creates four combos and checkboxes, two multi-field selectors and the checkbox. It
 * attaches an ItemListener and runs that listener once to set the initial enabled state, then lays
 * the controls out with everything after the first two rows indented. Because the listener reaches
 * into advancedOptions, that panel must be fully built before this one is constructed.
 */
package com.bravaza.songkong.ui.startdialog.fixsongs;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.multiselect.MultiFieldSelect;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Options for classical music
 */
public class FixSongsClassicalOptions extends OptionsPanel {

    /**
     * Lies outside what the apply-classical checkbox controls, so it stays editable whatever that
     * checkbox shows.
     */
    private ComboAndHelp identifyClassical;
    private CheckboxAndHelp isApplyClassical;
    private ComboAndHelp saveOperaFormat;
    private CheckboxAndHelp isAddComposerToAlbumTitle;
    private CheckboxAndHelp isRemoveComposerFromAlbumArtist;
    private ComboAndHelp trackArtist;

    /**
     * Each selector shows a label, a button and a field display, which the layout and the listener
     * handle as separate components.
     */
    private MultiFieldSelect neverModifyFields;
    private MultiFieldSelect modifyIfEmptyFields;
    private SizeConstrainedDialog sfsd;
    /**
     * Must be non-null and already constructed, because the listener enables and disables its
     * public controls.
     */
    private FixSongsClassicalAdvancedOptions advancedOptions;

    public FixSongsClassicalOptions(SizeConstrainedDialog sfsd, FixSongsClassicalAdvancedOptions advancedOptions, AbstractTaskDetail taskDetail) {
        super(taskDetail);

        this.sfsd = sfsd;
        this.advancedOptions = advancedOptions;

        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        identifyClassical = new ComboAndHelp(UserOption.COMBO_IDENTIFY_CLASSICAL, false);
        isApplyClassical = new CheckboxAndHelp(UserOption.IS_APPLY_CLASSICAL);
        isAddComposerToAlbumTitle = new CheckboxAndHelp(UserOption.IS_CLASSICAL_ADD_COMPOSER_TO_ALBUM_TITLE);
        isRemoveComposerFromAlbumArtist = new CheckboxAndHelp(UserOption.IS_CLASSICAL_REMOVE_COMPOSER);
        saveOperaFormat = new ComboAndHelp(UserOption.COMBO_CLASSICAL_SAVE_OPERA_FORMAT, false);
        trackArtist = new ComboAndHelp(UserOption.COMBO_CLASSICAL_ARTIST, false);
        // Both selectors receive sfsd, which is stored here for them.
        neverModifyFields = new MultiFieldSelect(sfsd, UserOption.CLASSICAL_NEVER_MODIFY, TextLabel.UPDATEBUTTON.getMsg(), true);
        modifyIfEmptyFields = new MultiFieldSelect(sfsd, UserOption.CLASSICAL_MODIFY_IF_EMPTY, TextLabel.UPDATEBUTTON.getMsg(), true);

        // An ItemListener fires only when the checkbox state changes. The constructor therefore
        // invokes it once so the enabled state at creation is derived from the checkbox.
        OtherClassicalFieldsEnabler ocfe = new OtherClassicalFieldsEnabler();
        isApplyClassical.getCheckbox().addItemListener(ocfe);

        addOptionComponents(identifyClassical, isApplyClassical, isAddComposerToAlbumTitle, isRemoveComposerFromAlbumArtist, saveOperaFormat, trackArtist, neverModifyFields, modifyIfEmptyFields);
        // The listener ignores its event argument, so passing null works. The call must come after
        // every control it touches has been created, including those in advancedOptions.
        ocfe.itemStateChanged(null);

        // The two multi-field selectors are not registered for help, so the help column leaves
        // them out.
        addElementToHelp(identifyClassical);
        addElementToHelp(isApplyClassical);
        addElementToHelp(isAddComposerToAlbumTitle);
        addElementToHelp(isRemoveComposerFromAlbumArtist);
        addElementToHelp(saveOperaFormat);
        addElementToHelp(trackArtist);

        addHorizontal(layout);
        addVertical(layout);
        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Two columns: hpMaster holds the apply checkbox and the identify combo at the left edge, and
     * hpIndent holds the dependent controls. hsIndent shifts hpIndent right by 30 pixels, so the
     * indent shows which controls depend on the checkbox.
     */
    protected void addHorizontal(GroupLayout layout) {
        javax.swing.GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        javax.swing.GroupLayout.ParallelGroup hpIndent = layout.createParallelGroup();

        hpMaster.addGroup(addHorizontalCheckbox(layout, isApplyClassical));
        hpMaster.addGroup(addHorizontalFieldAndLabel(layout, identifyClassical));

        hpIndent.addGroup(addHorizontalCheckbox(layout, isAddComposerToAlbumTitle, isRemoveComposerFromAlbumArtist));
        hpIndent.addGroup(addHorizontalFieldAndLabel(layout, saveOperaFormat, trackArtist));

        hpIndent.addGroup(addHorizontalMultiFieldSelect(layout, neverModifyFields, modifyIfEmptyFields));
        // The field displays get their own indented column, separate from the label-and-button
        // column added just above.
        hpIndent.addGroup(addIndentedHorizontal(layout, neverModifyFields.getFieldsDisplay(), modifyIfEmptyFields.getFieldsDisplay()));

        // Help for the identify combo sits in the outer column, while help for the apply checkbox
        // sits in the indented help column, so the help buttons form two columns.
        hpMaster.addGroup(addHorizontalHelp(layout, identifyClassical));
        hpIndent.addGroup(addHorizontalHelp(layout, isApplyClassical, isAddComposerToAlbumTitle, isRemoveComposerFromAlbumArtist, saveOperaFormat, trackArtist));

        javax.swing.GroupLayout.SequentialGroup hsIndent = layout.createSequentialGroup();
        hsIndent.addGap(30);
        hsIndent.addGroup(hpIndent);
        hpMaster.addGroup(hsIndent);

        layout.setHorizontalGroup(hpMaster);
    }

    /**
     * Rows follow the order identify, apply, then the dependent controls. Each multi-field
     * selector takes two rows: its label and button side by side, then its display underneath.
     */
    private void addVertical(GroupLayout layout) {
        javax.swing.GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();

        vsMaster.addContainerGap();
        addToMainVertical(layout, vsMaster, identifyClassical);
        addToMainVertical(layout, vsMaster, isApplyClassical);
        addToMainVertical(layout, vsMaster, isAddComposerToAlbumTitle);
        addToMainVertical(layout, vsMaster, isRemoveComposerFromAlbumArtist);
        addToMainVertical(layout, vsMaster, saveOperaFormat);
        addToMainVertical(layout, vsMaster, trackArtist);
        addToMainVerticalRelated(layout, vsMaster, neverModifyFields.getFieldsLabel(), neverModifyFields.getFieldsButton());
        addToMainVertical(vsMaster, neverModifyFields.getFieldsDisplay());
        addToMainVerticalRelated(layout, vsMaster, modifyIfEmptyFields.getFieldsLabel(), modifyIfEmptyFields.getFieldsButton());
        addToMainVertical(vsMaster, modifyIfEmptyFields.getFieldsDisplay());
        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    /**
     * Inner class, so it reads the panel's fields directly and stays in step with the checkbox
     * through the panel's lifetime.
     */
    class OtherClassicalFieldsEnabler implements ItemListener {
        public OtherClassicalFieldsEnabler() {
        }

        /**
         * Only the current selection of the checkbox is read, never the event, so each call fully
         * reapplies the state whatever the previous state was.
         */
        public void itemStateChanged(ItemEvent e) {
            if (isApplyClassical.getCheckbox().isSelected()) {
                isAddComposerToAlbumTitle.enable();
                isRemoveComposerFromAlbumArtist.enable();
                trackArtist.enable();
                neverModifyFields.getFieldsDisplay().setEnabled(true);
                neverModifyFields.getFieldsLabel().setEnabled(true);
                neverModifyFields.getFieldsButton().setEnabled(true);
                modifyIfEmptyFields.getFieldsDisplay().setEnabled(true);
                modifyIfEmptyFields.getFieldsLabel().setEnabled(true);
                modifyIfEmptyFields.getFieldsButton().setEnabled(true);

                saveOperaFormat.enable();
                saveOperaFormat.enable();
                trackArtist.enable();

                // Also switches the five advanced classical controls, so the advanced tab follows
                // this checkbox without a listener of its own.
                advancedOptions.isAddComposerToGroup.enable();
                advancedOptions.isAddComposerToWork.enable();
                advancedOptions.isAlwaysUseArtistType.enable();
                advancedOptions.movementToTitle.enable();
                advancedOptions.workToGroup.enable();
            } else {
                isAddComposerToAlbumTitle.disable();
                isRemoveComposerFromAlbumArtist.disable();
                trackArtist.disable();
                neverModifyFields.getFieldsDisplay().setEnabled(false);
                neverModifyFields.getFieldsLabel().setEnabled(false);
                neverModifyFields.getFieldsButton().setEnabled(false);
                modifyIfEmptyFields.getFieldsDisplay().setEnabled(false);
                modifyIfEmptyFields.getFieldsLabel().setEnabled(false);
                modifyIfEmptyFields.getFieldsButton().setEnabled(false);

                saveOperaFormat.disable();
                saveOperaFormat.disable();
                trackArtist.disable();

                advancedOptions.isAddComposerToGroup.disable();
                advancedOptions.isAddComposerToWork.disable();
                advancedOptions.isAlwaysUseArtistType.disable();
                advancedOptions.movementToTitle.disable();
                advancedOptions.workToGroup.disable();
            }
        }
    }

    /**
     * Same help page as the advanced classical panel.
     */
    @Override
    public String getInfoHelpUrl() {
        return HelpUrls.FIX_SONGS_CLASSICAL.getUrl();
    }

}
