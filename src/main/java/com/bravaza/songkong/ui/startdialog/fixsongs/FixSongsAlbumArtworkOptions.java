/*
 * Builds the album-artwork settings panel. It holds image size, format and file-size limits, then
 * a front-cover group and a back-cover group whose detail fields respond to their own checkbox.
 * The constructor creates every option from its UserOption and runs each listener once so
 * enablement matches the loaded values. It then registers the listeners and lays the rows out in a
 * GroupLayout. The listeners nest: the checkbox enabler turns a group on or off and, when on,
 * defers to the filesystem-combo rule for the filename field. saveChanges checks blank text
 * fields, writes the selections back to user preferences, and returns false to stop the save.
 */
package com.bravaza.songkong.ui.startdialog.fixsongs;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.IntTextFieldAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.analyse.multiselectoption.TextFieldAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.BooleanUserPreference;
import com.bravaza.songkong.preferences.IntegerUserPreference;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Album Artwork
 */
public class FixSongsAlbumArtworkOptions extends OptionsPanel {

    private IntTextFieldAndHelp maxImageSize;
    private IntTextFieldAndHelp minImageSize;
    private ComboAndHelp preferredImageFormat;
    private ComboAndHelp artworkMaxFileSize;


    /**
     * Front-cover group: the checkbox gates the embed combo, filesystem combo and filename field.
     * The back-cover fields below mirror this with their own UserOptions.
     */
    private CheckboxAndHelp isSaveFrontCover;
    private TextFieldAndHelp savedFrontCoverFilename;
    private ComboAndHelp saveFrontCoverEmbed;
    private ComboAndHelp saveFrontCoverToFile;

    private CheckboxAndHelp isSaveBackCover;
    private TextFieldAndHelp savedBackCoverFilename;
    private ComboAndHelp saveBackCoverEmbed;
    private ComboAndHelp saveBackCoverToFile;

    private SizeConstrainedDialog sfsd;

    /**
     * Constructor
     */
    public FixSongsAlbumArtworkOptions(SizeConstrainedDialog sfsd, final AbstractTaskDetail taskDetail) {
        super(taskDetail);
        this.sfsd = sfsd;
        JPanel innerPanel = new JPanel();

        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // These four general options do not depend on either cover checkbox, and saveChanges
        // writes them before any cover check.
        maxImageSize = new IntTextFieldAndHelp(5, UserOption.ARTWORK_MAX_SIZE);
        minImageSize = new IntTextFieldAndHelp(5, UserOption.ARTWORK_MIN_SIZE);
        preferredImageFormat = new ComboAndHelp(UserOption.ARTWORK_IMAGE_FORMAT, false);
        artworkMaxFileSize = new ComboAndHelp(UserOption.ARTWORK_MAX_FILE_SIZE, false);


        isSaveFrontCover = new CheckboxAndHelp(UserOption.IS_FIND_FRONT_COVER_ART);
        saveFrontCoverEmbed = new ComboAndHelp(UserOption.COMBO_SAVE_ARTWORK_EMBED, false);
        saveFrontCoverToFile = new ComboAndHelp(UserOption.COMBO_SAVE_ARTWORK_FS, false);
        savedFrontCoverFilename = new TextFieldAndHelp(30, UserOption.SAVE_ARTWORK_FILENAME);

        // The listener is invoked directly with a null event before it is registered, so the
        // filename field's enabled state matches the stored combo selection as soon as the panel
        // opens. The event argument is never read, so null is accepted. Registering it afterwards
        // covers only later combo changes.
        ActionListener al = new EnableFrontAdditionalFieldsDependingOnIfSavingArtworkToFilesystem();
        al.actionPerformed(null);
        saveFrontCoverToFile.getCombo().addActionListener(al);

        // This first call runs after the combo listener's first call. When the checkbox starts
        // unticked, its disable of the whole front group therefore decides the starting state.
        ItemListener il = new FrontCoverArtFieldsEnabler();
        il.itemStateChanged(null);
        isSaveFrontCover.getCheckbox().addItemListener(il);


        // The back-cover group repeats the front-cover wiring with separate UserOptions and
        // separate listener instances, so the two groups enable independently of each other.
        isSaveBackCover = new CheckboxAndHelp(UserOption.IS_FIND_BACK_COVER_ART);
        saveBackCoverEmbed = new ComboAndHelp(UserOption.COMBO_SAVE_BACK_COVER_EMBED, false);
        saveBackCoverToFile = new ComboAndHelp(UserOption.COMBO_SAVE_BACK_COVER_FS, false);
        savedBackCoverFilename = new TextFieldAndHelp(30, UserOption.SAVE_BACK_COVER_FILENAME);

        ActionListener al1 = new EnableBackAdditionalFieldsDependingOnIfSavingArtworkToFilesystem();
        al1.actionPerformed(null);
        saveBackCoverToFile.getCombo().addActionListener(al1);

        ItemListener il1 = new BackCoverArtFieldsEnabler();
        il1.itemStateChanged(null);
        isSaveBackCover.getCheckbox().addItemListener(il1);

        addOptionComponents(
                maxImageSize,
                minImageSize,
                preferredImageFormat,
                artworkMaxFileSize,
                isSaveFrontCover,
                saveFrontCoverEmbed,
                saveFrontCoverToFile,
                savedFrontCoverFilename,
                isSaveBackCover,
                saveBackCoverEmbed,
                saveBackCoverToFile,
                savedBackCoverFilename
        );

        addElementToHelp(isSaveFrontCover);
        addElementToHelp(isSaveBackCover);
        addElementToHelp(maxImageSize);
        addElementToHelp(minImageSize);
        addElementToHelp(preferredImageFormat);
        addElementToHelp(artworkMaxFileSize);
        addElementToHelp(saveFrontCoverEmbed);
        addElementToHelp(saveFrontCoverToFile);
        addElementToHelp(savedFrontCoverFilename);
        addElementToHelp(saveBackCoverEmbed);
        addElementToHelp(saveBackCoverToFile);
        addElementToHelp(savedBackCoverFilename);

        // Both axes are configured before the inner panel is wrapped. GroupLayout requires each
        // component placed in the horizontal group to appear in the vertical group as well, so
        // adding an option means updating both methods.
        configureHorizontal(layout);
        configureVertical(layout);
        super.wrapContentsPanel(innerPanel);
    }


