/*
 * Shows the preferences window: a set of tabs, each an OptionsPanel, above a row of Help, Cancel,
 * OK and Info buttons. setupTabs builds the panels in display order and hands them to setupDialog,
 * which creates the buttons, adds the tabs, then packs and positions the window. Every button
 * handler walks the tabs by index and casts each back to OptionsPanel, which holds because
 * setupDialog only adds map values of that type. OK saves tab by tab and closes, Cancel tells
 * every tab to cancel and closes, and the help buttons toggle inline help or open the selected
 * tab's help page.
 */
package com.bravaza.songkong.ui.preferences;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.BusyCursor;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.util.LaunchBrowser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * Dialog displaying tab'd config area
 */
public class PreferencesDialog extends SizeConstrainedDialog implements ActionListener
{
    protected JPanel topPanel = new JPanel();

    protected JTabbedPane tabbedPanel;

    protected JPanel buttonPanel;

    protected AbstractTaskDetail taskDetail;

    protected FileMapping fileMapping;

    protected JButton helpButton;

    /**
     * Tab Preferences Config Panel
     *
     * @throws com.bravaza.songkong.exception.SongKongException
     */
    public PreferencesDialog() throws SongKongException
    {
        super(SongKong.mainWindow.frame, TextLabel.MENU_PREFERENCES.getMsg(), true);

        setupTabs();
    }

    /**
     * Setup the tabs
     *
     * @throws com.bravaza.songkong.exception.SongKongException
     */
    protected void setupTabs() throws SongKongException
    {
        // A LinkedHashMap keeps insertion order, so tabs appear in the order put here; keys are
        // the localised tab titles, so two tabs whose titles had the same text would leave only
        // the later panel.
        Map<String, OptionsPanel> panels = new LinkedHashMap<>();
        panels.put(TextLabel.SAVEBUTTON.getMsg(), new SaveOptions());
        panels.put(TextLabel.FILES_AND_FOLDERS.getMsg(), new FileAndFolderOptions(this));
        panels.put(TextLabel.SCRIPTER.getMsg(), new ScripterOptions(this));
        panels.put(TextLabel.MENU_APPEARANCE.getMsg(), new AppearanceOptions(this));
        panels.put(TextLabel.MENU_SUPPORT.getMsg(), new SupportOptions(this));
        panels.put(TextLabel.MENU_CLASSICAL.getMsg(), new ClassicalOptions(this));
        panels.put(TextLabel.GENRES.getMsg(), new GenreOptions(this));
        panels.put(TextLabel.MENU_SYSTEM.getMsg(), new SystemOptions(this));


        setupDialog(panels);
    }

    /**
     * Setup Dialog
     *
     * @param panels
     * @throws com.bravaza.songkong.exception.SongKongException
     */
    protected void setupDialog(Map<String, OptionsPanel> panels) throws SongKongException
    {
        topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));

        // Must run before buttonPanel is added to the south of topPanel below, because
        // setupButtons is what creates buttonPanel.
        setupButtons();

        tabbedPanel = new JTabbedPane();
        for (Map.Entry<String, OptionsPanel> next : panels.entrySet())
        {
            tabbedPanel.add(next.getValue(), next.getKey());
        }
        topPanel.add(tabbedPanel, BorderLayout.CENTER);
        // Scroll layout keeps the tabs on a single row with scroll arrows instead of wrapping them
        // onto several rows.
        tabbedPanel.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        JPanel topHeader = new JPanel();
        topHeader.setLayout(new BoxLayout(topHeader, BoxLayout.PAGE_AXIS));
        topPanel.add(topHeader, BorderLayout.NORTH);

        getContentPane().add(topPanel);

        // Packing after all content is added sizes the window to the tabs' preferred sizes before
        // positionDisplay places it.
        pack();
        positionDisplay();

        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * Setup buttons
     */
    @Override
    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        // The starting label follows the saved show-help preference: when help is shown the button
        // offers to hide it, otherwise to show it; HelpAction flips both later.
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
        // Cancel is routed to this dialog's own actionPerformed, while OK and the two help buttons
        // get their own listener classes.
        cancelButton.addActionListener(this);
        JButton okButton = new JButton(buttonOKName);
        buttonPanel.add(helpButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);

        // Pressing Enter in the dialog triggers OK through the root pane's default button.
        this.getRootPane().setDefaultButton(okButton);
        okButton.addActionListener(new OkAction());

        JButton helpInfoButton = new JButton(TextLabel.INFOBUTTON.getMsg());
        helpInfoButton.addActionListener(new HelpInfoAction());
        buttonPanel.add(helpInfoButton);
    }


    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Every tab, not only the visible one, is asked to cancel before the window is disposed.
        for (int i = 0; i < tabbedPanel.getTabCount(); i++)
        {
            OptionsPanel next = (OptionsPanel) tabbedPanel.getComponentAt(i);
            next.cancel();
        }
        dispose();
    }

    /**
     * Used to provide Options information specific to the currently selected tab
     */
    protected class HelpInfoAction implements ActionListener
    {
        public HelpInfoAction()
        {
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Only the selected tab is asked, so the page opened depends on which tab is in front;
            // a null URL or an IOException from the browser leaves the click with no further
            // effect.
            String url = ((OptionsPanel) tabbedPanel.getSelectedComponent()).getInfoHelpUrl();
            if (url != null)
            {
                try
                {
                    LaunchBrowser.openURL(url);
                }
                catch (IOException ex)
                {
                    return;
                }
            }
        }
    }

    /**
     * OK Command, Save all preferences
     */
    protected class OkAction implements ActionListener
    {
        public OkAction()
        {
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Tabs are saved in display order and the first one returning false ends the click:
            // tabs before it have already written their values, later tabs are skipped, and the
            // dialog stays open. For example, if the third tab returns false, the first two have
            // saved, general preferences are not saved here and nothing is disposed.
            for (int i = 0; i < tabbedPanel.getTabCount(); i++)
            {
                OptionsPanel next = (OptionsPanel) tabbedPanel.getComponentAt(i);
                boolean result = next.saveChanges();
                //Not actually saved preferences because there was some sort of ignoreable error
                if (result == false)
                {
                    return;
                }
            }
            GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
            dispose();
        }
    }

    @Override
    protected void setWindowClosingListener()
    {
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent we)
            {
                // Closing via the window frame resets the busy cursor and disposes without asking
                // the tabs to cancel, unlike the Cancel button.
                BusyCursor.setReady();
                dispose();
            }
        });
    }

    /**
     * Used to control display of Help Information inline
     */
    protected class HelpAction implements ActionListener
    {
        public HelpAction()
        {
        }

        /**
         * Hide or Show help depending on current state
         *
         * @param e
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The stored preference decides the direction, so the preference, the button text and
            // every tab's help visibility are switched together; the window is repacked so it
            // resizes to fit the shown or hidden help labels.
            if (GeneralPreferences.getInstance().isShowHelp())
            {
                GeneralPreferences.getInstance().setShowHelp(false);
                helpButton.setText(TextLabel.SHOW_HELP_BUTTON.getMsg());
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
                GeneralPreferences.getInstance().setShowHelp(true);
                helpButton.setText(TextLabel.HIDE_HELP_BUTTON.getMsg());
                for (int i = 0; i < tabbedPanel.getTabCount(); i++)
                {
                    OptionsPanel next = (OptionsPanel) tabbedPanel.getComponentAt(i);
                    next.showHelp();
                    pack();
                    revalidate();
                }
            }
        }
    }
}
