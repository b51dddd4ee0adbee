/*
 * Builds the start dialog's basic options panel: checkboxes and combos seeded from
 * UserPreferences, plus a grid of read-only base and sub folder fields with left and right buttons
 * for each distinct folder derived from the main window's folder field. The constructor creates
 * the components, fills five index-aligned lists through makeGuiForBaseSubFolder, lays everything
 * out with GroupLayout, and adds a scroll pane when there are more than five folder rows.
 * ShiftToBase and ShiftToSub move one path element between a row's two fields. saveChanges writes
 * the widget states back to preferences and rebuilds the FileMapping base folders from the base
 * fields.
 */
package com.bravaza.songkong.ui.startdialog;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.multiselectoption.ComboLabel;
import com.bravaza.songkong.analyse.multiselectoption.DistinctBaseSubFolder;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.util.Platform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Basic Commonly used options
 * <p/>
 * <p>
 * Are Displayed by Default
 */
public class BasicOptions extends OptionsPanel {
    /**
     * Built in the constructor from the main window's folder text; saveChanges clears its base
     * mappings and refills them from the base folder fields.
     */
    protected FileMapping fileMapping;

    /**
     * Returns the panel's own list, so callers see later additions and any changes they make
     * affect this panel.
     */
    public List<Path> getDistinctFolders() {
        return distinctFolders;
    }

    public FileMapping getFileMapping() {
        return fileMapping;
    }

    private JCheckBox isPreviewOnlyCheckbox;
    private JCheckBox isIgnorePreviouslyCheckedCheckbox;
    private ComboLabel actionIfAlreadyHaveMatch;
    private JCheckBox isModifyArtworkCheckbox;
    private JCheckBox isModifyGenresCheckbox;
    private JCheckBox isModifyMoodsCheckbox;
    private JCheckBox isMatchByFolderCheckbox;
    private JCheckBox isMatchAllSongsOnReleaseCheckbox;

    private ComboLabel renameFile;
    private JCheckBox isSaveChangesToItunesCheckbox;

    private JLabel baseFolderLabel;
    private JLabel subFolderLabel;

    /**
     * Five parallel lists: entry i in each belongs to the same folder row, so the vertical layout
     * loop and saveChanges can index them together.
     */
    private List<Path>distinctFolders  = new ArrayList<>();
    private List<JTextField> baseFolders = new ArrayList<>();
    private List<JTextField> subFolders = new ArrayList<>();
    private List<JButton> pushFolderLefts = new ArrayList<>();
    private List<JButton> pushFolderRights = new ArrayList<>();

