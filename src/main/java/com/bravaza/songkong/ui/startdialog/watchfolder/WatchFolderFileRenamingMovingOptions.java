/*
 * Option panel for how watched-folder files are renamed and moved, with each combo, checkbox,
 * number field and folder entry bound to a UserOption. The constructor builds the widgets,
 * attaches item listeners that enable or disable a dependent field from its checkbox, and then
 * runs each listener once with a null event so the enabled state matches the loaded values. The
 * two mask combos are filled from the indexed list in RenameMaskPreferences, and each is selected
 * by a name held in UserPreferences. The layout places the Windows path-limit combo only on
 * Windows and the compatible-names checkbox only elsewhere. saveChanges validates, writes values
 * to the preferences and returns false on the first failed check, while restoreFactoryDefaults
 * resets the widgets and resynchronises the enabled states.
 */
package com.bravaza.songkong.ui.startdialog.watchfolder;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.IntTextFieldAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.RenameFileOptions;
import com.bravaza.songkong.analyse.multiselectoption.TextFieldAndButtonAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.SelectFolderListener;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMask;
import com.bravaza.songkong.ui.swing.SortedComboBoxModel;
import com.bravaza.songkong.util.Platform;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Options to rename files and folders
 */
public class WatchFolderFileRenamingMovingOptions extends OptionsPanel
{
    private ComboAndHelp moveEverything;
    /**
     * Laid out only on Windows, but still restored and saved on every platform.
     */
    private ComboAndHelp windowsFilePathLimit;                        //Windows file path length limit
    /**
     * Laid out only when not on Windows, but still restored and saved on every platform.
     */
    private CheckboxAndHelp isSetWindowsCompatibleName;
    private CheckboxAndHelp isSetMaxFilePathLength;                  //Set Maximum Filepath Length
    /**
     * Enabled only while isSetMaxFilePathLength is ticked; saveChanges rejects an empty value
     * while that box is ticked.
     */
    private IntTextFieldAndHelp maxFilePathLength;


    //Rename file
    private ComboAndHelp renameFile;        //Rename after fix
    private CheckboxAndHelp isReplaceAsciiCharsCheckbox;


    private CheckboxAndHelp isRenameFilenameCheckbox;
    /**
     * The rename and compilation combos each get their own list loaded from the same mask
     * preferences, and each is selected by a separate preference name.
     */
    private ComboAndHelp renameMask;        //Rename mask
    private ComboAndHelp compilationMask;   //CompilationMask



    //Move to and fro folders
    private CheckboxAndHelp isMoveToMoveFolder;                //Move songs to specific folder after fix
    /**
     * Enabled only while isMoveToMoveFolder is ticked; while ticked, saveChanges requires a
     * non-empty path that exists.
     */
    private TextFieldAndButtonAndHelp moveFolderPathEntry;

    private CheckboxAndHelp isMoveUnmatchedToMoveFolder;                //Move songs that couldnt be matched to specific folder
    private TextFieldAndButtonAndHelp moveUnmatchedFolderPathEntry;

    //Separator
    JSeparator sep1 = new JSeparator();
    JSeparator sep2 = new JSeparator();


    /**
     * Choose mask from preference
     */
    private void selectMask(JComboBox mask, String selectedMask)
    {
        // Takes the first item whose name equals selectedMask; a null or unknown name matches
        // nothing and falls through to the fallback below.
        for (int i = 0; i < mask.getItemCount(); i++)
        {
            FilenameMask fm = (FilenameMask) mask.getItemAt(i);
            if (fm.getName().equals(selectedMask))
            {
                mask.setSelectedIndex(i);
                break;
            }
        }
        //Still not selected so now take the first one if possible
        if (mask.getSelectedIndex() == -1 && mask.getItemCount()>0)
        {
               mask.setSelectedIndex(0);
        }
    }

