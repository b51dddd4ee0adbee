/*
 * Builds the file-moving options page. It has two checkboxes, one for moving files to a move
 * folder and one for moving unmatched files to an unmatched folder, and each controls a folder
 * path entry with a button. Item listeners enable each path entry only while its checkbox is
 * ticked. They are also called directly with a null event after construction, reset and
 * restoreFactoryDefaults, to bring the enabled state in line with the checkbox. saveChanges checks
 * each ticked option's folder path and stores the four values. It then rejects the page if
 * renaming is on in the stored preferences but either rename mask is empty.
 */
package com.bravaza.songkong.ui.startdialog.renamefiles;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.RenameFileOptions;
import com.bravaza.songkong.analyse.multiselectoption.TextFieldAndButtonAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.SelectFolderListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Options for Rename Options
 */
public class RenameFilesFileMovingOptions extends OptionsPanel
{

    //MoveFolder
    private CheckboxAndHelp       isMoveToMoveFolder;
    /**
     * Enabled only while isMoveToMoveFolder is ticked; its button is wired to a
     * SelectFolderListener bound to its text field.
     */
    private TextFieldAndButtonAndHelp moveFolderPathEntry;

    /**
     * Same pairing as above, for the unmatched folder: the entry below is enabled only while this
     * checkbox is ticked.
     */
    private CheckboxAndHelp       isMoveUnmatchedToMoveFolder;
    private TextFieldAndButtonAndHelp moveUnmatchedFolderPathEntry;


    public RenameFilesFileMovingOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        JPanel innerPanel    = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        //Move folder
        isMoveToMoveFolder             = new CheckboxAndHelp(UserOption.IS_MOVE_FOLDER);
        // The listeners hold no state of their own and read the fields directly, so the separate
        // fresh instances used for the sync calls below behave the same as the registered ones.
        isMoveToMoveFolder.getCheckbox().addItemListener(new EnableAdditionalFieldsDependingOnMoveAction());
        moveFolderPathEntry           = new TextFieldAndButtonAndHelp(20, UserOption.MOVE_FOLDER);
        moveFolderPathEntry.getButton().addActionListener(new SelectFolderListener(moveFolderPathEntry.getTextField()));

        //Move Unmatched folder
        isMoveUnmatchedToMoveFolder             = new CheckboxAndHelp(UserOption.IS_MOVE_UNMATCHED_FOLDER);
        isMoveUnmatchedToMoveFolder.getCheckbox().addItemListener(new EnableAdditionalFieldsDependingOnMoveUnmatchedAction());
        moveUnmatchedFolderPathEntry           = new TextFieldAndButtonAndHelp(20, UserOption.MOVE_UNMATCHED_FOLDER);
        moveUnmatchedFolderPathEntry.getButton().addActionListener(new SelectFolderListener(moveUnmatchedFolderPathEntry.getTextField()));


        // Run once with a null event so each path entry starts enabled or disabled to match its
        // checkbox's stored value.
        new EnableAdditionalFieldsDependingOnMoveAction().itemStateChanged(null);
        new EnableAdditionalFieldsDependingOnMoveUnmatchedAction().itemStateChanged(null);


        addOptionComponents(isMoveToMoveFolder, moveFolderPathEntry, isMoveUnmatchedToMoveFolder, moveUnmatchedFolderPathEntry);

        // Only the two checkboxes are passed to addElementToHelp; setVertical places their help
        // labels under each path entry.
        addElementToHelp(isMoveToMoveFolder);
        addElementToHelp(isMoveUnmatchedToMoveFolder);

