/*
 * Builds the Swing options panel for artist artwork preferences, seeding each widget from the
 * UserPreferences singleton when it is constructed. The user edits the widgets, and saveChanges
 * validates them and writes them back, while reset loads the default values into the widgets only.
 * Two ItemListeners keep rows enabled or disabled to match their checkboxes, and they are also
 * called once by hand at the end of construction to set the starting state. One button opens a
 * field-list dialog that is handed the shared artistArtworkRaw builder, and the folder button
 * opens a directory chooser that differs on macOS. The constructor must create every component
 * before configureHorizontal and configureVertical run, because both place every field in the
 * GroupLayout.
 */
package com.bravaza.songkong.ui.startdialog;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.ArtistArtworkField;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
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
 * Edited values live only in the widgets and in artistArtworkRaw until saveChanges copies them
 * into UserPreferences, so closing the panel without saving leaves the stored preferences as they
 * were.
 */
public class ArtistArtworkOptions extends OptionsPanel
{

    /**
     * Holds the maximum size as decimal text; saveChanges turns it into an Integer with
     * Integer.valueOf and refuses to save if that throws.
     */
    JTextField artistMaxImageSize;

    /**
     * Same rule as the maximum field: the text must parse as an Integer or saveChanges returns
     * false.
     */
    JTextField artistMinImageSize;

    private ButtonGroupRow artistArtworkSaveFsButtonGroup;

    private JCheckBox isAddArtistArtwork;

    private JLabel artistArtworkFieldsLabel;

    private JLabel artistArtworkFields;
    JLabel maxImageSizeLabel;
    JLabel minImageSizeLabel;
    private JButton artistArtworkButton;
    /**
     * Raw preference string for the artwork types, kept as a mutable builder because the edit
     * dialog is handed this object; reset replaces it with a new builder holding the default
     * value.
     */
    private StringBuilder artistArtworkRaw;
    private JCheckBox isSaveAllArtistArtworkFolder;
    private JLabel saveAllArtworkPathLabel;
    private JTextField saveAllArtistArtworkEntry;
    private JButton saveAllArtistArtworkFolderButton;

    /**
     * Owner dialog, passed on to the artwork types edit dialog so that dialog has a parent.
     */
    private StartFixSongsDialog sfsd;