    /**
     * This method creates the horizontal layout.
     */
    private void configureHorizontal(
            GroupLayout layout) {
        // One parallel group stacks the columns. Checkboxes and the general fields align at the
        // left edge. The six cover sub-options sit in a sequential group pushed right by a
        // 30-pixel gap, so they read as children of their checkbox.
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        hpMaster.addGroup(addHorizontalCheckbox(layout,
                isSaveFrontCover, isSaveBackCover));
        hpMaster.addGroup(addHorizontalFieldAndLabel(layout,
                maxImageSize,
                minImageSize,
                preferredImageFormat,
                artworkMaxFileSize));

        GroupLayout.SequentialGroup hsIndent = layout.createSequentialGroup();
        hsIndent.addGap(30);
        hsIndent.addGroup(addHorizontalFieldAndLabel(layout,
                saveFrontCoverEmbed,
                saveFrontCoverToFile,
                savedFrontCoverFilename,
                saveBackCoverEmbed,
                saveBackCoverToFile,
                savedBackCoverFilename));
        hpMaster.addGroup(hsIndent);

        //Add help, non indented justified
        hpMaster.addGroup(addHorizontalHelp(layout,
                isSaveFrontCover, isSaveBackCover,
                maxImageSize, minImageSize,
                preferredImageFormat,
                artworkMaxFileSize
        ));

        //Add help, indented and justified
        hpMaster.addGroup(addIndentedHorizontalHelp(layout,
                saveFrontCoverEmbed,
                saveFrontCoverToFile,
                savedFrontCoverFilename,
                saveBackCoverEmbed,
                saveBackCoverToFile,
                savedBackCoverFilename));

        layout.setHorizontalGroup(hpMaster);

    }

