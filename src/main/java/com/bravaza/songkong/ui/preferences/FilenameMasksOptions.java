/*
 * Shows a preferences panel where the user picks a filename and folder rename mask from a combo
 * box and edits, adds, clones or deletes masks. The constructor loads the masks with
 * RenameMaskPreferences.initRenameMaskListFromFile into the combo box, wires one listener to each
 * button and lays out a single row above a help label. The combo box is the state that the
 * listeners and saveMasksToFile share. The edit, add and clone dialogs each receive the owning
 * dialog and the combo box itself. Delete refuses masks that a profile references; otherwise it
 * removes the item and writes the combo's whole contents back to RenameMaskPreferences.
 */
package com.bravaza.songkong.ui.preferences;

import com.bravaza.songkong.analyse.multiselectoption.StandaloneHelpLabel;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.profiles.FixSongsProfiles;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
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
import javax.swing.LayoutStyle;

public class FilenameMasksOptions extends OptionsPanel
{
    private JLabel maskLabel;

    /**
     * Holds FilenameMask items inside a SortedComboBoxModel; on delete, saveMasksToFile reads this
     * combo's current items back out.
     */
    private JComboBox mask;
    
    private  JButton editMaskButton;
    private  JButton addMaskButton;
    private  JButton cloneMaskButton;
    private  JButton deleteMaskButton;

    //Help messages for this panel
    private StandaloneHelpLabel helpLabel = new StandaloneHelpLabel(new SongKongHelpLabel(TextLabel.FILENAME_AND_FOLDER_MASKS_TOOLTIP.getMsg()));
    /**
     * Owning dialog, passed as the parent of every mask dialog opened from this panel.
     */
    private SizeConstrainedDialog sfsd;

