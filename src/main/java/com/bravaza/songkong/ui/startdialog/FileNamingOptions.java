/*
 * Builds the rename-and-move options page of the start dialog, using Swing, and keeps it in step
 * with the UserPreferences singleton. The constructor reads each stored preference into a control
 * and attaches item listeners that enable or disable a checkbox's dependent fields. It fills two
 * mask combos from RenameMaskPreferences and lays everything out with one GroupLayout, whose
 * horizontal and vertical groups must list the same components. reset loads the default values
 * back into the same controls, and saveChanges validates the input and writes it out, returning
 * false when the caller should not proceed. showAdvanced shows or hides the Windows path-limit
 * row, depending on the caption of the button passed in.
 */
package com.bravaza.songkong.ui.startdialog;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.multiselectoption.RenameFileOptions;
import com.bravaza.songkong.analyse.multiselectoption.WindowsLimitPathLength;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.swing.SongKongLabel;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMask;
import com.bravaza.songkong.ui.swing.SortedComboBoxModel;
import com.bravaza.songkong.util.Platform;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Locale;
import java.util.Vector;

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
 * Options page whose controls are fields, so that the constructor, the listeners, reset and
 * saveChanges all read and write the same component instances.
 */
public class FileNamingOptions extends OptionsPanel
{
    /**
     * Column count intended for the maximum path length text field; the constructor passes the
     * literal 5 for the same width.
     */
    public static final int MAX_LENGTH_FIELD_WIDTH = 5;

    private JCheckBox isReplaceAsciiCharsCheckbox;
    private JCheckBox isRenameFilenameCheckbox;
    /**
     * Items are added in WindowsLimitPathLength.values() order, so a selected index equals that
     * enum's ordinal, and the index is what gets stored as the preference.
     */
    private JComboBox windowsFilePathLimit;
    private JLabel windowsFilePathLimitLabel;
    private JCheckBox isSetWindowsCompatibleName;

    private JCheckBox isSetMaxFilePathLength;
    private JLabel maxFilePathLengthLabel;
    private JTextField maxFilePathLength;

    private JLabel renameMaskLabel;
    private JComboBox renameMask;

    private JLabel compilationMaskLabel;
    private JComboBox compilationMask;

    private JCheckBox isMoveToMoveFolder;
    private JTextField moveFolderPathEntry;
    private JButton moveFolderButton;
    private JLabel moveFolderPathLabel;

    private JCheckBox isMoveUnmatchedToMoveFolder;
    private JTextField moveUnmatchedFolderPathEntry;
    private JButton moveUnmatchedFolderButton;
    private JLabel moveUnmatchedFolderPathLabel;