    /**
     * Creates the artist artwork options panel
     */
    public ArtistArtworkOptions(StartFixSongsDialog sfsd)
    {
        this.sfsd = sfsd;

        //Main Panel
        JPanel innerPanel = new JPanel();
        // GroupLayout needs every component it manages to appear in both the horizontal and the
        // vertical group, which configureHorizontal and configureVertical set up at the end of the
        // constructor.
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);
        maxImageSizeLabel  = new SongKongLabel(TextLabel.ARTWORK_MAX_IMAGE_SIZE_LABEL.getMsg());
        maxImageSizeLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.ARTWORK_MAX_IMAGE_SIZE_TOOLTIP.getMsg()));
        // The 5 is a preferred width in columns; it does not limit how many digits can be typed,
        // so the parse in saveChanges is the only check.
        artistMaxImageSize = new JTextField(String.valueOf(UserPreferences.getInstance().getMaxArtistImageSize()), 5);

        minImageSizeLabel  = new SongKongLabel(TextLabel.ARTWORK_MIN_IMAGE_SIZE_LABEL.getMsg());
        minImageSizeLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.ARTWORK_MIN_IMAGE_SIZE_TOOLTIP.getMsg()));
        artistMinImageSize = new JTextField(String.valueOf(UserPreferences.getInstance().getMinArtistImageSize()), 5);

        isAddArtistArtwork = new JCheckBox(TextLabel.ARTIST_ARTWORK_ADD.getMsg(), UserPreferences.getInstance().isAddArtistArtwork());
        isAddArtistArtwork.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.ARTIST_ARTWORK_ADD_TOOLTIP.getMsg()));
        // Item listeners fire only on later state changes, so this one does not run for the value
        // loaded here; the check near the end of the constructor covers the starting state.
        isAddArtistArtwork.addItemListener(new ArtistArtworkFieldsEnabler());
        if(LicenseType.isFull())
        {
            isAddArtistArtwork.setEnabled(false);
        }



        artistArtworkFieldsLabel = new SongKongLabel(TextLabel.FIND_ARTIST_ARTWORK_TYPES.getMsg());
        artistArtworkFieldsLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.FIND_ARTIST_ARTWORK_TYPES_TOOLTIP.getMsg(),100));

        // Seeded with the stored string; the update button's dialog and saveChanges both read this
        // same builder, so whatever text it holds when saving is what gets stored.
        artistArtworkRaw = new StringBuilder(UserPreferences.getInstance().getArtistArtworkField());
        artistArtworkFields = new JLabel(ArtistArtworkField.convertUserPreferenceToCommaSeperatedWrappedHtml(artistArtworkRaw.toString()));
        artistArtworkButton = new JButton(TextLabel.UPDATEBUTTON.getMsg());
        artistArtworkButton.addActionListener(new ArtistArtworkButtonListener());


        //Save Artist Artwork
        artistArtworkSaveFsButtonGroup = new ArtworkSavetoFsButtonGroupRow(
                UserOption.SAVE_ARTIST_ARTWORK_FS.getLabelMsg(),
                UserPreferences.getInstance().getFsArtistArtwork()
        );
        artistArtworkSaveFsButtonGroup.label.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.SAVE_ARTIST_ARTWORK_FS.getTooltipMsg()));

        //Save all option
        isSaveAllArtistArtworkFolder = userOptionCheckbox(UserOption.IS_SAVE_ALL_ARTIST_ARTWORK,
            UserPreferences.getInstance().isSaveAllArtistArtworkFilesToFolder());
        // Kept in a local so it can be called directly below, as well as registered as a listener.
        EnableSaveAllArtistArtworkFolderEnabler saveAllEnabler = new EnableSaveAllArtistArtworkFolderEnabler();
        isSaveAllArtistArtworkFolder.addItemListener(saveAllEnabler);
        String saveAllArtistArtworkFolder = UserPreferences.getInstance().getAllArtistArtworkFolder();
        saveAllArtworkPathLabel = new JLabel(TextLabel.SAVE_MOVE_FOLDER_LABEL.getMsg());
        saveAllArtistArtworkFolderButton = new JButton(TextLabel.DIRECTORY_READBUTTON.getMsg());
        saveAllArtistArtworkEntry = new JTextField(saveAllArtistArtworkFolder);
        // The listener is given the entry field so the chosen folder path is written straight into
        // it.
        saveAllArtistArtworkFolderButton.addActionListener(new ListenForAllArtistArtworkFolderButton(saveAllArtistArtworkEntry));
        // Passing null works because the enabler reads only the checkbox state and never the
        // event; this sets the folder row to match the loaded preference before anything is shown.
        saveAllEnabler.itemStateChanged(null);
        // The artist artwork enabler only reacts to later changes, so an unticked box disables
        // its rows here, after the folder row has been set.
        if (!isAddArtistArtwork.isSelected())
        {
            new ArtistArtworkFieldsEnabler().itemStateChanged(null);
        }
        // Both layout methods reference every widget field, so they must run after all the widgets
        // above exist.
        configureHorizontal(layout);
        configureVertical(layout);

        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Opens the dialog for editing the artist artwork types and shows the result
     */
    class ArtistArtworkButtonListener implements ActionListener
    {
        public ArtistArtworkButtonListener()
        {

        }

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // Reads the artistArtworkRaw field at click time, so after reset has swapped in a new
            // builder, the dialog edits the new one.
            EditFieldListDialog editMask = new ArtistArtworkFieldListDialog(sfsd, artistArtworkRaw, TextLabel.FIND_ARTIST_ARTWORK_TYPES.getMsg(), TextLabel.FIND_ARTIST_ARTWORK_TYPES_TOOLTIP.getMsg());
            editMask.setVisible(true);
            // The label is recomputed from the builder once setVisible returns, so it shows
            // whatever text the builder holds after the dialog closes.
            artistArtworkFields.setText(ArtistArtworkField.convertUserPreferenceToCommaSeperatedWrappedHtml(artistArtworkRaw.toString()));
        }
    }

    /**
     * Lets the user pick a directory and writes its path into the given text field; cancelling
     * leaves the field's text unchanged on both platforms.
     */
    class ListenForAllArtistArtworkFolderButton implements ActionListener
    {
        private JTextField entry = null;

        public ListenForAllArtistArtworkFolderButton(JTextField entry)
        {
            this.entry = entry;
        }

        @Override
        public final void actionPerformed(ActionEvent e)
        {
            if (Platform.isOSX())
            {
                // On macOS this system property makes the native FileDialog choose folders instead
                // of files, so it has to be set before the dialog is shown.
                System.setProperty("apple.awt.fileDialogForDirectories", "true");
                FileDialog chooser = new FileDialog(SongKong.mainWindow.frame);

                // The chooser starts in the current folder only when the entry is non-empty and
                // that path exists; otherwise it opens in its default location.
                if (!entry.getText().isEmpty())
                {
                    File currentlySelectedFolder = new File(entry.getText());
                    if (currentlySelectedFolder.exists())
                    {
                        chooser.setDirectory(currentlySelectedFolder.getPath());
                    }
                }
                SizeConstrainedDialog.centreDisplay(chooser);
                // FileDialog is modal, so setVisible(true) blocks until the user closes it and the
                // results can be read on the next lines.
                chooser.setVisible(true);
                //FileDialog returns the name of the file and the name of the directory separately
                //so they have to be combined
                String fileSelected = chooser.getFile();
                String folderSelected = chooser.getDirectory();
                // getFile returns null when the user cancels, giving a null folder and no change
                // to the entry; for example, a directory of "/Volumes/Music/" and a file of
                // "Artwork" combine to "/Volumes/Music/Artwork".
                File folder = fileSelected != null ? new File(folderSelected, fileSelected) : null;
                //Set back to false so later file dialogs select files again
                System.setProperty("apple.awt.fileDialogForDirectories", "false");
                if (folder != null)
                {
                    entry.setText(folder.getPath());
                }
            }
            else
            {

                // Other platforms use the Swing chooser restricted to directories, so the selected
                // file is always a folder.
                final JFileChooser chooser = new JFileChooser();
                chooser.updateUI();
                chooser.setLocale(Locale.getDefault());
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                if (!entry.getText().isEmpty())
                {
                    File currentlySelectedFolder = new File(entry.getText());
                    if (currentlySelectedFolder.exists())
                    {
                        chooser.setCurrentDirectory(currentlySelectedFolder);
                    }
                }

                // showOpenDialog blocks, and only APPROVE_OPTION means the user confirmed a
                // choice; cancel or error leaves the entry as it was.
                int result = chooser.showOpenDialog(SongKong.mainWindow.frame);

                if (result == JFileChooser.APPROVE_OPTION)
                {
                    entry.setText(chooser.getSelectedFile().getPath());
                }
            }
        }
    }

    /**
     * Configure the horizontal layout
     * <p/>
     *
     * @param layout
     */
    private void configureHorizontal(GroupLayout layout)
    {

        // The horizontal axis is a container gap, a parallel group of three sequences starting at
        // the same left edge, and a closing container gap.
        GroupLayout.SequentialGroup outerHorizontal = layout.createSequentialGroup();
        GroupLayout.SequentialGroup infoHorizontal = layout.createSequentialGroup();

        GroupLayout.SequentialGroup artistTagHorizontal = layout.createSequentialGroup();
        GroupLayout.SequentialGroup folderHorizontal = layout.createSequentialGroup();

        GroupLayout.ParallelGroup checkboxColumn = layout.createParallelGroup();
        GroupLayout.ParallelGroup labelColumn = layout.createParallelGroup();
        GroupLayout.ParallelGroup fieldColumn = layout.createParallelGroup();
        GroupLayout.ParallelGroup pathColumn = layout.createParallelGroup();
        GroupLayout.ParallelGroup rowsGroup = layout.createParallelGroup();

        checkboxColumn.addComponent(isAddArtistArtwork);
        labelColumn
                .addComponent(minImageSizeLabel)
                .addComponent(maxImageSizeLabel)
                .addComponent(artistArtworkSaveFsButtonGroup.label)
                .addComponent(artistArtworkFieldsLabel)
                .addComponent(isSaveAllArtistArtworkFolder, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        ;
        fieldColumn
                .addComponent(artistMinImageSize, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(artistMaxImageSize, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(artistArtworkSaveFsButtonGroup.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(artistArtworkButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(saveAllArtistArtworkFolderButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        ;

        pathColumn
                .addComponent(saveAllArtistArtworkEntry)
                .addComponent(artistArtworkFields)
        ;

        // Two gaps of 30 indent the path column by 60, twice the 30 that the label column gets, so
        // the folder entry and the artwork types text sit to the right of the labels.
        folderHorizontal.addGap(30);
        folderHorizontal.addGap(30).addGroup(pathColumn);

        // Labels share one column and their fields the next, separated by a RELATED gap, so each
        // field lines up at the same x; which label sits beside which field is decided by the rows
        // in configureVertical.
        infoHorizontal.addGap(30).addGroup(labelColumn)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(fieldColumn);


        // A parallel group lets the add checkbox, the label/field sequence and the indented path
        // sequence all start at the container's left edge, with their rows separated only
        // vertically.
        rowsGroup.addGroup(checkboxColumn)

                .addGroup(infoHorizontal)
                .addGroup(folderHorizontal)

        ;


        outerHorizontal.addContainerGap()
                .addGroup(rowsGroup)
                .addContainerGap();

        layout.setHorizontalGroup(outerHorizontal);

    }

    /**
     * Configure the vertical layout
     * <p/>
     *
     * @param layout
     */
    private void configureVertical(GroupLayout layout)
    {

        // Baseline groups align the text baselines of a label and its field in each row; the two
        // true arguments let the row resize and anchor to the baseline from the top.
        GroupLayout.ParallelGroup addRow = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup minSizeRow = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup maxSizeRow = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup fieldsButtonRow = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup fieldsRow = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup saveFsRow = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup saveAllRow = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup saveAllEntryRow = layout.createBaselineGroup(true, true);

        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        vertical.addContainerGap();
        addRow.addComponent(isAddArtistArtwork);

        minSizeRow.addComponent(minImageSizeLabel).addComponent(artistMinImageSize, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        maxSizeRow.addComponent(maxImageSizeLabel).addComponent(artistMaxImageSize, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        fieldsButtonRow.addComponent(artistArtworkFieldsLabel).addComponent(artistArtworkButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        // The artwork types text gets a row of its own beneath its label and button, which matches
        // its place in the indented path column.
        fieldsRow.addComponent(artistArtworkFields, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        saveFsRow
                .addComponent(artistArtworkSaveFsButtonGroup.label)
                .addComponent(artistArtworkSaveFsButtonGroup.combo, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        saveAllRow
                .addComponent(isSaveAllArtistArtworkFolder)
                .addComponent(saveAllArtistArtworkFolderButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        saveAllEntryRow.addComponent(saveAllArtistArtworkEntry, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        vertical.addContainerGap();
        // Rows are stacked top to bottom with UNRELATED gaps; each row must pair the same
        // components that the horizontal columns put side by side, or labels and fields will not
        // line up.
        vertical.addGroup(addRow);
        vertical.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vertical.addGroup(minSizeRow);
        vertical.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vertical.addGroup(maxSizeRow);
        vertical.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vertical.addGroup(fieldsButtonRow);
        vertical.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vertical.addGroup(fieldsRow);
        vertical.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vertical.addGroup(saveFsRow);
        vertical.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vertical.addGroup(saveAllRow);
        vertical.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vertical.addGroup(saveAllEntryRow);
        vertical.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vertical.addContainerGap();

        layout.setVerticalGroup(vertical);

    }
    /**
     * Does nothing, as this panel has no advanced section to toggle.
     */
    @Override
    public void showAdvanced(JButton button)
    {

    }

    @Override
    public void reset()
    {
        // Restores default values in the widgets only; UserPreferences is not touched until
        // saveChanges.
        artistMaxImageSize.setText(String.valueOf(UserPreferences.getInstance().getDefaultMaxArtistImageSize()));
        artistMinImageSize.setText(String.valueOf(UserPreferences.getInstance().getDefaultMinArtistImageSize()));
        // A new builder replaces the old one; the update button's listener reads the field at each
        // click, so it picks this one up.
        artistArtworkRaw = new StringBuilder(UserPreferences.getInstance().getDefaultArtistArtworkField());
        artistArtworkFields.setText(ArtistArtworkField.convertUserPreferenceToCommaSeperatedWrappedHtml(artistArtworkRaw.toString()));
        // setSelected fires the item listeners when the state actually changes, so the enabled
        // state of the rows follows the default value.
        isAddArtistArtwork.setSelected(UserPreferences.getInstance().isDefaultAddArtistArtwork());
        // The default must be a valid index for the combo's three items, 0 to 2.
        artistArtworkSaveFsButtonGroup.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultFsArtistArtwork());
        isSaveAllArtistArtworkFolder.setSelected(UserPreferences.getInstance().isDefaultSaveAllArtistArtworkFilesToFolder());
        saveAllArtistArtworkEntry.setText(UserPreferences.getInstance().getDefaultAllArtistArtworkFolder());
    }

    @Override
    public boolean saveChanges()
    {

        //Check artist Max Image Size Field
        //Cannot be blank
        if (Strings.isNullOrEmpty(artistMaxImageSize.getText()))
        {
            // Only null or empty text is caught here; text such as " " passes this check and then
            // fails the parse further down, which shows the same message.
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame,
                    InfoMessage.MSG_MAX_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }

        //Check artist Min Image Size Field
        //Cannot be blank
        if (Strings.isNullOrEmpty(artistMinImageSize.getText()))
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame,
                    InfoMessage.MSG_MIN_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }


        //If option exists it cannot be blank
        if(isSaveAllArtistArtworkFolder.isSelected())
        {
            //Check the option has been specified
            String folderPath = saveAllArtistArtworkEntry.getText();
            // With saving to a single folder ticked, an empty path blocks the save before any file
            // system check is made.
            if (folderPath.length() == 0)
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_ALL_ARTIST_ARTWORK_FOLDER_NOT_SPECIFIED.getMsg());

                return false;
            }

            //Check the option specified is valid
            File folder = new File(folderPath);
            // A missing folder is created only when its parent already exists; otherwise it falls
            // through to the existence check below.
            if (!folder.exists())
            {
                if(folder.getParentFile() != null && folder.getParentFile().exists())
                {
                    // mkdir creates just the last path element, so "/Volumes/Music/Artwork" is
                    // created when "/Volumes/Music" exists, but "/a/b/c" with "/a/b" missing is
                    // not attempted.
                    boolean result = folder.mkdir();
                    if(!result)
                    {
                        JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_ALL_ARTIST_ARTWORK_FOLDER_NOT_EXIST.getMsg(folder.getAbsolutePath()));
                        return false;
                    }
                }
                // Reached after a successful mkdir, or when the parent is missing or null; a
                // relative path such as "Artwork" has a null parent and, unless it already exists,
                // ends here with the error.
                if (!folder.exists())
                {
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_ALL_ARTIST_ARTWORK_FOLDER_NOT_EXIST.getMsg(folder.getAbsolutePath()));
                    return false;
                }


            }
        }


        Integer maxSize;
        Integer minSize;
        try
        {
            // Integer.valueOf rejects text such as " 600" or "600.5" with a NumberFormatException,
            // and the catch reuses the blank-field message.
            maxSize = Integer.valueOf(artistMaxImageSize.getText());
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame,
                    InfoMessage.MSG_MAX_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }
        try
        {
            minSize = Integer.valueOf(artistMinImageSize.getText());
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame,
                    InfoMessage.MSG_MIN_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }
        // Preferences are written only after every check above has passed, so a save that returns
        // false leaves all stored values unchanged.
        UserPreferences.getInstance().setMaxArtistImageSize(maxSize);
        UserPreferences.getInstance().setMinArtistImageSize(minSize);
        UserPreferences.getInstance().setArtistArtworkField(artistArtworkRaw.toString());
        UserPreferences.getInstance().setAddArtistArtwork(isAddArtistArtwork.isSelected());
        UserPreferences.getInstance().setFsArtistArtwork(artistArtworkSaveFsButtonGroup.getCurrentValue());
        UserPreferences.getInstance().setSaveAllArtistArtworkFilesToFolder(isSaveAllArtistArtworkFolder.isSelected());
        UserPreferences.getInstance().setAllArtistArtworkFolder(saveAllArtistArtworkEntry.getText());
        return true;
    }

    /**
     * This enables artist Artwork field options if the add artist artwork checkbox is selected
     */
    class ArtistArtworkFieldsEnabler implements ItemListener
    {
        public ArtistArtworkFieldsEnabler()
        {
        }

        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // Sets every artist artwork row to the checkbox's current state and ignores the event,
            // which is why the constructor can call it with null.
            if (isAddArtistArtwork.isSelected())
            {
                minImageSizeLabel.setEnabled(true);
                artistMinImageSize.setEnabled(true);
                maxImageSizeLabel.setEnabled(true);
                artistMaxImageSize.setEnabled(true);
                artistArtworkFieldsLabel.setEnabled(true);
                artistArtworkFields.setEnabled(true);
                artistArtworkButton.setEnabled(true);
                artistArtworkSaveFsButtonGroup.label.setEnabled(true);
                artistArtworkSaveFsButtonGroup.getCombo().setEnabled(true);
                isSaveAllArtistArtworkFolder.setEnabled(true);
                saveAllArtistArtworkEntry.setEnabled(true);
            }
            else
            {
                minImageSizeLabel.setEnabled(false);
                artistMinImageSize.setEnabled(false);
                maxImageSizeLabel.setEnabled(false);
                artistMaxImageSize.setEnabled(false);
                artistArtworkFieldsLabel.setEnabled(false);
                artistArtworkFields.setEnabled(false);
                artistArtworkButton.setEnabled(false);
                artistArtworkSaveFsButtonGroup.label.setEnabled(false);
                artistArtworkSaveFsButtonGroup.getCombo().setEnabled(false);
                isSaveAllArtistArtworkFolder.setEnabled(false);
                saveAllArtistArtworkEntry.setEnabled(false);
            }
        }
    }

    /**
     * This enables the save all artist artwork folder options if the save all checkbox is selected
     */
    class EnableSaveAllArtistArtworkFolderEnabler implements ItemListener
    {
        public EnableSaveAllArtistArtworkFolderEnabler()
        {
        }

        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // Enables or disables the folder label, entry and chooser button together, reading
            // only the checkbox so a null event works.
            if (isSaveAllArtistArtworkFolder.isSelected())
            {
                saveAllArtworkPathLabel.setEnabled(true);
                saveAllArtistArtworkEntry.setEnabled(true);
                saveAllArtistArtworkFolderButton.setEnabled(true);
            }
            else
            {
                saveAllArtworkPathLabel.setEnabled(false);
                saveAllArtistArtworkEntry.setEnabled(false);
                saveAllArtistArtworkFolderButton.setEnabled(false);
            }
        }
    }

    /**
     * Artist Artwork - How to save artwork files to filesystem
     *
     */
    class ArtworkSavetoFsButtonGroupRow extends ButtonGroupRow
    {
        /**
         * Items are added in this order, so index 0 is NO, 1 is YES_OVERWRITE and 2 is
         * YES_NO_OVERWRITE; a null currentValue fails when it is unboxed, and setSelectedIndex
         * throws IllegalArgumentException for an index below -1 or above 2.
         */
        public ArtworkSavetoFsButtonGroupRow(String labelText, Integer currentValue)
        {
            this.label = new SongKongLabel(labelText, false);
            this.combo = new JComboBox<>();
            this.combo.addItem(SaveArtworkToFilesystemOptions.NO.getName());
            this.combo.addItem(SaveArtworkToFilesystemOptions.YES_OVERWRITE.getName());
            this.combo.addItem(SaveArtworkToFilesystemOptions.YES_NO_OVERWRITE.getName());

            combo.setSelectedIndex(currentValue);
        }
    }
}
