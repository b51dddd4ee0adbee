/*
 * Shows a dialog where the user picks which settings profile a task runs with, manages the profile
 * files on disk by cloning, renaming or deleting them, and sets preview-only mode, then either
 * starts the task or opens the task's own start dialog. The constructor builds the button panel
 * first and then the main panel, whose layout code fills the group fields. The main panel creates
 * the preview checkbox before its first selectProfile call, because updatePreviewOnly reads that
 * checkbox. Every change of profile goes through selectProfile, which switches the global
 * UserPreferences to that profile, so later reads of preferences in the Start and Configure
 * handlers see the chosen profile.
 */
package com.bravaza.songkong.ui.startdialog;

import com.google.common.base.Strings;
import com.bravaza.songkong.action.SongKongPrimaryTaskAction;
import com.bravaza.songkong.analyse.multiselectoption.ComboLabel;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MatchAlbumTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.licensing.LicenseVerifier;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.BusyCursor;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.guielement.HelpLabel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.swing.SongKongLabel;
import com.bravaza.songkong.util.DesktopHtml;
import com.bravaza.songkong.util.LaunchBrowser;
import com.bravaza.songkong.util.Platform;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

/**
 * The dialog is itself the listener for the Cancel button; every other button has its own inner
 * listener class.
 */
public class SelectProfileDialog extends SizeConstrainedDialog implements ActionListener
{
    /**
     * Added to both the horizontal and the vertical layout groups, above the profile row.
     */
    private JLabel helpText;

    protected JPanel buttonPanel;

    /**
     * Pairs the label with a combo whose items are Profile objects, so every handler casts the
     * selected item to Profile; the selected item is null only when no profiles were found.
     */
    public ComboLabel profiles;

    //Used for layout
    GroupLayout.SequentialGroup  hGroup;
    /**
     * hs1 holds the one row of label, combo and three buttons; hp1 stacks the help text, that row
     * and, when present, the checkbox in a single column. These fields are created in
     * setupMainPanel and must exist before setHorizontal or setVertical runs.
     */
    GroupLayout.SequentialGroup  hs1;
    GroupLayout.ParallelGroup hp1;
    GroupLayout.SequentialGroup vGroup;
    /**
     * vGroup wraps the baseline-aligned profile row, and vs1 is the full top-to-bottom sequence
     * set as the vertical group.
     */
    GroupLayout.SequentialGroup vs1;

    private JButton cloneProfileButton;
    private JButton deleteProfileButton;
    private JButton renameProfileButton;
    /**
     * Supplies the task detail, the profile list and the task's start dialog.
     */
    private SongKongPrimaryTaskAction action;
    /**
     * Stays null when the task has no preview option; each use of it is guarded by
     * isPreviewOnlyOption.
     */
    private JCheckBox previewOnlyCheckBox;


    public SelectProfileDialog(SongKongPrimaryTaskAction action) throws SongKongException
    {
        super(SongKong.mainWindow.frame, action.getTaskDetail().getTitle(), true);
        this.action = action;
        setupDialog();
    }

