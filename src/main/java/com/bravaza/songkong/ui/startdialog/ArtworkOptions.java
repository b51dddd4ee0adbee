/*
 * Builds the artwork section of the start dialog: image size limits, how cover art is embedded or
 * saved to disk, and whether artist artwork is fetched and where it goes. The constructor loads
 * every control from UserPreferences, attaches listeners, runs each enabler once by hand, and then
 * lays the panel out with GroupLayout. Inner listener classes switch dependent controls on and off
 * as checkboxes and combos change. reset puts the stored defaults back into the controls, and
 * saveChanges checks the entries before writing anything back. The raw artist-artwork string is
 * kept in a StringBuilder that is shared with the edit dialog.
 */
package com.bravaza.songkong.ui.startdialog;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.ArtistArtworkField;
import com.bravaza.songkong.analyse.multiselectoption.ReplaceCoverArtFieldOptions;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.swing.SongKongLabel;
import com.bravaza.songkong.util.Platform;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Locale;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Every control is both created and placed in this class. A component added to the horizontal
 * layout must also be added to the vertical layout, because GroupLayout needs both to size it.
 */
public class ArtworkOptions extends OptionsPanel {
    JLabel artworkLabel;
    JLabel coverartLabel;
    JLabel maxImageSizeLabel;
    JTextField maxImageSize;
    JLabel minImageSizeLabel;
    JTextField minImageSize;
    JLabel savedFilenameArtworkLabel;
    JTextField savedFilenameArtwork;
    private ButtonGroupRow saveEmbeddedButtonGroup;
    private ButtonGroupRow saveFsButtonGroup;
    private ButtonGroupRow artistArtworkSaveFsButtonGroup;
    private JCheckBox isAddArtistArtwork;
    private JLabel artistArtworkFieldsLabel;
    private JLabel artistArtworkFields;
    private JButton artistArtworkButton;
    /**
     * Holds the raw artist-artwork preference string, and artistArtworkFields shows it in readable
     * form. The listener reads this field on each click, so reset can swap in a new builder and
     * the next edit will use it.
     */
    private StringBuilder artistArtworkRaw;
    private JCheckBox isSaveAllArtistArtworkFolder;
    private JLabel saveAllArtworkPathLabel;
    private JTextField saveAllArtistArtworkEntry;
    private JButton saveAllArtistArtworkFolderButton;

    //TODO refactor
    private StartFixSongsDialog sfsd;

