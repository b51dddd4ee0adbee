/*
 * Builds the format page of the start dialog as a Swing panel, filling its widgets from the
 * current UserPreferences values and writing them back when asked. Three field-list preferences
 * are kept as raw strings in StringBuilders. Each one is shown as HTML in a label and edited
 * through an Update button, whose listener hands the same builder to EditFieldListDialog and then
 * redraws the label. reset() loads the default preference values into the widgets without storing
 * them. saveChanges() copies every widget's state into preferences, and showAdvanced() shows or
 * hides a fixed subset of the options.
 */
package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songkong.analyse.multiselectoption.ComboLabel;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.ui.swing.SongKongLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Format Options
 *
 * <p>Controls which fields are modified or deleted and how metadata is formatted
 */
class FormatOptions extends OptionsPanel
{
    private JLabel neverModifyLabel;
    private JLabel neverModifyFields;
    private JButton neverModifyButton;
    /**
     * Holds the stored, unformatted never-modify list. The StringBuilder is passed to
     * EditFieldListDialog, and that is the only route shown by which edits come back into this
     * panel. saveChanges writes this raw text, not the HTML shown in neverModifyFields.
     */
    private StringBuilder neverModifyRaw;

    private JLabel modifyIfEmptyLabel;
    private JLabel modifyIfEmptyFields;
    private JButton modifyIfEmptyButton;
    /**
     * Holds the raw modify-if-empty list and works the same way as neverModifyRaw: the dialog
     * edits it, modifyIfEmptyFields shows it, and saveChanges stores it.
     */
    private StringBuilder modifyIfEmptyRaw;

    private JLabel fieldsDeleteLabel;
    private JLabel fieldsDeleteFields;
    private JButton fieldsDeleteButton;
    /**
     * Holds the raw delete list and works the same way as neverModifyRaw, with fieldsDeleteFields
     * as its display label.
     */
    private StringBuilder fieldsDeleteRaw;

    private JCheckBox isModifyMetadataIfSongOnly;
    private JCheckBox isTranslateArtistNames;
    private JCheckBox isUseArtistNameInsteadOfArtistCreditName;
    private ComboLabel featuredArtists;
    private ComboLabel featuredAlbumArtists;
    private JCheckBox isUseRecordingNameInsteadOfTrackName;
    private JCheckBox isUseReleaseGroupInsteadOfReleaseName;
    private JCheckBox isPutOriginalYearIntoYear;
    private JCheckBox isStoreYearOnly;
    private JCheckBox isAddEpAndSingleReleaseTypes;
    private JCheckBox isAddAudioEncodingToReleaseTitle;
    private JCheckBox isAddHdToReleaseTitle;
    private JCheckBox isBoxsetRoonAlbumTag;
    private ComboLabel discInTitle;

    /**
     * Passed as the first argument to every EditFieldListDialog that the Update buttons open.
     */
    private StartFixSongsDialog sfsd;

    /**
     * Creates a new instance of FormatOptions
     *
     * @param sfsd
     */
    public FormatOptions(StartFixSongsDialog sfsd)
    {
        this.sfsd = sfsd;
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);
        // The horizontal layout has two parts. hs4 places a label column (hp2) beside a
        // button/combo column (hp5). hs3 indents the field-list text (hp3), and hp6 holds the
        // checkboxes. hp4 stacks all three, so they share one left edge.
        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();

        GroupLayout.SequentialGroup hs3 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs4 = layout.createSequentialGroup();

        GroupLayout.ParallelGroup hp2 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp3 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp4 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp5 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp6 = layout.createParallelGroup();

        // Each baseline group puts one label and its Update button on a single row, aligned on
        // their text baselines.
        GroupLayout.ParallelGroup vp1 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp2 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp3 = layout.createBaselineGroup(true, true);

        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();


