/*
 * Builds the Fix Songs match options page: six checkboxes, a country multi-selector, a
 * release-date-type combo and a multi-checkbox for preferred media, each bound to a UserOption.
 * The constructor keeps the dialog reference, creates the widgets and registers all nine as option
 * components. Every widget except the country selector is registered for help. It then builds
 * horizontal and vertical GroupLayout groups on an inner panel and hands it to wrapContentsPanel.
 * The vertical method alone decides the on-screen order; the horizontal method groups widgets by
 * kind.
 */
package com.bravaza.songkong.ui.startdialog.fixsongs;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.MultiCheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.PreferredMedia;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.multiselect.CountryMultiFieldSelect;
import com.bravaza.songkong.ui.multiselect.MultiFieldSelect;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class FixSongsMatchOptions extends OptionsPanel
{
    private CheckboxAndHelp isAcousticFingerprintCheckbox;
    private CheckboxAndHelp isSearchMusicBrainzCheckbox;
    private CheckboxAndHelp isUseDiscogsCheckbox;
    private CheckboxAndHelp isSearchDiscogsCheckbox;
    private CheckboxAndHelp isIgnoreFolderMetaDataWhenMatchingSongsCheckbox;
    private CheckboxAndHelp isNoRandomFolderCheckbox;
    /**
     * Declared as MultiFieldSelect but created as a CountryMultiFieldSelect, so the layout code
     * uses only the label, button and display accessors common to both.
     */
    private MultiFieldSelect preferredCountry;
    private ComboAndHelp preferredDateType;
    private MultiCheckboxAndHelp preferredMedia;
    /**
     * Holds the dialog passed to the constructor; the constructor itself passes its parameter
     * straight to the country selector.
     */
    private SizeConstrainedDialog sfsd;

    public FixSongsMatchOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        this.sfsd = sfsd;
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        //Checkbox
        isAcousticFingerprintCheckbox = new CheckboxAndHelp(UserOption.IS_CREATE_FINGERPRINTS);
        // Each checkbox is bound to one UserOption and has no other setup.
        isSearchMusicBrainzCheckbox = new CheckboxAndHelp(UserOption.IS_SEARCH_MUSICBRAINZ);
        isUseDiscogsCheckbox = new CheckboxAndHelp(UserOption.IS_USE_DISCOGS);
        isSearchDiscogsCheckbox = new CheckboxAndHelp(UserOption.IS_SEARCH_DISCOGS);
        isIgnoreFolderMetaDataWhenMatchingSongsCheckbox = new CheckboxAndHelp(UserOption.IS_IGNORE_FOLDER_METADATA_SONG);
        isNoRandomFolderCheckbox = new CheckboxAndHelp(UserOption.IS_NO_RANDOM_FOLDERS);
        // Unlike the selectors on the format page, the country selector takes no trailing boolean.
        preferredCountry = new CountryMultiFieldSelect(sfsd, UserOption.PREFERRED_COUNTRIES, TextLabel.UPDATEBUTTON.getMsg());
        // PreferredMedia is stored through its MultiCheckboxAndHelp type and is laid out with
        // addHorizontalMultiCheckbox below.
        preferredMedia = new PreferredMedia(UserOption.PREFERRED_MEDIA);
        preferredDateType = new ComboAndHelp(UserOption.COMBO_PREFERRED_RELEASE_DATE_TYPE,false);

        //Add Options
        addOptionComponents(
                isSearchMusicBrainzCheckbox,
                isUseDiscogsCheckbox,
                isSearchDiscogsCheckbox,
                isIgnoreFolderMetaDataWhenMatchingSongsCheckbox,
                isNoRandomFolderCheckbox,
                isAcousticFingerprintCheckbox,
                preferredDateType,
                preferredMedia,
                preferredCountry);

        // The country selector is the only option component left out of help; its help column
        // entry is also absent in addHorizontal.
        addElementToHelp(isSearchMusicBrainzCheckbox);
        addElementToHelp(isUseDiscogsCheckbox);
        addElementToHelp(isSearchDiscogsCheckbox);
        addElementToHelp(isIgnoreFolderMetaDataWhenMatchingSongsCheckbox);
        addElementToHelp(isNoRandomFolderCheckbox);
        addElementToHelp(isAcousticFingerprintCheckbox);
        addElementToHelp(preferredMedia);
        addElementToHelp(preferredDateType);

        addHorizontal(layout);
        addVertical(layout);
        super.wrapContentsPanel(innerPanel);
    }

    private void addHorizontal(GroupLayout layout)

    {
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        // Checkbox order here has the Discogs checkbox first and fingerprinting last. That does
        // not match the vertical order, and on this axis order only affects grouping, not
        // position.
        hpMaster.addGroup(addHorizontalCheckbox(layout,isUseDiscogsCheckbox,isSearchMusicBrainzCheckbox,isSearchDiscogsCheckbox,isIgnoreFolderMetaDataWhenMatchingSongsCheckbox,isNoRandomFolderCheckbox,isAcousticFingerprintCheckbox));
        hpMaster.addGroup(addHorizontalFieldAndLabel(layout,preferredDateType));
        // One help group covers the six checkboxes plus the media and date-type widgets, the same
        // eight registered with addElementToHelp.
        hpMaster.addGroup(addHorizontalHelp(layout,isUseDiscogsCheckbox,isSearchMusicBrainzCheckbox,isSearchDiscogsCheckbox,isIgnoreFolderMetaDataWhenMatchingSongsCheckbox,isNoRandomFolderCheckbox,isAcousticFingerprintCheckbox,preferredMedia,preferredDateType));

        // The country label and button are each wrapped in a single-element group before pairing,
        // using the same helpers as the two-selector case on the format page.
        hpMaster.addGroup(addHorizontalPairs(layout,addHorizontal(layout, preferredCountry.getFieldsLabel()),addHorizontal(layout,preferredCountry.getFieldsButton())));
        hpMaster.addGroup(addIndentedHorizontal(layout,preferredCountry.getFieldsDisplay()));
        hpMaster.addGroup(addHorizontalMultiCheckbox(layout,preferredMedia));
        layout.setHorizontalGroup(hpMaster);
    }

    /**
     * On-screen order, top to bottom: fingerprinting, MusicBrainz, both Discogs options, folder
     * metadata, random folders, preferred media, date type, then the country label/button row with
     * its display below.
     */
    private void addVertical(GroupLayout layout)

    {
        GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();
        vsMaster.addContainerGap();

        addToMainVertical(layout, vsMaster, isAcousticFingerprintCheckbox);
        addToMainVertical(layout, vsMaster, isSearchMusicBrainzCheckbox);
        addToMainVertical(layout, vsMaster, isUseDiscogsCheckbox);
        addToMainVertical(layout, vsMaster, isSearchDiscogsCheckbox);
        addToMainVertical(layout, vsMaster, isIgnoreFolderMetaDataWhenMatchingSongsCheckbox);
        addToMainVertical(layout, vsMaster, isNoRandomFolderCheckbox);
        addToMainVertical(layout, vsMaster, preferredMedia);
        addToMainVertical(layout, vsMaster, preferredDateType);
        addToMainVerticalRelated(layout, vsMaster, preferredCountry.getFieldsLabel(), preferredCountry.getFieldsButton());
        addToMainVertical(vsMaster, preferredCountry.getFieldsDisplay());
        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    @Override
    public String getInfoHelpUrl()
    {
        return HelpUrls.FIX_SONGS_MATCH.getUrl();
    }
}
