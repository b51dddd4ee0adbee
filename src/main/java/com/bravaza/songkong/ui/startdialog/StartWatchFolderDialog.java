/*
 * Reuses the tabbed options dialog of StartFixSongsDialog but starts folder watching instead of a
 * fix run. Go saves every tab in order and stops at the first one that fails, then persists
 * preferences, closes the dialog and checks the license online. Only when that check passes does
 * it reset the counters, show a WatchFolderDialog and run a WatchSongs worker on the FileMapping
 * held by basicOptions. Reset restores defaults only on the tab currently shown. buttonPanel,
 * tabbedPanel, basicOptions and the show-advanced members come from the parent class.
 */
package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.licensing.LicenseVerifier;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.WatchFolderDialog;
import com.bravaza.songkong.ui.swingworker.WatchSongs;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class StartWatchFolderDialog extends StartFixSongsDialog
{
    /**
     * Constructor
     *
     * @throws com.bravaza.songkong.exception.SongKongException
     */
    public StartWatchFolderDialog() throws SongKongException
    {
        super(SongKong.mainWindow.frame, TextLabel.MENU_WATCH_FOLDER.getMsg(), true);
        setupDialog();
    }

    /**
     * Setup buttons
     */
    @Override
    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        JButton resetButton = new JButton(buttonDefaultsName);
        resetButton.addActionListener(new ResetAction());

        // The button's starting text depends on the isShowAdvanced general preference. The same
        // button is passed to ShowAdvancedAction, so that action has the button it handles.
        if (GeneralPreferences.getInstance().isShowAdvanced())
        {
            showAdvancedButton = new JButton(TextLabel.SHOW_ADVANCED_BUTTON.getMsg());
        }
        else
        {
            showAdvancedButton = new JButton(TextLabel.HIDE_ADVANCED_BUTTON.getMsg());
        }
        showAdvancedAction = new ShowAdvancedAction(showAdvancedButton);
        showAdvancedButton.addActionListener(showAdvancedAction);

        //Cancel
        JButton cancelButton = new JButton(buttonCancelName);
        cancelButton.addActionListener(this);

        //Go
        JButton goButton = new JButton(TextLabel.STARTBUTTON.getMsg());

        // Buttons appear left to right in the order they are added: reset, show advanced, cancel,
        // start.
        buttonPanel.add(resetButton);
        buttonPanel.add(showAdvancedButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(goButton);
        goButton.addActionListener(new GoAction());
    }

    /**
     * Runs SongKong fixer for watched songs
     * <p> Will save the options specified in the dialog, check the license and set running
     */
    class GoAction implements ActionListener
    {
        /**
         * Constructor
         */
        public GoAction()
        {
            //Do nothing
        }

        /**
         * Runs SongKong
         *
         * @param e the event fired
         */
        public void actionPerformed(ActionEvent e)
        {
            //Save user changes to preferences, if any fail then stops here
            for (int i = 0; i < tabbedPanel.getTabCount(); i++)
            {
                // Every tab is treated as an OptionsPanel. When one returns false the loop ends,
                // so tabs before it have already copied their values into the in-memory
                // preferences, but nothing is saved to storage.
                OptionsPanel next  = (OptionsPanel) tabbedPanel.getComponentAt(i);
                boolean      result  = next.saveChanges();
                if (!result)
                {
                    return;
                }

            }
            // Reached only when every tab has saved successfully.
            UserPreferences.getInstance().saveSettingsAndIgnoreException();


            //Run SongKong
            StartWatchFolderDialog.this.dispose();

            // The dialog is already disposed at this point. If the license check fails, only a
            // message is shown and no worker is started.
            boolean ok = LicenseVerifier.checkLicenseOnline(true);
            if (!ok)
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_LICENSE_INVALID.getMsg());
                return;
            }

            // Counters are cleared only once a watch run is certain to start.
            Counters.resetCounters();

            SongKong.mainWindow.dialog = new WatchFolderDialog();
            SongKong.mainWindow.dialog.setVisible(true);
            // Watches the folder selection that the parent's basic options panel resolved into a
            // FileMapping. The worker is attached to the progress dialog before it starts.
            WatchSongs watchSongs = new WatchSongs(true, basicOptions.getFileMapping());
            SongKong.mainWindow.dialog.setSwingWorker(watchSongs);
            watchSongs.execute();
        }
    }

    /**
     * Reset the selected tab to its defaults
     */
    class ResetAction implements ActionListener
    {
        /**
         * Constructor
         */
        public ResetAction()
        {
            //Do nothing
        }

        /**
         * Reset
         *
         * @param e the event fired
         */
        public void actionPerformed(ActionEvent e)
        {
            //Each tab is an OptionsPanel so the cast is safe
            ((OptionsPanel) tabbedPanel.getSelectedComponent()).reset();
        }
    }
}
