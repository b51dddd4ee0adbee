/*
 * Builds the match-options panel of the start window, loads its controls from the UserPreferences
 * singleton and writes them back in saveChanges. The panel has boolean checkboxes, a preferred
 * release date type combo, a set of media format checkboxes backed by one integer bitmask, and two
 * country lists. The left country list holds available countries and the right list holds the
 * preferred ones. The add and remove listeners move selected countries between the two list models
 * and re-sort the list that received them. showAdvanced shows or hides a fixed subset of the
 * controls, and reset reloads the values from the default getters.
 */
package com.bravaza.songkong.ui.startdialog;

import com.bravaza.jthinksearch.client.schema.MediaFormat;
import com.bravaza.songkong.analyse.multiselectoption.ComboLabel;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.guielement.FixedSizeButton;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.ui.guielement.StripedListRenderer;
import com.bravaza.songkong.ui.swing.SongKongLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jaudiotagger.tag.reference.ISOCountry;

import static javax.swing.GroupLayout.PREFERRED_SIZE;
import static javax.swing.LayoutStyle.ComponentPlacement.RELATED;
import static javax.swing.LayoutStyle.ComponentPlacement.UNRELATED;

/**
 * Provides panel for editing Match Options for a Start Window
 */
public class MatchOptions extends OptionsPanel
{
    private JCheckBox                                     isAcousticFingerprintCheckbox;
    private JCheckBox                                     isParseAmgCheckbox;
    private JCheckBox                                     isSearchMusicBrainzCheckbox;
    private JCheckBox                                     isUseDiscogsCheckbox;
    private JCheckBox                                     isSearchDiscogsCheckbox;
    private JCheckBox                                     isIgnoreFileMetaDataWhenMatchingSongsCheckbox;
    private JCheckBox                                     isIgnoreFolderMetaDataWhenMatchingSongsCheckbox;
    private JCheckBox                                     isNoRandomFolderCheckbox;
    private JLabel                                        preferredCountryLabel;
    /**
     * Available countries: every country not currently in the preferred list, kept in sorted order
     * by the constructor and RemoveButtonListener.
     */
    private JList                                         preferredCountryList;
    private JScrollPane                                   preferredCountryListScroll;
    /**
     * Preferred countries in display order; saveChanges stores their codes in this same order.
     */
    private JList                                         preferredCountryCurrentList;
    private JScrollPane                                   preferredCountryCurrentListScroll;
    /**
     * Add moves the selection from the available list to the preferred list, and Remove moves it
     * back.
     */
    private final JButton addButton = new FixedSizeButton(TextLabel.ADDBUTTON.getMsg());
    private final JButton removeButton = new FixedSizeButton(TextLabel.REMOVEBUTTON.getMsg());

    /**
     * The four format checkboxes each mirror one bit of the stored preferred media value;
     * MediaFormat supplies each bit number.
     */
    private JCheckBox                                     formatCD;
    private JCheckBox                                     formatVinyl;
    private JCheckBox                                     formatCassette;
    private JCheckBox                                     formatDigital;
    private JLabel                                        preferredFormatLabel;
    private ComboLabel                                    preferredDateType;

    /**
     * Shares both list fields with RemoveButtonListener, which does the same work in the opposite
     * direction.
     */
    final class AddButtonListener implements ActionListener
    {
        /**
         * Called when add button is pressed
         *
         * <p>Remove the selected countries from the available list and add them to the current list
         */
        public final void actionPerformed(ActionEvent e)
        {
            // Stays null when nothing is selected, which is why the sort below runs only if values
            // is non-empty.
            DefaultListModel            currentModel = null;
            // Multiple selection is possible, so several countries may move in one click.
            List<ISOCountry.Country> values       = preferredCountryList.getSelectedValuesList();
            for (ISOCountry.Country next : values)
            {
                ((DefaultListModel) preferredCountryList.getModel()).removeElement(next);
                currentModel = (DefaultListModel) preferredCountryCurrentList.getModel();
                currentModel.addElement(next);
            }

            //Sort current list
            if (values.size() > 0)
            {
                // The new entries were appended at the end, so the whole model is copied out,
                // sorted with the natural ordering used by Collections.sort in the constructor,
                // and refilled. For example, if the preferred list holds France and Germany and
                // Austria is added, the model is refilled as Austria, France, Germany, assuming
                // the natural ordering is alphabetical.
                Object[] unorderedList = currentModel.toArray();
                Arrays.sort(unorderedList);
                currentModel.clear();
                for (Object next : unorderedList)
                {
                    currentModel.addElement(next);
                }
            }
        }
    }

