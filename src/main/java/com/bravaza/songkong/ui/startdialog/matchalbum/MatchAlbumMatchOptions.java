/*
 * Builds the option panel shown when matching to an album: three search-source checkboxes, a
 * release date type combo, a preferred media multi-checkbox and a preferred country selector, each
 * bound to a UserOption. The constructor creates the components, registers them with the
 * OptionsPanel base and attaches help markers. It then defines the horizontal and vertical
 * GroupLayout groups and finally wraps the inner panel.
 */
package com.bravaza.songkong.ui.startdialog.matchalbum;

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

/**
 * Panel of match options used when matching to an album
 */
public class MatchAlbumMatchOptions extends OptionsPanel
{
    private CheckboxAndHelp isSearchMusicBrainzCheckbox;
    private CheckboxAndHelp isUseDiscogsCheckbox;
    private CheckboxAndHelp isSearchDiscogsCheckbox;
    private MultiFieldSelect preferredCountry;
    private ComboAndHelp preferredDateType;
    private MultiCheckboxAndHelp preferredMedia;
    /**
     * The owning dialog, which is passed on to the country selector.
     */
    private SizeConstrainedDialog sfsd;


    public MatchAlbumMatchOptions(SizeConstrainedDialog sfsd,AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        this.sfsd = sfsd;
        //Content Panel
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        //Create my components
        isSearchMusicBrainzCheckbox = new CheckboxAndHelp(UserOption.IS_SEARCH_MUSICBRAINZ);
        isUseDiscogsCheckbox = new CheckboxAndHelp(UserOption.IS_USE_DISCOGS);
        isSearchDiscogsCheckbox = new CheckboxAndHelp(UserOption.IS_SEARCH_DISCOGS);
        // The country selector takes the dialog and the update button label. It exposes separate
        // label, button and display components, and each is laid out on its own below.
        preferredCountry = new CountryMultiFieldSelect(sfsd,UserOption.PREFERRED_COUNTRIES, TextLabel.UPDATEBUTTON.getMsg());
        preferredMedia = new PreferredMedia(UserOption.PREFERRED_MEDIA);
        preferredDateType = new ComboAndHelp(UserOption.COMBO_PREFERRED_RELEASE_DATE_TYPE, false);

        //Add the components
        addOptionComponents(isSearchMusicBrainzCheckbox,isUseDiscogsCheckbox,isSearchDiscogsCheckbox,preferredDateType,preferredMedia,preferredCountry);


        //Add associated help markers and text
        addElementToHelp(isUseDiscogsCheckbox);
        addElementToHelp(isSearchMusicBrainzCheckbox);
        addElementToHelp(isSearchDiscogsCheckbox);
        addElementToHelp(preferredMedia);
        addElementToHelp(preferredDateType);

        //Add components into the content pane
        addHorizontal(layout);
        // GroupLayout needs every component placed in both the horizontal and the vertical group,
        // or it throws IllegalStateException when laid out. A component added in one method must
        // also be added in the other.
        addVertical(layout);

        //Wraps the contentpanel
        super.wrapContentsPanel(innerPanel);
    }

    private void addHorizontal(GroupLayout layout)
    {
        //Horizontal
        javax.swing.GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();

        // These rows only set alignment; the top-to-bottom order on screen comes from addVertical,
        // so the Discogs-first order here does not move the checkboxes.
        hpMaster.addGroup(addHorizontalCheckbox(layout, isUseDiscogsCheckbox, isSearchMusicBrainzCheckbox,isSearchDiscogsCheckbox));
        hpMaster.addGroup(addHorizontalFieldAndLabel(layout,preferredDateType));
        GroupLayout.ParallelGroup help = addHorizontalHelp(layout, isUseDiscogsCheckbox, isSearchMusicBrainzCheckbox,isSearchDiscogsCheckbox, preferredMedia,preferredDateType);
        hpMaster.addGroup(help);

        // The country label and button sit side by side in one sequential group, and the selected
        // countries are shown indented on the row beneath.
        GroupLayout.SequentialGroup countryPanelLayout = addHorizontalPairs(layout, addHorizontal(layout,preferredCountry.getFieldsLabel()),
                addHorizontal(layout,preferredCountry.getFieldsButton()));
        hpMaster.addGroup(countryPanelLayout);
        hpMaster.addGroup(addIndentedHorizontal(layout,preferredCountry.getFieldsDisplay()));

        hpMaster.addGroup(addHorizontalMultiCheckbox(layout,preferredMedia));


        layout.setHorizontalGroup(hpMaster);
    }

    private void addVertical(GroupLayout layout)
    {
        //Vertical
        GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();

        //Add some space before first component
        vsMaster.addContainerGap();

        // The order here sets the visual order: the MusicBrainz checkbox, the two Discogs
        // checkboxes, media, date type, then the country row and its display.
        addToMainVertical(layout, vsMaster, isSearchMusicBrainzCheckbox);
        addToMainVertical(layout, vsMaster, isUseDiscogsCheckbox);
        addToMainVertical(layout, vsMaster, isSearchDiscogsCheckbox);

        addToMainVertical(layout, vsMaster, preferredMedia);
        addToMainVertical(layout, vsMaster, preferredDateType);
        // The country label and button are aligned on one row, matching the pair built in
        // addHorizontal.
        addToMainVerticalRelated(layout, vsMaster, preferredCountry.getFieldsLabel(),preferredCountry.getFieldsButton());
        addToMainVertical(vsMaster, preferredCountry.getFieldsDisplay());

        //Add some space after last component
        vsMaster.addContainerGap();

        layout.setVerticalGroup(vsMaster);
    }


    /**
     * Get url of help for this panel
     */
    @Override
    public String getInfoHelpUrl()
    {
        // Points the panel's help link at the album match options page.
        return HelpUrls.MATCH_ALBUM_MATCH.getUrl();
    }

}
