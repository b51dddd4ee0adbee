/*
 * Builds a two-tab settings dialog for finding and removing duplicate songs, writes its choices
 * into UserPreferences, and then starts the background deletion run. The basic tab covers preview
 * mode, updating the iTunes or Music app, matching only within one audio format, how songs count
 * as duplicates, what to do with them and a target folder for moves. The advanced tab holds two
 * user-ordered lists: deletion criteria and preferred audio formats. The Start button's GoAction
 * calls saveChanges on each tab in tab order and stops at the first tab that returns false. It
 * then asks for confirmation depending on the licence, writes the settings to disk, replaces this
 * dialog with a progress dialog and runs a DeleteDuplicates worker. Restore Defaults resets only
 * the visible tab, and Cancel re-enables the main window and disposes this dialog.
 */
package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.duplicates.DuplicateAction;
import com.bravaza.songkong.analyse.duplicates.Duplicateif;
import com.bravaza.songkong.analyse.filename.AudioFormatQuality;
import com.bravaza.songkong.analyse.filename.DeletionCriteria;
import com.bravaza.songkong.analyse.filename.PreferredDeletionCriteria;
import com.bravaza.songkong.analyse.multiselectoption.ComboLabel;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.guielement.DeleteCriteraRenderer;
import com.bravaza.songkong.ui.guielement.FixedSizeButton;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.ui.guielement.StripedListRenderer;
import com.bravaza.songkong.ui.progressdialog.DeleteDuplicateSongsDialog;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.swing.SongKongLabel;
import com.bravaza.songkong.ui.swingworker.DeleteDuplicates;
import com.bravaza.songkong.util.Platform;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Create Delete Duplicates Dialog
 */
public class StartDeleteDuplicatesDialog extends SizeConstrainedDialog implements ActionListener
{
    /**
     * Container for the buttons (at the bottom of the dialog)
     */
    private JPanel buttonPanel;

    /**
     * Contains panels for different preferences
     */
    protected JTabbedPane tabbedPanel;

    /**
     * Basic Options
     */
    class BasicOptions extends OptionsPanel
    {
        /**
         * Preview only checkbox
         */
        private JCheckBox isPreviewOnlyCheckbox;

        /**
         * Duplicate if Label
         */
        private JLabel duplicateIfLabel;

        /**
         * How to decide that songs are duplicates
         */
        private JComboBox duplicateIfCombo;

        /**
         * Delete action Label and combo
         */
        private ComboLabel duplicateAction;

        /**
         * Text entry for folder path
         */
        private JTextField duplicatesFolderPathEntry;

        /**
         * Button for selection folder path button
         */
        private JButton duplicatesFolderButton;

        /**
         * Folder path Label
         */
        private JLabel duplicatesFolderPathLabel;

        /**
         * Save changes to iTunes
         */
        private JCheckBox isSaveChangesToItunesCheckbox;

        /**
         * Delete within AudioFormats only checkbox
         */
        private JCheckBox isFindDuplicatesWithinAudioFormatCheckBox ;


