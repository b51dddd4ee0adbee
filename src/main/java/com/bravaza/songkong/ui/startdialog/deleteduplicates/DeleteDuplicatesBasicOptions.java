/*
 * Builds the standard options tab of the delete duplicates start dialog: checkboxes and combos
 * tied to UserOption preferences, a folder field for the move action, and an editable text area
 * holding the list file at FilesWeCanIgnoreWhenDeletingFolderFilter.deleteFiles. The constructor
 * creates the controls, loads the list file into the text area, runs both listeners once so the
 * enabled state matches the loaded preferences, and then lays everything out with GroupLayout.
 * saveChanges writes each control back to its preference and checks the move folder when the move
 * action is selected. It then rewrites the list file through a temporary file and asks the filter
 * to reload it.
 */
package com.bravaza.songkong.ui.startdialog.deleteduplicates;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.DuplicateAction;
import com.bravaza.songkong.analyse.multiselectoption.Duplicateif;
import com.bravaza.songkong.analyse.multiselectoption.NameKey;
import com.bravaza.songkong.analyse.multiselectoption.TextFieldAndButtonAndHelp;
import com.bravaza.songkong.analyse.save.FilesWeCanIgnoreWhenDeletingFolderFilter;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.FolderCopying;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.MessageTitle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.SelectFolderListener;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

class DeleteDuplicatesBasicOptions extends OptionsPanel
{
    private ComboAndHelp duplicateIfCombo;
    private ComboAndHelp duplicateAction;
    private TextFieldAndButtonAndHelp moveFolderLocation;
    private CheckboxAndHelp isFindDuplicatesWithinAudioFormatCheckBox;
    private CheckboxAndHelp isFindDuplicatesWithinFolderCheckBox;
    private CheckboxAndHelp isDeleteFilesFromEmptyFolder;
    /**
     * Holds the text of the list file. Whether it is editable records whether that file loaded,
     * and saveChanges only writes the text back while it is editable.
     */
    private JTextArea deleteFilesTable;
    private JScrollPane deleteFilesScrollPane;

    /**
     * Create
     *
     * @param taskDetail Task Detail controlling this start dialog
     */
    public DeleteDuplicatesBasicOptions(AbstractTaskDetail taskDetail)
    {
        super(taskDetail);

        JPanel innerPanel=new JPanel();
        GroupLayout layout=new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        checkPreviewRestrictions();

        this.isFindDuplicatesWithinAudioFormatCheckBox=new CheckboxAndHelp(UserOption.DELETE_DUPLICATES_WITHIN_AUDIOFORMAT_ONLY);
        this.isFindDuplicatesWithinFolderCheckBox=new CheckboxAndHelp(UserOption.DELETE_DUPLICATES_WITHIN_FOLDER_ONLY);

        this.duplicateIfCombo=new ComboAndHelp(UserOption.COMBO_DUPLICATE_IF,true);

        this.duplicateAction=new ComboAndHelp(UserOption.COMBO_DUPLICATE_ACTION,false);
        // Enables the move folder row only while the move action is selected, and runs again on
        // each change of the action combo.
        this.duplicateAction.getCombo().addActionListener(new DeleteOrMoveActionListener());
        this.moveFolderLocation=new TextFieldAndButtonAndHelp(50, UserOption.DELETE_DUP_ACTION_FOLDER);
        this.moveFolderLocation.getButton().addActionListener(new SelectFolderListener(this.moveFolderLocation.getTextField()));

        this.isDeleteFilesFromEmptyFolder=new CheckboxAndHelp(UserOption.IS_DUPLICATES_DELETE_FOLDERS);
        // Enables the list text area only while this box is ticked.
        this.isDeleteFilesFromEmptyFolder.getCheckbox().addItemListener(new DeleteFilesFromEmptyFolderListener());

        this.deleteFilesTable = new JTextArea(10,40);
        this.deleteFilesScrollPane = new JScrollPane(this.deleteFilesTable);
        try
        {
            // If the list file is absent, a copy is taken from the installation. If it is still
            // absent, an error is recorded and the read below fails, leaving the list empty and
            // read-only.
            if(FilesWeCanIgnoreWhenDeletingFolderFilter.deleteFiles.toFile().exists()==false)
            {
                FolderCopying.copyDeleteFilesFileFromInstallation();
                if(FilesWeCanIgnoreWhenDeletingFolderFilter.deleteFiles.toFile().exists()==false)
                {
                    Errors.addError("Delete File Does not Exist");
                    if (GraphicsEnvironment.isHeadless() == false)
                    {
                        SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer(InfoMessage.MSG_FILE_DOES_NOT_EXIST.getMsg(FilesWeCanIgnoreWhenDeletingFolderFilter.deleteFiles.toFile()), MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
                    }
                }
            }
        }
        catch(IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(),ioe);
        }
        // The file is read as UTF-8, which matches the UTF-8 bytes saveChanges writes. read
        // replaces the area's text, and any failure, including a missing file, ends in the catch
        // below.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(FilesWeCanIgnoreWhenDeletingFolderFilter.deleteFiles.toFile()), "UTF-8")))
        {
            this.deleteFilesTable.read(reader, null);
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(),ex);
            // Left read-only so that saveChanges does not write an empty or partial list over the file.
            this.deleteFilesTable.setText("");
            this.deleteFilesTable.setEditable(false);
        }

