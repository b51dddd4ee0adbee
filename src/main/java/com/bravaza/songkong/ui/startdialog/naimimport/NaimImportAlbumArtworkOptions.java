/*
 * Builds the album artwork page for the Naim import task: maximum and minimum image size fields, a
 * checkbox for finding front cover art, and three dependent controls for embedding the art, saving
 * it to the file system and naming the saved file. Two listeners keep the dependent controls
 * enabled only while they apply. The checkbox gates all three controls, and the file system combo
 * further gates the filename text box. restoreFactoryDefaults resets the controls from preference
 * defaults, and saveChanges checks that the three text fields are not blank before writing
 * preferences.
 */
package com.bravaza.songkong.ui.startdialog.naimimport;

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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class NaimImportAlbumArtworkOptions extends OptionsPanel  {
    private IntTextFieldAndHelp maxImageSize;
    private IntTextFieldAndHelp minImageSize;
    private CheckboxAndHelp isSaveFrontCover;
    private TextFieldAndHelp savedFrontCoverFilename;
    private ComboAndHelp saveFrontCoverEmbed;
    private ComboAndHelp saveFrontCoverToFile;
    private SizeConstrainedDialog sfsd;

    /**
     * Creates new form NaimImportAlbumArtworkOptions
     */
    public NaimImportAlbumArtworkOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail) {
        super(taskDetail);
        this.sfsd = sfsd;

        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // Both size fields are later written through the MAX_IMAGE_SIZE and MIN_IMAGE_SIZE integer
        // preferences in saveChanges, and reset from those preferences' defaults.
        maxImageSize = new IntTextFieldAndHelp(5, UserOption.ARTWORK_MAX_SIZE);
        minImageSize = new IntTextFieldAndHelp(5, UserOption.ARTWORK_MIN_SIZE);
        isSaveFrontCover = new CheckboxAndHelp(UserOption.IS_FIND_FRONT_COVER_ART);

        saveFrontCoverEmbed = new ComboAndHelp(UserOption.COMBO_SAVE_ARTWORK_EMBED,false);
        saveFrontCoverToFile = new ComboAndHelp(UserOption.COMBO_SAVE_ARTWORK_FS,false);
        savedFrontCoverFilename = new TextFieldAndHelp(30, UserOption.SAVE_ARTWORK_FILENAME);


        // Each listener is called once by hand with a null event before it is attached, so the
        // enabled state matches the loaded values when the page opens. Passing null works because
        // neither handler reads its event argument.
        ItemListener itemListener = new FrontCoverArtFieldsEnabler();
        itemListener.itemStateChanged(null);
        isSaveFrontCover.getCheckbox().addItemListener(itemListener);

        ActionListener actionListener = new EnableFrontAdditionalFieldsDependingOnIfSavingArtworkToFilesystem();
        actionListener.actionPerformed(null);
        // Attached after the initial call, so every later combo change re-evaluates whether the
        // filename text box is enabled.
        saveFrontCoverToFile.getCombo().addActionListener(actionListener);

        addElementToHelp(maxImageSize);
        addElementToHelp(minImageSize);
        addElementToHelp(isSaveFrontCover);
        addElementToHelp(saveFrontCoverEmbed);
        addElementToHelp(saveFrontCoverToFile);
        addElementToHelp(savedFrontCoverFilename);

        addHorizontal(layout);
        addVertical(layout);
        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Horizontal layout
     */
    private void addHorizontal(GroupLayout layout) {
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();

        //Check boxes
        hpMaster.addGroup(addHorizontalCheckbox(layout, isSaveFrontCover));

        //Image Size
        hpMaster.addGroup(addHorizontalFieldAndLabel(layout, maxImageSize, minImageSize));

        //Additional options for front artwork
        GroupLayout.SequentialGroup hsIndent = layout.createSequentialGroup();
        // The gap of 30 indents the three front cover controls under the checkbox they depend on.
        hsIndent.addGap(30);
        hsIndent.addGroup(addHorizontalFieldAndLabel(layout, saveFrontCoverEmbed, saveFrontCoverToFile, savedFrontCoverFilename));
        hpMaster.addGroup(hsIndent);

        //Help
        hpMaster.addGroup(addHorizontalHelp(layout, isSaveFrontCover, maxImageSize, minImageSize));
        // Help for the dependent controls is indented in the same way as the controls themselves.
        hpMaster.addGroup(addIndentedHorizontalHelp(layout, saveFrontCoverEmbed, saveFrontCoverToFile, savedFrontCoverFilename));
        layout.setHorizontalGroup(hpMaster);
    }

    /**
     * Vertical Layout
     */
    private void addVertical(GroupLayout layout) {
        GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();
        vsMaster.addContainerGap();

        //Image size
        addToMainVertical(layout, vsMaster, maxImageSize);
        addToMainVertical(layout, vsMaster, minImageSize);
        //Save new front artwork
        addToMainVertical(layout, vsMaster, isSaveFrontCover);
        // The dependent controls follow the checkbox row in the same order as the horizontal
        // indented group.
        addToMainVertical(layout, vsMaster, saveFrontCoverEmbed);
        addToMainVertical(layout, vsMaster, saveFrontCoverToFile);
        addToMainVertical(layout, vsMaster, savedFrontCoverFilename);

        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    @Override
    public void restoreFactoryDefaults() {
        // The size fields are plain text fields, so their defaults are read from the integer
        // preferences and set as text; the other controls reset themselves.
        maxImageSize.getTextField().setText(String.valueOf(IntegerUserPreference.MAX_IMAGE_SIZE.getDefaultValue()));
        minImageSize.getTextField().setText(String.valueOf(IntegerUserPreference.MIN_IMAGE_SIZE.getDefaultValue()));
        isSaveFrontCover.restoreFactoryDefault();
        saveFrontCoverEmbed.restoreFactoryDefault();
        saveFrontCoverToFile.restoreFactoryDefault();
        savedFrontCoverFilename.restoreFactoryDefault();
    }

    /**
     * Enables the filename text box whenever the file system combo is on anything other than NO,
     * by comparing the selected index with NO's ordinal. This relies on the combo listing its
     * items in the same order as SaveArtworkToFilesystemOptions.
     */
    class EnableFrontAdditionalFieldsDependingOnIfSavingArtworkToFilesystem implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (saveFrontCoverToFile.getCombo().getSelectedIndex() != SaveArtworkToFilesystemOptions.NO.ordinal()) {
                savedFrontCoverFilename.getTextField().setEnabled(true);
            } else {
                savedFrontCoverFilename.getTextField().setEnabled(false);
            }
        }
    }

    /**
     * Makes the three front cover controls follow the checkbox. When the checkbox is selected, the
     * filesystem rule runs afterwards, so the filename text box's final state is set by the combo.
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
                // A fresh instance is used because the rule holds no state, and null is passed
                // since the event is never read.
                new EnableFrontAdditionalFieldsDependingOnIfSavingArtworkToFilesystem().actionPerformed(null);


            } else {
                // While the checkbox is cleared, all three controls are disabled whatever the
                // combo says, because the filesystem rule is not run on this branch.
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
     * Save options
     */
    @Override
    public boolean saveChanges() {
        // The three blank checks run in order and stop at the first failure: it shows that check's
        // message on the main window frame and returns false before any preference is written. The
        // filename is checked even while the front cover checkbox is cleared, so an empty name
        // blocks saving in either state.
        if (Strings.isNullOrEmpty(maxImageSize.getTextField().getText())) {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MAX_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }

        if (Strings.isNullOrEmpty(minImageSize.getTextField().getText())) {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MIN_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }

        if (Strings.isNullOrEmpty(savedFrontCoverFilename.getTextField().getText())) {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_SAVE_COVERART_NAME_BLANK.getMsg());
            return false;
        }

        // The sizes are passed through as the raw field text; only blankness has been checked
        // above.
        IntegerUserPreference.MAX_IMAGE_SIZE.setValue(maxImageSize.getTextField().getText());
        IntegerUserPreference.MIN_IMAGE_SIZE.setValue(minImageSize.getTextField().getText());

        // The checkbox value is always written; the other front cover preferences are written only
        // while the checkbox is selected.
        BooleanUserPreference.IS_FIND_FRONT_COVERART.setValue(isSaveFrontCover.getCheckbox().isSelected());
        if(isSaveFrontCover.getCheckbox().isSelected()) {
            // Both combos are stored by selected index, so the saved values depend on the order of
            // the combo items.
            IntegerUserPreference.EMBED_ARTWORK.setValue(saveFrontCoverEmbed.getCombo().getSelectedIndex());
            IntegerUserPreference.FS_ARTWORK.setValue(saveFrontCoverToFile.getCombo().getSelectedIndex());
            TextUserPreference.SAVE_ARTWORK_FILENAME.setValue(savedFrontCoverFilename.getTextField().getText());
        }
        return true;
    }

    /**
     * Returns a fixed community tutorial address rather than a HelpUrls entry.
     */
    @Override
    public String getInfoHelpUrl() {
        return "https://community.example/t/tutorial-importing-naim-wav-metadata-files/11703";
    }
}
