/*
 * Builds a modal-or-modeless options dialog that runs one task, shown either as a single options
 * panel or as tabs of panels, with header labels above and a row of action buttons below.
 * Subclasses pass the panels to setupDialog, which calls setupButtons first so that buttonPanel
 * exists before it is placed. The inner action classes and HelpAction share tabbedPanel,
 * optionPanel and helpButton, and check whether tabbedPanel is null to tell the two layouts apart.
 * The Go button saves every panel and the preferences, closes the dialog, checks the license
 * online, then opens the task's progress dialog and starts its SwingWorker.
 */
package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.licensing.LicenseVerifier;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.BusyCursor;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.guielement.HelpLabel;
import com.bravaza.songkong.ui.guielement.TabbedPane;
import com.bravaza.songkong.ui.progressdialog.AbstractPauseContinueProgressDialog;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.DesktopHtml;
import com.bravaza.songkong.util.LaunchBrowser;
import com.bravaza.songkong.util.Platform;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;

import static java.lang.String.format;

/**
 * Create start dialog
 */
public abstract class AbstractStartDialog extends SizeConstrainedDialog
    implements ActionListener
{
    public static final int RELATED_TO_CHECKBOX_HORIZONTAL_INDENT = 30;

    /**
     * Pixel insets for the empty borders around header labels. LEFT_INDENT is used when there is
     * one panel and LEFT_INDENT_TABBED when there are tabs.
     */
    public static final int TOP_INDENT = 10;
    public static final int LEFT_INDENT = 12;
    public static final int LEFT_INDENT_TABBED = 4;
    public static final int BOTTOM_INDENT = 2;
    public static final int RIGHT_INDENT = 10;

    /**
     * Replaced by a new panel in setupDialog, so this first instance is never shown by that
     * method.
     */
    protected JPanel topPanel = new JPanel();

    /**
     * Stays null unless setupDialog gets a map that does not hold exactly one panel, so every
     * action reads null as meaning the single-panel layout.
     */
    protected JTabbedPane tabbedPanel;
    protected JPanel buttonPanel;

    protected AbstractTaskDetail taskDetail;
    protected FileMapping fileMapping;

    /**
     * Set only in the single-panel branch of setupDialog, and read by the actions whenever
     * tabbedPanel is null.
     */
    protected OptionsPanel optionPanel;

    /**
     * Kept as a field so HelpAction can flip its text between show and hide.
     */
    protected JButton helpButton;

    /**
     * Create Dialog
     *
     * @param parent
     * @param title
     */
    protected AbstractStartDialog(JFrame parent, String title, boolean modal, AbstractTaskDetail taskDetail, FileMapping fileMapping)
    {
        super(parent, title, modal);
        this.taskDetail = taskDetail;
        this.fileMapping = fileMapping;
    }

    /**
     * Wrap labels
     *
     * @param label
     */
    protected void wrapLabel(JLabel label)
    {
        // The extra 4 pixels of bottom inset separate this label from the next one in the header.
        // setupDialog later gives the license label its own border, which replaces this one.
        label.setBorder(BorderFactory.createEmptyBorder(TOP_INDENT,LEFT_INDENT_TABBED,BOTTOM_INDENT+4,RIGHT_INDENT));
        label.setBackground(Color.PINK);
        // A case-sensitive substring test, so any appearance name that contains "Dark" gets white
        // text.
        if(GeneralPreferences.getInstance().getAppearance().contains("Dark"))
        {
            label.setForeground(Color.white);
        }
    }

    /**
     * Set sub title
     *
     * @return
     */
    protected JLabel setSubTitle()
    {
        //Create Top description label
        JLabel helpTextLabel = new HelpLabel(DesktopHtml.wrapHtml(format("%s",InfoMessage.MSG_OPTIONS_SUBTITLE.getMsg())));
        // Builds a new label on each call. Formatting with "%s" passes the message through
        // unchanged before it is wrapped as HTML.
        return helpTextLabel;
    }

    /**
     * Display Current Profile
     *
     * @return
     */
    protected JLabel setCurrentProfile()
    {
        // The task's current profile is read as a file of that name inside the platform
        // preferences folder, and only its display name is shown.
        Profile currentProfile = new Profile(new File(Platform.getPlatformPreferencesFolder(), taskDetail.getCurrentProfile()).toPath());

        //Create Top description label
        JLabel currentProfileLabel = new HelpLabel(DesktopHtml.wrapHtml(format("%s<i>%s</i>", TextLabel.PROFILE_CURRENT.getMsg(), currentProfile.getDisplayName())));
        return currentProfileLabel;
    }

    /**
     * Does task required appropriate license
     *
     * @param premiumLicenseRequired
     * @param standardLicenseRequired
     * @return
     */
    protected JLabel setLicenseWarning(boolean premiumLicenseRequired, boolean standardLicenseRequired)
    {
        // Stays null when no warning applies, and callers must check for null before they style or
        // add the label.
        JLabel licenseRequiredLabel = null;

        // A premium requirement is checked first, so standardLicenseRequired is ignored when both
        // are true. A standard license or a lite license each gets its own premium warning, and
        // any other license type gets no label.
        if (premiumLicenseRequired)
        {
            if (LicenseType.isStandard())
            {
                licenseRequiredLabel = new HelpLabel(DesktopHtml.wrapHtml(InfoMessage.MSG_DESKTOP_STANDARD_NEED_PREMIUM.getMsg()));
                wrapLabel(licenseRequiredLabel);
            }
            else if (LicenseType.isLite())
            {
                licenseRequiredLabel = new HelpLabel(DesktopHtml.wrapHtml(InfoMessage.MSG_DESKTOP_LITE_NEED_PREMIUM.getMsg()));
                wrapLabel(licenseRequiredLabel);
            }
        }
        else if (standardLicenseRequired)
        {
            // A standard requirement warns only lite users, because a standard license already
            // meets it.
            if (LicenseType.isLite())
            {
                licenseRequiredLabel = new HelpLabel(DesktopHtml.wrapHtml(InfoMessage.MSG_DESKTOP_LITE_NEED_STANDARD.getMsg()));
                wrapLabel(licenseRequiredLabel);
            }
        }
        return licenseRequiredLabel;
    }

    /**
     * Sets up dialog
     *
     * @param optionPanelMap
     * @param premiumLicenseRequired
     * @param standardLicenseRequired
     * @throws SongKongException
     */
    protected void setupDialog(Map<String, OptionsPanel> optionPanelMap, boolean premiumLicenseRequired, boolean standardLicenseRequired) throws SongKongException
    {
        // setupButtons must run before buttonPanel is added to the south region below.
        topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));

        setupButtons();

        JLabel helpTextLabel = setSubTitle();
        JLabel currentProfileLabel = setCurrentProfile();
        JLabel licenseRequiredLabel = setLicenseWarning(premiumLicenseRequired, standardLicenseRequired);

        //Only a single option panel
        if (optionPanelMap.size() == 1)
        {
            // With exactly one entry, its key is not used and the panel fills the center with no
            // tabs. An empty map fails the size test and takes the tabbed branch, which gives a
            // tab pane with no tabs.
            optionPanel = optionPanelMap.entrySet().iterator().next().getValue();
            topPanel.add(optionPanel, BorderLayout.CENTER);
            // These borders override any border set earlier, including the one from wrapLabel on
            // the license label.
            helpTextLabel.setBorder(BorderFactory.createEmptyBorder(TOP_INDENT,LEFT_INDENT,BOTTOM_INDENT,RIGHT_INDENT));
            currentProfileLabel.setBorder(BorderFactory.createEmptyBorder(TOP_INDENT,LEFT_INDENT,BOTTOM_INDENT+4,RIGHT_INDENT));
            if(licenseRequiredLabel!=null)
            {
                licenseRequiredLabel.setBorder(BorderFactory.createEmptyBorder(TOP_INDENT,LEFT_INDENT,BOTTOM_INDENT+4,RIGHT_INDENT));
            }
        }
        else
        {
            // Tabs follow the map's iteration order, and each map key becomes the tab title.
            tabbedPanel = new TabbedPane();
            for (Map.Entry<String, OptionsPanel> next : optionPanelMap.entrySet())
            {
                tabbedPanel.add(next.getValue(), next.getKey());
            }

            topPanel.add(tabbedPanel, BorderLayout.CENTER);
            helpTextLabel.setBorder(BorderFactory.createEmptyBorder(TOP_INDENT,LEFT_INDENT_TABBED,BOTTOM_INDENT,RIGHT_INDENT));
            currentProfileLabel.setBorder(BorderFactory.createEmptyBorder(TOP_INDENT,LEFT_INDENT_TABBED,BOTTOM_INDENT+4,RIGHT_INDENT));
            if(licenseRequiredLabel!=null)
            {
                licenseRequiredLabel.setBorder(BorderFactory.createEmptyBorder(TOP_INDENT,LEFT_INDENT_TABBED,BOTTOM_INDENT+4,RIGHT_INDENT));
            }
            // Scroll layout keeps all the tabs in one row with scroll arrows instead of wrapping
            // them into several rows.
            tabbedPanel.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        }
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        JPanel topHeader = new JPanel();
        // PAGE_AXIS stacks the subtitle, then the profile, then the optional license warning, from
        // top to bottom.
        topHeader.setLayout(new BoxLayout(topHeader, BoxLayout.PAGE_AXIS));
        topHeader.add(helpTextLabel);
        topHeader.add(currentProfileLabel);
        if(licenseRequiredLabel!=null)
        {
            topHeader.add(licenseRequiredLabel);
        }
        topHeader.setBorder(BorderFactory.createEmptyBorder(0,0,TOP_INDENT,0));

        topPanel.add(topHeader, BorderLayout.NORTH);

        getContentPane().add(topPanel);
        // pack sizes the dialog from the finished content, so it has to come after every component
        // is added and before the dialog is positioned.
        pack();
        positionDisplay();

        // windowClosing listeners still fire under DISPOSE_ON_CLOSE, so a listener added by
        // setWindowClosingListener keeps working after this call.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Get listener for the Go button
     *
     * @return listener for the Go button
     */
    protected ActionListener getGoListener()
    {
        // Subclasses can override this to give the Go button a different action. setupButtons
        // calls it once while it builds the button.
        return new GoAction();
    }

    /**
     * Go Button Performs something
     */
    protected class GoAction implements ActionListener
    {
        public GoAction()
        {
        }

        /**
         * Go Button Performed
         *
         * @param evt
         */
        public void actionPerformed(ActionEvent evt)
        {
            // Panels are saved in tab order, and the first one that returns false stops everything
            // with the dialog still open. Panels before it have already run saveChanges.
            if (tabbedPanel != null)
            {
                for (int i = 0; i < tabbedPanel.getTabCount(); i++)
                {
                    OptionsPanel next = (OptionsPanel) tabbedPanel.getComponentAt(i);
                    boolean result = next.saveChanges();
                    if (!result)
                    {
                        return;
                    }
                }
            }
            else
            {
                boolean result = optionPanel.saveChanges();
                if (!result)
                {
                    return;
                }
            }

            // Preferences are written only after every panel has accepted its changes.
            UserPreferences.getInstance().saveSettingsAndIgnoreException();

            if(UserPreferences.getInstance().isPreview())
            {
                ReportCache.copyPreviewProfileToApplyLastPreview(taskDetail);
            }

            // The dialog is disposed before the online license check, so a failed check shows only
            // the message box and starts no task.
            dispose();

            //Verify that still complies with license
            if (!LicenseVerifier.checkLicenseOnline(true))
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_LICENSE_INVALID.getMsg());
                return;
            }

            // Counters are reset before the new progress dialog is created, so it starts from
            // zero.
            Counters.resetCounters();
            SongKong.mainWindow.dialog = getProgressDialog();
            SongKong.mainWindow.dialog.setVisible(true);

            if (GeneralPreferences.getInstance().isUpdateItunes())
            {
                SongKong.mainWindow.dialog.refreshProgress(9);
            }

            // The worker is given to the progress dialog before execute, so the dialog holds it
            // from the moment the task starts.
            SwingWorker worker = getSwingWorkerDialog(fileMapping);
            SongKong.mainWindow.dialog.setSwingWorker(worker);
            worker.execute();
        }
    }

    /**
     * Return progress dialog for this task
     *
     * @return progress dialog
     */
    protected AbstractPauseContinueProgressDialog getProgressDialog()
    {
        // Hook that returns the task's own progress dialog by default. Subclasses may override it.
        return taskDetail.getProgressDialog();
    }

    /**
     * Return SwingWorkerDialog for this task
     *
     * @return SwingWorker which will perform task
     */
    protected SwingWorker getSwingWorkerDialog(FileMapping fileMapping)
    {
        // Hook that lets the task build its worker from the file mapping given to the constructor.
        return taskDetail.getSwingWorkerForStartDialog(fileMapping);
    }

    /**
     * Reset to original values
     */
    protected class RestoreFactoryDefaults implements ActionListener
    {
        public RestoreFactoryDefaults()
        {
        }

        public void actionPerformed(ActionEvent e)
        {
            // Only the selected tab is reset to factory defaults, and the other tabs keep their
            // values.
            if (tabbedPanel != null)
            {
                ((OptionsPanel) tabbedPanel.getSelectedComponent()).restoreFactoryDefaults();
            }
            else
            {
                optionPanel.restoreFactoryDefaults();
            }
        }
    }

    /**
     * Reset to last time
     */
    protected class ResetAction implements ActionListener
    {
        public ResetAction()
        {
        }

        public void actionPerformed(ActionEvent e)
        {
            // Reverts only the selected tab, in the same way as RestoreFactoryDefaults.
            if (tabbedPanel != null)
            {
                ((OptionsPanel) tabbedPanel.getSelectedComponent()).reset();
            }
            else
            {
                optionPanel.reset();
            }
        }
    }

    /**
     * Cancel Action
     *
     * @param evt
     */
    public void actionPerformed(ActionEvent evt)
    {
        // The dialog itself is the Cancel button's listener. It restores the normal cursor before
        // closing.
        BusyCursor.setReady();
        dispose();
    }

    /**
     * Set up buttons
     */
    public void setupButtons()
    {
        // Buttons appear left to right in the order they are added below.
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        JButton resetFactoryDefaultsButton = new JButton(TextLabel.DEFAULTSBUTTON.getMsg());
        resetFactoryDefaultsButton.addActionListener(new RestoreFactoryDefaults());

        JButton resetButton = new JButton(TextLabel.REVERT_CHANGES_BUTTON.getMsg());
        resetButton.addActionListener(new ResetAction());

        // The label shows the opposite of the current help setting. When help is shown, the button
        // offers to hide it.
        if (GeneralPreferences.getInstance().isShowHelp())
        {
            helpButton = new JButton(TextLabel.HIDE_HELP_BUTTON.getMsg());
            helpButton.addActionListener(new HelpAction());
        }
        else
        {
            helpButton = new JButton(TextLabel.SHOW_HELP_BUTTON.getMsg());
            helpButton.addActionListener(new HelpAction());
        }

        JButton cancelButton = new JButton(buttonCancelName);
        cancelButton.addActionListener(this);

        JButton goButton = new JButton(TextLabel.STARTBUTTON.getMsg());
        goButton.addActionListener(getGoListener());

        JButton helpInfoButton = new JButton(TextLabel.INFOBUTTON.getMsg());
        helpInfoButton.addActionListener(new HelpInfoAction());

        buttonPanel.add(resetFactoryDefaultsButton);
        buttonPanel.add(resetButton);
        buttonPanel.add(helpButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(goButton);
        buttonPanel.add(helpInfoButton);

        // Pressing Enter in the dialog triggers Go.
        getRootPane().setDefaultButton(goButton);
    }

    /**
     * On Closing Reset Cursor
     */
    protected void setWindowClosingListener()
    {
        // DO_NOTHING_ON_CLOSE leaves closing to the listener, so the cursor is reset before
        // dispose.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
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
     * Show Help
     */
    protected class HelpAction implements ActionListener
    {
        public HelpAction()
        {
        }

        public void actionPerformed(ActionEvent e)
        {
            // Flips the shared preference, relabels the button and updates every tab, not just the
            // selected one. The dialog is repacked so its size follows the help text being shown
            // or hidden.
            if (GeneralPreferences.getInstance().isShowHelp())
            {
                GeneralPreferences.getInstance().setShowHelp(false);
                helpButton.setText(TextLabel.SHOW_HELP_BUTTON.getMsg());
                if (tabbedPanel != null)
                {
                    for (int i = 0; i < tabbedPanel.getTabCount(); i++)
                    {
                        OptionsPanel next = (OptionsPanel) tabbedPanel.getComponentAt(i);
                        next.hideHelp();
                        pack();
                        revalidate();
                    }
                }
                else
                {
                    optionPanel.hideHelp();
                    pack();
                    revalidate();
                }
            }
            else
            {
                GeneralPreferences.getInstance().setShowHelp(true);
                helpButton.setText(TextLabel.HIDE_HELP_BUTTON.getMsg());
                if (tabbedPanel != null)
                {
                    for (int i = 0; i < tabbedPanel.getTabCount(); i++)
                    {
                        OptionsPanel next = (OptionsPanel) tabbedPanel.getComponentAt(i);
                        next.showHelp();
                        pack();
                        revalidate();
                    }
                }
                else
                {
                    optionPanel.showHelp();
                    pack();
                    revalidate();
                }
            }
        }
    }

    /**
     * Show Online Help
     */
    protected class HelpInfoAction implements ActionListener
    {
        public HelpInfoAction()
        {
        }

        public void actionPerformed(ActionEvent e)
        {
            String url = null;
            // The URL comes from the selected tab or the single panel. A null URL does nothing.
            if (tabbedPanel != null)
            {
                url = ((OptionsPanel) tabbedPanel.getSelectedComponent()).getInfoHelpUrl();
            }
            else
            {
                url = optionPanel.getInfoHelpUrl();
            }

            if (url != null)
            {
                try
                {
                    // A failure to open the browser is caught and ignored, so the dialog stays as
                    // it is.
                    LaunchBrowser.openURL(url);
                }
                catch (IOException ioe)
                {
                    //Filler, no real way to alert the user about this, so just
                    //dont allow it to cause a problem
                }
            }
        }
    }
}