        /**
         * Constructor for BasicOptions
         */
        public BasicOptions()
        {
            // The panel is laid out as a GroupLayout grid with a column of labels, a column of
            // fields and a column holding the folder button, and the checkboxes stacked above that
            // grid.
            JPanel innerPanel = new JPanel();
            GroupLayout layout = new GroupLayout(innerPanel);
            innerPanel.setLayout(layout);
            GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
            GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup();

            GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
            GroupLayout.ParallelGroup hp2 = layout.createParallelGroup();
            GroupLayout.ParallelGroup hp3 = layout.createParallelGroup();
            GroupLayout.ParallelGroup hp4 = layout.createParallelGroup();
            GroupLayout.ParallelGroup hp5 = layout.createParallelGroup();
            GroupLayout.ParallelGroup hp6 = layout.createParallelGroup();
            GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
            GroupLayout.SequentialGroup vs2 = layout.createSequentialGroup();
            GroupLayout.ParallelGroup vp1 = layout.createBaselineGroup(true, true);
            GroupLayout.ParallelGroup vp2 = layout.createBaselineGroup(true, true);

            // Lite and reverted licences get a checkbox bound to the general PREVIEW option,
            // ticked and disabled, so the user cannot switch preview off; saveChanges separately
            // forces preview on for these licences and also for MelcoLite.
            if(LicenseType.isLite() || LicenseType.isLicenseReverted())
            {
                isPreviewOnlyCheckbox = userOptionCheckbox(UserOption.PREVIEW, true);
                isPreviewOnlyCheckbox.setEnabled(false);
            }
            else
            {
                isPreviewOnlyCheckbox = userOptionCheckbox(UserOption.DUPLICATES_PREVIEW,UserPreferences.getInstance().isDuplicatesPreview());
            }
            isPreviewOnlyCheckbox.setToolTipText(
                    MultiLineTooltips.splitToolTip(TextLabel.DELETE_DUPLICATES_PREVIEW_TOOLTIP.getMsg()));

            // Only the option used for the checkbox label differs between these branches; both
            // read isUpdateItunes and saveChanges writes the same setting, so one stored value
            // backs both.
            if(SongKong.songKong.config.isMacosMusicSupported())
            {
                isSaveChangesToItunesCheckbox = userOptionCheckbox(UserOption.UPDATE_MUSIC_APP,UserPreferences.getInstance().isUpdateItunes());
            }
            else
            {
                isSaveChangesToItunesCheckbox = userOptionCheckbox(UserOption.UPDATE_ITUNES,UserPreferences.getInstance().isUpdateItunes());
            }
            isFindDuplicatesWithinAudioFormatCheckBox= userOptionCheckbox(UserOption.DELETE_DUPLICATES_WITHIN_AUDIOFORMAT_ONLY,UserPreferences.getInstance().isFindDuplicatesWithinAudioFormat());

            duplicateIfLabel = new SongKongLabel(TextLabel.DELETE_DUP_IF.getMsg());
            duplicateIfLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.DELETE_DUP_IF_TOOLTIP.getMsg()));
            // The addItem order fixes only what the combo displays; the stored value is an enum
            // ordinal, so setSelectedItem looks up Duplicateif.values() by the stored number
            // rather than by position in the combo.
            duplicateIfCombo = new JComboBox();
            duplicateIfCombo.addItem(Duplicateif.DUPLICATE_ARTIST_ALBUM_TITLE);
            duplicateIfCombo.addItem(Duplicateif.DUPLICATE_ARTIST_TITLE);
            duplicateIfCombo.addItem(Duplicateif.DUPLICATE_ACOUSTID);
            duplicateIfCombo.addItem(Duplicateif.DUPLICATE_MUSICBRAINZ_RECORDING);
            duplicateIfCombo.addItem(Duplicateif.DUPLICATE_MUSICBRAINZ_RECORDING_AND_ACOUSTID);
            duplicateIfCombo.addItem(Duplicateif.DUPLICATE_MUSICBRAINZ_RECORDING_AND_RELEASEGROUP);
            duplicateIfCombo.addItem(Duplicateif.DUPLICATE_MUSICBRAINZ_RECORDING_RELEASEGROUP_AND_ACOUSTID);
            duplicateIfCombo.addItem(Duplicateif.DUPLICATE_MUSICBRAINZ_TRACK);
            duplicateIfCombo.addItem(Duplicateif.DUPLICATE_MUSICBRAINZ_TRACK_AND_ACOUSTID);
            duplicateIfCombo.setSelectedItem(Duplicateif.values()[UserPreferences.getInstance().getDuplicateIf()]);