    /**
     * Mirror of AddButtonListener: it empties the selection from the preferred list and puts the
     * countries back in sorted order in the available list.
     */
    final class RemoveButtonListener implements ActionListener
    {
        /**
         * Called when remove button is pressed
         *
         * <p>Remove the selected countries from the current list and add them to the available list
         */
        public final void actionPerformed(ActionEvent e)
        {
            // Null when the selection is empty; the size check below keeps it from being
            // dereferenced in that case.
            DefaultListModel            availableModel = null;
            List<ISOCountry.Country> values         = preferredCountryCurrentList.getSelectedValuesList();
            for (ISOCountry.Country next : values)
            {
                ((DefaultListModel) preferredCountryCurrentList.getModel()).removeElement(next);
                availableModel = (DefaultListModel) preferredCountryList.getModel();
                availableModel.addElement(next);
            }

            //Sort available list
            if (values.size() > 0)
            {
                // Sorting restores the ordering of the available list, so a removed country goes
                // back near its neighbours instead of staying at the end.
                Object[] unorderedList = availableModel.toArray();
                Arrays.sort(unorderedList);
                availableModel.clear();
                for (Object next : unorderedList)
                {
                    availableModel.addElement(next);
                }
            }
        }
    }

    /**
     * Order matters here: every component is created and given its saved value first, and only
     * then placed in the GroupLayout groups. A component placed in a group before it exists would
     * be null.
     */
    public MatchOptions()
    {
        JPanel  innerPanel = new JPanel();
        GroupLayout    layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);
        // In these names, h and v mean horizontal and vertical, and s and p mean sequential and
        // parallel.
        GroupLayout.SequentialGroup hs1               = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs3               = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs4               = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs5               = layout.createSequentialGroup();
        GroupLayout.ParallelGroup   hp1               = layout.createParallelGroup();
        GroupLayout.ParallelGroup   hp2               = layout.createParallelGroup();
        GroupLayout.ParallelGroup   hp3               = layout.createParallelGroup();
        GroupLayout.ParallelGroup   hp4               = layout.createParallelGroup();
        GroupLayout.ParallelGroup   hp5               = layout.createParallelGroup();
        GroupLayout.SequentialGroup vs1               = layout.createSequentialGroup();
        GroupLayout.SequentialGroup vs2               = layout.createSequentialGroup();
        // Baseline groups align the text baselines of a row; the format row and the date type row
        // use them.
        GroupLayout.ParallelGroup   vp3               = layout.createBaselineGroup(false, true);
        GroupLayout.ParallelGroup   vp4               = layout.createParallelGroup();
        GroupLayout.ParallelGroup   vp5               = layout.createBaselineGroup(false, true);

        isAcousticFingerprintCheckbox = userOptionCheckbox(UserOption.CREATE_FINGERPRINTS,
            UserPreferences.getInstance().isAcousticFingperprint());

        isParseAmgCheckbox = userOptionCheckbox(UserOption.PARSE_AMG, UserPreferences.getInstance().isParseAmg());

        // Parse AMG can only be chosen under the Lite or Melco licence. For any other licence the
        // box is forced off and disabled, and saveChanges then leaves the stored value as it is.
        if((LicenseType.isLite() || LicenseType.isMelco())==false)
        {
            isParseAmgCheckbox.setEnabled(false);
            isParseAmgCheckbox.setSelected(false);
        }

        isSearchMusicBrainzCheckbox = userOptionCheckbox(UserOption.SEARCH_MUSICBRAINZ,
            UserPreferences.getInstance().isSearchMusicBrainz());

        isUseDiscogsCheckbox = userOptionCheckbox(UserOption.USE_DISCOGS, UserPreferences.getInstance().isUseDiscogs());

        isSearchDiscogsCheckbox = userOptionCheckbox(UserOption.SEARCH_DISCOGS,
            UserPreferences.getInstance().isSearchDiscogs());

