/*
 * Builds a modal dialog, owned by the main window frame, that edits the interface language, look
 * and feel, the two logging levels, profiles and filename masks. The constructor calls
 * setupDialog, which builds the OK/Cancel button panel and then the BasicOptions panel holding
 * every control and listener. Choosing an appearance previews it at once and sets
 * isAppearanceComboModified, a flag that the inner panel and the outer dialog share. OK goes
 * through OkAction to BasicOptions.saveChanges; Cancel goes to the dialog's own actionPerformed,
 * which reapplies the stored look and feel if a preview happened. Deleting or renaming a profile
 * and deleting a mask act straight away, without waiting for OK.
 */
package com.bravaza.songkong.ui;

import com.bravaza.songkong.action.OpenRecentAction;
import com.bravaza.songkong.action.OpenRecentReportsAction;
import com.bravaza.songkong.analyse.multiselectoption.ComboLabel;
import com.bravaza.songkong.analyse.multiselectoption.LogLevelOptions;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.laf.SongKongLookAndFeel;
import com.bravaza.songkong.logging.StandardLoggingUpdater;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.Profile;
import com.bravaza.songkong.preferences.Profiles;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.Locales;
import com.bravaza.songkong.text.SongKongResourceBundle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.AddMaskDialog;
import com.bravaza.songkong.ui.startdialog.CloneMaskDialog;
import com.bravaza.songkong.ui.startdialog.EditMaskDialog;
import com.bravaza.songkong.ui.startdialog.FilenameMask;
import com.bravaza.songkong.ui.startdialog.editsongs.TableRowLabelRenderer;
import com.bravaza.songkong.ui.swing.SongKongLabel;
import com.bravaza.songkong.ui.swing.SortedComboBoxModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * The dialog is its own listener for the Cancel button only; the OK button gets a separate
 * OkAction instance.
 */
public class PreferencesDialog extends SizeConstrainedDialog implements ActionListener {
    private JPanel buttonPanel;

    /**
     * OkAction saves through this panel, so setupDialog must have built it before OK can be
     * pressed.
     */
    private PreferencesDialog.BasicOptions basicOptions;

    /** Only set if looks have actually been modified */
    private boolean isAppearanceComboModified=false;

    /**
     * All building is done by setupDialog; the owner is the main window frame and the title is the
     * localized preferences menu label.
     */
    public PreferencesDialog() {
        super(SongKong.mainWindow.frame, TextLabel.MENU_PREFERENCES.getMsg(), true);
        setupDialog();
    }

    /**
     * Every control starts from the values in GeneralPreferences, so saveChanges can compare the
     * user's choices against what is stored.
     */
    class BasicOptions extends OptionsPanel {

        /**
         * Language code read when the panel was built; saveChanges compares the newly saved code
         * against it to decide whether menus and window text must be rebuilt.
         */
        private String origLanguage;
        private JLabel languagesLabel;
        private JComboBox languagesCombo;
        private JLabel appearanceLabel;
        private JComboBox appearanceCombo;
        private ComboLabel debugLevel;
        private ComboLabel ioDebugLevel;
        /**
         * Public combo of the profiles found by Profiles.findProfiles; the main window has its own
         * profile combo, which delete and rename refresh as well.
         */
        public ComboLabel profiles;
        private JButton deleteProfileButton;
        private JButton renameProfileButton;

        private JLabel maskLabel;
        private JComboBox mask;
        private JButton editMaskButton;
        private JButton addMaskButton;
        private JButton cloneMaskButton;
        private JButton deleteMaskButton;