    /**
     * isFixSongs is passed only to FileMapping.configureBaseFolders, which decides how the folder
     * rows are first split.
     */
    public BasicOptions(boolean isFixSongs) {
        //Base Panel that we holds all the contents
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs3 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs4 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs5 = layout.createSequentialGroup();


        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp2 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp3 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp4 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp5 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp6 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp7 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp8 = layout.createParallelGroup();

        // Center alignment keeps the components in one row vertically centred against each other;
        // vp0 holds the preview box and vp8 holds the two folder column headings.
        GroupLayout.ParallelGroup vp0 = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
        GroupLayout.ParallelGroup vp8 = layout.createParallelGroup(GroupLayout.Alignment.CENTER);


        // The single vertical sequence; components are added to it top to bottom in display order.
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();

        //Construct the option components, preview is forced on for lite or reverted licenses
        if (LicenseType.isLite() || LicenseType.isLicenseReverted()) {
            // For lite or reverted licenses the box is shown ticked and disabled; saveChanges
            // applies the same license test and stores preview as true whatever the box shows.
            isPreviewOnlyCheckbox = new JCheckBox(TextLabel.MATCH_IS_PREVIEW.getMsg(), true);
            isPreviewOnlyCheckbox.setEnabled(false);
        } else {
            isPreviewOnlyCheckbox = new JCheckBox(TextLabel.MATCH_IS_PREVIEW.getMsg(), UserPreferences.getInstance().isPreview());
        }
        isPreviewOnlyCheckbox.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.MATCH_IS_PREVIEW_TOOLTIP.getMsg()));

        isIgnorePreviouslyCheckedCheckbox = userOptionCheckbox(UserOption.IS_IGNORE_PREVIOUSLY_CHECKED_FILES, UserPreferences.getInstance().isIgnorePreviouslyCheckedFiles());
        actionIfAlreadyHaveMatch = userOptionCombo(UserOption.ACTION_IF_ALREADY_MATCHED, UserPreferences.getInstance().getActionIfSongAlreadyMatched());
        isModifyArtworkCheckbox = userOptionCheckbox(UserOption.MODIFY_ARTWORK, UserPreferences.getInstance().isModifyArtwork());
        isModifyGenresCheckbox = userOptionCheckbox(UserOption.MODIFY_GENRES, UserPreferences.getInstance().isModifyGenres());
        // Built directly rather than through userOptionCheckbox, so its label and tooltip come
        // from separate TextLabel entries set here.
        isModifyMoodsCheckbox = new JCheckBox(TextLabel.MENU_MODIFY_ACOUSTIC_ATTRIBUTES.getMsg(), UserPreferences.getInstance().isModifyAcousticAnalysisOption());

        isModifyMoodsCheckbox.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.MENU_MODIFY_ACOUSTIC_ATTRIBUTES_TOOLTIP.getMsg()));
        // With a full license the acoustic option is cleared and locked, so the user cannot turn
        // it on from this panel.
        if (LicenseType.isFull()) {
            isModifyMoodsCheckbox.setEnabled(false);
            isModifyMoodsCheckbox.setSelected(false);
        }
        isMatchByFolderCheckbox = userOptionCheckbox(UserOption.MATCH_BY_FOLDER_ONLY, UserPreferences.getInstance().isMatchByFolderOnly());
        isMatchAllSongsOnReleaseCheckbox = userOptionCheckbox(UserOption.MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY, UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly());

        // Only the option label differs between the two branches; both read and later write the
        // same isUpdateItunes preference.
        if (SongKong.songKong.config.isMacosMusicSupported()) {
            isSaveChangesToItunesCheckbox = userOptionCheckbox(UserOption.UPDATE_MUSIC_APP, UserPreferences.getInstance().isUpdateItunes());
        } else {
            isSaveChangesToItunesCheckbox = userOptionCheckbox(UserOption.UPDATE_ITUNES, UserPreferences.getInstance().isUpdateItunes());
        }

        renameFile = userOptionCombo(UserOption.RENAME_FILE, UserPreferences.getInstance().getRenameFile());

        baseFolderLabel = new JLabel(TextLabel.BASEFOLDER.getMsg());
        baseFolderLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.BASEFOLDER_TOOLTIP.getMsg()));
        subFolderLabel = new JLabel(TextLabel.SUBFOLDER.getMsg());
        subFolderLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.SUBFOLDER_TOOLTIP.getMsg()));

        // The folder text from the main window is the source of the rows; the false argument is
        // passed through unchanged to FileMapping.
        fileMapping = new FileMapping(SongKong.mainWindow.getFolderField().getText(), false);
        fileMapping.configureBaseFolders(isFixSongs);

        // One row of widgets is created per returned DistinctBaseSubFolder, in the order
        // calcBaseFolders returns them.
        List<DistinctBaseSubFolder> dbsfs = DistinctBaseSubFolder.calcBaseFolders(fileMapping);
        for (DistinctBaseSubFolder next : dbsfs) {
            makeGuiForBaseSubFolder(next);
        }

        //Horizontal
        hp7.addComponent(actionIfAlreadyHaveMatch.getLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(renameFile.getLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        // hp7 holds the two combo labels and hp8 the two combos; hs4 places them side by side so
        // both combos start at the same x position.
        hp8.addComponent(actionIfAlreadyHaveMatch.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(renameFile.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        hs4.addGroup(hp7)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(hp8);

        hp1.addComponent(isPreviewOnlyCheckbox);
        hp1.addComponent(isIgnorePreviouslyCheckedCheckbox);
        hp1.addGroup(hs4);
        hp1.addGroup(hs5);
        hp1.addComponent(isModifyArtworkCheckbox);
        hp1.addComponent(isModifyGenresCheckbox);
        hp1.addComponent(isModifyMoodsCheckbox);
        hp1.addComponent(isMatchByFolderCheckbox);
        hp1.addComponent(isMatchAllSongsOnReleaseCheckbox);
        // The iTunes or Music checkbox is only laid out on OS X or Windows, but it is still
        // created, reset and saved on every platform.
        if (Platform.isOSXOrWindows()) {
            hp1.addComponent(isSaveChangesToItunesCheckbox);
        }
        // hp2 is the base folder column, hp3 the sub folder column, hp4 the left buttons and hp5
        // the right buttons; each starts with its heading or first row.
        hp2.addComponent(baseFolderLabel);
        for (JTextField baseFolder : baseFolders) {
            hp2.addComponent(baseFolder);
        }
        hp3.addComponent(subFolderLabel);
        for (JTextField subFolder : subFolders) {
            hp3.addComponent(subFolder);
        }

        for (JButton pushFolderLeft : pushFolderLefts) {
            hp4.addComponent(pushFolderLeft);
        }

        for (JButton pushFolderRight : pushFolderRights) {
            hp5.addComponent(pushFolderRight);
        }

        hs1.addGroup(hp4)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(hp5);

        hs3.addGroup(hp2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(hp3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(hs1);

        // hp6 stacks the options column and the folder grid so both share the same left edge
        // inside the container gaps.
        hp6.addGroup(hp1)
                .addGroup(hs3);

        hs2.addContainerGap()
                .addGroup(hp6)
                .addContainerGap();

        layout.setHorizontalGroup(hs2);

        vs1.addContainerGap();
        vp0.addComponent(isPreviewOnlyCheckbox);
        vs1.addGroup(vp0);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        addToMainVertical(layout, vs1, isIgnorePreviouslyCheckedCheckbox);
        addToMainVertical(layout, vs1, actionIfAlreadyHaveMatch);
        addToMainVertical(layout, vs1, renameFile);
        addToMainVertical(layout, vs1, isModifyArtworkCheckbox);
        addToMainVertical(layout, vs1, isModifyGenresCheckbox);
        addToMainVertical(layout, vs1, isModifyMoodsCheckbox);
        addToMainVertical(layout, vs1, isMatchByFolderCheckbox);
        addToMainVertical(layout, vs1, isMatchAllSongsOnReleaseCheckbox);
        if (Platform.isOSXOrWindows()) {
            addToMainVertical(layout, vs1, isSaveChangesToItunesCheckbox);
        }
        // Both column headings share one row, directly above the first folder row.
        vp8.addComponent(baseFolderLabel).addComponent(subFolderLabel);
        vs1.addGroup(vp8);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);

        // Each folder row is a centred group of the four components at index i; this relies on the
        // four lists having the same length, which makeGuiForBaseSubFolder guarantees.
        for (int i = 0; i < baseFolders.size(); i++) {
            GroupLayout.ParallelGroup vpTemp = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
            vpTemp.addComponent(baseFolders.get(i), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(subFolders.get(i), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pushFolderLefts.get(i))
                    .addComponent(pushFolderRights.get(i));

            vs1.addGroup(vpTemp);
            vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        }
        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);

        // Rows beyond five get a scroll pane with an always-visible vertical bar; for example six
        // folders scroll while five are shown inline.
        if (baseFolders.size() > 5) {
            JScrollPane scrollpane = new JScrollPane(innerPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            super.wrapContentsPanel(scrollpane);
        } else {
            super.wrapContentsPanel(innerPanel);
        }
    }

    /**
     * Make GUI for Base/Folder pair
     *
     * @param next the distinct folder split into base and sub folder
     */
    private void makeGuiForBaseSubFolder(DistinctBaseSubFolder next) {
        // The fields are read-only, so their text changes only through the shift buttons.
        JTextField baseFolder = new JTextField(next.getBase());

        JTextField subFolder = new JTextField(next.getSub());
        baseFolder.setEditable(false);
        subFolder.setEditable(false);

        JButton pushFolderLeft = new JButton(Icons.LEFT_GREY.getIconSmall());
        pushFolderLeft.setToolTipText(MultiLineTooltips.splitToolTip((InfoMessage.MSG_SHIFT_BASE_OR_SUB_FOLDER_TOOLTIP.getMsg())));
        // Each listener captures this row's two fields, so a click only affects its own row.
        pushFolderLeft.addActionListener(new ShiftToBase(baseFolder, subFolder));
        JButton pushFolderRight = new JButton(Icons.RIGHT_GREY.getIconSmall());
        pushFolderRight.setToolTipText(MultiLineTooltips.splitToolTip(InfoMessage.MSG_SHIFT_BASE_OR_SUB_FOLDER_TOOLTIP.getMsg()));
        pushFolderRight.addActionListener(new ShiftToSub(baseFolder, subFolder));

        // All five lists are appended together so their indices stay aligned for layout and
        // saveChanges.
        distinctFolders.add(next.getDistinctFolder());
        baseFolders.add(baseFolder);
        subFolders.add(subFolder);
        pushFolderLefts.add(pushFolderLeft);
        pushFolderRights.add(pushFolderRight);
    }


    /**
     * Reset to user options to default values
     */
    @Override
    public void reset() {
        // Only the editable options are reset; the preview checkbox and the folder rows are left
        // as they are.
        isIgnorePreviouslyCheckedCheckbox.setSelected(UserPreferences.getInstance().isDefaultIgnorePreviouslyCheckedFiles());
        actionIfAlreadyHaveMatch.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultActionIfSongAlreadyMatched());
        isModifyArtworkCheckbox.setSelected(UserPreferences.getInstance().isDefaultModifyArtwork());
        isModifyGenresCheckbox.setSelected(UserPreferences.getInstance().isDefaultModifyGenres());
        isModifyMoodsCheckbox.setSelected(UserPreferences.getInstance().isDefaultModifyAcousticAnalysisOption());
        isMatchByFolderCheckbox.setSelected(UserPreferences.getInstance().isDefaultMatchByFolderOnly());
        isMatchAllSongsOnReleaseCheckbox.setSelected(UserPreferences.getInstance().isDefaultAllSongsOnReleaseOnly());
        renameFile.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultRenameFile());
        isSaveChangesToItunesCheckbox.setSelected(UserPreferences.getInstance().isDefaultUpdateItunes());
    }

    /**
     * Save User Options to User Preferences
     *
     * @return always true
     */
    @Override
    public boolean saveChanges() {
        UserPreferences up = UserPreferences.getInstance();
        // Mirrors the constructor's license test so a forced preview is stored even if the
        // checkbox state were changed.
        if (LicenseType.isLite() || LicenseType.isLicenseReverted()) {
            up.setPreview(true);
        } else {
            up.setPreview(isPreviewOnlyCheckbox.isSelected());
        }

        up.setIgnorePreviouslyCheckedFiles(isIgnorePreviouslyCheckedCheckbox.isSelected());
        up.setActionIfSongAlreadyMatched(actionIfAlreadyHaveMatch.getCombo().getSelectedIndex());
        up.setModifyArtwork(isModifyArtworkCheckbox.isSelected());
        up.setModifyGenres(isModifyGenresCheckbox.isSelected());
        up.setModifyAcousticAnalysisOption(isModifyMoodsCheckbox.isSelected());
        up.setMatchByFolderOnly(isMatchByFolderCheckbox.isSelected());
        up.setAllSongsOnReleaseOnly(isMatchAllSongsOnReleaseCheckbox.isSelected());
        up.setRenameFile(renameFile.getCombo().getSelectedIndex());
        up.setUpdateItunes(isSaveChangesToItunesCheckbox.isSelected());

        //Set the base folders attribute of FileMapper
        fileMapping.getPathToBaseMapping().clear();
        fileMapping.getBaseToPathMapping().clear();
        for (int i = 0; i < distinctFolders.size(); i++) {
            fileMapping.setBaseFolder(distinctFolders.get(i), Paths.get(baseFolders.get(i).getText()));
        }

        return true;
    }

    /**
     * Move the first element of the Sub Folder onto the end of the Base Folder
     */
    private class ShiftToBase implements ActionListener {
        private JTextField baseFolder;
        private JTextField subFolder;

        public ShiftToBase(JTextField baseFolder, JTextField subFolder) {
            this.baseFolder = baseFolder;
            this.subFolder = subFolder;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // Moves the first sub element onto the base: base /music with sub Rock/Album
                // becomes base /music/Rock and sub Album.
                Path baseFolderFile = Paths.get(baseFolder.getText());
                Path subFolderFile = Paths.get(subFolder.getText());

                Path newBaseFolder = baseFolderFile.resolve(subFolderFile.getName(0));
                // A sub with a single element is moved whole: base /music with sub Album becomes
                // base /music/Album and sub empty. An empty sub parses to one empty element, so
                // resolve leaves the base unchanged.
                if (subFolderFile.getNameCount() > 1) {
                    Path newSubFolder = subFolderFile.subpath(1, subFolderFile.getNameCount());
                    baseFolder.setText(Strings.nullToEmpty(newBaseFolder.toString()));
                    subFolder.setText(Strings.nullToEmpty(newSubFolder.toString()));        //Ensure that scroll bars at left

                    // Caret position 0 scrolls each field to show the start of its path.
                    baseFolder.setCaretPosition(0);
                    subFolder.setCaretPosition(0);
                } else {
                    //If Sub Contains only one item we just add all the current Base to new base, new Sub is empty
                    baseFolder.setText(Strings.nullToEmpty(newBaseFolder.toString()));
                    subFolder.setText("");

                    baseFolder.setCaretPosition(0);
                    subFolder.setCaretPosition(0);
                }
            } catch (InvalidPathException ipe) {
                MainWindow.logger.log(Level.SEVERE, ipe.getMessage(), ipe);
            }

        }
    }

    /**
     * Move the last element of the Base Folder onto the start of the Sub Folder
     */
    private class ShiftToSub implements ActionListener {
        private JTextField baseFolder;
        private JTextField subFolder;

        public ShiftToSub(JTextField baseFolder, JTextField subFolder) {
            this.baseFolder = baseFolder;
            this.subFolder = subFolder;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // Moves the last base element to the front of the sub: base /music/Rock with sub
                // Album becomes base /music and sub Rock/Album.
                Path baseFolderFile = Paths.get(baseFolder.getText());
                Path subFolderFile = Paths.get(subFolder.getText());
                // A root-only base such as / has zero name elements, so there is nothing to move
                // and the click does nothing.
                if (baseFolderFile.getNameCount() > 0) {
                    // subpath takes just the last base element; resolving the old sub against it
                    // prepends that element, and an empty sub yields just that element, for
                    // example Rock.
                    Path newSubFolder = baseFolderFile.subpath(baseFolderFile.getNameCount() - 1, baseFolderFile.getNameCount()).resolve(subFolderFile);
                    Path newBaseFolder = baseFolderFile.getParent();
                    baseFolder.setText(Strings.nullToEmpty(newBaseFolder.toString()));
                    baseFolder.setCaretPosition(0);
                    subFolder.setText(Strings.nullToEmpty(newSubFolder.toString()));
                    subFolder.setCaretPosition(0);
                }
            } catch (InvalidPathException ipe) {
                MainWindow.logger.log(Level.SEVERE, ipe.getMessage(), ipe);
            }
        }
    }

    /**
     * The button's current text decides the mode: if it reads as the show-advanced label, the two
     * advanced checkboxes are shown, otherwise they are hidden; every other option stays visible
     * in both modes.
     */
    @Override
    public void showAdvanced(JButton button) {
        //Show Advanced
        if (button.getText().equals(TextLabel.SHOW_ADVANCED_BUTTON.getMsg())) {
            isIgnorePreviouslyCheckedCheckbox.setVisible(true);
            isMatchAllSongsOnReleaseCheckbox.setVisible(true);
        }
        //Basic
        else {
            isIgnorePreviouslyCheckedCheckbox.setVisible(false);
            isMatchAllSongsOnReleaseCheckbox.setVisible(false);
        }
    }


}