    public FileNamingOptions(StartFixSongsDialog sfsd)
    {
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        GroupLayout.SequentialGroup maxFilePathGroup = layout.createSequentialGroup();
        GroupLayout.SequentialGroup maskLabelsAndCombosGroup = layout.createSequentialGroup();
        GroupLayout.SequentialGroup spacerGroup2 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup spacerGroup3 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup spacerGroup4 = layout.createSequentialGroup();

        GroupLayout.SequentialGroup rootGroup = layout.createSequentialGroup();

        GroupLayout.SequentialGroup moveFolderGroup = layout.createSequentialGroup();
        GroupLayout.SequentialGroup moveUnmatchedFolderGroup = layout.createSequentialGroup();
        GroupLayout.SequentialGroup windowsLimitGroup = layout.createSequentialGroup();

        GroupLayout.ParallelGroup contentGroup = layout.createParallelGroup();
        GroupLayout.ParallelGroup maskLabelsGroup = layout.createParallelGroup();
        GroupLayout.ParallelGroup maskCombosGroup = layout.createParallelGroup();
        GroupLayout.ParallelGroup optionsGroup = layout.createParallelGroup();

        GroupLayout.ParallelGroup replaceAsciiBaseline = layout.createBaselineGroup(false, true);
        GroupLayout.ParallelGroup maxFilePathBaseline = layout.createBaselineGroup(false, true);
        GroupLayout.ParallelGroup renameFilenameBaseline = layout.createBaselineGroup(false, true);
        GroupLayout.ParallelGroup windowsCompatibleBaseline = layout.createBaselineGroup(false, true);
        GroupLayout.ParallelGroup renameMaskBaseline = layout.createBaselineGroup(false, true);
        GroupLayout.ParallelGroup compilationMaskBaseline = layout.createBaselineGroup(false, true);
        GroupLayout.ParallelGroup moveFolderBaseline = layout.createBaselineGroup(false, true);
        GroupLayout.ParallelGroup moveUnmatchedBaseline = layout.createBaselineGroup(false, true);
        GroupLayout.ParallelGroup windowsLimitBaseline = layout.createBaselineGroup(false, true);

        // A single sequential group stacks every row top to bottom; the parallel and baseline
        // groups above are filled in and attached to it further down.
        GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();

        //RENAME/MOVE FILES PANEL
        isReplaceAsciiCharsCheckbox = userOptionCheckbox(UserOption.FILENAME_AND_FOLDER_REPLACE_ASCII, UserPreferences.getInstance().isReplaceAsciiChars());
        // Each userOptionCheckbox call starts from the stored preference, so the page opens
        // showing the last saved choices.
        isRenameFilenameCheckbox = userOptionCheckbox(UserOption.FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY, UserPreferences.getInstance().isRenameFileOnly());
        isSetWindowsCompatibleName = userOptionCheckbox(UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES, UserPreferences.getInstance().isUseWindowsCompatibleNames());

        windowsFilePathLimitLabel = new SongKongLabel(TextLabel.FILENAME_AND_FOLDER_WINDOWS_LENGTH.getMsg());
        windowsFilePathLimit = new JComboBox();
        for (WindowsLimitPathLength next : WindowsLimitPathLength.values())
        {
            windowsFilePathLimit.addItem(next.getName());
        }
        // The stored preference is an index, not a name; JComboBox.setSelectedIndex throws if it
        // is below -1 or not less than the number of WindowsLimitPathLength values.
        windowsFilePathLimit.setSelectedIndex(UserPreferences.getInstance().getWindowsPathLimit());
        windowsFilePathLimitLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.FILENAME_AND_FOLDER_WINDOWS_LENGTH_TOOLTIP.getMsg()));

        isSetMaxFilePathLength = userOptionCheckbox(UserOption.IS_SET_MAX_PATH_LENGTH, UserPreferences.getInstance().isSetMaxFilePath());
        // Toggling this checkbox enables or disables the max-length label and field; the initial
        // state is set by a direct call after the mask combos are built.
        isSetMaxFilePathLength.addItemListener(new EnableSetFilePathLengthAction());

        maxFilePathLengthLabel = new JLabel(UserOption.MAX_PATH_LENGTH.getLabelMsg());
        // The stored maximum is kept as text and shown as entered, in a field 5 columns wide.
        maxFilePathLength = new JTextField(UserPreferences.getInstance().getMaxFilePath(), 5);

        //Move Matched
        isMoveToMoveFolder = userOptionCheckbox(UserOption.IS_MOVE_FOLDER, UserPreferences.getInstance().isMoveMatchedFilesToFolder());
        isMoveToMoveFolder.addItemListener(new EnableAdditionalFieldsDependingOnMoveAction());
        String moveFolder = UserPreferences.getInstance().getMoveFolder();
        moveFolderPathLabel = new JLabel(TextLabel.SAVE_MOVE_FOLDER_LABEL.getMsg());
        moveFolderButton = new JButton(TextLabel.DIRECTORY_READBUTTON.getMsg());
        moveFolderPathEntry = new JTextField(moveFolder);
        // Each folder button gets its own listener bound to its own text field, so the chosen
        // directory lands in the matching entry.
        moveFolderButton.addActionListener(new ListenForMoveFolderButton(moveFolderPathEntry));

        //Move Unmatched
        isMoveUnmatchedToMoveFolder = userOptionCheckbox(UserOption.IS_MOVE_UNMATCHED_FOLDER, UserPreferences.getInstance().isMoveUnmatchedFilesToFolder());
        isMoveUnmatchedToMoveFolder.addItemListener(new EnableAdditionalFieldsDependingOnMoveUnmatchedAction());
        String moveUnmatchedFolder = UserPreferences.getInstance().getMoveUnmatchedFolder();
        moveUnmatchedFolderPathLabel = new JLabel(TextLabel.SAVE_MOVE_UNMATCHED_FOLDER_LABEL.getMsg());
        moveUnmatchedFolderButton = new JButton(TextLabel.DIRECTORY_READBUTTON.getMsg());
        moveUnmatchedFolderPathEntry = new JTextField(moveUnmatchedFolder);
        moveUnmatchedFolderButton.addActionListener(new ListenForMoveFolderButton(moveUnmatchedFolderPathEntry));
        //Initialize
        new EnableAdditionalFieldsDependingOnMoveAction().itemStateChanged(null);
        new EnableAdditionalFieldsDependingOnMoveUnmatchedAction().itemStateChanged(null);

        // Called twice so that each combo gets its own Vector and its own FilenameMask objects,
        // even though both lists have the same contents.
        Vector<FilenameMask> renameMasks = initListFromFile();
        Vector<FilenameMask> compMasks = initListFromFile();

        renameMaskLabel = new SongKongLabel(UserOption.RENAME_MASK.getLabelMsg());
        renameMaskLabel.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.RENAME_MASK.getTooltipMsg()));
        renameMask = new JComboBox(new SortedComboBoxModel(renameMasks));
        // Preselects the stored rename mask by name, falling back to the first entry when no name
        // matches.
        selectMask(renameMask, UserPreferences.getInstance().getRenameMaskName());

        compilationMaskLabel = new SongKongLabel(UserOption.COMPILATION_MASK.getLabelMsg());
        compilationMaskLabel.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.COMPILATION_MASK.getTooltipMsg()));
        compilationMask = new JComboBox(new SortedComboBoxModel(compMasks));
        selectMask(compilationMask, UserPreferences.getInstance().getCompilationMaskName());

        // Same null-event call as for the move rows, so the max-length field starts disabled when
        // its checkbox is unticked.
        new EnableSetFilePathLengthAction().itemStateChanged(null);

        optionsGroup.addComponent(isReplaceAsciiCharsCheckbox);
        optionsGroup.addComponent(isRenameFilenameCheckbox);
        // The Windows-compatible-names checkbox is only laid out on other platforms; on Windows
        // the path-limit combo row takes its place. The checkbox is still created and saved on
        // every platform.
        if(!Platform.isWindows())
        {
            optionsGroup.addComponent(isSetWindowsCompatibleName);
        }
        optionsGroup.addComponent(isSetMaxFilePathLength);
        optionsGroup.addComponent(isMoveToMoveFolder);
        optionsGroup.addComponent(isMoveUnmatchedToMoveFolder);

        maskLabelsGroup.addComponent(renameMaskLabel)
                .addComponent(compilationMaskLabel);


        // A 30-pixel indent places the max-length label under its checkbox. The field's maximum
        // size is capped at its preferred size so it does not stretch across the panel.
        maxFilePathGroup.addGap(30)
                .addComponent(maxFilePathLengthLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(maxFilePathLength, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        optionsGroup.addGroup(maxFilePathGroup);

        // This must stay in step with the matching Platform.isWindows() branch in the vertical
        // group: GroupLayout needs every component in both dimensions, or it fails when the panel
        // is laid out.
        if(Platform.isWindows())
        {
            windowsLimitGroup.addComponent(windowsFilePathLimitLabel)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(windowsFilePathLimit, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            optionsGroup.addGroup(windowsLimitGroup);
        }

        maskCombosGroup.addComponent(renameMask)
                .addComponent(compilationMask);

        // Both folder rows use the same 30-pixel indent. The text entry has no size cap, so it
        // takes up the spare width between label and button.
        moveFolderGroup.addGap(30)
                .addComponent(moveFolderPathLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(moveFolderPathEntry)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(moveFolderButton);

        moveUnmatchedFolderGroup.addGap(30)
                .addComponent(moveUnmatchedFolderPathLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(moveUnmatchedFolderPathEntry)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(moveUnmatchedFolderButton);

        contentGroup.addGroup(moveFolderGroup)
                .addGroup(moveUnmatchedFolderGroup);

        // The labels form one column and the combos a second column, so both mask combos start at
        // the same x position whatever the label widths.
        maskLabelsAndCombosGroup.addGroup(maskLabelsGroup)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(maskCombosGroup);
        // spacerGroup2 and spacerGroup3 hold no components, so they add nothing to the width.
        contentGroup.addGroup(optionsGroup)
                .addGroup(spacerGroup2)
                .addGroup(spacerGroup3)
                .addGroup(maskLabelsAndCombosGroup);


        // Container gaps on both sides keep the content away from the panel edges.
        rootGroup.addContainerGap()
                .addGroup(contentGroup)
                .addContainerGap();
        layout.setHorizontalGroup(rootGroup);

        // Each baseline group puts one row's components on a shared text baseline, so a label and
        // its field or combo line up even when their heights differ.
        verticalGroup.addContainerGap();
        replaceAsciiBaseline.addComponent(isReplaceAsciiCharsCheckbox);
        verticalGroup.addGroup(replaceAsciiBaseline);
        verticalGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        renameFilenameBaseline.addComponent(isRenameFilenameCheckbox);
        verticalGroup.addGroup(renameFilenameBaseline);

        if(!Platform.isWindows())
        {
            windowsCompatibleBaseline.addComponent(isSetWindowsCompatibleName);
            verticalGroup.addGroup(windowsCompatibleBaseline);
        }

        // On Windows the path-limit row sits between an unrelated gap and a related gap. Otherwise
        // a single unrelated gap separates the checkboxes above from the max-length checkbox.
        if(Platform.isWindows())
        {
            verticalGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
            windowsLimitBaseline.addComponent(windowsFilePathLimitLabel);
            windowsLimitBaseline.addComponent(windowsFilePathLimit);
            verticalGroup.addGroup(windowsLimitBaseline);
            verticalGroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        }
        else
        {
            verticalGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        }
        verticalGroup.addComponent(isSetMaxFilePathLength);

        // The max-length row follows its checkbox with only a related gap, which keeps the two
        // visually grouped.
        verticalGroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        maxFilePathBaseline.addComponent(maxFilePathLengthLabel);
        maxFilePathBaseline.addComponent(maxFilePathLength);
        verticalGroup.addGroup(maxFilePathBaseline);


        verticalGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        // Each move checkbox is followed directly by its folder row, matching the indented
        // horizontal layout above.
        verticalGroup.addComponent(isMoveToMoveFolder);
        moveFolderBaseline.addComponent(moveFolderPathLabel);
        moveFolderBaseline.addComponent(moveFolderPathEntry);
        moveFolderBaseline.addComponent(moveFolderButton);
        verticalGroup.addGroup(moveFolderBaseline);
        verticalGroup.addComponent(isMoveUnmatchedToMoveFolder);
        moveUnmatchedBaseline.addComponent(moveUnmatchedFolderPathLabel);
        moveUnmatchedBaseline.addComponent(moveUnmatchedFolderPathEntry);
        moveUnmatchedBaseline.addComponent(moveUnmatchedFolderButton);
        verticalGroup.addGroup(moveUnmatchedBaseline);

        verticalGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        renameMaskBaseline.addComponent(renameMaskLabel);
        renameMaskBaseline.addComponent(renameMask);
        verticalGroup.addGroup(renameMaskBaseline);

        verticalGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        compilationMaskBaseline.addComponent(compilationMaskLabel);
        compilationMaskBaseline.addComponent(compilationMask);
        verticalGroup.addGroup(compilationMaskBaseline);

        verticalGroup.addContainerGap();
        layout.setVerticalGroup(verticalGroup);

        // The fully laid-out inner panel is handed to the base class, which decides how it is
        // placed on the page.
        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Searches the combo's items in order and selects the first FilenameMask whose name equals
     * selectedMask. If none matches, including when selectedMask is null, and the list is not
     * empty, index 0 is selected. An empty combo is left with nothing selected.
     */
    private void selectMask(JComboBox mask,String selectedMask)
    {
        for(int i=0;i<mask.getItemCount();i++)
        {
            FilenameMask fm = (FilenameMask)mask.getItemAt(i);
            if(fm.getName().equals(selectedMask))
            {
                mask.setSelectedIndex(i);
                break;
            }
        }
        if ( (mask.getSelectedIndex() == -1) && (mask.getItemCount() > 0))
        {
            mask.setSelectedIndex(0);
        }
    }

    /**
     * Enables the max-length label and field exactly when the max-path checkbox is ticked. It
     * reads only the checkbox state, so it works both as a listener and when called directly with
     * null.
     */
    class EnableSetFilePathLengthAction implements ItemListener
    {
        public EnableSetFilePathLengthAction()
        {
        }

        @Override
        public void itemStateChanged(ItemEvent e)
        {
            if(isSetMaxFilePathLength.isSelected())
            {
                maxFilePathLengthLabel.setEnabled(true);
                maxFilePathLength.setEnabled(true);
            }
            else
            {
                maxFilePathLengthLabel.setEnabled(false);
                maxFilePathLength.setEnabled(false);
            }
        }
    }

    /**
     * Puts the default values into the controls without writing them to preferences; only
     * saveChanges stores anything. The Windows-limit default must be a valid index into the combo.
     */
    @Override
    public void reset()
    {
        this.isReplaceAsciiCharsCheckbox.setSelected(UserPreferences.getInstance().isDefaultReplaceAsciiChars());
        this.isRenameFilenameCheckbox.setSelected(UserPreferences.getInstance().isDefaultRenameFileOnly());
        this.isSetWindowsCompatibleName.setSelected(UserPreferences.getInstance().isDefaultUseWindowsCompatibleNames());
        this.isSetMaxFilePathLength.setSelected(UserPreferences.getInstance().isDefaultSetMaxFilePath());
        this.windowsFilePathLimit.setSelectedIndex(UserPreferences.getInstance().getDefaultWindowsPathLimit());
        this.maxFilePathLength.setText(UserPreferences.getInstance().getDefaultMaxFilePath());
        this.isMoveToMoveFolder.setSelected(UserPreferences.getInstance().isDefaultMoveMatchedFilesToFolder());
        this.moveFolderPathEntry.setText(UserPreferences.getInstance().getDefaultMoveFolder());
        this.isMoveUnmatchedToMoveFolder.setSelected(UserPreferences.getInstance().isDefaultMoveUnmatchedFilesToFolder());
        this.moveUnmatchedFolderPathEntry.setText(UserPreferences.getInstance().getDefaultMoveUnmatchedFolder());
        // setSelected only fires item events when the state actually changes, so these direct
        // calls make sure the folder rows match the new checkbox state either way.
        new EnableAdditionalFieldsDependingOnMoveAction().itemStateChanged(null);
        new EnableAdditionalFieldsDependingOnMoveUnmatchedAction().itemStateChanged(null);

        // Unlike selectMask, there is no fallback here: if no mask has the default name, the
        // current selection is left unchanged.
        String selectedRenameMask =UserPreferences.getInstance().getDefaultRenameMaskName();
        for(int i=0;i<this.renameMask.getItemCount();i++)
        {
            FilenameMask fm = (FilenameMask)this.renameMask.getItemAt(i);
            if(fm.getName().equals(selectedRenameMask))
            {
                this.renameMask.setSelectedIndex(i);
                break;
            }
        }

        String selectedCompilationMask =UserPreferences.getInstance().getDefaultCompilationMaskName();
        for(int i=0;i<this.compilationMask.getItemCount();i++)
        {
            FilenameMask fm = (FilenameMask)this.compilationMask.getItemAt(i);
            if(fm.getName().equals(selectedCompilationMask))
            {
                this.compilationMask.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * Validates and stores the page, returning false at the first problem after showing a message.
     * The order is: max-length text, then the generic setters, then the two folder checks, then
     * the mask names, then the rename-mask check. The setters run before the folder and mask
     * checks, so a false return from those checks leaves the new values already stored.
     */
    @Override
    public boolean saveChanges()
    {
        // Only emptiness is checked, and only when the limit is switched on; the text is stored
        // exactly as typed.
        if (isSetMaxFilePathLength.isSelected() && Strings.isNullOrEmpty(maxFilePathLength.getText()))
        {
            ErrorMessagePopupDisplayer.showMessageDialog(SongKong.getMessageFrame(), InfoMessage.MSG_NO_MAX_FILE_PATH_SET.getMsg());
            return false;
        }

        UserPreferences up = UserPreferences.getInstance();
        up.setReplaceAsciiChars(isReplaceAsciiCharsCheckbox.isSelected());
        up.setRenameFileOnly(isRenameFilenameCheckbox.isSelected());
        up.setUseWindowsCompatibleNames(isSetWindowsCompatibleName.isSelected());
        up.setSetIsMaxFilePath(isSetMaxFilePathLength.isSelected());
        up.setMaxFilePath(maxFilePathLength.getText());
        up.setWindowsPathLimit(windowsFilePathLimit.getSelectedIndex());
        up.setMoveMatchedFilesToFolder(isMoveToMoveFolder.isSelected());
        up.setMoveFolder(moveFolderPathEntry.getText());
        up.setMoveUnmatchedFilesToFolder(isMoveUnmatchedToMoveFolder.isSelected());
        up.setMoveUnmatchedFolder(moveUnmatchedFolderPathEntry.getText());
        // A matched-files folder is required only when its checkbox is ticked. An empty entry and
        // a path that does not exist are reported with different messages.
        if(isMoveToMoveFolder.isSelected())
        {
            String folderPath = moveFolderPathEntry.getText();

            if (folderPath.length() == 0)
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MOVE_FOLDER_NOT_SPECIFIED.getMsg());
                return false;
            }
            else
            {
                File folder = new File(folderPath);
                // Only existence is tested. The message receives the absolute path, so a relative
                // entry is shown resolved against the working directory.
                if (folder.exists() == false)
                {
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MOVE_FOLDER_NOT_EXIST.getMsg(folder.getAbsolutePath()));
                    return false;
                }
            }
        }
        // Same checks for the unmatched-files folder, with its own messages, and run only after
        // the matched-folder check has passed.
        if(isMoveUnmatchedToMoveFolder.isSelected())
        {
            String folderPath = moveUnmatchedFolderPathEntry.getText();
            if (folderPath.length() == 0)
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MOVE_UNMATCHED_FOLDER_NOT_SPECIFIED.getMsg());
                return false;
            }
            else
            {
                File folder = new File(folderPath);
                if (folder.exists() == false)
                {
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MOVE_UNMATCHED_FOLDER_NOT_EXIST.getMsg(folder.getAbsolutePath()));
                    return false;
                }
            }
        }

        // The selected item is null when the combo has no masks, in which case the stored mask
        // name is left as it was.
        if(renameMask.getSelectedItem() != null)
        {
            up.setRenameMaskName(((FilenameMask)renameMask.getSelectedItem()).getName());
        }
        if(compilationMask.getSelectedItem() != null)
        {
            up.setCompilationMaskName(((FilenameMask) compilationMask.getSelectedItem()).getName());
        }

        // getRenameFile is used as an index into RenameFileOptions.values(). For any option other
        // than NO, both mask strings read back from preferences must be non-empty. These are read
        // after the names were stored just above, so they reflect the current selection.
        if((RenameFileOptions.values()[up.getRenameFile()] != RenameFileOptions.NO) && (Strings.isNullOrEmpty(up.getRenameMaskMask()) || (Strings.isNullOrEmpty(up.getCompilationMaskMask()))))
        {
            ErrorMessagePopupDisplayer.showMessageDialog(SongKong.getMessageFrame(),"Rename Files based on metadata enabled but no rename masks selected");
            return false;
        }

        return true;
    }

    /**
     * Load from preferences those masks that user has created before.
     */
    private Vector<FilenameMask> initListFromFile()
    {
        // Mask entries are read at indexes 0, 1, 2 and so on until the preferences return null.
        // For example, three stored masks give count values 0 to 2 and stop at 3. A gap in the
        // numbering ends the list early.
        Vector<FilenameMask> masks = new Vector<FilenameMask>();
        String path;
        int count = 0;
        while ((path = RenameMaskPreferences.getInstance().getFilenameMasks(count)) != null)
        {
            masks.add(new FilenameMask(path));
            count++;
        }
        return masks;
    }

    /**
     * Fills a given text field with a directory chosen by the user. It uses a native AWT
     * FileDialog on macOS and a JFileChooser elsewhere; cancelling leaves the field unchanged.
     */
    class ListenForMoveFolderButton implements ActionListener
    {
        private JTextField entry = null;

        public ListenForMoveFolderButton(JTextField entry)
        {
            this.entry = entry;
        }

        @Override
        public final void actionPerformed(ActionEvent e)
        {
            if (Platform.isOSX())
            {
                // This system property makes the macOS AWT FileDialog pick directories instead of
                // files. It is set before the dialog is shown and set back to false afterwards, so
                // later FileDialogs select files again.
                System.setProperty("apple.awt.fileDialogForDirectories", "true");
                FileDialog chooser = new FileDialog(SongKong.mainWindow.frame);
                // The dialog starts in the folder already entered, but only if it exists;
                // otherwise the dialog's own default directory is used.
                if (entry.getText().isEmpty() == false)
                {
                    File currentlySelectedFolder = new File(entry.getText());
                    if(currentlySelectedFolder.exists())
                    {
                        chooser.setDirectory(currentlySelectedFolder.getPath());
                    }
                }
                SizeConstrainedDialog.centreDisplay(chooser);
                chooser.setVisible(true);
                String fileSelected = chooser.getFile();
                String folderSelected = chooser.getDirectory();
                // getFile returns null when the dialog is cancelled. On a selection, the chosen
                // folder's name is joined with its parent directory to form the full path.
                File folder = fileSelected != null ? new File(folderSelected, fileSelected) : null;
                System.setProperty("apple.awt.fileDialogForDirectories", "false");
                if (folder != null)
                {
                    entry.setText(folder.getPath());
                }
            }
            else
            {
                JFileChooser chooser = new JFileChooser();
                // The UI delegate and the locale are refreshed before the chooser is shown, so it
                // follows the current look and feel and default locale.
                chooser.updateUI();
                chooser.setLocale(Locale.getDefault());
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (entry.getText().isEmpty() == false)
                {
                    File currentlySelectedFolder = new File(entry.getText());
                    if(currentlySelectedFolder.exists())
                    {
                        chooser.setCurrentDirectory(currentlySelectedFolder);
                    }
                }
                // showOpenDialog blocks until the chooser closes; only APPROVE_OPTION updates the
                // field, so cancel or an error leaves the previous text.
                int result = chooser.showOpenDialog(SongKong.mainWindow.frame);
                if (result == JFileChooser.APPROVE_OPTION)
                {
                    entry.setText(chooser.getSelectedFile().getPath());
                }
            }
        }
    }

    /**
     * Enables the matched-files folder label, entry and button together, exactly when the move
     * checkbox is ticked. The event is ignored, so the constructor and reset call it with null.
     */
    class EnableAdditionalFieldsDependingOnMoveAction implements ItemListener
    {
        public EnableAdditionalFieldsDependingOnMoveAction()
        {
        }

        @Override
        public void itemStateChanged(ItemEvent e)
        {
            if(isMoveToMoveFolder.isSelected())
            {
                moveFolderPathLabel.setEnabled(true);
                moveFolderPathEntry.setEnabled(true);
                moveFolderButton.setEnabled(true);
            }
            else
            {
                moveFolderPathLabel.setEnabled(false);
                moveFolderPathEntry.setEnabled(false);
                moveFolderButton.setEnabled(false);
            }
        }
    }

    /**
     * Same enabling rule for the unmatched-files folder row, driven by its own checkbox.
     */
    class EnableAdditionalFieldsDependingOnMoveUnmatchedAction implements ItemListener
    {
        public EnableAdditionalFieldsDependingOnMoveUnmatchedAction()
        {
        }

        @Override
        public void itemStateChanged(ItemEvent e)
        {
            if(isMoveUnmatchedToMoveFolder.isSelected())
            {
                moveUnmatchedFolderPathLabel.setEnabled(true);
                moveUnmatchedFolderPathEntry.setEnabled(true);
                moveUnmatchedFolderButton.setEnabled(true);
            }
            else
            {
                moveUnmatchedFolderPathLabel.setEnabled(false);
                moveUnmatchedFolderPathEntry.setEnabled(false);
                moveUnmatchedFolderButton.setEnabled(false);

            }
        }
    }

    /**
     * Make standard or advanced options visible
     *
     * @param button
     */
    @Override
    public void showAdvanced(JButton button)
    {
        // The decision rests on the button's current caption. While it reads the show-advanced
        // label the path-limit row is shown; any other caption hides it. These components are only
        // in the layout on Windows, so elsewhere the toggle has no visible effect.
        if (button.getText().equals(TextLabel.SHOW_ADVANCED_BUTTON.getMsg()))
        {
            this.windowsFilePathLimitLabel.setVisible(true);
            this.windowsFilePathLimit.setVisible(true);
        }
        else
        {
            this.windowsFilePathLimitLabel.setVisible(false);
            this.windowsFilePathLimit.setVisible(false);
        }
    }
}