            // The action is stored as a combo index, and the enabling listener compares that index
            // with DuplicateAction.DUPLICATE_MOVE.ordinal(), so the combo's item order has to
            // match the enum's declaration order.
            duplicateAction= userOptionCombo(UserOption.DUPLICATE_ACTION,UserPreferences.getInstance().getDuplicateAction());
            duplicatesFolderPathLabel = new SongKongLabel(UserOption.DELETE_DUP_ACTION_FOLDER.getLabelMsg());
            duplicatesFolderPathLabel.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.DELETE_DUP_ACTION_FOLDER.getTooltipMsg()));
            duplicatesFolderButton = new JButton(TextLabel.DIRECTORY_READBUTTON.getMsg());
            duplicatesFolderPathEntry = new JTextField(UserPreferences.getInstance().getDuplicatesFolder());

            // The folder button opens a folder chooser, and each change of action re-evaluates
            // whether the folder field and button are usable.
            duplicatesFolderButton.addActionListener(new ListenForButton());
            duplicateAction.getCombo().addActionListener(new EnableAdditionalFieldsDependingOnDeleteAction());

            //Horizontal Layout
            hp1.addComponent(duplicateIfLabel);
            // Labels share one parallel column so their right-hand fields line up regardless of
            // label length.
            hp1.addComponent(duplicateAction.getLabel());
            hp1.addComponent(duplicatesFolderPathLabel);

            hp2.addComponent(duplicateIfCombo);
            hp2.addComponent(duplicateAction.getCombo());
            hp2.addComponent(duplicatesFolderPathEntry);
            hp3.addComponent(duplicatesFolderButton);
            hp4.addComponent(isPreviewOnlyCheckbox);
            hp6.addComponent(isSaveChangesToItunesCheckbox);
            hp6.addComponent(isFindDuplicatesWithinAudioFormatCheckBox);
            // hs2 places the label column, field column and button column side by side with
            // related gaps; hp5 then puts the checkbox groups and that row sequence in parallel so
            // all start at the same left edge.
            hs2.addGroup(hp1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(hp2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(hp3);
            hp5.addGroup(hp4).addGroup(hp6).addGroup(hs2);
            hs1.addContainerGap()
                    .addGroup(hp5)
                    .addContainerGap();
            layout.setHorizontalGroup(hs1);

            //Vertical Layout
            vs1.addContainerGap();

            // Vertically each checkbox takes its own row in vs1, followed by baseline-aligned rows
            // for the duplicate test, the action and the folder.
            addToMainVerticalRelated(layout, vs1, isPreviewOnlyCheckbox);
            addToMainVerticalRelated(layout, vs1, isSaveChangesToItunesCheckbox);
            addToMainVerticalRelated(layout, vs1, isFindDuplicatesWithinAudioFormatCheckBox);
            vs1.addGroup(layout.createBaselineGroup(true,true)
                    .addComponent(duplicateIfLabel)
                    .addComponent(duplicateIfCombo));
            vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
            addToMainVerticalRelated(layout,vs1,duplicateAction);
            // The folder button is pinned to its preferred height so it does not stretch to the
            // height of the text field in the baseline row.
            vs1.addGroup(layout.createBaselineGroup(true, true)
                    .addComponent(duplicatesFolderPathLabel)
                    .addComponent(duplicatesFolderPathEntry)
                    .addComponent(duplicatesFolderButton,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
            vp1.addGroup(vs2).addGroup(vp2);
            vs1.addGroup(vp1);
            vs1.addContainerGap();

            layout.setVerticalGroup(vs1);

            //Initialise fields
            (new EnableAdditionalFieldsDependingOnDeleteAction()).actionPerformed(null);
            // The inner panel is handed to the OptionsPanel superclass rather than being added to
            // this panel directly.
            super.wrapContentsPanel(innerPanel);
        }

        /**
         * Restore Default Settings
         */
        public void reset()
        {
            // Only the duplicate test, action, folder and within-format checkbox go back to their
            // defaults; the preview and iTunes checkboxes keep their current state. Setting the
            // action index fires the combo's action listeners, so the folder controls are
            // re-enabled or disabled to match.
            duplicateIfCombo.setSelectedItem(Duplicateif.values()[UserPreferences.getInstance().getDefaultDuplicateIf()]);
            duplicateAction.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultDuplicateAction());
            duplicatesFolderPathEntry.setText(UserPreferences.getInstance().getDefaultDuplicatesFolder());
            isFindDuplicatesWithinAudioFormatCheckBox.setSelected(UserPreferences.getInstance().isDefaultFindDuplicatesWithinAudioFormat());
        }

        /**
         * Save any changes done to the preferences
         */
        public boolean saveChanges()
        {
            // These setters change the in-memory UserPreferences only; nothing reaches disk until
            // GoAction calls saveSettingsAndIgnoreException after all tabs have saved and any
            // prompt has been passed.
            if (LicenseType.isLite() || LicenseType.isMelcoLite() || LicenseType.isLicenseReverted())
            {
                UserPreferences.getInstance().setDuplicatesPreview(true);
            }
            else
            {
                UserPreferences.getInstance().setDuplicatesPreview(isPreviewOnlyCheckbox.isSelected());
            }
            UserPreferences.getInstance().setUpdateItunes(isSaveChangesToItunesCheckbox.isSelected());
            UserPreferences.getInstance().setFindDuplicatesWithinAudioFormat(isFindDuplicatesWithinAudioFormatCheckBox.isSelected());
            // The cast holds because only Duplicateif constants are ever added to this combo, and
            // ordinal() is the same number the constructor and reset use to look the value up
            // again.
            UserPreferences.getInstance().setDuplicateIf(((Duplicateif) duplicateIfCombo.getSelectedItem()).ordinal());
            UserPreferences.getInstance().setDuplicateAction(duplicateAction.getCombo().getSelectedIndex());
            // The folder is validated and stored only when Move is chosen, so with any other
            // action the previously stored folder is kept. An empty path or a path that does not
            // exist shows a message and returns false, which makes GoAction stop. Settings written
            // above this point stay changed in memory.
            if (duplicateAction.getCombo().getSelectedItem().equals(TextLabel.DELETE_DUP_ACTION_MOVE.getMsg()))
            {
                String folderPath = duplicatesFolderPathEntry.getText();
                if (folderPath.length() == 0)
                {
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_FOLDER_NEEDS_SELECTING.getMsg());
                    return false;
                }
                File folder = new File(folderPath);
                if (!folder.exists())
                {
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_FOLDER_DOES_NOT_EXIST.getMsg());
                    return false;
                }
                UserPreferences.getInstance().setDuplicatesFolder(folderPath);
            }
            return true;
        }

        /**
         * Select folder containing the duplicates
         */
        class ListenForButton implements ActionListener
        {
            /**
             * Select Folder
             *
             * @param e
             */
            public final void actionPerformed(ActionEvent e)
            {
                // On macOS the native AWT FileDialog is used. The
                // apple.awt.fileDialogForDirectories system property is set to true so that it
                // selects folders, and it is set back to false once the dialog returns so that
                // later file dialogs behave normally.
                if (Platform.isOSX())
                {
                    System.setProperty("apple.awt.fileDialogForDirectories", "true");
                    FileDialog chooser = new FileDialog(SongKong.mainWindow.frame);
                    // The chooser opens in the folder already typed in the field only when the
                    // text is non-empty and the folder exists; otherwise it opens in the dialog's
                    // own default location.
                    if (!duplicatesFolderPathEntry.getText().isEmpty())
                    {
                        File currentlySelectedFolder = new File(duplicatesFolderPathEntry.getText());
                        if (currentlySelectedFolder.exists())
                        {
                            chooser.setDirectory(currentlySelectedFolder.getPath());
                        }
                    }
                    SizeConstrainedDialog.centreDisplay(chooser);
                    // setVisible blocks until the user closes the dialog. Picking a folder such as
                    // Dupes inside /Music returns directory "/Music/" and file "Dupes", which are
                    // joined into "/Music/Dupes".
                    chooser.setVisible(true);
                    String fileSelected = chooser.getFile();
                    String folderSelected = chooser.getDirectory();
                    //No file when the user cancelled the dialog
                    File folder = fileSelected != null ? new File(folderSelected, fileSelected) : null;
                    //Restore normal file dialog behaviour
                    System.setProperty("apple.awt.fileDialogForDirectories", "false");
                    if (folder != null)
                    {
                        duplicatesFolderPathEntry.setText(folder.getPath());
                    }
                }
                else
                {
                    // On other platforms a Swing JFileChooser restricted to directories is used,
                    // with its UI refreshed and its locale set to the default before it is shown.
                    JFileChooser chooser = new JFileChooser();
                    chooser.updateUI();
                    chooser.setLocale(Locale.getDefault());
                    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    if (!duplicatesFolderPathEntry.getText().isEmpty())
                    {
                        File currentlySelectedFolder = new File(duplicatesFolderPathEntry.getText());
                        if (currentlySelectedFolder.exists())
                        {
                            chooser.setCurrentDirectory(currentlySelectedFolder);
                        }
                    }
                    int result = chooser.showOpenDialog(SongKong.mainWindow.frame);
                    // Cancel or close returns something other than APPROVE_OPTION, so the field
                    // keeps its previous text.
                    if (result == JFileChooser.APPROVE_OPTION)
                    {
                        duplicatesFolderPathEntry.setText(chooser.getSelectedFile().getPath());
                    }
                }
            }
        }

        /**
         * Enable Additional Fields Depending On Request Action
         */
        class EnableAdditionalFieldsDependingOnDeleteAction implements ActionListener
        {
            public EnableAdditionalFieldsDependingOnDeleteAction()
            {
            }

            /**
             * Enable/Disable fields when delete action changes
             * @param e
             */
            public void actionPerformed(ActionEvent e)
            {
                // Only the move action needs a target folder, so the path field and the browse
                // button are enabled for it and greyed out for every other action.
                if (duplicateAction.getCombo().getSelectedIndex() == DuplicateAction.DUPLICATE_MOVE.ordinal())
                {
                    duplicatesFolderPathEntry.setEnabled(true);
                    duplicatesFolderButton.setEnabled(true);
                }
                else
                {
                    duplicatesFolderPathEntry.setEnabled(false);
                    duplicatesFolderButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Advanced Options
     */
    class AdvancedOptions extends OptionsPanel
    {
        /**
         * Preferred Deletion Criteria Label
         */
        private JLabel preferredDeletionCriteriaLabel;

        /**
         * Preferred Deletion Critera List
         */
        private JList preferredDeletionCriteriaList;

        /**
         * Scroll for the List
         */
        private JScrollPane preferredDeletionCriteriaScroll;

        /**
         * Move Up button
         */
        private JButton deletionCriteriaUpButton = new FixedSizeButton(TextLabel.UPBUTTON.getMsg());

        /**
         * Move Down button
         */
        private JButton deletionCriteriaDownButton = new FixedSizeButton(TextLabel.DOWNBUTTON.getMsg());

        /**
         * Preferred Format Label
         */
        private JLabel preferredFormatLabel;

        /**
         * Preferred Format List
         */
        private JList preferredFormatList;

        /**
         * Format Scroll
         */
        private JScrollPane preferredFormatScroll;

        /**
         * Move Up button
         */
        private JButton upButton = new FixedSizeButton(TextLabel.UPBUTTON.getMsg());

        /**
         * Move Down Button
         */
        private JButton downButton = new FixedSizeButton(TextLabel.DOWNBUTTON.getMsg());

        /**
         * Move element in list
         */
        final class UpButtonListener implements ActionListener
        {
            /**
             * Each listener instance is tied to the single list it reorders, so one class serves
             * both the criteria list and the format list.
             */
            private JList list;

            public UpButtonListener(JList list)
            {
                this.list = list;
            }

            /**
             * Move item up
             *
             * @param e
             */
            public final void actionPerformed(ActionEvent e)
            {
                int indexOfSelected = list.getSelectedIndex();
                // When the top item is selected (index 0) or nothing is selected (-1), nothing
                // happens. Selecting index 3 swaps items 3 and 2 and moves the selection to 2 so
                // it follows the item; updateUI repaints the list.
                if (indexOfSelected > 0)
                {
                    swapElements(list, indexOfSelected, indexOfSelected - 1);
                    --indexOfSelected;
                    list.setSelectedIndex(indexOfSelected);
                    list.updateUI();
                }
            }
        }

        /**
         * Move list item down
         */
        final class DownButtonListener implements ActionListener
        {
            private JList list;

            public DownButtonListener(JList list)
            {
                this.list = list;
            }

            /**
             * Move List item down
             *
             * @param e
             */
            public final void actionPerformed(ActionEvent e)
            {
                int indexOfSelected = list.getSelectedIndex();
                // Moves down only when an item is selected and it is not already last.
                if (indexOfSelected >= 0 && indexOfSelected < list.getModel().getSize() - 1)
                {
                    // With five items, selecting index 4 does nothing because it is already last;
                    // selecting index 1 swaps it with index 2, and the selection moves to 2.
                    swapElements(list, indexOfSelected, indexOfSelected + 1);
                    ++indexOfSelected;
                    list.setSelectedIndex(indexOfSelected);
                    list.updateUI();
                }
            }
        }

        /**
         * Swap elements in the lits, used by both up and down movement
         *
         * @param list
         * @param pos1
         * @param pos2
         */
        private void swapElements(JList list, int pos1, int pos2)
        {
            // The cast relies on both lists being built on a DefaultListModel in the constructor;
            // set replaces elements in place, so the list length never changes.
            DefaultListModel listModel = (DefaultListModel) list.getModel();
            Object tmp = listModel.get(pos1);
            listModel.set(pos1, listModel.get(pos2));
            listModel.set(pos2, tmp);
        }

        /**
         * Create Advanced Options Tab
         */
        public AdvancedOptions()
        {
            JPanel innerPanel = new JPanel();
            GroupLayout layout = new GroupLayout(innerPanel);
            innerPanel.setLayout(layout);
            GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
            GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup();
            GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
            GroupLayout.ParallelGroup hp2 = layout.createParallelGroup();
            GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
            GroupLayout.SequentialGroup vs2 = layout.createSequentialGroup();
            GroupLayout.SequentialGroup vs3 = layout.createSequentialGroup();
            GroupLayout.SequentialGroup vs4 = layout.createSequentialGroup();
            GroupLayout.ParallelGroup vp1 = layout.createBaselineGroup(true, true);
            GroupLayout.ParallelGroup vp2 = layout.createBaselineGroup(true, true);
            GroupLayout.ParallelGroup vp9 = layout.createBaselineGroup(true, true);
            GroupLayout.ParallelGroup vp4 = layout.createBaselineGroup(true, true);
            GroupLayout.ParallelGroup vp5 = layout.createBaselineGroup(true, true);
            GroupLayout.ParallelGroup vp6 = layout.createBaselineGroup(true, true);

            //Preferred Deletion Criteria
            preferredDeletionCriteriaLabel = new SongKongLabel(UserOption.DELETE_CRITERIA.getLabelMsg());
            // Stored criteria are read by slot number until the first empty slot. At that point
            // both file date criteria are appended and reading stops, so three stored names give a
            // five-item list. The loop is bounded by the number of DeletionCriteria constants, so
            // when every slot is filled nothing is appended. A stored name that matches no
            // constant makes valueOf throw IllegalArgumentException.
            DefaultListModel<DeletionCriteria> deletionCriteriaModel = new DefaultListModel<DeletionCriteria>();
            for(int count=0; count<DeletionCriteria.values().length; count++)
            {
                String criteria = UserPreferences.getInstance().getPreferredDeletionCriteria(count);
                if(criteria == null)
                {
                    //No more stored criteria, so add the file date criteria
                    deletionCriteriaModel.addElement(DeletionCriteria.FILE_LATEST_CREATION_DATE);
                    deletionCriteriaModel.addElement(DeletionCriteria.FILE_LATEST_MODIFIED_DATE);
                    break;
                }

                deletionCriteriaModel.addElement(DeletionCriteria.valueOf(criteria));
            }

            preferredDeletionCriteriaList = new JList<DeletionCriteria>(deletionCriteriaModel);
            preferredDeletionCriteriaList.setCellRenderer(new DeleteCriteraRenderer());

            //List Box
            preferredDeletionCriteriaScroll = new JScrollPane(preferredDeletionCriteriaList);
            deletionCriteriaUpButton.addActionListener(new UpButtonListener(preferredDeletionCriteriaList));
            deletionCriteriaDownButton.addActionListener(new DownButtonListener(preferredDeletionCriteriaList));
            preferredDeletionCriteriaLabel.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.DELETE_CRITERIA.getTooltipMsg()));
            preferredDeletionCriteriaList.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.DELETE_CRITERIA.getTooltipMsg()));
            // Setting the visible rows to the item count shows the whole criteria list without
            // scrolling.
            preferredDeletionCriteriaList.setVisibleRowCount(deletionCriteriaModel.getSize());

            //Preferred Audio Format
            preferredFormatLabel = new SongKongLabel(TextLabel.DELETE_DUPLICATES_PREFERRED_FORMAT.getMsg());
            DefaultListModel<String> audioFormatModel = new DefaultListModel<String>();
            // Formats are read by slot until the first empty slot or until one fewer than the
            // number of AudioFormat constants. Each stored string is resolved through
            // getFormatForSuffix and kept as that format's file suffix, so the list holds suffix
            // strings rather than enum values.
            for(int count=0; count<AudioFormat.values().length-1; count++)
            {
                String fmt = UserPreferences.getInstance().getDeletePreferredAudioFormat(count);
                if(fmt == null)
                {
                    break;
                }
                audioFormatModel.addElement(AudioFormat.getFormatForSuffix(fmt).getFileSuffix());
            }

            preferredFormatList = new JList<String>(audioFormatModel);
            preferredFormatList.setCellRenderer(new StripedListRenderer());

            //List Box
            preferredFormatScroll = new JScrollPane(preferredFormatList);
            upButton.addActionListener(new UpButtonListener(preferredFormatList));
            downButton.addActionListener(new DownButtonListener(preferredFormatList));
            preferredFormatLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.DELETE_DUPLICATES_PREFERRED_FORMAT_TOOLTIP.getMsg()));
            preferredFormatList.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.DELETE_DUPLICATES_PREFERRED_FORMAT_TOOLTIP.getMsg()));
            // One fewer row than items is made visible, so six formats show five rows and the last
            // needs scrolling.
            preferredFormatList.setVisibleRowCount(audioFormatModel.getSize()-1);

            //Horizontal Layout
            hp1.addComponent(preferredFormatLabel)
               .addComponent(preferredDeletionCriteriaLabel)
               .addComponent(preferredFormatScroll)
               .addComponent(preferredDeletionCriteriaScroll);
            // All four move buttons sit in a single column to the right of the lists.
            hp2.addComponent(upButton)
               .addComponent(deletionCriteriaUpButton);
            hp2.addComponent(downButton)
                    .addComponent(deletionCriteriaDownButton);
            hs2.addGroup(hp1)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(hp2);
            hs1.addContainerGap()
                    .addGroup(hs2)
                    .addContainerGap();
            layout.setHorizontalGroup(hs1);

            //Vertical Layout, Criteria then Format

            vp1.addComponent(preferredDeletionCriteriaLabel);
            vp5.addComponent(preferredDeletionCriteriaScroll);
            vs2.addComponent(deletionCriteriaUpButton)
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addComponent(deletionCriteriaDownButton);
            // vp9 pairs the criteria scroll pane with the sequence of its two buttons so the
            // buttons start level with the list.
            vp9.addGroup(vp5)
               .addGroup(vs2);

            vp2.addComponent(preferredFormatLabel);
            vp6.addComponent(preferredFormatScroll);
            vs3.addComponent(upButton)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(downButton);
            vp4.addGroup(vp6)
               .addGroup(vs3);
            vs4.addGroup(vp1)
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(vp9)
               .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
               .addGroup(vp2)
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(vp4);
            vs1.addContainerGap();
            vs1.addGroup(vs4);
            vs1.addContainerGap();

            layout.setVerticalGroup(vs1);
            super.wrapContentsPanel(innerPanel);
        }

        /**
         * Restore defaults
         */
        public void reset()
        {
            // Defaults overwrite existing rows in place by position and stop at the first missing
            // default. Rows are neither added nor removed, so any rows beyond the defaults keep
            // their current values.
            DefaultListModel<String> audioFormatModel = (DefaultListModel)preferredFormatList.getModel();
            for(int count=0; count<AudioFormat.values().length; count++)
            {
                String fmt = UserPreferences.getInstance().getDefaultDeletePreferredAudioFormat(count);
                if(fmt == null)
                {
                    break;
                }
                audioFormatModel.setElementAt(AudioFormat.getFormatForSuffix(fmt).getFileSuffix(),count);
            }

            // The criteria list is reset the same way, by position, with default names converted
            // back to DeletionCriteria constants through valueOf.
            DefaultListModel<DeletionCriteria> preferredDeletionCriteriaListModel = (DefaultListModel)preferredDeletionCriteriaList.getModel();
            for(int count=0; count<DeletionCriteria.values().length; count++)
            {
                String criteria = UserPreferences.getInstance().getDefaultPreferredDeletionCriteria(count);
                if(criteria == null)
                {
                    break;
                }
                preferredDeletionCriteriaListModel.setElementAt(DeletionCriteria.valueOf(criteria),count);
            }
        }

        /**
         * Save any changes done to the preferences
         */
        public boolean saveChanges()
        {
            //Deletion Criteria
            for(int i=0; i< preferredDeletionCriteriaList.getModel().getSize(); i++)
            {
                UserPreferences.getInstance().setPreferredDeletionCriteria(i,((DeletionCriteria) preferredDeletionCriteriaList.getModel().getElementAt(i)).name());
            }
            // init() is called only after every criteria slot has been written, so it runs against
            // the complete new order.
            PreferredDeletionCriteria.getInstanceOf().init();

            //Audio Format
            for(int i=0; i< preferredFormatList.getModel().getSize(); i++)
            {
                UserPreferences.getInstance().setDeletePreferredAudioFormat(i,(String) preferredFormatList.getModel().getElementAt(i));
            }
            // This tab has no checks that can fail, so it always returns true and never stops
            // GoAction.
            AudioFormatQuality.getInstanceOf().init();
            return true;
        }
    }

    /**
     * Setup Basic dialog
     */
    protected final void setupDialog()
    {
        // setupButtons must run before the panel is assembled, because it creates the buttonPanel
        // that is added to the south of topPanel.
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE,BORDER_SIZE,BORDER_SIZE,BORDER_SIZE));

        //Creates the buttons ready to add to the panels
        setupButtons();

        //Now create panels to hold all the components
        BasicOptions basicOptions = new BasicOptions();
        AdvancedOptions advancedOptions = new AdvancedOptions();

        //Add option panels to Tabbed Panel and add to dialog
        tabbedPanel = new JTabbedPane();
        // The tab order matters: GoAction saves tabs by index, so when BasicOptions fails
        // validation, AdvancedOptions is not saved.
        tabbedPanel.add(basicOptions,TextLabel.MENU_STANDARD.getMsg());
        tabbedPanel.add(advancedOptions,TextLabel.MENU_ADVANCED.getMsg());

        topPanel.add(tabbedPanel, BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(topPanel);
        // pack sizes the dialog to the laid-out tabs before positionDisplay places it, so the
        // position is calculated from the final size.
        pack();
        positionDisplay();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Set by GoAction from the main window's folder field and passed to the DeleteDuplicates
     * worker for the run.
     */
    protected FileMapping fileMapping;


    /**
     * Reset to factory settings
     */
    class RestoreDefaultsAction implements ActionListener
    {
        public RestoreDefaultsAction()
        {
        }

        /**
         * Restore default settings
         *
         * @param e
         */
        public void actionPerformed(ActionEvent e)
        {
            // Only the visible tab is reset, so defaults on the other tab stay as the user left
            // them; the cast holds because both tabs are OptionsPanel subclasses.
            OptionsPanel curentPanel = (OptionsPanel)tabbedPanel.getSelectedComponent();
            curentPanel.reset();
        }

    }

    /**
     * Action to start deleting duplicates
     *
     */
    class GoAction implements ActionListener
    {
        public GoAction()
        {
        }


        /**
         * Save changes and perform action
         *
         * @param e
         */
        public void actionPerformed(ActionEvent e)
        {
            // Tabs are saved in index order and the first false result ends the action. The
            // failing tab has already shown its own message, and the dialog stays open so the user
            // can correct it.
            for (int i = 0; i < tabbedPanel.getTabCount(); i++)
            {
                OptionsPanel next = (OptionsPanel) tabbedPanel.getComponentAt(i);
                boolean result = next.saveChanges();
                if (result == false)
                {
                    return;
                }
            }
            // For Lite or reverted licences, choosing a test that is not metadata-only brings up a
            // warning. Answering Yes stops the task and returns, while No continues with the run.
            if (LicenseType.isLite() || LicenseType.isLicenseReverted())
            {
                //Can only do metadata
                if (!Duplicateif.values()[UserPreferences.getInstance().getDuplicateIf()].isMetadataOnly())
                {
                    String[] list = new String[3];
                    list[0] = TextLabel.DELETE_DUPLICATES_MUST_USE_METADATA1.getMsg();
                    list[1] = TextLabel.DELETE_DUPLICATES_MUST_USE_METADATA2.getMsg();
                    list[2] = TextLabel.DELETE_DUPLICATES_MUST_USE_METADATA3.getMsg();
                    int result =JOptionPane.showConfirmDialog(SongKong.getMessageFrame(), list, TextLabel.DELETE_DUPLICATES_WARNING.getMsg(), JOptionPane.YES_NO_OPTION);
                    if (result == JOptionPane.YES_OPTION)
                    {
                        SongKong.stopTask();
                        return;
                    }
                }
            }
            else
            {
                //Warn when duplicates are only matched by metadata
                if (Duplicateif.values()[UserPreferences.getInstance().getDuplicateIf()].isMetadataOnly())
                {
                    String[] list = new String[3];
                    list[0] = TextLabel.DELETE_DUPLICATES_STILL_USING_METADATA1.getMsg();
                    list[1] = TextLabel.DELETE_DUPLICATES_STILL_USING_METADATA2.getMsg();
                    list[2] = TextLabel.DELETE_DUPLICATES_STILL_USING_METADATA3.getMsg();
                    int result =JOptionPane.showConfirmDialog(SongKong.getMessageFrame(), list, TextLabel.DELETE_DUPLICATES_WARNING.getMsg(), JOptionPane.YES_NO_OPTION);
                    if (result == JOptionPane.NO_OPTION)
                    {
                        SongKong.stopTask();
                        return;
                    }
                }
            }
            //Configuration changes have been checked, now save them to disk
            UserPreferences.getInstance().saveSettingsAndIgnoreException();

            // Counters are cleared before the new run so the progress dialog starts from zero.
            // This dialog is disposed and the progress dialog becomes the main window's current
            // dialog.
            Counters.resetCounters();
            StartDeleteDuplicatesDialog.this.dispose();
            SongKong.mainWindow.dialog = new DeleteDuplicateSongsDialog();
            SongKong.mainWindow.dialog.setVisible(true);

            // The folder to scan comes from the main window's folder field as it stands at the
            // moment Start is pressed.
            fileMapping = new FileMapping(SongKong.mainWindow.getFolderField().getText(),false);
            fileMapping.configureBaseFolders(true);

            //These tasks have their own thread so that dialog can be updated without locking up application
            DeleteDuplicates fix = new DeleteDuplicates(true,fileMapping);
            // The worker is handed to the progress dialog before execute() starts it, so the
            // dialog already holds the worker when the background work begins.
            SongKong.mainWindow.dialog.setSwingWorker(fix);
            fix.execute();
        }
    }

    /**
     * Constructor
     */
    public StartDeleteDuplicatesDialog()
    {
        // The main frame and the menu title go to the SizeConstrainedDialog constructor, and then
        // all tabs and buttons are built.
        super(SongKong.mainWindow.frame, TextLabel.MENU_DELETE_DUPLICATE_SONGS.getMsg(), true);
        setupDialog();
    }

    /**
     * Creates buttons that may appear and default options which may or may not appear.
     */
    public void setupButtons()
    {
        // Three buttons are built: Restore Defaults resets the visible tab, Cancel is handled by
        // this dialog's own actionPerformed, and Start runs GoAction. Their order in the
        // FlowLayout is the order they are added.
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        JButton restoreDefaultsButton = new JButton(buttonDefaultsName);
        restoreDefaultsButton.addActionListener(new RestoreDefaultsAction());

        JButton cancelButton = new JButton(buttonCancelName);
        cancelButton.addActionListener(this);


        JButton goButton = new JButton(TextLabel.STARTBUTTON.getMsg());

        buttonPanel.add(restoreDefaultsButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(goButton);

        goButton.addActionListener(new GoAction());
    }

    /**
     * No Action needed just skip back to main ui
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e)
    {
        // Cancel saves no preferences; it re-enables the main window before disposing so that
        // control returns to it.
        SongKong.mainWindow.enable();
        this.dispose();
    }

    /**
     * Set Listener for window close
     */
    protected void setWindowClosingListener()
    {
        // Window closing is switched to a listener that re-enables the main window and then
        // disposes. When called after setupDialog, this replaces the DISPOSE_ON_CLOSE setting made
        // there.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                SongKong.mainWindow.enable();
                StartDeleteDuplicatesDialog.this.dispose();
            }
        });
    }

}