    public FilenameMasksOptions(SizeConstrainedDialog sfsd)
    {
        this.sfsd = sfsd;

        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // The vector from the preferences file backs the combo model, so what loads here is what
        // the user first sees.
        Vector<FilenameMask> renameMasks = RenameMaskPreferences.initRenameMaskListFromFile();

        editMaskButton = new JButton(TextLabel.MENU_EDIT.getMsg());
        addMaskButton = new JButton(TextLabel.ADDBUTTON.getMsg());
        cloneMaskButton = new JButton(TextLabel.CLONEBUTTON.getMsg());
        deleteMaskButton = new JButton(TextLabel.DELETEBUTTON.getMsg());

        maskLabel = new SongKongLabel(TextLabel.FILENAME_AND_FOLDER_MASKS.getMsg());
        maskLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.FILENAME_AND_FOLDER_MASKS_TOOLTIP.getMsg()));
        mask = new JComboBox(new SortedComboBoxModel(renameMasks));

        editMaskButton.addActionListener(new EditMaskButtonListener());
        addMaskButton.addActionListener(new AddMaskButtonListener());
        cloneMaskButton.addActionListener(new CloneMaskButtonListener());
        deleteMaskButton.addActionListener(new DeleteMaskButtonListener());

        //Help
        addElementToHelp(helpLabel);
        // GroupLayout needs every component placed in both the vertical and the horizontal group,
        // so both methods add the same label, combo box and four buttons.
        addVertical(layout);
        addHorizontal(layout);

        // Runs only after both groups are set, so the inner panel is handed over with its layout
        // complete.
        super.wrapContentsPanel(innerPanel);
    }

    private void addHorizontal(GroupLayout layout)
    {
        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup();

        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();

        //Filename Mask
        hs2.addComponent(maskLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(mask)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(editMaskButton)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(addMaskButton)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(cloneMaskButton)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(deleteMaskButton);
        // The default parallel group aligns to the leading edge, so the button row and the help
        // label below it start at the same left position.
        hp1.addGroup(hs2).addComponent(helpLabel.getHelpLabel());
        hs1.addContainerGap().addGroup(hp1).addContainerGap();

        layout.setHorizontalGroup(hs1);
    }

    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        // Baseline group with resizable false and anchorBaselineToTop true, so the label, combo
        // box and buttons line up along their text baseline.
        GroupLayout.ParallelGroup vp2 = layout.createBaselineGroup(false,true);

        vs1.addContainerGap();

        //Filename Mask
        vp2.addComponent(maskLabel)
                .addComponent(mask)
                .addComponent(editMaskButton)
                .addComponent(addMaskButton)
                .addComponent(cloneMaskButton)
                .addComponent(deleteMaskButton);
        vs1.addGroup(vp2);

        // Passes vs1 and the help label to the inherited addToMainVertical, which places the label
        // in the vertical sequence after the mask row.
        addToMainVertical(vs1, helpLabel.getHelpLabel());

        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);
    }

    class EditMaskButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            FilenameMask fm = (FilenameMask) mask.getSelectedItem();
            // Receives the selected mask and the combo box itself, not a copy of the list.
            EditMaskDialog editMask = new EditMaskDialog(sfsd,fm,mask);
            editMask.setVisible(true);
        }
    }

    class AddMaskButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            try
            {
                AddMaskDialog addMask = new AddMaskDialog(sfsd,mask);
                addMask.setVisible(true);
            }
            catch(Exception ex)
            {
                // Errors from building or showing the add dialog are printed and then swallowed,
                // so the button keeps working on later clicks.
                ex.printStackTrace();
            }

        }
    }

    class CloneMaskButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            FilenameMask fm = (FilenameMask)mask.getSelectedItem();
            CloneMaskDialog addMask = new CloneMaskDialog(sfsd,fm,mask);
            addMask.setVisible(true);
        }
    }

    class DeleteMaskButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // The index is read before the profile checks, and the removal below uses it.
            int selectedItem = mask.getSelectedIndex();
            FilenameMask maskToDelete = (FilenameMask)mask.getSelectedItem();
            // Null when the combo box is empty or nothing is selected; there is then nothing to
            // delete.
            if(maskToDelete == null)
            {
                return;
            }
            
            //If mask is used by a profile cant delete
            FixSongsProfiles profiles = new FixSongsProfiles();
            Vector<Profile> profiles2 = profiles.findProfilesWithFilenamemasks();

            for(Profile profile:profiles2)
            {
                // Matches by mask name against both the rename mask and the compilation mask; the
                // first profile that matches shows a message naming the mask and that profile, and
                // nothing is removed.
                if(maskToDelete.getName().equals(profile.getRenameMask()))
                {
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_CANNOT_DELETE_MASK_USED_AS_MASK_IN_PROFILE.getMsg(maskToDelete.getName(),profile.getDisplayName()));
                    return;
                }
                else if(maskToDelete.getName().equals(profile.getCompilationMask()))
                {
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_CANNOT_DELETE_MASK_USED_AS_MASK_IN_PROFILE.getMsg(maskToDelete.getName(),profile.getDisplayName()));
                    return;
                }

            }

            // Reached only when no profile uses the mask; the change is persisted at once rather
            // than in saveChanges.
            mask.removeItemAt(selectedItem);
            saveMasksToFile();

            // After saveMasksToFile has replaced the mask set, the preference settings are saved
            // too.
            RenameMaskPreferences.getInstance().saveSettingsAndIgnoreException();
        }
    }


    /**
     * Always reports success; deletions are already written when they happen, and this panel keeps
     * no pending changes.
     */
    public boolean saveChanges()
    {
        return true;
    }

    /**
     * Saves the masks into file
     */
    private void saveMasksToFile()
    {
        // A TreeSet orders the masks by FilenameMask's natural ordering and keeps only one of any
        // masks that compare equal.
        Set<FilenameMask> masks = new TreeSet<FilenameMask>();
        for(int i = 0 ; i < mask.getItemCount(); i++)
        {
            masks.add((FilenameMask) mask.getItemAt(i));
        }
        try
        {
            // On IOException the error is logged as SEVERE and not shown to the user; the item
            // stays removed from the combo box.
            RenameMaskPreferences.getInstance().replaceMasks(masks);
        }
        catch(IOException ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(),ex);
        }
    }

    /**
     * Open this help url
     */
    @Override
    public String getInfoHelpUrl()
    {
        return HelpUrls.PREFERENCES_FILENAME_MASKS.getUrl();
    }

    @Override
    public void updateHelpLabels()
    {
        // Re-reads the tooltip message, so the help label shows the current text of
        // FILENAME_AND_FOLDER_MASKS_TOOLTIP.
        helpLabel.getHelpLabel().setLabel(TextLabel.FILENAME_AND_FOLDER_MASKS_TOOLTIP.getMsg());
    }
}