    /**
     * @return the filename masks stored in the rename mask preferences
     */
    private Vector<FilenameMask> initListFromFile()
    {
        // Reads indexed entries 0, 1, 2 and so on until the first null, so a gap ends the list:
        // entries stored at 0, 1 and 3 give two masks.
        Vector<FilenameMask> masks = new Vector<FilenameMask>();
        int count = 0;
        String path;
        while ((path = RenameMaskPreferences.getInstance().getFilenameMasks(count)) != null)
        {
            masks.add(new FilenameMask(path));
            count++;
        }
        return masks;
    }

    /**
     * Creates a new WatchFolderFileRenamingMovingOptions object
     */
    public WatchFolderFileRenamingMovingOptions(SizeConstrainedDialog sfsd,AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        moveEverything = new ComboAndHelp(UserOption.COMBO_MOVE_FOLDER_CONTENTS,false);
        
        isSetWindowsCompatibleName = new CheckboxAndHelp(UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES);
        
        windowsFilePathLimit = new ComboAndHelp(UserOption.COMBO_WINDOWS_FILE_LENGTH,false);
        
        isSetMaxFilePathLength = new CheckboxAndHelp(UserOption.IS_SET_MAX_PATH_LENGTH);
        isSetMaxFilePathLength.getCheckbox().addItemListener(new EnableSetFilePathLengthAction());
        // The initial call below must come after this line, because the listener dereferences
        // maxFilePathLength.
        maxFilePathLength = new IntTextFieldAndHelp(5,UserOption.MAX_PATH_LENGTH);
        // Called directly with a null event so the number field's enabled state matches the
        // checkbox as loaded; no item event fires at construction.
        new EnableSetFilePathLengthAction().itemStateChanged(null);




        renameFile = new ComboAndHelp(UserOption.COMBO_RENAME_FILE,false);
        
        
        isReplaceAsciiCharsCheckbox = new CheckboxAndHelp(UserOption.IS_FILENAME_AND_FOLDER_REPLACE_ASCII);

        isRenameFilenameCheckbox = new CheckboxAndHelp(UserOption.IS_FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY);
        
        Vector<FilenameMask> initList = initListFromFile();
        // The combo is built and selected before being wrapped, so the wrapper receives it with
        // the stored mask already chosen.
        JComboBox cmb = new JComboBox(new SortedComboBoxModel(initList));
        selectMask(cmb,UserPreferences.getInstance().getRenameMaskName());
        renameMask = new ComboAndHelp(UserOption.RENAME_MASK,cmb);

        // A fresh list and fresh FilenameMask objects are loaded for the second combo rather than
        // sharing the first one's list.
        initList= initListFromFile();
        cmb = new JComboBox(new SortedComboBoxModel(initList));
        selectMask(cmb, UserPreferences.getInstance().getCompilationMaskName());
        compilationMask = new ComboAndHelp(UserOption.COMPILATION_MASK,cmb);

        isMoveToMoveFolder = new CheckboxAndHelp(UserOption.IS_MOVE_FOLDER);
        isMoveToMoveFolder.getCheckbox().addItemListener(new EnableAdditionalFieldsDependingOnMoveAction());

        moveFolderPathEntry = new TextFieldAndButtonAndHelp(20,UserOption.MOVE_FOLDER);
        // The browse button is given this entry's own text field, so each folder entry gets its
        // own listener.
        moveFolderPathEntry.getButton().addActionListener(new SelectFolderListener(moveFolderPathEntry.getTextField()));

        isMoveUnmatchedToMoveFolder = new CheckboxAndHelp(UserOption.IS_MOVE_UNMATCHED_FOLDER);
        isMoveUnmatchedToMoveFolder.getCheckbox().addItemListener(new EnableAdditionalFieldsDependingOnMoveUnmatchedAction());

        moveUnmatchedFolderPathEntry = new TextFieldAndButtonAndHelp(20,UserOption.MOVE_UNMATCHED_FOLDER);
        moveUnmatchedFolderPathEntry.getButton().addActionListener(new SelectFolderListener(moveUnmatchedFolderPathEntry.getTextField()));
        
        //Display correct combinations afer initialising the form from file
         new EnableAdditionalFieldsDependingOnMoveAction().itemStateChanged(null);
         new EnableAdditionalFieldsDependingOnMoveUnmatchedAction().itemStateChanged(null);

        // Registers the elements with the panel's help; the folder path entries and the max-path
        // checkbox are not passed here, and both platform-specific elements are registered
        // whatever the platform.
        addElementToHelp(moveEverything);
        addElementToHelp(isSetWindowsCompatibleName);
        addElementToHelp(windowsFilePathLimit);
        addElementToHelp(maxFilePathLength);

        addElementToHelp(renameFile);
        addElementToHelp(isReplaceAsciiCharsCheckbox);
        addElementToHelp(isRenameFilenameCheckbox);
        addElementToHelp(renameMask);
        addElementToHelp(compilationMask);

        addElementToHelp(isMoveToMoveFolder);
        addElementToHelp(isMoveUnmatchedToMoveFolder);

        // Both axes must be set before the inner panel is wrapped.
        setHorizontal(layout);
        setVertical(layout);

        super.wrapContentsPanel(innerPanel);
    }