    protected final void setupDialog() throws SongKongException
    {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));
        // Must run before buttonPanel is added below, otherwise the field is still null when it is
        // placed in the SOUTH position.
        setupButtons();
        topPanel.add(setupMainPanel(), BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(topPanel);

        this.pack();
        positionDisplay();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * A task that needs premium is checked only against the premium rule; the standard-license
     * rule applies only when premium is not required.
     */
    protected void checkPreviewRestrictions()
    {
        if (action.getTaskDetail().isPremiumLicenseRequired())
        {
            isPremiumRequiredPreview();
        }
        else if (action.getTaskDetail().isStandardLicenseRequired())
        {
            isFullRequiredPreview();
        }
    }

    protected void isPremiumRequiredPreview()
    {
        // The checkbox is forced on and locked only when the user has neither a premium nor a
        // Melco license; otherwise it keeps the state updatePreviewOnly gave it.
        if (!LicenseType.getPremium() && !LicenseType.isMelco())
        {
            //Ensure they cannot deselect to write tags
            previewOnlyCheckBox.setSelected(true);
            previewOnlyCheckBox.setEnabled(false);
        }
    }

    protected void isFullRequiredPreview()
    {
        //Ensure they cannot deselect to write tags
        if (LicenseType.isLite() || LicenseType.isLicenseReverted())
        {
            // Selecting before disabling ensures the locked state is preview mode, so tags cannot
            // be written.
            previewOnlyCheckBox.setSelected(true);
            previewOnlyCheckBox.setEnabled(false);
        }
    }

    /**
     * Runs on each profile selection, so the checkbox follows the preview flag of whichever
     * profile has just been switched to.
     */
    private void updatePreviewOnly()
    {
        //Dont update preview mode if not a task supporting preview
        if(!action.getTaskDetail().isPreviewOnlyOption())
        {
            return;
        }

        //Re-enable checkbox before reapplying any license restrictions
        previewOnlyCheckBox.setEnabled(true);
        // Read after switchProfiles, so this is the new profile's stored value; the license checks
        // that follow may override it.
        previewOnlyCheckBox.setSelected(UserPreferences.getInstance().isPreview());
        checkPreviewRestrictions();
    }

    private void selectProfile(Profile currentProfile)
    {
        // Null when the combo is empty; then nothing is switched and the checkbox keeps its
        // default state.
        if (currentProfile != null)
        {
            // Replaces the global preferences, so every later UserPreferences or UserOption read
            // uses this profile's settings.
            UserPreferences.switchProfiles(currentProfile);

            updatePreviewOnly();
        }
    }

    /**
     * Configuration options for running task
     */
    protected JPanel setupMainPanel()
    {
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        //Used for layout
        hGroup = layout.createSequentialGroup();
        hs1 = layout.createSequentialGroup();
        hp1 = layout.createParallelGroup();
        vGroup = layout.createSequentialGroup();
        vs1 = layout.createSequentialGroup();

        this.helpText = new HelpLabel(DesktopHtml.wrapHtml(InfoMessage.MSG_SELECT_PROFILE_SUBTITLE.getMsg()));

        profiles = new ComboLabel();
        JLabel label = new SongKongLabel(TextLabel.PROFILE_LABEL.getMsg());
        label.setToolTipText(TextLabel.PROFILE_TOOLTIP.getMsg());
        profiles.setLabel(label);
        // Filled from the profile list found by the action's profiles; the combo's model selects
        // the first item on its own, which is the fallback when no stored profile matches.
        JComboBox profilesCombo = new JComboBox(action.getProfiles().findProfiles());
        profilesCombo.setOpaque(true);
        profiles.setCombo(profilesCombo);

        //Select the profile already set for the task, if any
        String currentProfileFilename = action.getTaskDetail().getCurrentProfile();
        if (currentProfileFilename != null)
        {
            // The task stores only a file name, so it is resolved against the platform preferences
            // folder; if no listed Profile equals the one built here, Swing leaves the selection
            // unchanged.
            Profile currentProfile = new Profile(new File(Platform.getPlatformPreferencesFolder(), currentProfileFilename).toPath());
            profiles.getCombo().setSelectedItem(currentProfile);
        }
        else
        {
            //Make the first default
            if (profiles.getCombo().getItemCount() > 0)
            {
                profiles.getCombo().setSelectedIndex(0);
            }
            else
            {
                // The dialog is still built; with nothing selected, selectProfile does nothing and
                // Start or Configure reports that no profile is selected.
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_PROFILES_MISSING.getMsg());
            }
        }

        //Prevent preview only for tasks where there isn't a preview mode
        if(action.getTaskDetail().isPreviewOnlyOption())
        {
            // Created here, before the initial selectProfile call below, because updatePreviewOnly
            // sets this checkbox. Tasks without a preview option never create it.
            previewOnlyCheckBox = new JCheckBox(UserOption.IS_PREVIEW.getLabelMsg());
        }

        //Add selection listener
        profiles.getCombo().addActionListener(new ProfileActionListener());

        //Ensure correct settings have been switched to
        selectProfile((Profile) profiles.getCombo().getSelectedItem());

        // The three profile buttons must exist before setHorizontal and setVertical, which place
        // them in the row.
        cloneProfileButton = new JButton(TextLabel.CLONEBUTTON.getMsg());
        cloneProfileButton.addActionListener(new CloneProfileActionListener());

        deleteProfileButton = new JButton(TextLabel.DELETEBUTTON.getMsg());
        deleteProfileButton.addActionListener(new DeleteProfileActionListener());

        renameProfileButton = new JButton(TextLabel.RENAMEBUTTON.getMsg());
        renameProfileButton.addActionListener(new RenameProfileActionListener());

        //Layout panel
        setHorizontal( layout);
        setVertical( layout);

        return innerPanel;
    }

    /**
     * Builds the horizontal axis as one column between container gaps; the help text, the profile
     * row and the optional checkbox share that column.
     */
    public void setHorizontal(GroupLayout layout)
    {
        //Allow the contents of the gui to be altered if some components not required
        hGroup.addContainerGap();
        // Using PREFERRED_SIZE for minimum, preferred and maximum keeps each row component at its
        // natural width when the dialog is widened.
        hs1.addComponent(profiles.getLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hs1.addComponent(profiles.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hs1.addComponent(cloneProfileButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hs1.addComponent(renameProfileButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hs1.addComponent(deleteProfileButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        // Must match the condition in setVertical: GroupLayout requires each component to appear
        // in both axes, so adding the checkbox to only one of them would fail at layout time.
        if(action.getTaskDetail().isPreviewOnlyOption())
        {
            hp1.addComponent(helpText).addGroup(hs1).addComponent(previewOnlyCheckBox);
        }
        else
        {
            hp1.addComponent(helpText).addGroup(hs1);
        }
        hGroup.addGroup(hp1);

        hGroup.addContainerGap();
        layout.setHorizontalGroup(hGroup);
    }

    /**
     * Builds the vertical axis: help text, a wider unrelated gap, the profile row, the optional
     * checkbox, then a closing container gap.
     */
    public void setVertical(GroupLayout layout)
    {
        vs1.addContainerGap();
        vs1.addComponent(helpText);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        // A baseline group lines up the text baselines of the label, combo and buttons, so they
        // read as one row even though their heights differ.
        vGroup.addGroup(layout.createBaselineGroup(true, true).addComponent(profiles.getLabel()).addComponent(profiles.getCombo()).addComponent(cloneProfileButton).addComponent(renameProfileButton).addComponent(deleteProfileButton));
        vs1.addGroup(vGroup);

        if(action.getTaskDetail().isPreviewOnlyOption())
        {
            vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
            vs1.addComponent(previewOnlyCheckBox);
        }

        vs1.addContainerGap();

        layout.setVerticalGroup(vs1);
    }


    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        // buttonCancelName is inherited; Cancel is handled by this dialog's own actionPerformed.
        JButton cancelButton = new JButton(buttonCancelName);
        cancelButton.addActionListener(this);

        JButton startButton = new JButton(TextLabel.STARTBUTTON.getMsg());
        startButton.addActionListener(new StartAction());

        JButton configureButton = new JButton(TextLabel.CONFIGUREBUTTON.getMsg());
        configureButton.addActionListener(new ConfigureAction());

        JButton helpInfoButton = new JButton(TextLabel.INFOBUTTON.getMsg());
        helpInfoButton.addActionListener(new HelpInfoAction());

        //Add the buttons to the interface
        buttonPanel.add(cancelButton);
        buttonPanel.add(startButton);
        buttonPanel.add(configureButton);
        buttonPanel.add(helpInfoButton);

        // Pressing Enter anywhere in the dialog triggers StartAction.
        rootPane.setDefaultButton(startButton);
    }


    protected class HelpInfoAction implements ActionListener
    {
        public HelpInfoAction()
        {
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // A failure is logged and shown to the user, and the dialog stays open.
                LaunchBrowser.openURL(HelpUrls.PROFILES.getUrl());
            }
            catch (IOException e1)
            {
                MainWindow.logger.log(Level.SEVERE, e1.getMessage(), e1);
                // nullToEmpty guards against an exception that carries no message.
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, Strings.nullToEmpty(e1.getMessage()));
            }
        }
    }

    /**
     * Stores only the file name, not the full path; setupMainPanel resolves it against the
     * preferences folder again the next time this dialog opens.
     */
    private void setCurrentProfile(Profile currentProfile)
    {
        action.getTaskDetail().setCurrentProfile(currentProfile.getPath().getFileName().toString());
    }

    protected class ConfigureAction implements ActionListener
    {
        public ConfigureAction()
        {
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                AbstractTaskDetail taskDetail = action.getTaskDetail();

                // The flag is written only when the checkbox is enabled, so a value forced by a
                // license lock never replaces the user's own stored choice. Unlike StartAction, it
                // is not saved to disk here.
                if(taskDetail.isPreviewOnlyOption() && previewOnlyCheckBox.isEnabled())
                {
                    UserPreferences.getInstance().setPreview(previewOnlyCheckBox.isSelected());
                }

                Profile currentProfile = (Profile) profiles.getCombo().getSelectedItem();
                if (currentProfile != null)
                {
                    //Set the selected profile as the task's current profile
                    setCurrentProfile(currentProfile);

                    //Show config dialog
                    action.getStartDialog().setVisible(true);
                    // Runs once setVisible on the start dialog has returned.
                    dispose();
                }
                else
                {
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame, "No profiles selected, cannot continue");
                    // The busy cursor is reset on every path that closes the dialog without
                    // starting a task.
                    BusyCursor.setReady();
                    dispose();
                }
            }
            catch (SongKongException ske)
            {
                BusyCursor.setReady();
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, Strings.nullToEmpty(ske.getMessage()));
            }
        }
    }

    protected class StartAction implements ActionListener
    {
        public StartAction()
        {
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Order matters: the profile is recorded, the one-off ID is cleared, the preview
                // flag is saved, the preview snapshot is taken, and the license is checked before
                // any progress dialog or worker is created.
                Profile currentProfile = (Profile) profiles.getCombo().getSelectedItem();
                AbstractTaskDetail taskDetail = action.getTaskDetail();

                if (currentProfile != null)
                {
                    //Set the selected profile as the task's current profile
                    setCurrentProfile(currentProfile);

                    //Clear any existing musicbrainz/discogs id so it is not reused for future matches
                    if(taskDetail instanceof MatchAlbumTaskDetail && !Strings.isNullOrEmpty(UserOption.MUSICBRAINZ_OR_DISCOGS_ID.getTextValue()))
                    {
                        UserOption.MUSICBRAINZ_OR_DISCOGS_ID.getUserPref().setValue("");
                        // Any exception from this save falls to the catch at the end, which shows
                        // the message and leaves the dialog open without starting the task.
                        UserPreferences.getInstance().saveSettings();
                    }

                    //Save the new preview settings before we run the task so they are used if we run the task
                    if(taskDetail.isPreviewOnlyOption() && previewOnlyCheckBox.isEnabled()) {
                        UserPreferences.getInstance().setPreview(previewOnlyCheckBox.isSelected());
                        // This variant does not throw, so a failed write of the preview flag does
                        // not stop the run.
                        UserPreferences.getInstance().saveSettingsAndIgnoreException();
                    }

                    //If we are going to use preview mode make a copy of the profile settings and save against the task being run so
                    //then we can use those settings when we apply the preview
                    if(UserPreferences.getInstance().isPreview())
                    {
                        // Taken after the preview flag has been saved, so the snapshot matches the
                        // settings the task will actually run with.
                        ReportCache.copyPreviewProfileToApplyLastPreview(taskDetail);

                    }

                    // When the online check fails, only a message is shown and the method returns
                    // with the dialog still open, so the user can retry or cancel.
                    if (!LicenseVerifier.checkLicenseOnline(true))
                    {
                        JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_LICENSE_INVALID.getMsg());
                        return;
                    } else
                    {
                        // Counters are reset before the progress dialog appears, so it starts from
                        // zero rather than from an earlier run's totals.
                        Counters.resetCounters();
                        SongKong.mainWindow.dialog = taskDetail.getProgressDialog();
                        SongKong.mainWindow.dialog.setVisible(true);

                        //Refresh progress early when updating iTunes
                        if(GeneralPreferences.getInstance().isUpdateItunes())
                        {
                            SongKong.mainWindow.dialog.refreshProgress(9);
                        }

                        // The worker gets the folder typed in the main window and whether that
                        // folder may be missing. It is handed to the progress dialog before
                        // execute, so the dialog holds it from the moment work begins.
                        SwingWorker fix = taskDetail.getSwingWorkerForStartImmediately(new FileMapping(SongKong.mainWindow.getFolderField().getText(), taskDetail.isAllowNonExistentFolder()));
                        SongKong.mainWindow.dialog.setSwingWorker(fix);
                        fix.execute();
                        dispose();
                    }
                }
                else
                {
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame, "No profiles selected, cannot continue");
                    BusyCursor.setReady();
                    dispose();
                }
            }
            catch (Exception ex)
            {
                // Catches any failure from the steps above, including the preference saves and
                // building the worker.
                BusyCursor.setReady();
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, Strings.nullToEmpty(ex.getMessage()));
            }
        }
    }

    /**
     * JComboBox fires this on every setSelectedItem or setSelectedIndex, as well as on user picks,
     * so programmatic selections after a clone or delete also switch preferences.
     */
    class ProfileActionListener implements ActionListener
    {

        public void actionPerformed(ActionEvent event)
        {
            selectProfile((Profile) profiles.getCombo().getSelectedItem());
        }
    }

    class CloneProfileActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Profile currentProfile = (Profile) profiles.getCombo().getSelectedItem();
            if (currentProfile == null)
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_PROFILES_MISSING.getMsg());
                return;
            }
            // The prompt is pre-filled with the current name; Cancel returns null, which the check
            // below treats the same as an empty entry.
            String displayName = (String) JOptionPane.showInputDialog(
                    SongKong.mainWindow.frame,
                    TextLabel.PROFILE_CLONE_LABEL.getMsg(),
                    TextLabel.PROFILE_CLONE.getMsg(currentProfile.getDisplayName()),
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    null,
                    currentProfile.getDisplayName()
            );

            if (Strings.isNullOrEmpty(displayName))
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_NAME_NOT_ENTERED.getMsg());
            }
            else
            {
                //Make sure user didnt just click ok without modifying content
                if (displayName.equals(currentProfile.getDisplayName()))
                {
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_NAME_NOT_MODIFIED.getMsg());
                }
                else
                {
                    try
                    {
                        // The name check is case-sensitive: with profiles named Rock and Jazz,
                        // cloning as Jazz is refused, but cloning as jazz is allowed.
                        for (int i = 0; i < profiles.getCombo().getItemCount(); i++)
                        {
                            Profile next = (Profile) profiles.getCombo().getItemAt(i);
                            if (next.getDisplayName().equals(displayName))
                            {
                                //Ignore the currently selected profile
                                if (profiles.getCombo().getSelectedIndex() == i)
                                {
                                    continue;
                                }
                                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_PROFILE_DUPLICATE_NAME.getMsg() + displayName);

                                return;
                            }
                        }

                        // The new file is a byte copy of the source profile, so it starts with
                        // identical settings; only its display name is then changed and saved
                        // through renameProfile. Files.copy throws an IOException if the new path
                        // already exists.
                        Path newProfilePath = action.getProfiles().createNewProfilePath();
                        Files.copy(currentProfile.getPath(), newProfilePath);
                        Profile profile = new Profile(newProfilePath);
                        profile.setDisplayName(displayName);
                        profile.renameProfile();
                        //A clone of the default profile must not itself be marked as default
                        if(currentProfile.isDefault())
                        {
                            UserPreferences.switchProfiles(profile);
                            UserPreferences.getInstance().setDefault(false);
                            UserPreferences.getInstance().saveSettingsAndIgnoreException();
                        }
                        //Refresh
                        profiles.getCombo().setModel(new DefaultComboBoxModel(action.getProfiles().findProfiles()));
                        profiles.getCombo().setSelectedItem(profile);
                    }
                    catch (IOException ex)
                    {
                        MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                        JOptionPane.showMessageDialog(SongKong.mainWindow.frame, "Problem:" + ex.getMessage());
                    }
                }
            }
        }
    }

    class DeleteProfileActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            // Refusing at one item or fewer means this button can never empty the list, and it
            // also covers an empty combo whose selected item would be null.
            if (profiles.getCombo().getItemCount() <= 1)
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_CANNOT_DELETE_PROFILE.getMsg());
                return;
            }
            Profile selectedProfile = (Profile) profiles.getCombo().getSelectedItem();
            Path profileFile = selectedProfile.getPath();


            // The default profile is never deleted, so a default always remains among the files on
            // disk.
            if (selectedProfile.isDefault())
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_PROFILE_CANNOT_DELETE_DEFAULT.getMsg());
            }
            else
            {
                try
                {
                    // The file is removed first and the list is then reloaded from disk; selecting
                    // index 0 fires ProfileActionListener, so preferences switch away from the
                    // deleted profile.
                    Files.delete(profileFile);

                    Vector<Profile> profileList = action.getProfiles().findProfiles();
                    profiles.getCombo().setModel(new DefaultComboBoxModel(profileList));
                    profiles.getCombo().setSelectedIndex(0);
                }
                catch (IOException ioe)
                {
                    // Only the message is logged here, without the stack trace.
                    MainWindow.logger.log(Level.SEVERE, ioe.getMessage());
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame, Strings.nullToEmpty(ioe.getMessage()));
                }
            }
        }
    }

    class RenameProfileActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Profile selectedProfile = (Profile) profiles.getCombo().getSelectedItem();
            if (selectedProfile == null)
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_PROFILES_MISSING.getMsg());
                return;
            }

            //cant rename default
            if (selectedProfile.isDefault())
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_PROFILE_CANNOT_RENAME_DEFAULT.getMsg());
            }
            else
            {
                String displayName = (String) JOptionPane.showInputDialog(
                        SongKong.mainWindow.frame,
                        TextLabel.PROFILE_RENAME_LABEL.getMsg(),
                        TextLabel.PROFILE_RENAME.getMsg(selectedProfile.getDisplayName()),
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        null,
                        selectedProfile.getDisplayName()
                );

                //If a new name has been entered then rename the profile
                if ((displayName != null) && (displayName.length() > 0) && (!displayName.equals(selectedProfile.getDisplayName())))
                {
                    String oldDisplayName = selectedProfile.getDisplayName();
                    try
                    {
                        // The name is changed in memory first, then persisted. If persisting
                        // throws, the old name is restored so that the combo and the file agree
                        // again.
                        selectedProfile.setDisplayName(displayName);
                        selectedProfile.renameProfile();
                        //Force repaint to update display

                        profiles.getCombo().repaint();
                    }
                    catch (Exception ex)
                    {
                        selectedProfile.setDisplayName(oldDisplayName);
                        profiles.getCombo().repaint();
                        MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                        JOptionPane.showMessageDialog(SongKong.mainWindow.frame, Strings.nullToEmpty(ex.getMessage()));
                    }
                }
            }
        }
    }

    /**
     * Replaces the inherited closing behaviour: the window stays open until this listener resets
     * the busy cursor and disposes it, the same as pressing Cancel.
     */
    @Override
    protected void setWindowClosingListener()
    {
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                BusyCursor.setReady();
                dispose();
            }
        });
    }

    /**
     * The Cancel button's handler, which the dialog registers on itself.
     */
    public void actionPerformed(ActionEvent e)
    {
        BusyCursor.setReady();
        dispose();
    }


}