    /**
     * Controls start from the stored preferences, not from the defaults. Only reset loads the
     * defaults.
     */
    public ArtworkOptions(StartFixSongsDialog sfsd) {
        this.sfsd = sfsd;
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        artworkLabel = new SongKongLabel(InfoMessage.MSG_ARTWORK_OPTIONS.getMsg());
        coverartLabel = new SongKongLabel(InfoMessage.MSG_COVER_ART_OPTIONS.getMsg());
        maxImageSizeLabel = new SongKongLabel(TextLabel.ARTWORK_MAX_IMAGE_SIZE_LABEL.getMsg());
        maxImageSizeLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.ARTWORK_MAX_IMAGE_SIZE_TOOLTIP.getMsg()));
        // The number 5 is the column width of the text field, not a value. The text is the stored
        // size turned into a string.
        maxImageSize = new JTextField(String.valueOf(UserPreferences.getInstance().getMaxImageSize()), 5);
        minImageSizeLabel = new SongKongLabel(TextLabel.ARTWORK_MIN_IMAGE_SIZE_LABEL.getMsg());
        minImageSizeLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.ARTWORK_MIN_IMAGE_SIZE_TOOLTIP.getMsg()));
        minImageSize = new JTextField(String.valueOf(UserPreferences.getInstance().getMinImageSize()), 5);

        saveEmbeddedButtonGroup = new EmbedArtworkButtonGroupRow(TextLabel.ARTWORK_SAVE_EMBEDDED.getMsg(), UserPreferences.getInstance().getEmbedArtwork());
        saveEmbeddedButtonGroup.label.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.ARTWORK_SAVE_EMBEDDED_TOOLTIP.getMsg()));

        saveFsButtonGroup = new ArtworkSavetoFsButtonGroupRow(TextLabel.MENU_SAVE_ARTWORK_TO_FILE.getMsg(), UserPreferences.getInstance().getFsArtwork());
        saveFsButtonGroup.label.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.MENU_SAVE_ARTWORK_TO_FILE_TOOLTIP.getMsg()));

        savedFilenameArtworkLabel = new SongKongLabel(InfoMessage.MSG_SAVED_ARTWORK_FILENAME.getMsg());
        savedFilenameArtworkLabel.setToolTipText(InfoMessage.MSG_ARTWORK_FILENAME_TOOLTIP.getMsg());

        savedFilenameArtwork = new JTextField(30);
        savedFilenameArtwork.setText(UserPreferences.getInstance().getSaveArtworkFilename());

        isAddArtistArtwork = new JCheckBox(TextLabel.ARTIST_ARTWORK_ADD.getMsg(), UserPreferences.getInstance().isAddArtistArtwork());
        isAddArtistArtwork.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.ARTIST_ARTWORK_ADD_TOOLTIP.getMsg()));

        isAddArtistArtwork.addItemListener(new ArtistArtworkFieldsEnabler());

        //Disabled in the full version
        if (LicenseType.isFull()) {
            // This only disables the checkbox. Its selected state is still read from preferences,
            // shown, and written back by saveChanges.
            isAddArtistArtwork.setEnabled(false);
        }


        artistArtworkFieldsLabel = new SongKongLabel(TextLabel.FIND_ARTIST_ARTWORK_TYPES.getMsg());
        artistArtworkFieldsLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.FIND_ARTIST_ARTWORK_TYPES_TOOLTIP.getMsg(), 100));

        //Create a short text from the string of options
        artistArtworkRaw = new StringBuilder(UserPreferences.getInstance().getArtistArtworkField());
        // The label shows an HTML, comma-separated form of the raw string. The raw string itself
        // stays in artistArtworkRaw and is what gets saved.
        artistArtworkFields = new JLabel(ArtistArtworkField.convertUserPreferenceToCommaSeperatedWrappedHtml(artistArtworkRaw.toString()));

        artistArtworkButton = new JButton(TextLabel.UPDATEBUTTON.getMsg());
        artistArtworkButton.addActionListener(new ArtistArtworkButtonListener());

        artistArtworkSaveFsButtonGroup = new ArtworkSavetoFsButtonGroupRow(UserOption.SAVE_ARTIST_ARTWORK_FS.getLabelMsg(), UserPreferences.getInstance().getFsArtistArtwork());
        artistArtworkSaveFsButtonGroup.label.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.SAVE_ARTIST_ARTWORK_FS.getTooltipMsg()));

        // Built by the userOptionCheckbox helper from OptionsPanel, which sets its label from the
        // UserOption and its initial state from the stored preference.
        isSaveAllArtistArtworkFolder = userOptionCheckbox(UserOption.IS_SAVE_ALL_ARTIST_ARTWORK, UserPreferences.getInstance().isSaveAllArtistArtworkFilesToFolder());

        EnableSaveAllArtistArtworkFolderEnabler eee = new EnableSaveAllArtistArtworkFolderEnabler();
        isSaveAllArtistArtworkFolder.addItemListener(eee);

        String saveAllArtistArtworkFolder = UserPreferences.getInstance().getAllArtistArtworkFolder();
        saveAllArtworkPathLabel = new JLabel(TextLabel.SAVE_MOVE_FOLDER_LABEL.getMsg());
        saveAllArtistArtworkFolderButton = new JButton(TextLabel.DIRECTORY_READBUTTON.getMsg());
        saveAllArtistArtworkEntry = new JTextField(saveAllArtistArtworkFolder);
        // The listener is given the entry field directly, so a chosen folder is written into the
        // text box. Nothing reaches preferences until saveChanges.
        saveAllArtistArtworkFolderButton.addActionListener(new ListenForAllArtistArtworkFolderButton(saveAllArtistArtworkEntry));


        //Adds an action listener to the combo box in saveFsButtonGroup.getCombo() to only enable savedFilenameArtwork
        //if coverart will possibly be saved.
        ActionListener al = new ArtworkOptions.EnableAdditionalFieldsDependingOnIfSavingArtworkToFilesystem();
        // The listener ignores its event argument, so calling it with null is allowed. This first
        // call sets savedFilenameArtwork's enabled state from the stored combo selection before
        // any user change. Without it, the field would stay enabled even when NO was loaded.
        al.actionPerformed(null);
        saveFsButtonGroup.getCombo().addActionListener(al);

        // Listeners fire only on later changes, so both enablers are run once here by hand. This
        // makes the artist-artwork rows and the folder row match the loaded checkbox states when
        // the panel first appears.
        eee.itemStateChanged(null);
        new ArtistArtworkFieldsEnabler().itemStateChanged(null);

        configureHorizontal(layout);
        configureVertical(layout);
        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Enables or disables the folder label, the path entry and the browse button as a set,
     * following only the save-all checkbox. It never looks at isAddArtistArtwork.
     */
    class EnableSaveAllArtistArtworkFolderEnabler implements ItemListener {
        public EnableSaveAllArtistArtworkFolderEnabler() {

        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            if (isSaveAllArtistArtworkFolder.isSelected()) {
                saveAllArtworkPathLabel.setEnabled(true);
                saveAllArtistArtworkEntry.setEnabled(true);
                saveAllArtistArtworkFolderButton.setEnabled(true);
            } else {
                saveAllArtworkPathLabel.setEnabled(false);
                saveAllArtistArtworkEntry.setEnabled(false);
                saveAllArtistArtworkFolderButton.setEnabled(false);
            }
        }
    }

    /**
     * Opens a folder picker and copies the chosen path into the given entry field. A cancelled
     * picker leaves the field unchanged.
     */
    class ListenForAllArtistArtworkFolderButton implements ActionListener {
        private JTextField entry = null;

        public ListenForAllArtistArtworkFolderButton(JTextField entry) {
            this.entry = entry;
        }

        public final void actionPerformed(ActionEvent e) {

            //TODO ensure can select on OSX
            if (Platform.isOSX()) {
                // This macOS AWT property makes FileDialog pick folders instead of files. It is
                // set to false again after the dialog closes, so other FileDialogs in the app keep
                // picking files.
                System.setProperty("apple.awt.fileDialogForDirectories", "true");
                FileDialog chooser = new FileDialog(SongKong.mainWindow.frame);
                // The dialog opens at the current entry only when that text names an existing
                // path. An empty or missing path leaves the dialog at its own default folder.
                if (!entry.getText().isEmpty()) {
                    File currentlySelectedFolder = new File(entry.getText());
                    if (currentlySelectedFolder.exists()) {
                        chooser.setDirectory(currentlySelectedFolder.getPath());
                    }
                }
                SizeConstrainedDialog.centreDisplay(chooser);
                // FileDialog is modal, so this call blocks until the user picks or cancels. That
                // is why the results can be read on the next lines.
                chooser.setVisible(true);
                String fileSelected = chooser.getFile();
                String folderSelected = chooser.getDirectory();

                // No file is returned if the dialog was cancelled
                File folder = fileSelected != null ? new File(folderSelected, fileSelected) : null;
                System.setProperty("apple.awt.fileDialogForDirectories", "false");
                if (folder != null) {
                    entry.setText(folder.getPath());
                }
            } else {
                // Other platforms use a Swing JFileChooser that is limited to directories. Its
                // locale is set to the JVM default so its buttons and labels match the rest of the
                // UI.
                JFileChooser chooser = new JFileChooser();
                chooser.updateUI();
                chooser.setLocale(Locale.getDefault());
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                /**
                 * Set the file browse to start from currently selected folder
                 */
                if (!entry.getText().isEmpty()) {
                    File currentlySelectedFolder = new File(entry.getText());
                    if (currentlySelectedFolder.exists()) {
                        chooser.setCurrentDirectory(currentlySelectedFolder);
                    }
                }
                int result = chooser.showOpenDialog(SongKong.mainWindow.frame);
                // Only an approved choice updates the entry. Cancel or an error leaves the old
                // text in place.
                if (result == JFileChooser.APPROVE_OPTION) {
                    entry.setText(chooser.getSelectedFile().getPath());
                }
            }
        }
    }


    /**
     * Columns: hp1 holds the section headings flush left. hs2 indents a label column (hp2) by 15
     * and places the control column (hp3) beside it. hs5 holds the folder row. hp4 stacks these,
     * and hs1 wraps it in container gaps.
     */
    private void configureHorizontal(GroupLayout layout) {
        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs3 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs4 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs5 = layout.createSequentialGroup();

        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();   // left side
        GroupLayout.ParallelGroup hp2 = layout.createParallelGroup();   // left side
        GroupLayout.ParallelGroup hp3 = layout.createParallelGroup();   // right side
        GroupLayout.ParallelGroup hp4 = layout.createParallelGroup();   // all

        hp1.addComponent(artworkLabel)
                .addComponent(coverartLabel)
                .addComponent(isAddArtistArtwork);

        // This row sits inside hp2, which hs2 has already indented by 15. So the artist-artwork
        // summary ends up 15 + 15 = 30 from the left edge.
        hs4
                .addGap(15)
                .addComponent(artistArtworkFields, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        ;

        // The folder row is placed directly in hp4, not in hp2, so two 15 gaps are used here. That
        // puts it at the same 30 offset as the artist-artwork summary above it.
        hs5
                .addGap(15)
                .addGap(15)
                .addComponent(saveAllArtistArtworkEntry)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(saveAllArtistArtworkFolderButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        // The labels, the save-all checkbox and the indented summary share one parallel group.
        // That makes the control column in hp3 start after the widest of them.
        hp2
                .addComponent(minImageSizeLabel)
                .addComponent(maxImageSizeLabel)
                .addComponent(saveEmbeddedButtonGroup.label)
                .addComponent(saveFsButtonGroup.label)
                .addComponent(savedFilenameArtworkLabel)
                .addComponent(artistArtworkSaveFsButtonGroup.label)
                .addComponent(artistArtworkFieldsLabel)
                .addComponent(isSaveAllArtistArtworkFolder, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGroup(hs4);

        hp3
                .addComponent(minImageSize, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(maxImageSize, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(saveEmbeddedButtonGroup.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(saveFsButtonGroup.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(savedFilenameArtwork, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(artistArtworkSaveFsButtonGroup.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(artistArtworkButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        hs2
                .addGap(15)
                .addGroup(hp2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(hp3);

        hp4
                .addGroup(hp1)
                .addGroup(hs2)
                .addGroup(hs3)
                .addGroup(hs5);

        hs1
                .addContainerGap()
                .addGroup(hp4)
                .addContainerGap();

        layout.setHorizontalGroup(hs1);
    }

    /**
     * Rows are built as baseline groups so that each label lines up with its field or combo. vs1
     * then stacks the rows from top to bottom, with RELATED gaps inside a section and UNRELATED
     * gaps between sections.
     */
    private void configureVertical(GroupLayout layout) {
        // The arguments (true, true) let a group that spans the full row height take part in the
        // baseline, and put the baseline at the top of the row.
        GroupLayout.ParallelGroup vp1 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp2 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp3 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp4 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp5 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp6 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp7 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp8 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp9 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp10 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp11 = layout.createBaselineGroup(true, true);

        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();

        vs1.addContainerGap();

        vp2
                .addComponent(minImageSizeLabel)
                .addComponent(minImageSize, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        vp1
                .addComponent(maxImageSizeLabel)
                .addComponent(maxImageSize, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        vp4
                .addComponent(saveEmbeddedButtonGroup.label)
                .addComponent(saveEmbeddedButtonGroup.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        vp5
                .addComponent(saveFsButtonGroup.label)
                .addComponent(saveFsButtonGroup.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        vp6
                .addComponent(savedFilenameArtworkLabel)
                .addComponent(savedFilenameArtwork, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        vp7
                .addComponent(isAddArtistArtwork);

        vp8
                .addComponent(artistArtworkFieldsLabel)
                .addComponent(artistArtworkButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        vp9
                .addComponent(artistArtworkSaveFsButtonGroup.label)
                .addComponent(artistArtworkSaveFsButtonGroup.combo, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        vp10
                .addComponent(isSaveAllArtistArtworkFolder);
        vp11
                .addComponent(saveAllArtistArtworkEntry, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(saveAllArtistArtworkFolderButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        vs1.addComponent(artworkLabel);
        // The max-size row (vp1) is placed before the min-size row (vp2). The horizontal column
        // lists min first, which does not matter for alignment.
        vs1.addGroup(vp1);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addGroup(vp2);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addGroup(vp3);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vs1.addComponent(coverartLabel);

        vs1.addGroup(vp4);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addGroup(vp5);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addGroup(vp6);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vs1.addGroup(vp7);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);

        vs1.addGroup(vp8);
        // The artist-artwork summary gets its own row, not a baseline group. This is because the
        // wrapped HTML label can be several lines tall.
        vs1.addComponent(artistArtworkFields, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);

        vs1.addGroup(vp9);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addGroup(vp10);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addGroup(vp11);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);

        vs1.addContainerGap();

        layout.setVerticalGroup(vs1);
    }

    /**
     * Follows the add-artist-artwork checkbox. It switches the types label, the summary, the
     * update button, the artist save combo and the save-all checkbox on or off together. The
     * folder entry and its browse button are left to EnableSaveAllArtistArtworkFolderEnabler,
     * which looks only at the save-all checkbox's selection.
     */
    class ArtistArtworkFieldsEnabler implements ItemListener {
        public ArtistArtworkFieldsEnabler() {

        }

        public void itemStateChanged(ItemEvent e) {
            if (isAddArtistArtwork.isSelected()) {
                artistArtworkFieldsLabel.setEnabled(true);
                artistArtworkFields.setEnabled(true);
                artistArtworkButton.setEnabled(true);
                artistArtworkSaveFsButtonGroup.label.setEnabled(true);
                artistArtworkSaveFsButtonGroup.getCombo().setEnabled(true);
                isSaveAllArtistArtworkFolder.setEnabled(true);
            } else {
                artistArtworkFieldsLabel.setEnabled(false);
                artistArtworkFields.setEnabled(false);
                artistArtworkButton.setEnabled(false);
                artistArtworkSaveFsButtonGroup.label.setEnabled(false);
                artistArtworkSaveFsButtonGroup.getCombo().setEnabled(false);
                isSaveAllArtistArtworkFolder.setEnabled(false);
            }
        }

    }

    class ArtistArtworkButtonListener implements ActionListener {
        public ArtistArtworkButtonListener() {

        }

        public void actionPerformed(ActionEvent ae) {
            // The dialog gets the same artistArtworkRaw builder, not a copy of its text. That lets
            // it change the value this panel later saves.
            EditFieldListDialog editMask = new ArtistArtworkFieldListDialog(sfsd, artistArtworkRaw, TextLabel.FIND_ARTIST_ARTWORK_TYPES.getMsg(), TextLabel.FIND_ARTIST_ARTWORK_TYPES_TOOLTIP.getMsg());
            editMask.setVisible(true);
            // The summary is rebuilt from the shared builder only after setVisible returns, so it
            // shows whatever the dialog left in it.
            artistArtworkFields.setText(ArtistArtworkField.convertUserPreferenceToCommaSeperatedWrappedHtml(artistArtworkRaw.toString()));
        }
    }

    /**
     * Enables the cover-art filename field unless the file-system combo is set to NO. The check
     * compares the combo's index with NO's ordinal, so it depends on the combo items being added
     * in the same positions as the enum ordinals.
     */
    class EnableAdditionalFieldsDependingOnIfSavingArtworkToFilesystem implements ActionListener {
        public EnableAdditionalFieldsDependingOnIfSavingArtworkToFilesystem() {

        }

        public void actionPerformed(ActionEvent e) {
            if (saveFsButtonGroup.getCombo().getSelectedIndex() != SaveArtworkToFilesystemOptions.NO.ordinal()) {
                savedFilenameArtwork.setEnabled(true);
            } else {
                savedFilenameArtwork.setEnabled(false);
            }
        }
    }

    @Override
    public void showAdvanced(JButton button) {

    }

    /**
     * Sets only the controls to the defaults, and preferences stay untouched until saveChanges.
     * setSelectedIndex and setSelected fire the listeners already attached, so the enabled states
     * follow. A checkbox whose state does not change fires no item event, but its dependents
     * already match that state.
     */
    @Override
    public void reset() {
        maxImageSize.setText(String.valueOf(UserPreferences.getInstance().getDefaultMaxImageSize()));
        minImageSize.setText(String.valueOf(UserPreferences.getInstance().getDefaultMinImageSize()));
        saveEmbeddedButtonGroup.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultEmbedArtwork());
        saveFsButtonGroup.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultFsArtwork());
        savedFilenameArtwork.setText(UserPreferences.getInstance().getDefaultSaveArtworkFilename());
        // A new builder replaces the old one rather than being changed in place. Any dialog that
        // still holds the previous builder will no longer affect what is saved.
        artistArtworkRaw = new StringBuilder(UserPreferences.getInstance().getDefaultArtistArtworkField());
        artistArtworkFields.setText(ArtistArtworkField.convertUserPreferenceToCommaSeperatedWrappedHtml(artistArtworkRaw.toString()));
        isAddArtistArtwork.setSelected(UserPreferences.getInstance().isDefaultAddArtistArtwork());
        artistArtworkSaveFsButtonGroup.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultFsArtistArtwork());
        isSaveAllArtistArtworkFolder.setSelected(UserPreferences.getInstance().isDefaultSaveAllArtistArtworkFilesToFolder());
        saveAllArtistArtworkEntry.setText(UserPreferences.getInstance().getDefaultAllArtistArtworkFolder());
    }

    /**
     * Returns false at the first failed check, after showing its message, and writes nothing in
     * that case. All preference writes happen together at the end, only after every check has
     * passed.
     */
    @Override
    public boolean saveChanges() {
        // These blank checks use the untrimmed text, so "  " gets past them. The trimmed parse
        // below then fails on it and shows the same blank message.
        if (Strings.isNullOrEmpty(maxImageSize.getText())) {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MAX_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }
        if (Strings.isNullOrEmpty(minImageSize.getText())) {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MIN_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }
        // The filename is required even when the file-system combo is NO and the field is
        // disabled.
        if (Strings.isNullOrEmpty(savedFilenameArtwork.getText().trim())) {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_SAVE_COVERART_NAME_BLANK.getMsg());
            return false;
        }

        //Check the folder is specified and exists
        if (isSaveAllArtistArtworkFolder.isSelected()) {
            String folderPath = saveAllArtistArtworkEntry.getText();
            if (folderPath.length() == 0) {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_ALL_ARTIST_ARTWORK_FOLDER_NOT_SPECIFIED.getMsg());
                return false;
            }
            File folder = new File(folderPath);
            if (!folder.exists()) {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_ALL_ARTIST_ARTWORK_FOLDER_NOT_EXIST.getMsg(folder.getAbsolutePath()));
                return false;
            }
        }

        // Both sizes are parsed from the trimmed text before anything is written. Text that is
        // not a plain decimal number is rejected with the matching size message.
        Integer maxSize;
        Integer minSize;
        try {
            // Integer.valueOf accepts an optional sign and decimal digits only. For example, "500"
            // gives 500, while "12.5" or "abc" throw and show the max-size message.
            maxSize = Integer.valueOf(maxImageSize.getText().trim());
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MAX_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }
        try {
            minSize = Integer.valueOf(minImageSize.getText().trim());
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MIN_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }
        UserPreferences.getInstance().setMaxImageSize(maxSize);
        UserPreferences.getInstance().setMinImageSize(minSize);
        // getCurrentValue comes from ButtonGroupRow. Each combo's selection is stored through it
        // as the preference value.
        UserPreferences.getInstance().setEmbedArtwork(saveEmbeddedButtonGroup.getCurrentValue());
        UserPreferences.getInstance().setFsArtwork(saveFsButtonGroup.getCurrentValue());
        UserPreferences.getInstance().setSaveArtworkFilename(savedFilenameArtwork.getText().trim());
        UserPreferences.getInstance().setArtistArtworkField(artistArtworkRaw.toString());
        UserPreferences.getInstance().setAddArtistArtwork(isAddArtistArtwork.isSelected());
        UserPreferences.getInstance().setFsArtistArtwork(artistArtworkSaveFsButtonGroup.getCurrentValue());
        UserPreferences.getInstance().setSaveAllArtistArtworkFilesToFolder(isSaveAllArtistArtworkFolder.isSelected());
        // The folder text is saved untrimmed, and it is saved even when the save-all checkbox is
        // off. The path is therefore kept for later use.
        UserPreferences.getInstance().setAllArtistArtworkFolder(saveAllArtistArtworkEntry.getText());


        return true;
    }

    /**
     * Combo of three cover-art embedding modes, shown by index in the order Always, Better
     * quality, If empty. headerAlways and headerIfEmpty come from ButtonGroupRow, and only the
     * better-quality label is defined here.
     */
    class EmbedArtworkButtonGroupRow extends ButtonGroupRow {
        String headerBetter = TextLabel.MATCH_BETTER_QUALITY_LABEL.getMsg();

        public EmbedArtworkButtonGroupRow(String labelText, Integer currentValue) {
            // Values beyond the three listed options fall back to IF_EMPTY
            if (currentValue > 2) {
                currentValue = ReplaceCoverArtFieldOptions.IF_EMPTY.ordinal();
            }
            label = new SongKongLabel(labelText, false);
            combo = new JComboBox<>();
            combo.addItem(headerAlways);
            combo.addItem(headerBetter);
            combo.addItem(headerIfEmpty);
            combo.setSelectedIndex(currentValue);
        }
    }

    /**
     * Combo of the three SaveArtworkToFilesystemOptions names, added in NO, YES_OVERWRITE,
     * YES_NO_OVERWRITE order. The stored value is used directly as the selected index. Both the
     * cover-art row and the artist-artwork row use this class.
     */
    class ArtworkSavetoFsButtonGroupRow extends ButtonGroupRow {

        public ArtworkSavetoFsButtonGroupRow(String labelText, Integer currentValue) {
            label = new SongKongLabel(labelText, false);
            combo = new JComboBox<>();
            combo.addItem(SaveArtworkToFilesystemOptions.NO.getName());
            combo.addItem(SaveArtworkToFilesystemOptions.YES_OVERWRITE.getName());
            combo.addItem(SaveArtworkToFilesystemOptions.YES_NO_OVERWRITE.getName());
            combo.setSelectedIndex(currentValue);
        }
    }
}