        // Both listeners ignore their event argument, so calling them with null sets the initial
        // enabled state from the values just loaded. This must come after the combo, the folder
        // field, the checkbox and the text area exist.
        new DeleteOrMoveActionListener().actionPerformed(null);
        new DeleteFilesFromEmptyFolderListener().itemStateChanged(null);
        addOptionComponents();

        addElementToHelp(this.isFindDuplicatesWithinAudioFormatCheckBox);
        addElementToHelp(this.isFindDuplicatesWithinFolderCheckBox);

        addElementToHelp(this.duplicateIfCombo);
        addElementToHelp(this.duplicateAction);
        addElementToHelp(this.moveFolderLocation);
        addElementToHelp(this.isDeleteFilesFromEmptyFolder);

        // Every component must appear in both the horizontal and the vertical groups, because
        // GroupLayout will not lay out a component that is placed in only one dimension.
        addHorizontal(layout);
        addVertical(layout);

        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Add horizontal elements
     *
     * @param layout
     */
    private void addHorizontal(GroupLayout layout)
    {
        GroupLayout.ParallelGroup hpMaster= layout.createParallelGroup();
        hpMaster.addGroup(addHorizontalCheckbox(layout, this.isPreviewOnlyCheckbox, this.isFindDuplicatesWithinAudioFormatCheckBox,this.isFindDuplicatesWithinFolderCheckBox,this.isDeleteFilesFromEmptyFolder));
        hpMaster.addGroup(addHorizontalFieldAndLabel(layout, this.duplicateIfCombo, this.duplicateAction));
        hpMaster.addGroup(addHorizontalEntryAndButton(layout, this.moveFolderLocation));
        hpMaster.addGroup(addHorizontalHelp(layout, this.isPreviewOnlyCheckbox, this.isFindDuplicatesWithinAudioFormatCheckBox,this.isFindDuplicatesWithinFolderCheckBox,this.isDeleteFilesFromEmptyFolder,this.duplicateIfCombo,this.duplicateAction));
        hpMaster.addComponent(this.deleteFilesScrollPane);
        layout.setHorizontalGroup(hpMaster);
    }


    /**
     * Add Vertical elements
     *
     * @param layout
     */
    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vsMaster=layout.createSequentialGroup();
        vsMaster.addContainerGap();
        addToMainVertical(layout, vsMaster, this.isPreviewOnlyCheckbox);
        addToMainVertical(layout, vsMaster, this.isFindDuplicatesWithinAudioFormatCheckBox);
        addToMainVertical(layout, vsMaster, this.isFindDuplicatesWithinFolderCheckBox);
        addToMainVertical(layout, vsMaster, this.duplicateIfCombo);
        addToMainVertical(layout, vsMaster, this.duplicateAction);
        addToMainVertical(layout, vsMaster, this.moveFolderLocation.getLabel(),this.moveFolderLocation.getTextField(),this.moveFolderLocation.getButton());
        addToMainVertical(layout, vsMaster, this.isDeleteFilesFromEmptyFolder);
        addToMainVertical(layout, vsMaster, this.deleteFilesScrollPane);
        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    /**
     * Reset
     */
    public void reset()
    {
        this.isFindDuplicatesWithinAudioFormatCheckBox.reset();
        this.isFindDuplicatesWithinFolderCheckBox.reset();
        this.duplicateIfCombo.getCombo().setSelectedItem(Duplicateif.values()[(int) UserOption.COMBO_DUPLICATE_IF.getUserPref().getValue()].getName());
        this.duplicateAction.reset();
        this.moveFolderLocation.reset();
        this.isDeleteFilesFromEmptyFolder.reset();
    }

    /**
     * Restore factory defaults
     */
    public void restoreFactoryDefaults()
    {
        this.isFindDuplicatesWithinAudioFormatCheckBox.restoreFactoryDefault();
        this.isFindDuplicatesWithinFolderCheckBox.restoreFactoryDefault();
        this.duplicateIfCombo.getCombo().setSelectedItem(Duplicateif.values()[(int)UserOption.COMBO_DUPLICATE_IF.getUserPref().getDefaultValue()].getName());
        this.duplicateAction.restoreFactoryDefault();
        this.moveFolderLocation.restoreFactoryDefault();
        this.isDeleteFilesFromEmptyFolder.restoreFactoryDefault();
    }


