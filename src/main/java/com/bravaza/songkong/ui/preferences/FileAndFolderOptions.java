/*
 * Builds the preferences page for filename masks, the slash replacement text and the
 * excluded-folder list, and persists their edits. The constructor loads the masks into a sorted
 * combo box and makes sure the excluded-folder file exists, copying it from the installation when
 * it is missing. It reads that file as UTF-8 into a text area, lays everything out with
 * GroupLayout and syncs the area's enabled state with the checkbox. saveChanges stores the two
 * user options and replaces the excluded-folder file through a temporary file; each mask button
 * calls it before acting. Deleting a mask is refused while a profile uses it; otherwise the
 * remaining masks are written back through RenameMaskPreferences.
 */
package com.bravaza.songkong.ui.preferences;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.StandaloneHelpLabel;
import com.bravaza.songkong.analyse.multiselectoption.TextFieldAndHelp;
import com.bravaza.songkong.analyse.save.ExcludedFolderFilter;
import com.bravaza.songkong.cmdline.FolderCopying;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.profiles.FixSongsProfiles;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.MessageTitle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMask;
import com.bravaza.songkong.ui.startdialog.preferences.mask.AddMaskDialog;
import com.bravaza.songkong.ui.startdialog.preferences.mask.CloneMaskDialog;
import com.bravaza.songkong.ui.startdialog.preferences.mask.EditMaskDialog;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;
import com.bravaza.songkong.ui.swing.SongKongLabel;
import com.bravaza.songkong.ui.swing.SortedComboBoxModel;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The File and Folder Options Panel
 */
public class FileAndFolderOptions extends OptionsPanel
{
    private JLabel maskLabel;
    /**
     * Raw combo box over a SortedComboBoxModel of FilenameMask; the listeners cast its items back
     * to FilenameMask, and saveMasksToFile writes from its contents.
     */
    private JComboBox mask;
    private JButton editMaskButton;
    private JButton addMaskButton;
    private JButton cloneMaskButton;
    private JButton deleteMaskButton;

    /**
     * Text used in place of a slash; saveChanges substitutes "-" when the field is left empty.
     */
    private TextFieldAndHelp replaceSlashWith;
    
    //Folders to exclude
    private JTextArea excludedFolderTable;
    /**
     * When this is unchecked the text area is disabled, but saveChanges still writes the area's
     * text to the file.
     */
    private CheckboxAndHelp isUseExcludedFolderList;
    /**
     * Non-null once the constructor finishes, even when reading the file fails, because both
     * layout methods add it as a component.
     */
    private JScrollPane excludedFolderListScrollPane;
    /**
     * Help text for the mask row, which has no option element of its own; updateHelpLabels resets
     * it.
     */
    private StandaloneHelpLabel helpLabel = new StandaloneHelpLabel(
            new SongKongHelpLabel(TextLabel.FILENAME_AND_FOLDER_MASKS_TOOLTIP.getMsg()));

    /**
     * Owner dialog passed to the mask dialogs that the button listeners open.
     */
    private SizeConstrainedDialog sfsd;