        setHorizontal(layout);
        setVertical(layout);
        super.wrapContentsPanel(innerPanel);
    }


    private void setHorizontal(GroupLayout layout)
    {
        ParallelGroup hpMaster = layout.createParallelGroup();

        SequentialGroup hsIndent = layout.createSequentialGroup();

        hpMaster.addGroup(addHorizontalCheckbox(layout, isMoveToMoveFolder, isMoveUnmatchedToMoveFolder));
        // The two path entries share one sequential group added beside the checkbox column in the
        // parallel master group.
        hsIndent.addGroup(addHorizontalEntryAndButton(layout, moveFolderPathEntry, moveUnmatchedFolderPathEntry));
        hpMaster.addGroup(hsIndent);
        hpMaster.addGroup(addHorizontalHelp(layout, isMoveToMoveFolder, isMoveUnmatchedToMoveFolder));

        layout.setHorizontalGroup(hpMaster);
    }


    private void setVertical(GroupLayout layout)
    {
        SequentialGroup vpMaster = layout.createSequentialGroup();
        vpMaster.addContainerGap();


        addToMainVerticalRelated(layout, vpMaster, isMoveToMoveFolder.getCheckbox());
        // Each option takes three rows: its checkbox, then the label, text field and button of its
        // path entry, then the checkbox's help label.
        addToMainVertical(layout, vpMaster, moveFolderPathEntry.getLabel(), moveFolderPathEntry.getTextField(), moveFolderPathEntry.getButton());
        addToMainVertical(layout, vpMaster, isMoveToMoveFolder.getHelpLabel());

        addToMainVerticalRelated(layout, vpMaster, isMoveUnmatchedToMoveFolder.getCheckbox());
        addToMainVertical(layout, vpMaster, moveUnmatchedFolderPathEntry.getLabel(), moveUnmatchedFolderPathEntry.getTextField(), moveUnmatchedFolderPathEntry.getButton());
        addToMainVertical(layout, vpMaster, isMoveUnmatchedToMoveFolder.getHelpLabel());

        vpMaster.addContainerGap();
        layout.setVerticalGroup(vpMaster);
    }

    /**
     * Reset the options to their stored values and update which fields are enabled
     */
    @Override
    public void reset()
    {
        isMoveToMoveFolder.reset();
        moveFolderPathEntry.reset();

        isMoveUnmatchedToMoveFolder.reset();
        moveUnmatchedFolderPathEntry.reset();

        // After the stored values are restored, the enabled state is re-synced from the checkbox
        // rather than left to any item event the reset may fire.
        new EnableAdditionalFieldsDependingOnMoveAction().itemStateChanged(null);
        new EnableAdditionalFieldsDependingOnMoveUnmatchedAction().itemStateChanged(null);
    }

    @Override
    public void restoreFactoryDefaults()
    {
        isMoveToMoveFolder.restoreFactoryDefault();
        moveFolderPathEntry.restoreFactoryDefault();

        isMoveUnmatchedToMoveFolder.restoreFactoryDefault();
        moveUnmatchedFolderPathEntry.restoreFactoryDefault();

        // Same re-sync as in reset, after the factory defaults are restored.
        new EnableAdditionalFieldsDependingOnMoveAction().itemStateChanged(null);
        new EnableAdditionalFieldsDependingOnMoveUnmatchedAction().itemStateChanged(null);
    }

    /**
     * @return false if there is a problem with options
     */
    @Override
    public boolean saveChanges()
    {
        // These values are stored only after the folder checks below, so a rejected folder path is
        // not stored.
        //If user wants to move to a move folder but the move folder doesn't exist we warn them
        if (isMoveToMoveFolder.getCheckbox().isSelected())
        {
            String folderPath = moveFolderPathEntry.getTextField().getText();
            // Only an empty string is rejected here. Any other text, including spaces, goes on to
            // the existence check, where a relative path is resolved against the working
            // directory.
            if(folderPath.length()==0)
            {
                // Returning at the first failure shows a single dialog and leaves all four values
                // unsaved.
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MOVE_FOLDER_NOT_SPECIFIED.getMsg());
                return false;
            }
            File folder       = new File(folderPath);
            if (!folder.exists())
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MOVE_FOLDER_NOT_EXIST.getMsg(folder.getAbsolutePath()));
                return false;
            }

        }

        //If user wants to move to an unmatched folder but the unmatched folder doesn't exist we warn them
        if (isMoveUnmatchedToMoveFolder.getCheckbox().isSelected())
        {
            String folderPath = moveUnmatchedFolderPathEntry.getTextField().getText();
            // Same two checks as for the move folder, with the unmatched-folder messages.
            if(folderPath.length()==0)
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MOVE_UNMATCHED_FOLDER_NOT_SPECIFIED.getMsg());
                return false;
            }
            File folder       = new File(folderPath);
            if (!folder.exists())
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MOVE_UNMATCHED_FOLDER_NOT_EXIST.getMsg(folder.getAbsolutePath()));
                return false;
            }
        }
        // Reached only when every ticked option has a non-empty, existing path; unticked options
        // are saved whatever their path text holds. The values are stored before the rename-mask
        // check below, so a failure there still leaves them saved.
        isMoveToMoveFolder.saveChanges();
        moveFolderPathEntry.saveChanges();
        isMoveUnmatchedToMoveFolder.saveChanges();
        moveUnmatchedFolderPathEntry.saveChanges();

        //Cant enable renaming unless masks selected
        if (RenameFileOptions.values()[UserPreferences.getInstance().getRenameFile()] != RenameFileOptions.NO &&
           (Strings.isNullOrEmpty(UserPreferences.getInstance().getRenameMaskMask()) ||
            Strings.isNullOrEmpty(UserPreferences.getInstance().getCompilationMaskMask()) ))
        {
            // Reached when the stored rename choice, used as an index into
            // RenameFileOptions.values(), is not NO and the rename mask or compilation mask in
            // UserPreferences is null or empty. These values come from the preferences store, not
            // from this panel's widgets. For example, a non-NO choice with a rename mask set and
            // an empty compilation mask ends here and returns false.
            ErrorMessagePopupDisplayer.showMessageDialog(SongKong.getMessageFrame(),"Rename Files based on metadata enabled but no rename masks selected");
            return false;
        }
        return true;
    }



    class EnableAdditionalFieldsDependingOnMoveAction implements ItemListener
    {
        public EnableAdditionalFieldsDependingOnMoveAction()
        {
        }

        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // The event is ignored and the checkbox is read directly, so the null-event calls in
            // the constructor, reset and restoreFactoryDefaults work.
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

    class EnableAdditionalFieldsDependingOnMoveUnmatchedAction implements ItemListener
    {
        public EnableAdditionalFieldsDependingOnMoveUnmatchedAction()
        {
        }

        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // Mirrors EnableAdditionalFieldsDependingOnMoveAction for the unmatched folder entry.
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

    @Override
    public String getInfoHelpUrl() {
        return HelpUrls.RENAME_FILES_MOVE.getUrl();
    }

}