    /**
     * Returns false to stop the start. The caller then neither saves the remaining tabs nor starts
     * the task. Each control has already written its preference before the move folder check, so a
     * false return still leaves those values set.
     */
    public boolean saveChanges()
    {
        savePreview();
        this.isFindDuplicatesWithinAudioFormatCheckBox.saveChanges();
        this.isFindDuplicatesWithinFolderCheckBox.saveChanges();

        // The combo holds names, so the id is found by matching the selected name against
        // Duplicateif.getOptions(). If no name matches, the preference keeps its old value, and if
        // two entries share a name, the last one wins.
        List<NameKey> options = Duplicateif.getOptions();
        for (NameKey next : options)
        {
            if (next.getName().equals(this.duplicateIfCombo.getCombo().getSelectedItem()))
            {
                UserOption.COMBO_DUPLICATE_IF.getUserPref().setValue(next.getId());
            }
        }
        this.duplicateAction.saveChanges();
        this.moveFolderLocation.saveChanges();
        this.isDeleteFilesFromEmptyFolder.saveChanges();
        // The move action is recognised here by its label text, whereas DeleteOrMoveActionListener
        // recognises it by combo index.
        if(this.duplicateAction.getCombo().getSelectedItem().equals(TextLabel.DELETE_DUP_ACTION_MOVE.getMsg()))
        {
        	String folderPath = this.moveFolderLocation.getTextField().getText();
        	// Only a truly empty path is rejected here. A path of spaces has a nonzero length and
        	// goes on to the exists check.
        	if(folderPath.length()==0)
        	{
        		JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_FOLDER_NEEDS_SELECTING.getMsg());
        		return false;
        	}
        	File folder = new File(folderPath);
        	if(!folder.exists())
        	{
        		JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_FOLDER_DOES_NOT_EXIST.getMsg());
        		return false;
        	}
        	else
        	{
        		// The folder is also stored through setDuplicatesFolder, but only once it is known
        		// to exist.
        		UserPreferences.getInstance().setDuplicatesFolder(folderPath);
        	}
        }
        // A read-only area means the list file failed to load, so the file is left untouched and
        // the save counts as a success.
        if (!this.deleteFilesTable.isEditable())
        {
            return true;
        }
        try
        {
            // The text is first written to deleteTmp. The old file is then deleted and the
            // temporary file is renamed over it, and readList makes the filter pick up the new
            // list.
            Files.write(FilesWeCanIgnoreWhenDeletingFolderFilter.deleteTmp, this.deleteFilesTable.getText().getBytes(StandardCharsets.UTF_8));
            boolean res = FilesWeCanIgnoreWhenDeletingFolderFilter.deleteFiles.toFile().delete();
            if (res)
            {
                res=FilesWeCanIgnoreWhenDeletingFolderFilter.deleteTmp.toFile().renameTo(FilesWeCanIgnoreWhenDeletingFolderFilter.deleteFiles.toFile());
                FilesWeCanIgnoreWhenDeletingFolderFilter.readList();
                return true;
            }
            else
            {
                // showConfirmDialog returns 0 for Yes, 1 for No and -1 when the dialog is closed.
                // So only No returns true and lets the start go on; Yes or closing the dialog
                // returns false.
                int result = JOptionPane.showConfirmDialog(SongKong.mainWindow.frame, "Delete Files file cannot be saved", UIManager.getString("OptionPane.titleText"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if(result==1)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        catch(IOException ioe)
        {
            // A write failure is logged and the user is asked, as when the delete fails.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(),ioe);
            int result = JOptionPane.showConfirmDialog(SongKong.mainWindow.frame, InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(FilesWeCanIgnoreWhenDeletingFolderFilter.deleteFiles.toFile()), UIManager.getString("OptionPane.titleText"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            // Uses the same mapping as above: only No, which returns 1, gives true.
            return result==1;
        }
    }

    /**
     * Compares the selected index with DuplicateAction.DUPLICATE_MOVE.ordinal(), so the combo
     * items must appear in the same order as the DuplicateAction constants. The event is never
     * read, which lets the constructor pass null.
     */
    class DeleteOrMoveActionListener implements ActionListener
    {
        public DeleteOrMoveActionListener()
        {

        }

        public void actionPerformed(ActionEvent e)
        {
            if (duplicateAction.getCombo().getSelectedIndex() == DuplicateAction.DUPLICATE_MOVE.ordinal())
            {
                DeleteDuplicatesBasicOptions.this.moveFolderLocation.enable();
            }
            else
            {
                DeleteDuplicatesBasicOptions.this.moveFolderLocation.disable();
            }

        }
    }

    /**
     * The event is never read. Only the enabled flag is changed, not the editable flag, so a list
     * that failed to load stays read-only even when the box is ticked.
     */
    class DeleteFilesFromEmptyFolderListener implements ItemListener
    {
        public DeleteFilesFromEmptyFolderListener()
        {

        }

        public void itemStateChanged(ItemEvent e)
        {

            if (DeleteDuplicatesBasicOptions.this.isDeleteFilesFromEmptyFolder.getCheckbox().isSelected())
            {
                DeleteDuplicatesBasicOptions.this.deleteFilesTable.setEnabled(true);
            }
            else
            {
                DeleteDuplicatesBasicOptions.this.deleteFilesTable.setEnabled(false);
            }
        }
    }
    
    public String getInfoHelpUrl()
    {
		return HelpUrls.DELETE_DUPLICATES_BASIC.getUrl();
	}
}