    /**
     * Creates the panel
     *
     * @param sfsd
     */
    public FileAndFolderOptions(SizeConstrainedDialog sfsd)
    {
        this.sfsd = sfsd;

        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        //Rename Mask
        Vector<FilenameMask> renameMasks = RenameMaskPreferences.initRenameMaskListFromFile();
        editMaskButton = new JButton(TextLabel.MENU_EDIT.getMsg());
        addMaskButton = new JButton(TextLabel.ADDBUTTON.getMsg());
        cloneMaskButton = new JButton(TextLabel.CLONEBUTTON.getMsg());
        deleteMaskButton = new JButton(TextLabel.DELETEBUTTON.getMsg());
        maskLabel = new SongKongLabel(TextLabel.FILENAME_AND_FOLDER_MASKS.getMsg());
        // The tooltip string is split for multi-line display; the same message also feeds
        // helpLabel.
        maskLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.FILENAME_AND_FOLDER_MASKS_TOOLTIP.getMsg()));
        // The model is seeded with the masks read from the preferences file; the mask dialogs
        // receive the combo box itself, and the delete listener removes entries from it directly.
        mask = new JComboBox<>(new SortedComboBoxModel(renameMasks));
        editMaskButton.addActionListener(new EditMaskButtonListener());
        addMaskButton.addActionListener(new AddMaskButtonListener());
        cloneMaskButton.addActionListener(new CloneMaskButtonListener());
        deleteMaskButton.addActionListener(new DeleteMaskButtonListener());

        //Replace Slash With
        this.replaceSlashWith = new TextFieldAndHelp(1,UserOption.REPLACE_SLASH_WITH);

        //Folders to Exclude
        isUseExcludedFolderList = new CheckboxAndHelp(UserOption.IS_USE_EXCLUDED_FOLDER_LIST);
        // Toggling the checkbox enables or disables the text area through ExcludedFolderListener.
        isUseExcludedFolderList.getCheckbox().addItemListener(new ExcludedFolderListener());

        //Ensure excluded folder file is available
        copyMissingExcludedFolderFile();
        // Reads the file as UTF-8 into a 10-row, 40-column area. If opening the file throws,
        // excludedFolderTable is still null; if read throws, the area exists but the scroll pane
        // does not. The catch fills in whichever is missing, so the layout never receives null.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(ExcludedFolderFilter.excludedFolder.toFile()), "UTF-8")))
        {
            excludedFolderTable = new JTextArea(10, 40);
            excludedFolderTable.read(reader, null);
            excludedFolderListScrollPane = new JScrollPane(excludedFolderTable);
        }
        catch (Exception ex)
        {
            // The error is only logged; the page still opens, with an empty or partly filled area.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (excludedFolderTable == null)
            {
                excludedFolderTable = new JTextArea(10, 40);
            }
            if (excludedFolderListScrollPane == null)
            {
                excludedFolderListScrollPane = new JScrollPane(excludedFolderTable);
            }
        }

        addElementToHelp(replaceSlashWith);

        addElementToHelp(helpLabel);

        addElementToHelp(isUseExcludedFolderList);

        // Layout runs after the text area and scroll pane exist, since both layout methods add the
        // scroll pane.
        addVertical(layout);
        addHorizontal(layout);

        // The listener never reads its event, so calling it with null sets the area's initial
        // enabled state from the loaded checkbox value.
        new ExcludedFolderListener().itemStateChanged(null);
        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Check an excluded file is available, if not copy from installation
     */
    private void copyMissingExcludedFolderFile()
    {
        try
        {

            // Nothing to do when the file is already present; otherwise the installation copy is
            // tried and the existence check is repeated.
            if(ExcludedFolderFilter.excludedFolder.toFile().exists())
            {
                return;
            }

            //Look in installation directory
            FolderCopying.copyExcludedFolderFileFromInstallation();
            if(ExcludedFolderFilter.excludedFolder.toFile().exists())
            {
                return;
            }
            // The file is still missing after the copy, so the error is recorded. When a display
            // exists, a popup is queued on the Swing event thread, and the constructor's read then
            // falls back to an empty area.
            Errors.addError("Excluded Folder Does not Exist");
            if(!GraphicsEnvironment.isHeadless())
            {
                SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer(InfoMessage.MSG_FILE_DOES_NOT_EXIST.getMsg(ExcludedFolderFilter.excludedFolder.toFile()),
                        MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
            }
        }
        catch (IOException ioe)
        {
            // A copy failure is only logged; if the file is still absent, the constructor's read
            // fails too and uses the empty-area fallback.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
    }

    class ExcludedFolderListener implements ItemListener
    {
        public ExcludedFolderListener()
        {

        }

        public void itemStateChanged(ItemEvent e)
        {
            // Enables/disables components based on gui choice

            if (isUseExcludedFolderList.getCheckbox().isSelected())
            {
                excludedFolderTable.setEnabled(true);
            }
            else
            {
                excludedFolderTable.setEnabled(false);
            }
        }
    }

    /**
     * Horizontal layout of component
     *
     * @param layout
     */
    private void addHorizontal(GroupLayout layout)
    {
        // hs4 places a label column (hp2) beside a control column (hp3), so the mask combo and the
        // slash text field start at the same x. Everything else spans the full width in hp1,
        // between container gaps.
        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs3 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs4 = layout.createSequentialGroup();

        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp2 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp3 = layout.createParallelGroup();

        // Rename masks
        hp2.addComponent(maskLabel)
                .addComponent(replaceSlashWith.getLabel());

        hs2.addComponent(mask)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(editMaskButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addMaskButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cloneMaskButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deleteMaskButton);

        // -2 is GroupLayout.PREFERRED_SIZE for minimum, preferred and maximum, so the one-column
        // text field keeps its preferred width instead of stretching.
        hs3.addComponent(replaceSlashWith.getTextField(),-2,-2,-2);

        hp3.addGroup(hs2).addGroup(hs3);
        hs4.addGroup(hp2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(hp3);

        // The help labels, checkbox and scroll pane sit directly in hp1, so they stretch across
        // the whole page rather than only the control column.
        hp1.addGroup(hs4)
                .addComponent(helpLabel.getHelpLabel())
                .addComponent(replaceSlashWith.getHelpLabel())
                .addComponent(isUseExcludedFolderList.getHelpLabel())
                .addComponent(isUseExcludedFolderList.getCheckbox())
                .addComponent(excludedFolderListScrollPane);

        hs1.addContainerGap()
                .addGroup(hp1)
                .addContainerGap();

        layout.setHorizontalGroup(hs1);
    }

    /**
     * Vertical layout of components
     *
     * @param layout
     */
    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        // A non-resizable baseline group anchored to the top, so the mask label, the combo and the
        // four buttons line up on one text baseline.
        GroupLayout.ParallelGroup vp2 = layout.createBaselineGroup(false, true);
        vs1.addContainerGap();
        vp2.addComponent(maskLabel)
                .addComponent(mask)
                .addComponent(editMaskButton)
                .addComponent(addMaskButton)
                .addComponent(cloneMaskButton)
                .addComponent(deleteMaskButton);
        vs1.addGroup(vp2);
        // The mask help label is a bare component, so it uses the component overload and gets its
        // own row under the mask line.
        addToMainVertical(vs1, helpLabel.getHelpLabel());
        addToMainVertical(layout, vs1,replaceSlashWith);
        addToMainVertical(layout, vs1, isUseExcludedFolderList);
        addToMainVertical(layout, vs1, excludedFolderListScrollPane);
        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);

    }


    class EditMaskButtonListener implements ActionListener
    {

        public void actionPerformed(ActionEvent ae)
        {
            // Pending edits on this page are saved first; the result of saveChanges does not stop
            // the dialog from opening.
            saveChanges();
            // The selected mask is null when the combo box is empty, and it is passed to the
            // dialog unchanged.
            FilenameMask fm = (FilenameMask) mask.getSelectedItem();
            EditMaskDialog editMask = new EditMaskDialog(sfsd, fm, mask);
            editMask.setVisible(true);
        }
    }

    class AddMaskButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            try
            {
                // Any exception from saving or from showing the dialog is printed to the console,
                // not shown to the user.
                saveChanges();
                AddMaskDialog addMask = new AddMaskDialog(sfsd, mask);
                addMask.setVisible(true);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    class CloneMaskButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            saveChanges();
            FilenameMask fm = (FilenameMask) mask.getSelectedItem();
            // Same sequence as edit, with the selected mask given to CloneMaskDialog together with
            // the combo box.
            CloneMaskDialog addMask = new CloneMaskDialog(sfsd, fm,mask);
            addMask.setVisible(true);
        }
    }


    class DeleteMaskButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            saveChanges();
            // The index and the item are read together so that removeItemAt later removes exactly
            // the mask that was checked.
            int selectedItem = mask.getSelectedIndex();
            FilenameMask maskToDelete = (FilenameMask) mask.getSelectedItem();
            if (maskToDelete == null)
            {
                return;
            }
            // Every returned profile is checked. A name match with either its rename mask or its
            // compilation mask shows a message and returns, leaving the combo box and the files
            // unchanged. For example, deleting mask A while it is the compilation mask of profile
            // P only reports P.
            Vector<Profile> profiles = new FixSongsProfiles().findProfilesWithFilenamemasks();
            for(Profile profile:profiles)
            {
                if(maskToDelete.getName().equals(profile.getRenameMask()))
                {
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame,
                            InfoMessage.MSG_CANNOT_DELETE_MASK_USED_AS_MASK_IN_PROFILE.getMsg(maskToDelete.getName(), profile.getDisplayName()));
                    return;
                }
                else if(maskToDelete.getName().equals(profile.getCompilationMask()))
                {
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame,
                            InfoMessage.MSG_CANNOT_DELETE_MASK_USED_AS_MASK_IN_PROFILE.getMsg(maskToDelete.getName(), profile.getDisplayName()));
                    return;
                }

            }

            // No profile uses the mask, so it is removed from the combo box, the remaining masks
            // are written, and then the rename mask preferences are saved.
            mask.removeItemAt(selectedItem);
            saveMasksToFile();

            RenameMaskPreferences.getInstance().saveSettingsAndIgnoreException();

        }
    }


    /**
     * When the panel has been closed and need to persist changes made otherwise they are lost
     */
    public boolean saveChanges()
    {
        // An empty field becomes "-" before saving, so the stored value is never empty.
        if(replaceSlashWith.getTextField().getText().length() == 0)
        {
            replaceSlashWith.getTextField().setText("-");
        }

        // The option values are stored before the file step, so they persist even when replacing
        // the excluded-folder file fails below.
        replaceSlashWith.saveChanges();
        isUseExcludedFolderList.saveChanges();

        try
        {
            // The text goes to the temporary file first; the real file is only replaced after it
            // has been deleted.
            Files.write(ExcludedFolderFilter.excludedTmp, excludedFolderTable.getText().getBytes(StandardCharsets.UTF_8));

            // delete returns false when the file cannot be removed, including when it does not
            // exist, and that case takes the dialog branch. On success the temporary file is
            // renamed into place and the filter re-reads its list.
            if(ExcludedFolderFilter.excludedFolder.toFile().delete())
            {
                ExcludedFolderFilter.excludedTmp.toFile().renameTo(ExcludedFolderFilter.excludedFolder.toFile());
                ExcludedFolderFilter.readList();

                return true;
            }
            else
            {
                int result = JOptionPane.showConfirmDialog(SongKong.mainWindow.frame,
                        "Excluded Folder file cannot be saved", UIManager.getString("OptionPane.titleText"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                // Only the No answer returns true; Yes or closing the dialog returns false.
                if (result != JOptionPane.NO_OPTION)
                {
                    return false;
                }
                return true;
            }
        }
        catch(IOException ioe)
        {
            // An IO failure is logged and the user is asked, as when the delete fails.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            // Same answer rule as the delete branch: the method returns true only for No.
            int result = JOptionPane.showConfirmDialog(SongKong.mainWindow.frame,
                    InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(ExcludedFolderFilter.excludedFolder.toFile()), UIManager.getString("OptionPane.titleText"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            return result == JOptionPane.NO_OPTION;
        }
    }

    /**
     * Saves the masks currently held in the combo box to the rename mask preferences
     */
    private void saveMasksToFile()
    {
        // A TreeSet orders the masks by their natural ordering and keeps only one of any masks
        // that compare equal, so replaceMasks receives a sorted set without duplicates.
        Set<FilenameMask> masks = new TreeSet<FilenameMask>();
        for (int i = 0; i < mask.getItemCount(); i++)
        {
            masks.add((FilenameMask) mask.getItemAt(i));
        }

        try
        {
            RenameMaskPreferences.getInstance().replaceMasks(masks);
        }
        catch (IOException ex)
        {
            // A write failure is only logged; the combo box already reflects the deletion.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public String getInfoHelpUrl()
    {
        return HelpUrls.PREFERENCES_FILENAME_MASKS.getUrl();
    }

    public void updateHelpLabels()
    {
        // Only the standalone mask help label is refreshed here, from the same tooltip message
        // used at construction.
        helpLabel.getHelpLabel().setLabel(TextLabel.FILENAME_AND_FOLDER_MASKS_TOOLTIP.getMsg());
    }

}