        public BasicOptions() {
            // Any exception while building the panel is printed and swallowed, so the dialog still
            // opens, possibly with a partly built panel.
            try {
                JPanel innerPanel = new JPanel();
                GroupLayout layout = new GroupLayout(innerPanel);
                innerPanel.setLayout(layout);

                // hs1 is the overall horizontal sequence: a label column (hp1) and then a control
                // column (hp2); hs2 and hs3 put the profile and mask combos beside their buttons;
                // vs1 stacks the rows, and vp1/vp2 line up the profile and mask rows on their
                // baselines.
                GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
                GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup();
                GroupLayout.SequentialGroup hs3 = layout.createSequentialGroup();

                GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
                GroupLayout.ParallelGroup hp2 = layout.createParallelGroup();

                GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
                GroupLayout.ParallelGroup vp1 = layout.createBaselineGroup(false, true);
                GroupLayout.ParallelGroup vp2 = layout.createBaselineGroup(false, true);


                String langCode = GeneralPreferences.getInstance().getLanguage();
                origLanguage = langCode;
                languagesLabel = OptionsPanel.userOptionLabel(UserOption.LANGUAGE);
                languagesCombo = new JComboBox(Locales.getInstanceOf().getLocaleListAsArray());
                languagesCombo.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.LANGUAGE.getTooltipMsg()));
                languagesCombo.setSelectedItem(Locales.getInstanceOf().getLocaleForLangCode(langCode));

                String currentAppearance = GeneralPreferences.getInstance().getAppearance();
                appearanceCombo = new JComboBox(SongKongLookAndFeel.getPlatformLookAndFeelsForCombo().toArray());
                // Linear scan that selects the entry whose class name equals the stored
                // appearance; if the stored value is null or nothing matches, the combo keeps its
                // first entry selected.
                for(int i=0;i< appearanceCombo.getItemCount();i++) {
                    if(currentAppearance!=null && currentAppearance.equals(((SongKongLookAndFeel)appearanceCombo.getItemAt(i)).getClassName())) {
                        appearanceCombo.setSelectedIndex(i);
                    }
                }
                appearanceLabel = new SongKongLabel("Appearance");

                //Keep the combo at its preferred size
                appearanceCombo.setMaximumSize(appearanceCombo.getPreferredSize());

                // The listener is attached only after the stored appearance has been preselected,
                // so that initial selection does not trigger a look-and-feel preview.
                AppearanceListener apl = new AppearanceListener();
                appearanceCombo.addActionListener(apl);

                // The stored levels become combo indexes here; saveChanges maps the selected index
                // back through LogLevelOptions.values(), so the combo order must match that enum's
                // order.
                debugLevel = OptionsPanel.userOptionCombo(UserOption.DEBUG_LEVEL, LogLevelOptions.getIndexForLevel(GeneralPreferences.getInstance().getDebugLevel()));
                ioDebugLevel = OptionsPanel.userOptionCombo(UserOption.DEBUG_IOLEVEL, LogLevelOptions.getIndexForLevel(GeneralPreferences.getInstance().getIoDebugLevel()));

                deleteProfileButton = new JButton(TextLabel.DELETEBUTTON.getMsg());
                deleteProfileButton.addActionListener(new DeleteProfileActionListener());

                renameProfileButton = new JButton(TextLabel.RENAMEBUTTON.getMsg());
                renameProfileButton.addActionListener(new RenameProfileActionListener());

                profiles = new ComboLabel();
                JLabel label = new SongKongLabel(TextLabel.PROFILES_LABEL.getMsg());
                label.setToolTipText(TextLabel.PROFILES_TOOLTIP.getMsg());
                profiles.setLabel(label);
                profiles.setCombo(new JComboBox(Profiles.findProfiles()));
                // The listener is added before setSelectedIndex(0), which fires it once, so the
                // rename and delete buttons start enabled or disabled to suit the first profile;
                // an empty profile list makes that call throw, and the outer catch prints it.
                ProfileActionListener pas = new ProfileActionListener();
                profiles.getCombo().addActionListener(pas);
                profiles.getCombo().setSelectedIndex(0);

                // The masks read from file feed a sorted combo model; the add, edit and clone
                // dialogs are handed this combo itself.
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