        isIgnoreFileMetaDataWhenMatchingSongsCheckbox = userOptionCheckbox(
            UserOption.IGNORE_METADATA_WHEN_SONG_MATCHING,
            UserPreferences.getInstance().isIgnoreMetadataWhenSongMatching());

        isIgnoreFolderMetaDataWhenMatchingSongsCheckbox = userOptionCheckbox(
            UserOption.IGNORE_FOLDER_METADATA_SONG,
            UserPreferences.getInstance().isIgnoreFileMetadataWhenSongMatching());

        isNoRandomFolderCheckbox = userOptionCheckbox(UserOption.NO_RANDOM_FOLDERS,
            UserPreferences.getInstance().isNoRandomFolder());

        preferredCountryLabel = new SongKongLabel(
            TextLabel.MB_PREFERRED_COUNTRY.getMsg(), false);
        preferredCountryLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.MB_PREFERRED_COUNTRY_TOOLTIP.getMsg()));
        // Starts with every country; the loop below takes out the ones already preferred, so no
        // country shows in both lists.
        DefaultListModel<ISOCountry.Country> countryModel = new DefaultListModel<ISOCountry.Country>();
        for (ISOCountry.Country next : ISOCountry.Country.values())
        {
            countryModel.addElement(next);
        }
        preferredCountryList = new JList<ISOCountry.Country>(countryModel);
        preferredCountryList.setCellRenderer(new StripedListRenderer());
        preferredCountryListScroll = new JScrollPane(preferredCountryList);


        List<ISOCountry.Country> countryList        = new ArrayList<ISOCountry.Country>();
        DefaultListModel<ISOCountry.Country>                  countryCurrentModel = new DefaultListModel<ISOCountry.Country>();
        // Each stored preference string is a country code that getCountryByCode turns into a
        // Country. That Country is added to the preferred list and removed from the available
        // model.
        for (String country : UserPreferences.getInstance().getPreferredCountries())
        {
            ISOCountry.Country nextCountry = ISOCountry.getCountryByCode(country);
            countryList.add(nextCountry);
            countryModel.removeElement(nextCountry);

        }
        // Stored codes can be in any order, so they are sorted before filling the model, giving
        // the same order that the listeners keep.
        Collections.sort(countryList);
        for (ISOCountry.Country next : countryList)
        {
            countryCurrentModel.addElement(next);
        }
        preferredCountryCurrentList = new JList<ISOCountry.Country>(countryCurrentModel);
        preferredCountryCurrentList.setCellRenderer(new StripedListRenderer());
        // Gives the preferred list the preferred size of the available list as it stands now. The
        // two scroll panes then match, even when only a few countries are preferred.
        preferredCountryCurrentList.setPreferredSize(preferredCountryList.getPreferredSize());


        preferredCountryCurrentListScroll = new JScrollPane(preferredCountryCurrentList);
        addButton.addActionListener(new AddButtonListener());
        removeButton.addActionListener(new RemoveButtonListener());

        preferredFormatLabel = new SongKongLabel(TextLabel.MB_MEDIA_FORMAT.getMsg(), false);
        preferredFormatLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.MB_MEDIA_FORMAT_TOOLTIP.getMsg()));
        // The stored integer is treated as a bitmask. testBit checks one MediaFormat bit per
        // checkbox; for example, a stored value of 5 sets bits 0 and 2 and clears bits 1 and 3.
        BigInteger mediaFormat = BigInteger.valueOf(UserPreferences.getInstance().getPreferredMedia());
        formatCD = new JCheckBox(MediaFormat.CD.getValue(), mediaFormat.testBit(MediaFormat.CD.getBitNo()));
        formatVinyl = new JCheckBox(MediaFormat.VINYL.getValue(), mediaFormat.testBit(MediaFormat.VINYL.getBitNo()));
        formatCassette = new JCheckBox(MediaFormat.CASSETTE.getValue(), mediaFormat.testBit(MediaFormat.CASSETTE.getBitNo()));
        formatDigital = new JCheckBox(MediaFormat.DIGITAL_MEDIA.getValue(), mediaFormat.testBit(MediaFormat.DIGITAL_MEDIA.getBitNo()));
        // The format label and checkboxes start hidden, and only showAdvanced can show them.
        preferredFormatLabel.setVisible(false);
        formatCD.setVisible(false);
        formatVinyl.setVisible(false);
        formatCassette.setVisible(false);
        formatDigital.setVisible(false);

        this.preferredDateType = userOptionCombo(UserOption.PREFERRED_RELEASE_DATE_TYPE, UserPreferences.getInstance().getPreferredReleaseDateType());

        // One horizontal row: the format label followed by the four format checkboxes, with
        // related gaps between them.
        hs3.addComponent(preferredFormatLabel, PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE)
            .addComponent(formatCD).addPreferredGap(RELATED)
            .addComponent(formatVinyl).addPreferredGap(RELATED)
            .addComponent(formatCassette).addPreferredGap(RELATED)
            .addComponent(formatDigital).addPreferredGap(RELATED);

        hs4.addComponent(preferredDateType.getLabel(), PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE)
            .addComponent(preferredDateType.getCombo(), PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE);


        // Left-aligned column that stacks every checkbox, the format row and the date type row. It
        // is nested in hp5 above the country row.
        hp3.addComponent(isUseDiscogsCheckbox)
            .addComponent(isParseAmgCheckbox)
            .addComponent(isSearchMusicBrainzCheckbox)
            .addComponent(isSearchDiscogsCheckbox)
            .addComponent(isIgnoreFileMetaDataWhenMatchingSongsCheckbox)
            .addComponent(isIgnoreFolderMetaDataWhenMatchingSongsCheckbox)
            .addComponent(isNoRandomFolderCheckbox)
            .addComponent(isAcousticFingerprintCheckbox)
            .addGroup(hs3)
            .addGroup(hs4);

        // The country label sits in the same column as the available list, so in the horizontal
        // axis it is aligned with that list.
        hp1.addComponent(preferredCountryLabel, PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE)
            .addComponent(preferredCountryListScroll,  PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE);
        // Add and remove share one column between the two lists; vs2 stacks them in the vertical
        // axis.
        hp2.addComponent(addButton,  PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE);
        hp2.addComponent(removeButton,  PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE);
        hp4.addComponent(preferredCountryCurrentListScroll,  PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE);

        // Country row: available list, then buttons, then preferred list, left to right.
        hs5.addGroup(hp1)
            .addPreferredGap(RELATED)
            .addGroup(hp2)
            .addPreferredGap(RELATED)
            .addGroup(hp4);

        // hp5 puts the option column and the country row in parallel, so both start at the same
        // left edge after the container gap.
        hp5.addGroup(hp3)
            .addGroup(hs5);

        hs1.addContainerGap().addGroup(hp5);

        layout.setHorizontalGroup(hs1);

        // The vertical sequence runs from the top: checkboxes, format row, date row, country
        // label, and then the country row. The vertical order of the checkboxes differs from the
        // horizontal group listing, but each axis only needs every component to appear once.
        vs1.addContainerGap();
        vs1.addComponent(isAcousticFingerprintCheckbox);
        vs1.addPreferredGap(RELATED);
        vs1.addComponent(isParseAmgCheckbox);
        vs1.addPreferredGap(RELATED);
        vs1.addComponent(isSearchMusicBrainzCheckbox);
        vs1.addPreferredGap(RELATED);
        vs1.addComponent(isUseDiscogsCheckbox);
        vs1.addPreferredGap(RELATED);
        vs1.addComponent(isSearchDiscogsCheckbox);
        // UNRELATED gaps split the checkboxes into blocks: the source options, the metadata
        // options, and the random folder option.
        vs1.addPreferredGap(UNRELATED);
        vs1.addComponent(isIgnoreFileMetaDataWhenMatchingSongsCheckbox);
        vs1.addPreferredGap(RELATED);
        vs1.addComponent(isIgnoreFolderMetaDataWhenMatchingSongsCheckbox);
        vs1.addPreferredGap(UNRELATED);
        vs1.addComponent(isNoRandomFolderCheckbox);
        vs1.addPreferredGap(UNRELATED);

        // The format label and the four checkboxes share one baseline row.
        vp3.addComponent(preferredFormatLabel)
            .addComponent(formatCD)
            .addComponent(formatVinyl)
            .addComponent(formatCassette)
            .addComponent(formatDigital);
        vs1.addGroup(vp3);

        vs1.addPreferredGap(UNRELATED);
        vp5.addComponent(preferredDateType.getLabel(), PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE)
            .addComponent(preferredDateType.getCombo(), PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE);
        vs1.addGroup(vp5);

        vs1.addPreferredGap(UNRELATED);
        // The country label comes before vp4 in the vertical sequence, so it lies above both lists
        // and the buttons.
        vs1.addComponent(preferredCountryLabel);
        vs1.addPreferredGap(RELATED);


        // The buttons are stacked inside vp4, so they start at the top of the two lists.
        vs2.addComponent(addButton);
        vs2.addPreferredGap(RELATED);
        vs2.addComponent(removeButton);
        // Parallel group: the two list scroll panes and the button stack share one vertical band.
        vp4.addComponent(preferredCountryListScroll);
        vp4.addGroup(vs2);
        vp4.addComponent(preferredCountryCurrentListScroll);

        vs1.addGroup(vp4);

        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);
        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Reset checkbox values
     */
    @Override
    public void reset()
    {
        // Only the fields listed here are reset; the country lists keep their current contents.
        isAcousticFingerprintCheckbox.setSelected(UserPreferences.getInstance().isDefaultAcousticFingperprint());

        isParseAmgCheckbox.setSelected(UserPreferences.getInstance().isDefaultParseAmg());

        isSearchMusicBrainzCheckbox.setSelected(UserPreferences.getInstance().isDefaultSearchMusicBrainz());

        isUseDiscogsCheckbox.setSelected(UserPreferences.getInstance().isUseDefaultDiscogs());

        isSearchDiscogsCheckbox.setSelected(UserPreferences.getInstance().isDefaultSearchDiscogs());

        isIgnoreFileMetaDataWhenMatchingSongsCheckbox.setSelected(
            UserPreferences.getInstance().isDefaultIgnoreMetadataWhenSongMatching());

        isIgnoreFolderMetaDataWhenMatchingSongsCheckbox.setSelected(
            UserPreferences.getInstance().isDefaultIgnoreFileMetadataWhenSongMatching());

        isNoRandomFolderCheckbox.setSelected(UserPreferences.getInstance().isDefaultNoRandomFolder());

        // Rebuilds the format checkbox states from the default bitmask, one bit for each checkbox,
        // as in the constructor.
        BigInteger mediaFormat = BigInteger.valueOf(UserPreferences.getInstance().getDefaultPreferredMedia());
        formatCD.setSelected(mediaFormat.testBit(MediaFormat.CD.getBitNo()));
        formatVinyl.setSelected(mediaFormat.testBit(MediaFormat.VINYL.getBitNo()));
        formatCassette.setSelected(mediaFormat.testBit(MediaFormat.CASSETTE.getBitNo()));
        formatDigital.setSelected(mediaFormat.testBit(MediaFormat.DIGITAL_MEDIA.getBitNo()));

        // The combo index and the stored date type share the same number, because saveChanges
        // stores getSelectedIndex.
        preferredDateType.getCombo().setSelectedIndex(UserPreferences.getInstance().getPreferredReleaseDateType());
    }

    /**
     * Apply any changes made to these preferences
     */
    @Override
    public boolean saveChanges()
    {
        UserPreferences up = UserPreferences.getInstance();
        up.setAcousticFingperprint(isAcousticFingerprintCheckbox.isSelected());
        // Same licence test as the constructor. For other licences the Parse AMG box is disabled
        // and unchecked, so it is not saved, and the stored setting stays as it is.
        if(LicenseType.isMelco()||LicenseType.isLite())
        {
            up.setParseAmg(isParseAmgCheckbox.isSelected());
        }
        up.setSearchMusicBrainz(isSearchMusicBrainzCheckbox.isSelected());
        up.setUseDiscogs(isUseDiscogsCheckbox.isSelected());
        up.setSearchDiscogs(isSearchDiscogsCheckbox.isSelected());
        up.setIgnoreMetadataWhenSongMatching(isIgnoreFileMetaDataWhenMatchingSongsCheckbox.isSelected());
        up.setIgnoreFileMetadataWhenSongMatching(isIgnoreFolderMetaDataWhenMatchingSongsCheckbox.isSelected());
        up.setNoRandomFolder(isNoRandomFolderCheckbox.isSelected());

        // The list returned by getPreferredCountries is cleared and refilled, then handed back to
        // setPreferredCountries, so the stored countries become exactly the current contents of
        // the right-hand list.
        List<String> preferredCountries = up.getPreferredCountries();
        preferredCountries.clear();
        for (int i = 0; i < preferredCountryCurrentList.getModel().getSize(); i++)
        {
            // The model only ever receives Country objects from the constructor and the listeners,
            // so this cast holds.
            ISOCountry.Country isoCountry = (ISOCountry.Country) preferredCountryCurrentList.getModel().getElementAt(i);
            preferredCountries.add(isoCountry.getCode());
        }
        up.setPreferredCountries(preferredCountries);

        // The mask is built from zero, so an unchecked box always leaves its bit cleared. For
        // example, ticking only the boxes whose bit numbers are 1 and 3 gives 2 + 8 = 10.
        BigInteger mediaFormat = BigInteger.valueOf(0);
        if(formatCD.isSelected())
        {
            mediaFormat = mediaFormat.setBit(MediaFormat.CD.getBitNo());
        }
        if(formatVinyl.isSelected())
        {
            mediaFormat = mediaFormat.setBit(MediaFormat.VINYL.getBitNo());
        }
        if(formatCassette.isSelected())
        {
            mediaFormat = mediaFormat.setBit(MediaFormat.CASSETTE.getBitNo());
        }
        if(formatDigital.isSelected())
        {
            mediaFormat = mediaFormat.setBit(MediaFormat.DIGITAL_MEDIA.getBitNo());
        }
        // intValue keeps only the low 32 bits of the mask.
        up.setPreferredMedia(mediaFormat.intValue());

        // Stores the combo's index, not its item, so the index order of the combo is part of the
        // stored format.
        up.setPreferredReleaseDateType(preferredDateType.getCombo().getSelectedIndex());
        // No check here can fail, so the result is true on every path.
        return true;
    }

    /**
     * Show/Hide additional advanced options
     */
    @Override
    public void showAdvanced(JButton button)
    {
        // The choice depends only on the caller's button text. If it matches the show label, the
        // advanced controls are shown; any other text hides them. Parse AMG, MusicBrainz search,
        // the random folder option and the country controls are not changed here and stay visible
        // in both cases.
        if(button.getText().equals(TextLabel.SHOW_ADVANCED_BUTTON.getMsg()))
        {
            isAcousticFingerprintCheckbox.setVisible(true);
            isUseDiscogsCheckbox.setVisible(true);
            isSearchDiscogsCheckbox.setVisible(true);
            isIgnoreFileMetaDataWhenMatchingSongsCheckbox.setVisible(true);
            isIgnoreFolderMetaDataWhenMatchingSongsCheckbox.setVisible(true);
            preferredFormatLabel.setVisible(true);
            formatCD.setVisible(true);
            formatVinyl.setVisible(true);
            formatCassette.setVisible(true);
            formatDigital.setVisible(true);
            // The date type label and combo come from ComboLabel, so they are shown through its
            // getters, unlike the checkbox fields.
            preferredDateType.getLabel().setVisible(true);
            preferredDateType.getCombo().setVisible(true);
        }
        else
        {
            // This hides the same twelve controls that the other branch shows, so after any call
            // all twelve are either shown or hidden together.
            isAcousticFingerprintCheckbox.setVisible(false);
            isUseDiscogsCheckbox.setVisible(false);
            isSearchDiscogsCheckbox.setVisible(false);
            isIgnoreFileMetaDataWhenMatchingSongsCheckbox.setVisible(false);
            isIgnoreFolderMetaDataWhenMatchingSongsCheckbox.setVisible(false);
            preferredFormatLabel.setVisible(false);
            formatCD.setVisible(false);
            formatVinyl.setVisible(false);
            formatCassette.setVisible(false);
            formatDigital.setVisible(false);
            preferredDateType.getLabel().setVisible(false);
            preferredDateType.getCombo().setVisible(false);
        }
    }
}