        neverModifyLabel = new SongKongLabel(UserOption.NEVER_MODIFY.getLabelMsg());
        neverModifyLabel.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.NEVER_MODIFY.getTooltipMsg(), 100));

        modifyIfEmptyLabel = new SongKongLabel(UserOption.MODIFY_IF_EMPTY.getLabelMsg());
        modifyIfEmptyLabel.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.MODIFY_IF_EMPTY.getTooltipMsg(), 100));

        fieldsDeleteLabel = new SongKongLabel(UserOption.FIELDS_DELETE.getLabelMsg());
        fieldsDeleteLabel.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.FIELDS_DELETE.getTooltipMsg(), 100));

        // Starts from the currently saved list, so edits stay local until saveChanges runs. new
        // StringBuilder(String) throws NullPointerException if the preference returns null.
        neverModifyRaw = new StringBuilder((UserPreferences.getInstance().getFieldsNeverModify()));
        // The label shows SongFieldName's HTML rendering of the raw string. The listeners and
        // reset() must re-render it the same way after any change to the builder.
        neverModifyFields = new JLabel(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(neverModifyRaw.toString()));
        neverModifyButton = new JButton(TextLabel.UPDATEBUTTON.getMsg());
        neverModifyButton.addActionListener(new NeverModifyButtonListener());

        modifyIfEmptyRaw = new StringBuilder((UserPreferences.getInstance().getFieldsModifyIfEmpty()));
        modifyIfEmptyFields = new JLabel(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(modifyIfEmptyRaw.toString()));
        modifyIfEmptyButton = new JButton(TextLabel.UPDATEBUTTON.getMsg());
        modifyIfEmptyButton.addActionListener(new ModifyIfEmptyButtonListener());

        fieldsDeleteRaw = new StringBuilder((UserPreferences.getInstance().getFieldsDelete()));
        fieldsDeleteFields = new JLabel(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(fieldsDeleteRaw.toString()));
        fieldsDeleteButton = new JButton(TextLabel.UPDATEBUTTON.getMsg());
        fieldsDeleteButton.addActionListener(new FieldsDeleteButtonListener());

        //Modify metadata only if song matched
        isModifyMetadataIfSongOnly = userOptionCheckbox(UserOption.MODIFY_METADATA_IF_SONG_ONLY, UserPreferences.getInstance().isModifyMetadataIfSongOnly());

        //use foreign artist
        isTranslateArtistNames = userOptionCheckbox(UserOption.TRANSLATE_FOREIGN_ARTISTS, UserPreferences.getInstance().isTranslateForeignArtists());

        //use artist name instead of artist credit name
        isUseArtistNameInsteadOfArtistCreditName = userOptionCheckbox(UserOption.USE_ARTIST_NAME, UserPreferences.getInstance().isUseArtistName());

        //Featured Artists
        featuredArtists = userOptionCombo(UserOption.FEATURED_ARTIST, UserPreferences.getInstance().getFeaturedArtists());

        //Featured Album Artists
        featuredAlbumArtists = userOptionCombo(UserOption.FEATURED_ALBUM_ARTIST, UserPreferences.getInstance().getFeaturedAlbumArtists());

        //use recording title
        isUseRecordingNameInsteadOfTrackName = userOptionCheckbox(UserOption.USE_RECORDING_TITLE, UserPreferences.getInstance().isUseRecordingTitle());

        //use release group title
        isUseReleaseGroupInsteadOfReleaseName = userOptionCheckbox(UserOption.USE_RELEASE_GROUP_TITLE, UserPreferences.getInstance().isUseReleaseGroupTitle());

        //Put original release year into year
        isPutOriginalYearIntoYear = userOptionCheckbox(UserOption.PUT_ORIGINAL_RELEASE_YEAR_INTO_YEAR, UserPreferences.getInstance().isPutOriginalReleaseYearIntoYear());

        //Store year only in date fields
        isStoreYearOnly = userOptionCheckbox(UserOption.STORE_YEAR_ONLY_IN_DATE_FIELDS, UserPreferences.getInstance().isStoreYearOnlyInDateFields());

        //Add non-album release types to title
        isAddEpAndSingleReleaseTypes = userOptionCheckbox(UserOption.ADD_NON_ALBUM_RELEASE_TYPES_TO_TITLE, UserPreferences.getInstance().isAddNonAlbumReleaseTypesToTitle());

        //Audio encoding
        isAddAudioEncodingToReleaseTitle = userOptionCheckbox(UserOption.IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE, UserPreferences.getInstance().isAddAudioEncodingToReleaseTitle());

        //HD
        isAddHdToReleaseTitle = userOptionCheckbox(UserOption.IS_ADD_HD_TO_RELEASE_TITLE, UserPreferences.getInstance().isAddHdToReleaseTitle());

        //Store boxset roon album tag
        isBoxsetRoonAlbumTag = userOptionCheckbox(UserOption.IS_SET_ROON_BOXSET, UserPreferences.getInstance().isBoxsetRoonAlbumTag());

        //HD option is disabled and cleared for a full licence
        if(LicenseType.isFull())
        {
            // With a full licence the HD box is greyed out and unticked. Because saveChanges reads
            // isSelected(), a save then stores false for this option.
            isAddHdToReleaseTitle.setEnabled(false);
            isAddHdToReleaseTitle.setSelected(false);
        }

        //Put disc name in title
        discInTitle = userOptionCombo(UserOption.DISC_SUB_TITLE_IN_TITLE, UserPreferences.getInstance().getDiscSubTitleInTitle());


        //Layout
        hp2.addComponent(neverModifyLabel,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        hp2.addComponent(modifyIfEmptyLabel,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        hp2.addComponent(fieldsDeleteLabel,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        hp2.addComponent(featuredArtists.getLabel(),GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        hp2.addComponent(featuredAlbumArtists.getLabel(),GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        hp2.addComponent(discInTitle.getLabel(),GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);

        hp5.addComponent(neverModifyButton,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        hp5.addComponent(modifyIfEmptyButton,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        hp5.addComponent(fieldsDeleteButton,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        hp5.addComponent(featuredArtists.getCombo(),GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        hp5.addComponent(featuredAlbumArtists.getCombo(),GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        hp5.addComponent(discInTitle.getCombo(),GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);

        // The RELATED gap adds the standard small spacing between the label column and the
        // button/combo column.
        hs4.addGroup(hp2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(hp5);

        hp3.addComponent(neverModifyFields,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        hp3.addComponent(modifyIfEmptyFields,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        hp3.addComponent(fieldsDeleteFields,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);

        // The field-list text is indented by a fixed 30 pixels under its label.
        hs3.addGap(30).addGroup(hp3);
        hp4.addGroup(hs4).addGroup(hs3);

        hp6.addComponent(isModifyMetadataIfSongOnly);
        hp6.addComponent(isTranslateArtistNames);
        hp6.addComponent(isUseArtistNameInsteadOfArtistCreditName);
        hp6.addComponent(isUseRecordingNameInsteadOfTrackName);
        hp6.addComponent(isUseReleaseGroupInsteadOfReleaseName);
        hp6.addComponent(isPutOriginalYearIntoYear);
        hp6.addComponent(isStoreYearOnly);
        hp6.addComponent(isAddEpAndSingleReleaseTypes);
        hp6.addComponent(isAddAudioEncodingToReleaseTitle);
        hp6.addComponent(isAddHdToReleaseTitle);
        hp6.addComponent(isBoxsetRoonAlbumTag);

        hp4.addGroup(hp6);

        hs1.addGroup(hp4);

        // GroupLayout needs every component in both the horizontal and the vertical group. A new
        // widget must be added here and to vs1 below, or layout fails with IllegalStateException.
        layout.setHorizontalGroup(hs1);

        //Vertical
        vs1.addContainerGap();


        // Label and button share the baseline row vp1. neverModifyFields is added to vs1 itself,
        // so it sits on its own line below them.
        vp1.addComponent(neverModifyLabel,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE).addComponent(neverModifyButton,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        vs1.addGroup(vp1);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addComponent(neverModifyFields,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);

        vp2.addComponent(modifyIfEmptyLabel,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE).addComponent(modifyIfEmptyButton,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        vs1.addGroup(vp2);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addComponent(modifyIfEmptyFields,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);

        vp3.addComponent(fieldsDeleteLabel,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE).addComponent(fieldsDeleteButton,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        vs1.addGroup(vp3);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);

        vs1.addComponent(fieldsDeleteFields,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        // An UNRELATED gap, larger than RELATED, separates the three field-list blocks from the
        // checkboxes.
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        // This checkbox is added to vs1 directly. The later checkboxes and the three combos go
        // through the inherited addToMainVertical helper, in the order they appear on screen.
        vs1.addComponent(isModifyMetadataIfSongOnly,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);

        addToMainVertical(layout, vs1, isTranslateArtistNames);
        addToMainVertical(layout, vs1, isUseArtistNameInsteadOfArtistCreditName);
        addToMainVertical(layout, vs1, isUseRecordingNameInsteadOfTrackName);
        addToMainVertical(layout, vs1, isUseReleaseGroupInsteadOfReleaseName);
        addToMainVertical(layout, vs1, isPutOriginalYearIntoYear);
        addToMainVertical(layout, vs1, isStoreYearOnly);
        addToMainVertical(layout, vs1, isAddEpAndSingleReleaseTypes);
        addToMainVertical(layout, vs1, isAddAudioEncodingToReleaseTitle);
        addToMainVertical(layout, vs1, isAddHdToReleaseTitle);
        addToMainVertical(layout, vs1, isBoxsetRoonAlbumTag);
        // The three combos come last vertically, although horizontally they sit in the label and
        // button columns.
        addToMainVertical(layout, vs1, featuredArtists);
        addToMainVertical(layout, vs1, featuredAlbumArtists);
        addToMainVertical(layout, vs1,discInTitle);
        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);

        super.wrapContentsPanel(innerPanel);
    }

    @Override
    public void reset()
    {

        // Clears the builder in place and refills it with the default list, then redraws the
        // label. Nothing reaches preferences until saveChanges is called.
        neverModifyRaw.setLength(0);
        neverModifyRaw.append(UserPreferences.getInstance().getDefaultFieldsNeverModify());
        neverModifyFields.setText(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(neverModifyRaw.toString()));

        modifyIfEmptyRaw.setLength(0);
        modifyIfEmptyRaw.append(UserPreferences.getInstance().getDefaultFieldsModifyIfEmpty());
        modifyIfEmptyFields.setText(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(modifyIfEmptyRaw.toString()));

        fieldsDeleteRaw.setLength(0);
        fieldsDeleteRaw.append(UserPreferences.getInstance().getDefaultFieldsDelete());
        fieldsDeleteFields.setText(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(fieldsDeleteRaw.toString()));

        isModifyMetadataIfSongOnly.setSelected(UserPreferences.getInstance().isDefaultModifyMetadataIfSongOnly());
        isTranslateArtistNames.setSelected(UserPreferences.getInstance().isDefaultTranslateForeignArtists());
        isUseArtistNameInsteadOfArtistCreditName.setSelected(UserPreferences.getInstance().isDefaultUseArtistName());
        // Combo state is an index into its item list. For example, a default of 1 selects the
        // second item. JComboBox.setSelectedIndex throws IllegalArgumentException if the index is
        // below -1 or not less than the item count.
        featuredArtists.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultFeaturedArtists());
        featuredAlbumArtists.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultFeaturedAlbumArtists());
        isUseRecordingNameInsteadOfTrackName.setSelected(UserPreferences.getInstance().isDefaultUseRecordingTitle());
        isUseReleaseGroupInsteadOfReleaseName.setSelected(UserPreferences.getInstance().isDefaultUseReleaseGroupTitle());
        isPutOriginalYearIntoYear.setSelected(UserPreferences.getInstance().isDefaultPutOriginalReleaseYearIntoYear());
        isStoreYearOnly.setSelected(UserPreferences.getInstance().isDefaultStoreYearOnlyInDateFields());
        isAddEpAndSingleReleaseTypes.setSelected(UserPreferences.getInstance().isDefaultAddNonAlbumReleaseTypesToTitle());
        isAddAudioEncodingToReleaseTitle.setSelected(UserPreferences.getInstance().isDefaultAddAudioEncodingToReleaseTitle());
        // This sets the default value without checking the licence.
        isAddHdToReleaseTitle.setSelected(UserPreferences.getInstance().isDefaultAddHdToReleaseTitle());
        isBoxsetRoonAlbumTag.setSelected(UserPreferences.getInstance().isDefaultBoxsetRoonAlbumTag());
        discInTitle.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultDiscSubTitleInTitle());
    }

    /**
     * save changes to preferences
     */
    @Override
    public boolean saveChanges()
    {
        // Copies every widget's current state into the preferences singleton and returns true in
        // every case, with no validation step.
        UserPreferences up = UserPreferences.getInstance();

        // Stores the raw builder text, not the HTML rendering shown in the labels.
        up.setFieldsNeverModify(neverModifyRaw.toString());
        up.setFieldsModifyIfEmpty(modifyIfEmptyRaw.toString());
        up.setFieldsDelete(fieldsDeleteRaw.toString());
        up.setModifyMetadataIfSongOnly(isModifyMetadataIfSongOnly.isSelected());
        up.setTranslateForeignArtists(isTranslateArtistNames.isSelected());
        up.setUseArtistName(isUseArtistNameInsteadOfArtistCreditName.isSelected());
        // Saves the combo's selected position, so the item order is the stored encoding:
        // reordering the items changes what saved values mean. getSelectedIndex returns -1 when
        // nothing is selected.
        up.setFeaturedArtists(featuredArtists.getCombo().getSelectedIndex());
        up.setFeaturedAlbumArtists(featuredAlbumArtists.getCombo().getSelectedIndex());
        up.setUseRecordingTitle(isUseRecordingNameInsteadOfTrackName.isSelected());
        up.setUseReleaseGroupTitle(isUseReleaseGroupInsteadOfReleaseName.isSelected());
        up.setPutOriginalReleaseYearIntoYear(isPutOriginalYearIntoYear.isSelected());
        up.setStoreYearOnlyInDateFields(isStoreYearOnly.isSelected());
        up.setAddNonAlbumReleaseTypesToTitle(isAddEpAndSingleReleaseTypes.isSelected());
        up.setAddAudioEncodingToReleaseTitle(isAddAudioEncodingToReleaseTitle.isSelected());
        up.setAddHdToReleaseTitle(isAddHdToReleaseTitle.isSelected());
        up.setBoxsetRoonAlbumTag(isBoxsetRoonAlbumTag.isSelected());
        up.setDiscSubTitleInTitle(discInTitle.getCombo().getSelectedIndex());
        return true;
    }

    /**
     * Non-static inner class, so actionPerformed can reach the panel's neverModifyRaw,
     * neverModifyFields and sfsd.
     */
    class NeverModifyButtonListener implements ActionListener
    {
        public NeverModifyButtonListener()
        {
        }

        @Override
        public void actionPerformed(ActionEvent ae)
        {

            // The dialog receives the builder itself. It also receives the never-modify message
            // text, which is an InfoMessage, and its tooltip.
            EditFieldListDialog editMask = new EditFieldListDialog(sfsd, neverModifyRaw, InfoMessage.MSG_NEVER_MODIFY.getMsg(),InfoMessage.MSG_NEVER_MODIFY_TOOLTIP.getMsg(),true );
            editMask.setVisible(true);
            // Re-renders the label from the builder once setVisible(true) returns. Only changes
            // the builder already holds at that point are shown.
            neverModifyFields.setText(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(neverModifyRaw.toString()));
        }
    }

    /**
     * Same pattern as NeverModifyButtonListener, but bound to modifyIfEmptyRaw and
     * modifyIfEmptyFields.
     */
    class ModifyIfEmptyButtonListener implements ActionListener
    {
        public ModifyIfEmptyButtonListener()
        {
        }

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // Opens the editor on modifyIfEmptyRaw with the modify-if-empty InfoMessage text and
            // tooltip.
            EditFieldListDialog editMask = new EditFieldListDialog(sfsd, modifyIfEmptyRaw, InfoMessage.MSG_MODIFY_IF_EMPTY.getMsg(),InfoMessage.MSG_MODIFY_IF_EMPTY_TOOLTIP.getMsg(),true );
            editMask.setVisible(true);
            // Redraws the modify-if-empty label from the builder after setVisible(true) returns.
            modifyIfEmptyFields.setText(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(modifyIfEmptyRaw.toString()));
        }
    }

    /**
     * Same pattern again, bound to fieldsDeleteRaw and fieldsDeleteFields.
     */
    class FieldsDeleteButtonListener implements ActionListener
    {
        public FieldsDeleteButtonListener()
        {
        }

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // Unlike the other two listeners, this one takes its title and tooltip from TextLabel
            // rather than InfoMessage.
            EditFieldListDialog editMask = new EditFieldListDialog(sfsd, fieldsDeleteRaw, TextLabel.FIELDS_DELETE.getMsg(),TextLabel.FIELDS_DELETE_TOOLTIP.getMsg(),true );
            editMask.setVisible(true);
            // Redraws the delete-list label from the builder after setVisible(true) returns.
            fieldsDeleteFields.setText(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(fieldsDeleteRaw.toString()));
        }
    }

    /**
     * Show extra fields
     *
     * @param button
     */
    @Override
    public void showAdvanced(JButton button)
    {
        // Shows the advanced widgets when the button text equals the show-advanced label, and
        // hides them for any other text. This method reads the button text but does not change it.
        if (button.getText().equals(TextLabel.SHOW_ADVANCED_BUTTON.getMsg()))
        {
            // Only this subset changes visibility. The three field-list rows, and the
            // artist-translation, year, release-type, encoding, HD and boxset boxes, are not
            // touched here.
            isModifyMetadataIfSongOnly.setVisible(true);
            isUseArtistNameInsteadOfArtistCreditName.setVisible(true);
            isUseRecordingNameInsteadOfTrackName.setVisible(true);
            isUseReleaseGroupInsteadOfReleaseName.setVisible(true);
            // Each ComboLabel needs both its combo and its label toggled; hiding just one would
            // leave the other shown on its own.
            featuredArtists.getCombo().setVisible(true);
            featuredAlbumArtists.getCombo().setVisible(true);
            discInTitle.getCombo().setVisible(true);
            featuredArtists.getLabel().setVisible(true);
            featuredAlbumArtists.getLabel().setVisible(true);
            discInTitle.getLabel().setVisible(true);
        }
        else
        {
            // Hides exactly the same widgets that the other branch shows.
            isModifyMetadataIfSongOnly.setVisible(false);

            isUseArtistNameInsteadOfArtistCreditName.setVisible(false);
            isUseRecordingNameInsteadOfTrackName.setVisible(false);
            isUseReleaseGroupInsteadOfReleaseName.setVisible(false);
            featuredArtists.getCombo().setVisible(false);
            featuredAlbumArtists.getCombo().setVisible(false);
            discInTitle.getCombo().setVisible(false);
            featuredArtists.getLabel().setVisible(false);
            featuredAlbumArtists.getLabel().setVisible(false);
            discInTitle.getLabel().setVisible(false);
        }
    }
}