    private void configureVertical(
            GroupLayout layout) {

        // Rows stack top to bottom in the order below, with container gaps at both ends. Unlike
        // the horizontal grouping, each sub-option row comes directly under its own cover
        // checkbox.
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        vs1.addContainerGap();

        addToMainVertical(layout, vs1, maxImageSize);
        addToMainVertical(layout, vs1, minImageSize);
        addToMainVertical(layout, vs1, preferredImageFormat);
        addToMainVertical(layout, vs1, artworkMaxFileSize);

        addToMainVertical(layout, vs1, isSaveFrontCover);
        addToMainVertical(layout, vs1, saveFrontCoverEmbed);
        addToMainVertical(layout, vs1, saveFrontCoverToFile);
        addToMainVertical(layout, vs1, savedFrontCoverFilename);

        addToMainVertical(layout, vs1, isSaveBackCover);
        addToMainVertical(layout, vs1, saveBackCoverEmbed);
        addToMainVertical(layout, vs1, saveBackCoverToFile);
        addToMainVertical(layout, vs1, savedBackCoverFilename);

        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);
    }


    /**
     * The checks run in order, and the first failure shows a message and returns false. The size
     * fields are only tested for null or empty text, so whitespace-only text passes. The four
     * general options are saved before the cover checks, and each cover's find flag is stored
     * before its filename check. A false return from a blank filename therefore leaves those
     * earlier values written.
     */
    @Override
    public boolean saveChanges() {

        //Album Artwork
        if (Strings.isNullOrEmpty(maxImageSize.getTextField().getText())) {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MAX_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }
        if (Strings.isNullOrEmpty(minImageSize.getTextField().getText())) {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MIN_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }

        preferredImageFormat.saveChanges();
        artworkMaxFileSize.saveChanges();
        maxImageSize.saveChanges();
        minImageSize.saveChanges();

        // The embed, filesystem and filename preferences are written only while the checkbox is
        // ticked. When it is unticked, their previously stored values stay as they are.
        BooleanUserPreference.IS_FIND_FRONT_COVERART.setValue(isSaveFrontCover.getCheckbox().isSelected());
        if (isSaveFrontCover.getCheckbox().isSelected()) {
            // The filename is required whenever the cover checkbox is ticked. This holds even when
            // the filesystem combo is at NO and the text field is disabled.
            if (Strings.isNullOrEmpty(savedFrontCoverFilename.getTextField().getText())) {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_SAVE_COVERART_NAME_BLANK.getMsg());
                return false;
            }
            // Each combo is stored as its selected index; for example, picking the second item
            // saves 1. The stored value therefore depends on the combo's item order.
            IntegerUserPreference.EMBED_ARTWORK.setValue(saveFrontCoverEmbed.getCombo().getSelectedIndex());
            IntegerUserPreference.FS_ARTWORK.setValue(saveFrontCoverToFile.getCombo().getSelectedIndex());
            TextUserPreference.SAVE_ARTWORK_FILENAME.setValue(savedFrontCoverFilename.getTextField().getText());
        }

        BooleanUserPreference.IS_FIND_BACK_COVER.setValue(isSaveBackCover.getCheckbox().isSelected());
        if (isSaveBackCover.getCheckbox().isSelected()) {
            if (Strings.isNullOrEmpty(savedBackCoverFilename.getTextField().getText())) {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_SAVE_COVERART_NAME_BLANK.getMsg());
                return false;
            }
            IntegerUserPreference.EMBED_BACK_COVER.setValue(saveBackCoverEmbed.getCombo().getSelectedIndex());
            IntegerUserPreference.FS_BACK_COVER.setValue(saveBackCoverToFile.getCombo().getSelectedIndex());
            TextUserPreference.SAVE_BACK_COVER_FILENAME.setValue(savedBackCoverFilename.getTextField().getText());
        }
        return true;
    }

    /**
     * Enables the front-cover filename text field for any filesystem choice other than NO and
     * disables it for NO. Comparing the index with NO.ordinal() relies on the combo listing its
     * items in SaveArtworkToFilesystemOptions declaration order. The event is ignored, so callers
     * pass null.
     */
    class EnableFrontAdditionalFieldsDependingOnIfSavingArtworkToFilesystem implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (saveFrontCoverToFile.getCombo().getSelectedIndex() != (SaveArtworkToFilesystemOptions.NO.ordinal())) {
                savedFrontCoverFilename.getTextField().setEnabled(true);
            } else {
                savedFrontCoverFilename.getTextField().setEnabled(false);
            }
        }
    }


    /**
     * Applies the same rule to the back-cover filename text field, driven by the back-cover
     * filesystem combo.
     */
    class EnableBackAdditionalFieldsDependingOnIfSavingArtworkToFilesystem implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (saveBackCoverToFile.getCombo().getSelectedIndex() != (SaveArtworkToFilesystemOptions.NO.ordinal())) {
                savedBackCoverFilename.getTextField().setEnabled(true);
            } else {
                savedBackCoverFilename.getTextField().setEnabled(false);
            }
        }
    }


    /**
     * Enables or disables the three front-cover sub-options according to the checkbox. When the
     * box is ticked, the filesystem rule is reapplied last, so a NO selection still leaves the
     * filename text field disabled after the group-wide enable. For example, ticking the box with
     * the combo at NO enables both combos but keeps the filename text disabled.
     */
    class FrontCoverArtFieldsEnabler implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (isSaveFrontCover.getCheckbox().isSelected()) {
                savedFrontCoverFilename.enable();
                saveFrontCoverEmbed.enable();
                saveFrontCoverToFile.enable();

                savedFrontCoverFilename.enable();
                saveFrontCoverEmbed.enable();
                saveFrontCoverToFile.enable();
                new EnableFrontAdditionalFieldsDependingOnIfSavingArtworkToFilesystem().actionPerformed(null);
            } else {
                savedFrontCoverFilename.disable();
                saveFrontCoverEmbed.disable();
                saveFrontCoverToFile.disable();

                savedFrontCoverFilename.disable();
                saveFrontCoverEmbed.disable();
                saveFrontCoverToFile.disable();
            }
        }
    }

    /**
     * Back-cover counterpart, which also reapplies the filesystem rule after the group-wide
     * enable.
     */
    class BackCoverArtFieldsEnabler implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (isSaveBackCover.getCheckbox().isSelected()) {
                savedBackCoverFilename.enable();
                saveBackCoverEmbed.enable();
                saveBackCoverToFile.enable();

                savedBackCoverFilename.enable();
                saveBackCoverEmbed.enable();
                saveBackCoverToFile.enable();
                new EnableBackAdditionalFieldsDependingOnIfSavingArtworkToFilesystem().actionPerformed(null);
            } else {
                savedBackCoverFilename.disable();
                saveBackCoverEmbed.disable();
                saveBackCoverToFile.disable();

                savedBackCoverFilename.disable();
                saveBackCoverEmbed.disable();
                saveBackCoverToFile.disable();
            }
        }
    }

    /**
     * @return url for help on these options
     */
    @Override
    public String getInfoHelpUrl() {
        // The help link comes from the HelpUrls constant for the album-artwork page.
        return HelpUrls.FIX_SONGS_ALBUM_ARTWORK.getUrl();
    }

}