                // Label column: every row's label shares one parallel group, so all the controls
                // start at the same x position.
                hp1.addComponent(languagesLabel).
                        addComponent(appearanceLabel).
                        addComponent(debugLevel.getLabel()).
                        addComponent(ioDebugLevel.getLabel()).
                        addComponent(maskLabel).
                        addComponent(profiles.getLabel());

                hs2.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(profiles.getCombo()).
                        addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(renameProfileButton).
                        addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(deleteProfileButton);


                hs3.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(mask)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(editMaskButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(addMaskButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(cloneMaskButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(deleteMaskButton);


                // Each control is held at its preferred size so the combos do not stretch to the
                // dialog's width.
                hp2.addComponent(languagesCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).
                        addComponent(appearanceCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).
                        addComponent(debugLevel.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).
                        addComponent(ioDebugLevel.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).
                        addComponent(ioDebugLevel.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).
                        addGroup(hs2).addGroup(hs3);

                hs1.addContainerGap().addGroup(hp1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                        addGroup(hp2).addContainerGap();

                layout.setHorizontalGroup(hs1);


                vs1.addContainerGap();
                // createBaselineGroup(resizable, anchorBaselineToTop) aligns each label's text
                // with its combo; the profile and mask rows (vp1, vp2) pass false for resizable.
                vs1.addGroup(layout.createBaselineGroup(true, true).addComponent(languagesLabel).addComponent(languagesCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
                vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
                vs1.addGroup(layout.createBaselineGroup(true, true).addComponent(appearanceLabel).addComponent(appearanceCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
                vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
                OptionsPanel.addToMainVertical(layout, vs1, debugLevel);
                OptionsPanel.addToMainVertical(layout, vs1, ioDebugLevel);
                vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
                vp1.addComponent(profiles.getLabel()).addComponent(profiles.getCombo()).addComponent(renameProfileButton).addComponent(deleteProfileButton);
                vs1.addGroup(vp1);
                vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
                vp2.addComponent(maskLabel).addComponent(mask).addComponent(editMaskButton).addComponent(addMaskButton).addComponent(cloneMaskButton).addComponent(deleteMaskButton);
                vs1.addGroup(vp2);
                vs1.addContainerGap();

                layout.setVerticalGroup(vs1);

                super.wrapContentsPanel(innerPanel);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Enable profiles
         */
        class ProfileActionListener implements ActionListener {

            /**
             * Runs on every selection, including the programmatic setSelectedIndex(0) calls after
             * a model is rebuilt; the default profile and the active profile can be neither
             * renamed nor deleted, so both buttons are disabled for them and enabled for any other
             * profile.
             */
            public void actionPerformed(ActionEvent event) {
                Profile currentProfile = (Profile) profiles.getCombo().getSelectedItem();
                //Can't delete or rename the default profile or the current active profile
                if (currentProfile.getPath().equals(UserPreferences.defaultProfile)) {
                    deleteProfileButton.setEnabled(false);
                    renameProfileButton.setEnabled(false);
                } else if (currentProfile.equals(UserPreferences.getInstance().getCurrentProfile())) {
                    deleteProfileButton.setEnabled(false);
                    renameProfileButton.setEnabled(false);
                } else {
                    deleteProfileButton.setEnabled(true);
                    renameProfileButton.setEnabled(true);
                }
            }
        }

        class AppearanceListener implements ActionListener {
            /**
             * Previews the chosen look and feel immediately and refreshes only this dialog's
             * component tree; the flag it sets tells Cancel to restore the stored look and feel
             * and tells saveChanges to refresh the main window.
             */
            public void actionPerformed(ActionEvent event) {
                try {
                    String lafClass = ((SongKongLookAndFeel) appearanceCombo.getSelectedItem()).getClassName();

                    if (lafClass != "com.bravaza.songkong.laf.FlatLafSystem") {
                        isAppearanceComboModified = true;

                        SongKongLookAndFeel.setupLafFromClass(lafClass);

                        SwingUtilities.updateComponentTreeUI(PreferencesDialog.this);
                    }
                } catch (Exception ex) {
                    // If the look and feel cannot be applied, the message is logged and the dialog
                    // keeps its current appearance.
                    MainWindow.logger.severe(ex.getMessage());
                }
            }
        }

        /**
         * Delete profile
         */
        class DeleteProfileActionListener implements ActionListener {
            /**
             * Repeats the default/active checks of ProfileActionListener, but with a message, then
             * deletes the profile file and rebuilds both profile combos from a fresh scan.
             */
            public void actionPerformed(ActionEvent event) {
                Profile selectedProfile = (Profile) profiles.getCombo().getSelectedItem();
                Path profileFile = selectedProfile.getPath();
                if (profileFile.equals(UserPreferences.defaultProfile)) {
                   JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_PROFILE_CANNOT_DELETE_DEFAULT.getMsg());
                   return;
                } else if (selectedProfile.equals(UserPreferences.getInstance().getCurrentProfile())) {
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_PROFILE_CANNOT_DELETE_CURRENT.getMsg());
                    return;
                }

                try {
                    // The file is removed before the rescan, so the rescan no longer lists it; if
                    // the delete fails, the IOException skips the refresh and both combos stay as
                    // they were.
                    Files.delete(profileFile);
                    Vector<Profile> profileList = Profiles.findProfiles();
                    profiles.getCombo().setModel(new DefaultComboBoxModel(profileList));
                    // setSelectedIndex fires an action event even when the index is unchanged, so
                    // ProfileActionListener resets the buttons for the new first entry.
                    profiles.getCombo().setSelectedIndex(0);

                    // The main window's combo gets a model over the same vector and is reselected
                    // to the active profile, which can never be deleted, so it is still in the
                    // list.
                    SongKong.mainWindow.profiles.getCombo().setModel(new DefaultComboBoxModel(profileList));

                    SongKong.mainWindow.profiles.getCombo().setSelectedItem(UserPreferences.getInstance().getCurrentProfile());
                }
                catch(IOException ioe) {
                    MainWindow.logger.log(Level.SEVERE, ioe.getMessage());
                }
            }
        }

        /**
         * Rename profile
         */
        class RenameProfileActionListener implements ActionListener {
            /**
             * Same refusal rules as delete; otherwise it asks for a new display name and, on
             * success, rebuilds both profile combos exactly as delete does.
             */
            public void actionPerformed(ActionEvent event) {
                Profile selectedProfile = (Profile) profiles.getCombo().getSelectedItem();
                Path profileFile = selectedProfile.getPath();
                if(profileFile.equals(UserPreferences.defaultProfile)) {
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_PROFILE_CANNOT_RENAME_DEFAULT.getMsg());
                    return;
                }
                else if(selectedProfile.equals(UserPreferences.getInstance().getCurrentProfile())) {
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_PROFILE_CANNOT_RENAME_CURRENT.getMsg());
                    return;
                }

                // The prompt's title is built from the current display name; showInputDialog
                // returns null if the user cancels.
                String displayName = JOptionPane.showInputDialog(SongKong.mainWindow.frame,TextLabel.PROFILE_RENAME_LABEL.getMsg(),TextLabel.PROFILE_RENAME.getMsg(selectedProfile.getDisplayName()),JOptionPane.QUESTION_MESSAGE);

                // Cancelling, entering an empty string or keeping the same name does nothing.
                if(displayName!=null && displayName.length()>0 && !displayName.equals(selectedProfile.getDisplayName())) {
                    try {
                        // setDisplayName runs before renameProfile, so if renaming throws, the
                        // in-memory profile already carries the new name; the exception is logged
                        // with its stack trace.
                        selectedProfile.setDisplayName(displayName);
                        selectedProfile.renameProfile();
                        Vector<Profile> profileList = Profiles.findProfiles();
                        profiles.getCombo().setModel(new DefaultComboBoxModel(profileList));
                        profiles.getCombo().setSelectedIndex(0);

                        SongKong.mainWindow.profiles.getCombo().setModel(new DefaultComboBoxModel(profileList));
                        SongKong.mainWindow.profiles.getCombo().setSelectedItem(UserPreferences.getInstance().getCurrentProfile());
                    } catch (Exception ex) {
                        MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                    }
                }
            }
        }

        /**
         * Edit mask
         */
        class EditMaskButtonListener implements ActionListener {
            /**
             * Opens the edit dialog with both the selected mask and the mask combo.
             */
            public void actionPerformed(ActionEvent ae) {
                FilenameMask fm = (FilenameMask) mask.getSelectedItem();
                EditMaskDialog editMask = new EditMaskDialog(PreferencesDialog.this, fm, mask);
                editMask.setVisible(true);
            }
        }

        /**
         * Create new mask
         */
        class AddMaskButtonListener implements ActionListener {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Any failure while creating or showing the add dialog is printed and ignored.
                    AddMaskDialog addMask = new AddMaskDialog(PreferencesDialog.this, mask);
                    addMask.setVisible(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        class CloneMaskButtonListener implements ActionListener {
            public void actionPerformed(ActionEvent ae) {
                // Like edit, the clone dialog receives the selected mask and the combo.
                FilenameMask fm = (FilenameMask) mask.getSelectedItem();
                CloneMaskDialog addMask = new CloneMaskDialog(PreferencesDialog.this, fm, mask);
                addMask.setVisible(true);
            }
        }

        /**
         * Refuses deletion, reporting the first profile found, when any profile that uses filename
         * masks names this mask as its rename or compilation mask; otherwise it removes the mask
         * from the combo and saves the remaining set.
         */
        class DeleteMaskButtonListener implements ActionListener {
            public void actionPerformed(ActionEvent ae) {
                // The index is read before the profile checks and is used for the removal.
                int selectedItem = mask.getSelectedIndex();
                FilenameMask maskToDelete = (FilenameMask) mask.getSelectedItem();

                // This local list hides the profiles combo field inside this method.
                Vector<Profile> profiles = Profiles.findProfilesWithFilenamemasks();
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
                mask.removeItemAt(selectedItem);
                // saveMasksToFile reads the combo's items, so the removal must come first or the
                // deleted mask would be written back.
                saveMasksToFile();
                RenameMaskPreferences.getInstance().saveSettingsAndIgnoreException();
            }
        }




        /**
         * Works in two stages: first the language and both debug levels are saved and, if the
         * language changed, the locale, resource bundle, recent-reports list, main menu and main
         * window text are rebuilt; then the look and feel is applied to the main window if it was
         * previewed or differs from the stored one. Always returns true.
         */
        public boolean saveChanges() {
            {
                GeneralPreferences.getInstance().setLanguage(((Locales.SongKongLocale) languagesCombo.getSelectedItem()).getLocale().getLanguage());
                // Example: with index 2 selected, the stored value is the int value of the Level
                // held by the third LogLevelOptions constant.
                GeneralPreferences.getInstance().setDebugLevel(LogLevelOptions.values()[debugLevel.getCombo().getSelectedIndex()].getLevel().intValue());
                GeneralPreferences.getInstance().setIoDebugLevel(LogLevelOptions.values()[ioDebugLevel.getCombo().getSelectedIndex()].getLevel().intValue());
                //Save settings now so using latest values
                GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
                //Language has changed
                if (!origLanguage.equals(GeneralPreferences.getInstance().getLanguage())) {
                    // Locale and resource bundle are switched before MainMenu is built and the
                    // window relabelled, so those steps read the new language; pack then fits the
                    // frame to the new menu and labels.
                    SongKong.setLocale();
                    SongKongResourceBundle.modifyLanguage();

                    OpenRecentReportsAction.reset();
                    MainMenu mainMenu = new MainMenu();
                    OpenRecentAction.getInstance().updateLanguage();
                    SongKong.mainWindow.updateLanguage();
                    SongKong.mainWindow.frame.setJMenuBar(mainMenu);
                    SongKong.mainWindow.frame.pack();
                }

                //Set log level for this JVM
                new StandardLoggingUpdater().configureLoggerLevels();
            }

            // Example: the user previews another look and feel and then reselects the stored one;
            // the class names now match, but the flag alone still triggers the main window
            // refresh.
            if(PreferencesDialog.this.isAppearanceComboModified || !GeneralPreferences.getInstance().getAppearance().equals(((SongKongLookAndFeel) appearanceCombo.getSelectedItem()).getClassName())) {
                //When we change look and feel this resets the table row color
                String currentAppearance = GeneralPreferences.getInstance().getAppearance();
                GeneralPreferences.getInstance().setAppearance(((SongKongLookAndFeel) appearanceCombo.getSelectedItem()).getClassName());

                try {
                    SongKongLookAndFeel.setupLafFromClass(GeneralPreferences.getInstance().getAppearance());
                    SwingUtilities.updateComponentTreeUI(SongKong.mainWindow.frame);
                    SongKong.mainWindow.updateMainWindowAfterLafChange();
                    // Runs after the frame update so the table row renderer is rebuilt under the
                    // new look and feel.
                    TableRowLabelRenderer.reset();
                } catch (Exception ex) {
                    MainWindow.logger.severe(ex.getMessage());
                    GeneralPreferences.getInstance().setAppearance(currentAppearance);
                }
            }
            // Cleared on every save, whether or not the look and feel was applied.
            PreferencesDialog.this.isAppearanceComboModified =false;

            return true;
        }

        /**
         * Write the masks back to the file.
         */
        private void saveMasksToFile() {
            Set<FilenameMask> masks = new TreeSet<FilenameMask>();
            for (int i = 0; i < mask.getItemCount(); i++) {
                FilenameMask rm = (FilenameMask) mask.getItemAt(i);
                masks.add(rm);
            }
            try {
                RenameMaskPreferences.getInstance().replaceMasks(masks);
            } catch (IOException ex) {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }


    /**
     * setupButtons runs first because buttonPanel is added to the south region right after
     * BasicOptions is built; pack comes last to size the dialog to its laid-out content.
     */
    protected final void setupDialog() {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));

        setupButtons();

        basicOptions = new PreferencesDialog.BasicOptions();
        topPanel.add(basicOptions, BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(topPanel);
        positionDisplay();

        // Closing with the window's close control disposes the dialog directly, without calling
        // this class's actionPerformed.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    /**
     * Cancel is wired to this dialog's actionPerformed and OK to a new OkAction; buttonCancelName
     * and buttonOKName are inherited, since they are not declared here.
     */
    public void setupButtons() {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        JButton cancelButton = new JButton(buttonCancelName);
        cancelButton.addActionListener(this);

        JButton okButton = new JButton(buttonOKName);

        buttonPanel.add(cancelButton);

        buttonPanel.add(okButton);

        okButton.addActionListener(new OkAction());

    }

    /**
     * Cancel handler: none of the panel's values are saved; if a preview was applied, the look and
     * feel from the stored preference, which a preview never changes, is reapplied to the main
     * window. Profile and mask changes already written stay in place.
     */
    public void actionPerformed(ActionEvent e) {
        if(isAppearanceComboModified) {
            try {
                // The flag is cleared before the attempt, so it stays cleared even if reapplying
                // throws.
                isAppearanceComboModified =false;
                SongKongLookAndFeel.setupLafFromClass(GeneralPreferences.getInstance().getAppearance());
                SwingUtilities.updateComponentTreeUI(SongKong.mainWindow.frame);
            } catch (Exception ex) {
                MainWindow.logger.severe(ex.getMessage());
            }
        }

        this.dispose();
    }

    /**
     * OK Action
     */
    class OkAction implements ActionListener {
        public OkAction() {
        }

        /**
         * Saves through the options panel and then disposes the dialog; saveChanges's boolean
         * result is not checked.
         */
        public void actionPerformed(ActionEvent e) {
            basicOptions.saveChanges();

            PreferencesDialog.this.dispose();
        }
    }
}