    /**
     *  Set horizontal layout
     */
    private void setHorizontal(GroupLayout layout)
    {
        // GroupLayout needs every component in both the horizontal and the vertical group, so the
        // components and platform branches here must match those in setVertical.
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        GroupLayout.ParallelGroup hpIndent = layout.createParallelGroup();

        // Checkboxes form one column; the help labels and the field-and-label rows are added as
        // parallel groups in the same master group.
        GroupLayout.ParallelGroup hzCheckboxes = addHorizontalCheckbox(layout,
                isSetMaxFilePathLength,
                isReplaceAsciiCharsCheckbox,
                isRenameFilenameCheckbox,
                isMoveToMoveFolder,
                isMoveUnmatchedToMoveFolder
        );
        hpMaster.addGroup(hzCheckboxes);

        GroupLayout.ParallelGroup hzHelp =addHorizontalHelp(layout,
                renameFile,
                renameMask,
                compilationMask,
                isReplaceAsciiCharsCheckbox,
                isRenameFilenameCheckbox,
                isMoveToMoveFolder,
                isMoveUnmatchedToMoveFolder,
                moveEverything,
                maxFilePathLength
                );
        hpMaster.addGroup(hzHelp);

        // On Windows the path-limit combo joins the field column and its help label joins the help
        // column; otherwise the compatible-names checkbox and its help take those places.
        if(Platform.isWindows())
        {
            hpMaster.addGroup(addHorizontalFieldAndLabel(layout,
                    moveEverything,
                    windowsFilePathLimit,
                    renameFile,
                    renameMask,
                    compilationMask
                    ));

            hzHelp.addComponent(windowsFilePathLimit.getHelpLabel());
        }
        else
        {
            // Fixing minimum, preferred and maximum at PREFERRED_SIZE keeps this checkbox at its
            // natural width.
            hzCheckboxes.addComponent(isSetWindowsCompatibleName.getCheckbox(),GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

            hpMaster.addGroup(addHorizontalFieldAndLabel(layout,
                    moveEverything,
                    renameFile,
                    renameMask,
                    compilationMask
                    ));

            hzHelp.addComponent(isSetWindowsCompatibleName.getHelpLabel());
        }

        // The max path field and both folder entries share a group that starts after a 30-unit
        // gap, so they sit indented under the checkboxes that control them.
        hpIndent.addGroup(addHorizontalFieldAndLabel(layout,
                maxFilePathLength));

        hpIndent.addGroup(addHorizontalEntryAndButton(layout,
                moveFolderPathEntry,
                moveUnmatchedFolderPathEntry));

        GroupLayout.SequentialGroup hsIndent = layout.createSequentialGroup();
        hsIndent.addGap(30);
        hsIndent.addGroup(hpIndent);
        hpMaster.addGroup(hsIndent);

        // The separators are added to the horizontal group as well so they appear on both axes;
        // they span the master group's width.
        hpMaster.addComponent(sep1);
        hpMaster.addComponent(sep2);
        
        layout.setHorizontalGroup(hpMaster);
    }

    /**
     *  Set vertical layout
     */
    private void setVertical(GroupLayout layout)
    {
        //Main vertical rule
        GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();

        //top of panel
        vsMaster.addContainerGap();

        // Each call adds one row, in top-to-bottom order: rename options, a separator, the
        // move-folder block, the unmatched-folder block, a second separator, then the path
        // options.
        addToMainVertical(layout,vsMaster,renameFile);
        addToMainVertical(layout,vsMaster,renameMask);
        addToMainVertical(layout,vsMaster,compilationMask);
        addToMainVertical(layout,vsMaster,isReplaceAsciiCharsCheckbox);
        addToMainVertical(layout,vsMaster,isRenameFilenameCheckbox);

        addToMainVertical(layout,vsMaster, sep1);

        // Each move checkbox is added on its own row, followed by its folder entry's label, text
        // field and button in one row, then its help label.
        addToMainVerticalRelated(layout, vsMaster ,isMoveToMoveFolder.getCheckbox());
        addToMainVertical(layout,vsMaster,
                moveFolderPathEntry.getLabel(),
                moveFolderPathEntry.getTextField(),
                moveFolderPathEntry.getButton());
        addToMainVertical(layout,vsMaster,isMoveToMoveFolder.getHelpLabel());

        addToMainVerticalRelated(layout, vsMaster ,isMoveUnmatchedToMoveFolder.getCheckbox());
        addToMainVertical(layout,vsMaster,
                moveUnmatchedFolderPathEntry.getLabel(),
                moveUnmatchedFolderPathEntry.getTextField(),
                moveUnmatchedFolderPathEntry.getButton());
        addToMainVertical(layout,vsMaster,isMoveUnmatchedToMoveFolder.getHelpLabel());
        addToMainVertical(layout,vsMaster,sep2);

        addToMainVertical(layout,vsMaster,
                moveEverything);

        // Mirrors the platform branch in setHorizontal so each component appears on both axes.
        if(Platform.isWindows())
        {
            addToMainVertical(layout,vsMaster,

                    windowsFilePathLimit
            );

        }
        else
        {
            addToMainVertical(layout,vsMaster,
            isSetWindowsCompatibleName);
        }
        // The max-path checkbox row comes directly before the number field that it enables.
        addToMainVerticalRelated(layout,vsMaster,isSetMaxFilePathLength.getCheckbox());
        addToMainVertical(layout,vsMaster,maxFilePathLength);

        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    /**
     * Revert fields back to their factory defaults
     */
    @Override
    public void restoreFactoryDefaults()
    {
        moveEverything.restoreFactoryDefault();

        isSetWindowsCompatibleName.restoreFactoryDefault();
        isSetMaxFilePathLength.restoreFactoryDefault();
        windowsFilePathLimit.restoreFactoryDefault();
        // The number field and the folder entries are reset with reset(), while the other elements
        // use restoreFactoryDefault().
        maxFilePathLength.reset();

        renameFile.restoreFactoryDefault();

        isReplaceAsciiCharsCheckbox.restoreFactoryDefault();
        isRenameFilenameCheckbox.restoreFactoryDefault();

        // Unlike selectMask, these loops have no fallback: if the default name is not in the list,
        // the current selection is kept.
        String selectedMask = UserPreferences.getInstance().getDefaultRenameMaskName();
        for (int i = 0; i < renameMask.getCombo().getItemCount(); i++)
        {
            FilenameMask fm = (FilenameMask) renameMask.getCombo().getItemAt(i);
            if (fm.getName().equals(selectedMask))
            {
                renameMask.getCombo().setSelectedIndex(i);
                break;
            }
        }

        selectedMask = UserPreferences.getInstance().getDefaultCompilationMaskName();
        for (int i = 0; i < compilationMask.getCombo().getItemCount(); i++)
        {
            FilenameMask fm = (FilenameMask) compilationMask.getCombo().getItemAt(i);
            if (fm.getName().equals(selectedMask))
            {
                compilationMask.getCombo().setSelectedIndex(i);
                break;
            }
        }

        isMoveToMoveFolder.restoreFactoryDefault();
        moveFolderPathEntry.reset();

        isMoveUnmatchedToMoveFolder.restoreFactoryDefault();
        moveUnmatchedFolderPathEntry.reset();

        //Display correct combinations afer initialising the form from file
        new EnableAdditionalFieldsDependingOnMoveAction().itemStateChanged(null);
        new EnableAdditionalFieldsDependingOnMoveUnmatchedAction().itemStateChanged(null);
    }

    /**
     *
     * @return false if cannot save values because not valid
     */
    @Override
    public boolean saveChanges()
    {
        // Checked before anything is saved, so this rejection leaves every stored value as it was.
        if(isSetMaxFilePathLength.getCheckbox().isSelected() && Strings.isNullOrEmpty(maxFilePathLength.getTextField().getText()))
        {
            ErrorMessagePopupDisplayer.showMessageDialog(SongKong.getMessageFrame(), InfoMessage.MSG_NO_MAX_FILE_PATH_SET.getMsg());
            return false;
        }

        // Values saved from here on stay stored even if a later check returns false.
        moveEverything.saveChanges();
        isSetWindowsCompatibleName.saveChanges();
        isSetMaxFilePathLength.saveChanges();
        windowsFilePathLimit.saveChanges();
        maxFilePathLength.saveChanges();

        renameFile.saveChanges();
        isReplaceAsciiCharsCheckbox.saveChanges();
        isRenameFilenameCheckbox.saveChanges();



        // A null selection occurs only when the combo is empty; the stored mask name is then left
        // unchanged.
        if (renameMask.getCombo().getSelectedItem() != null)
        {
            UserPreferences.getInstance().setRenameMaskName(((FilenameMask) renameMask.getCombo()
                    .getSelectedItem())
                    .getName());
        }

        //Compilation Mask
        if (compilationMask.getCombo().getSelectedItem() != null)
        {
            UserPreferences.getInstance().setCompilationMaskName(((FilenameMask) compilationMask.getCombo()
                    .getSelectedItem())
                    .getName());
        }

        //Check that if user is expecting a rename a mask has actually been specified
        if(RenameFileOptions.values()[UserPreferences.getInstance().getRenameFile()] != RenameFileOptions.NO)
        {
            if (Strings.isNullOrEmpty(UserPreferences.getInstance().getRenameMaskMask()) ||
                    Strings.isNullOrEmpty(UserPreferences.getInstance().getCompilationMaskMask()))
            {
                ErrorMessagePopupDisplayer.showMessageDialog(SongKong.getMessageFrame(),
                        "Rename Files based on metadata enabled but no rename masks selected");
                return false;
            }
        }

        // Flags and paths are checked before they are saved, so a rejected folder path is not
        // stored.
        if (isMoveToMoveFolder.getCheckbox().isSelected())
        {
            String folderPath = moveFolderPathEntry.getTextField().getText(); 
            // Only an empty string is rejected here; any other text, such as a single space, goes
            // on to the existence test.
            if (folderPath.length() == 0)
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MOVE_FOLDER_NOT_SPECIFIED.getMsg());
                return false;
            }
            // A relative path is resolved against the working directory, so for "music" the
            // message shows that directory's path with music appended.
            File folder = new File(folderPath);
            if (folder.exists() == false)
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MOVE_FOLDER_NOT_EXIST.getMsg(folder.getAbsolutePath()));
                return false;
            }
        }
        if (isMoveUnmatchedToMoveFolder.getCheckbox().isSelected())
        {
            String folderPath = moveUnmatchedFolderPathEntry.getTextField().getText();
            if (folderPath.length() == 0)
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MOVE_UNMATCHED_FOLDER_NOT_SPECIFIED.getMsg());
                return false;
            }
            File folder = new File(folderPath);
            if (folder.exists() == false)
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MOVE_UNMATCHED_FOLDER_NOT_EXIST.getMsg(folder.getAbsolutePath()));
                return false;
            }
        }
        // Reached only when every enabled folder passed both checks.
        isMoveToMoveFolder.saveChanges();
        moveFolderPathEntry.saveChanges();
        isMoveUnmatchedToMoveFolder.saveChanges();
        moveUnmatchedFolderPathEntry.saveChanges();

        //Check that if user is expecting a rename a mask has actually been specified
        if(RenameFileOptions.values()[UserPreferences.getInstance().getRenameFile()] != RenameFileOptions.NO)
        {
            if (Strings.isNullOrEmpty(UserPreferences.getInstance().getRenameMaskMask()) ||
                    Strings.isNullOrEmpty(UserPreferences.getInstance().getCompilationMaskMask()))
            {
                ErrorMessagePopupDisplayer.showMessageDialog(SongKong.getMessageFrame(),
                        "Rename Files based on metadata enabled but no rename masks selected");
                return false;
            }
        }

        // True means every check passed and all values on this panel have been saved.
        return true;
    }


    /**
     * Update Dialog according to whether move to move folder chosen
     */
    class EnableAdditionalFieldsDependingOnMoveAction implements ItemListener
    {
        /**
         * The listener takes no state; it reads the fields of the enclosing panel each time it
         * runs.
         */
        public EnableAdditionalFieldsDependingOnMoveAction()
        {
        }

        /**
         * Enables the move folder entry only when moving to a move folder is selected
         * @param e the checkbox change, may be null
         */
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // The event is never read; the checkbox's current state alone decides, which is why
            // null events work.
            if(isMoveToMoveFolder.getCheckbox().isSelected())
            {
                moveFolderPathEntry.enable();
            }
            else
            {
                moveFolderPathEntry.disable();            
            }
        }
    }

    /**
     * Update Dialog according to whether move unmatched to folder chosen
     */
    class EnableAdditionalFieldsDependingOnMoveUnmatchedAction implements ItemListener
    {
        /**
         * Like the move-folder listener, this one holds no state of its own.
         */
        public EnableAdditionalFieldsDependingOnMoveUnmatchedAction()
        {
        }

        /**
         * Enables the unmatched folder entry only when moving unmatched songs is selected
         * @param e the checkbox change, may be null
         */
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // Reads the checkbox state directly, so the direct calls with null give the same
            // result as a real event.
            if(isMoveUnmatchedToMoveFolder.getCheckbox().isSelected())
            {
                moveUnmatchedFolderPathEntry.enable();
            }
            else
            {
                moveUnmatchedFolderPathEntry.disable();
            }
        }
    }
    
    /**
     * Update Dialog according to whether maximum file path length chosen
     */
    class EnableSetFilePathLengthAction implements ItemListener
    {
        /**
         * Attached to the max-path checkbox and also invoked directly once during construction.
         */
        public EnableSetFilePathLengthAction()
        {
        }

        /**
         * Enables the maximum path length field only when setting a maximum is selected
         * @param e the checkbox change
         */
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // The constructor also calls this with null; e is never read.
            if(isSetMaxFilePathLength.getCheckbox().isSelected())
            {
                maxFilePathLength.enable();
            }
            else
            {
                maxFilePathLength.disable();
            }
        }
    }
    
    /**
     * @return main info area for panels
     */
    @Override
    public String getInfoHelpUrl()
    {
        // Returns the help address registered in HelpUrls for the watch-folder rename panel.
        return HelpUrls.WATCH_FOLDER_RENAME.getUrl();
    }
}
