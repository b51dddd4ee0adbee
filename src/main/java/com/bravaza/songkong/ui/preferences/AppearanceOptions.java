/*
 * Preferences tab for interface language and look and feel. Picking a look and feel in the combo
 * previews it at once on the preferences dialog and sets isAppearanceComboModified, the flag
 * shared by the listener, saveChanges and cancel. saveChanges writes both choices to
 * GeneralPreferences and rebuilds locale-dependent text and the main menu when the language
 * differs from the one read at construction. It reapplies the look and feel to the main window
 * when it was previewed or differs from the stored one, then saves the settings. cancel undoes a
 * preview by reapplying the stored look and feel.
 */
package com.bravaza.songkong.ui.preferences;

import com.bravaza.songkong.action.OpenRecentAction;
import com.bravaza.songkong.action.OpenRecentReportsAction;
import com.bravaza.songkong.analyse.multiselectoption.StandaloneHelpLabel;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.laf.SongKongLookAndFeel;
import com.bravaza.songkong.preferences.GeneralPreference;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.Locales;
import com.bravaza.songkong.text.SongKongResourceBundle;
import com.bravaza.songkong.ui.MainMenu;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.editsongs.TableRowLabelRenderer;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;
import com.bravaza.songkong.ui.swing.SongKongLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class AppearanceOptions extends OptionsPanel
{
    //The original language
    private String              origLanguage;

    private JLabel              languagesLabel;
    private JComboBox           languagesCombo;
    private JLabel              appearanceLabel;
    private JComboBox           appearanceCombo;
    /**
     * Help labels are built once from the current tooltip text; updateHelpLabels refreshes their
     * text later.
     */
    private StandaloneHelpLabel languagesHelpLabel = new StandaloneHelpLabel(new SongKongHelpLabel(UserOption.LANGUAGE.getTooltipMsg()));
    private StandaloneHelpLabel appearanceHelpLabel = new StandaloneHelpLabel(new SongKongHelpLabel(UserOption.APPEARANCE.getTooltipMsg()));

    /**
     * Top level dialog
     */
    private SizeConstrainedDialog sfsd;

    /**
     * Has the appearance combo been changed
     */
    private boolean isAppearanceComboModified = false;

    /**
     * Previews the chosen look and feel on the preferences dialog and refreshes the help labels of
     * every tab.
     */
    class AppearanceListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            try
            {
                String lafClass = ((SongKongLookAndFeel) appearanceCombo.getSelectedItem()).getClassName();
                // Selecting FlatLafSystem neither previews nor sets the modified flag. saveChanges
                // still applies it, because it also compares the selection with the stored
                // appearance.
                if (!"com.bravaza.songkong.laf.FlatLafSystem".equals(lafClass))
                {
                    // The flag is set before the look and feel is applied, so cancel still
                    // reapplies the stored one if setup throws part way.
                    isAppearanceComboModified = true;
                    SongKongLookAndFeel.setupLafFromClass(lafClass);
                    //This will set the appearance for this dialog only
                    SwingUtilities.updateComponentTreeUI(sfsd);
                }

                //Loop through all the options panels updating their help labels
                for(int i=0;i<((PreferencesDialog)sfsd).tabbedPanel.getTabCount();i++)
                {
                    // sfsd must be a PreferencesDialog, since any other dialog fails the cast,
                    // which the catch below only logs. Only tabs that are OptionsPanel instances
                    // are refreshed.
                    if (((PreferencesDialog)sfsd).tabbedPanel.getComponentAt(i) instanceof OptionsPanel)
                    {
                        ((OptionsPanel) ((PreferencesDialog) sfsd).tabbedPanel.getComponentAt(i)).updateHelpLabels();
                    }
                }

            }
            catch (Exception ex)
            {
                // Only the message is logged; the combo keeps the new selection.
                MainWindow.logger.severe(ex.getMessage());
            }
        }
    }

    /**
     * Called from WebUi, we dont pass the dialog reference around just use the simplest way to be
     *  able to modify  calling from WebUI
     */
    public static void appearanceModifiedFromWebUI()
    {
        try
        {
            // Reads the appearance already stored in GeneralPreferences, so the Web UI must set it
            // before calling.
            String lafClass = GeneralPreferences.getInstance().getAppearance();
            if (!"com.bravaza.songkong.laf.FlatLafSystem".equals(lafClass))
            {
                SongKongLookAndFeel.setupLafFromClass(lafClass);
                // Applies to the main frame, since this static method has no dialog to update.
                SwingUtilities.updateComponentTreeUI(SongKong.mainWindow.frame);
                SongKong.mainWindow.updateMainWindowAfterLafChange();
            }
        }
        catch (Exception ex)
        {
            MainWindow.logger.severe(ex.getMessage());
        }
    }


    public AppearanceOptions(SizeConstrainedDialog sfsd)
    {
        this.sfsd = sfsd;
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        //Language Option
        String langCode = GeneralPreference.LANGUAGE.getStringValue();
        // Kept so saveChanges can tell whether the language changed and the UI must be rebuilt.
        origLanguage = langCode;
        languagesLabel = OptionsPanel.userOptionLabel(UserOption.LANGUAGE);
        languagesCombo = new JComboBox(Locales.getInstanceOf().getLocaleListAsArray());
        // If the lookup returns an item not in the list, the uneditable combo keeps its current
        // selection, the first locale.
        languagesCombo.setSelectedItem(Locales.getInstanceOf().getLocaleForLangCode(langCode));

        //Appearance Option
        String currentAppearance = GeneralPreference.APPEARANCE.getStringValue();
        appearanceCombo = new JComboBox(SongKongLookAndFeel.getPlatformLookAndFeelsForCombo().toArray());
        //Set the combo values to the current values
        for (int i = 0; i < appearanceCombo.getItemCount(); i++)
        {
            // With a null or unmatched stored appearance the first item stays selected, so
            // saveChanges will see a difference and apply that item.
            if (
                    (currentAppearance != null) &&
                            (currentAppearance.equals(((SongKongLookAndFeel) appearanceCombo.getItemAt(i)).getClassName()))
                    )
            {
                appearanceCombo.setSelectedIndex(i);
            }
        }
        appearanceLabel = new SongKongLabel(UserOption.APPEARANCE.getLabel().getMsg());
        appearanceCombo.setMaximumSize(appearanceCombo.getPreferredSize());

        addElementToHelp(languagesHelpLabel);
        addElementToHelp(appearanceHelpLabel);
        addVertical(layout);
        addHorizontal(layout);

        AppearanceListener apl = new AppearanceListener();
        // Added only after the initial selection, so setSelectedIndex above fires no preview and
        // leaves the modified flag false.
        appearanceCombo.addActionListener(apl);

        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Labels and combos form two side-by-side columns. The help labels sit in a parallel group
     * with those rows, so they start at the same left edge.
     */
    private void addHorizontal(GroupLayout layout)
    {
        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup();
        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp2 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp3 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp4 = layout.createParallelGroup();

        hp1.addComponent(languagesLabel).
                addComponent(appearanceLabel);
        // Minimum, preferred and maximum all set to the preferred size keep each combo at a fixed
        // width.
        hp2.addComponent(languagesCombo,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE).
                addComponent(appearanceCombo,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        hp3.addComponent(languagesHelpLabel.getHelpLabel()).
                addComponent(appearanceHelpLabel.getHelpLabel());

        hs2.addGroup(hp1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(hp2);
        hp4.addGroup(hs2).
                addGroup(hp3);
        hs1.addContainerGap().
                addGroup(hp4).
                addContainerGap();

        layout.setHorizontalGroup(hs1);
    }

    /**
     * Each label and combo pair takes one row, followed by a row for its help label, between
     * container gaps at top and bottom.
     */
    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();

        vs1.addContainerGap();
        addToMainVertical(layout,vs1,languagesLabel,languagesCombo);
        addToMainVertical(vs1, languagesHelpLabel.getHelpLabel());
        addToMainVertical(layout,vs1,appearanceLabel,appearanceCombo);
        addToMainVertical(vs1, appearanceHelpLabel.getHelpLabel());
        vs1.addContainerGap();

        layout.setVerticalGroup(vs1);
    }

    /**
     * Restore to default, performed when restore to default button clicked
     */
    public void restoreFactoryDefaults()
    {
       //Not supported
    }

    /**
     * Save any changes
     */
    public boolean saveChanges()
    {
        //Set LanguageOption
        GeneralPreferences.getInstance().setLanguage(((Locales.SongKongLocale) languagesCombo.getSelectedItem()).getLocale().getLanguage());
        //Change the default locale and load the appropriate language properties file for the new locale
        if (!origLanguage.equals(GeneralPreferences.getInstance().getLanguage()))
        {
            // The locale and resource bundle are switched first, so every part rebuilt below reads
            // its text in the new language.
            SongKong.setLocale();
            SongKongResourceBundle.modifyLanguage();
            OpenRecentReportsAction.reset();
            OpenRecentAction.getInstance().updateLanguage();
            SongKong.mainWindow.updateLanguage();
            // A new menu is built so its items pick up the new strings; pack then resizes the
            // frame for the new text.
            SongKong.mainWindow.mainMenu = new MainMenu();
            SongKong.mainWindow.frame.setJMenuBar(SongKong.mainWindow.mainMenu);
            SongKong.mainWindow.frame.pack();
        }

        //The user has chosen a different appearance or has changed values in the dialog
        if (
                (isAppearanceComboModified) ||
                        (!GeneralPreferences.getInstance().getAppearance().equals(((SongKongLookAndFeel) appearanceCombo.getSelectedItem()).getClassName()))
                )
        {
            // Kept to restore the stored value if applying the new look and feel fails.
            String currentAppearance = GeneralPreferences.getInstance().getAppearance();
            // Stored before setup because the next call reads the class name back from
            // GeneralPreferences.
            GeneralPreferences.getInstance().setAppearance(((SongKongLookAndFeel) appearanceCombo.getSelectedItem()).getClassName());
            try
            {
                SongKongLookAndFeel.setupLafFromClass(GeneralPreferences.getInstance().getAppearance());

                //Effects the SongKongMainFrame and all composed items
                SwingUtilities.updateComponentTreeUI(SongKong.mainWindow.frame);

                SongKong.mainWindow.updateMainWindowAfterLafChange();

                //Reset the top-level menu
                SongKong.mainWindow.mainMenu = new MainMenu();
                // The menu bar is rebuilt so it is created under the new look and feel.
                SongKong.mainWindow.frame.setJMenuBar(SongKong.mainWindow.mainMenu);

                //Ensures seperators any other components are reinstanciated with new look and feel
                TableRowLabelRenderer.reset();
            }
            catch (Exception ex)
            {
                MainWindow.logger.severe(ex.getMessage());
                // Only the stored preference is rolled back; the UI is not reapplied.
                GeneralPreferences.getInstance().setAppearance(currentAppearance);
            }
        }
        // Settings are saved whether or not either option changed.
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
        // Cleared so a later cancel does not revert the look and feel that was just saved.
        isAppearanceComboModified = false;
        return true;
    }

    /**
     * Called when cancel button used, restores UI to old state
     */
    public void cancel()
    {
        // saveChanges clears this flag, so a set flag means a preview was never saved and the
        // stored appearance is still the earlier one.
        if (isAppearanceComboModified)
        {
            try
            {
                isAppearanceComboModified = false;
                SongKongLookAndFeel.setupLafFromClass(GeneralPreferences.getInstance().getAppearance());
                //This will reset the main window back
                SwingUtilities.updateComponentTreeUI(SongKong.mainWindow.frame);
            }
            catch (Exception ex)
            {
               MainWindow.logger.severe(ex.getMessage());
            }
        }
    }

    public String getInfoHelpUrl()
    {
        return HelpUrls.PREFERENCES_APPEARANCE.getUrl();
    }


    /**
     * Updates the help label display text
     */
    public void updateHelpLabels()
    {
        // Rereads the tooltip text; the appearance listener calls this on every OptionsPanel tab.
        languagesHelpLabel.getHelpLabel().setLabel(UserOption.LANGUAGE.getTooltipMsg());
        appearanceHelpLabel.getHelpLabel().setLabel(UserOption.APPEARANCE.getTooltipMsg());
    }
}
