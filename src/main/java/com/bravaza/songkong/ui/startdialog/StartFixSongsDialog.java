/*
 * Modal dialog that collects fix-songs options across nine OptionsPanel tabs and starts the fix
 * run. setupDialog builds the button row, then the tabs, then fires the show-advanced action once
 * so every tab's advanced controls match the stored preference. Go asks each tab in order to
 * saveChanges and stops at the first false. If none fails, it saves settings, disposes the dialog,
 * checks the licence online and, if that passes, opens a FixSongsDialog running a FixSongs worker
 * on the basic tab's file mapping. Reset applies only to the selected tab, while Cancel re-enables
 * the main window and disposes.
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
import com.bravaza.songkong.ui.progressdialog.FixSongsDialog;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.swingworker.FixSongs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Fix Songs Dialog
 */
public class StartFixSongsDialog extends SizeConstrainedDialog
    implements ActionListener
{

    public static final int RELATED_TO_CHECKBOX_HORIZONTAL_INDENT = 30;

    protected JTabbedPane tabbedPanel;

    protected JPanel buttonPanel;

    BasicOptions basicOptions;

    MatchOptions matchOptions;

    AlbumArtworkOptions artworkOptions;

    ArtistArtworkOptions artistArtworkOptions;

    GenreOptions genreOptions;

    FormatOptions formatOptions;

    SaveOptions saveOptions;

    ClassicalOptions classicalOptions;

    FileNamingOptions fileNamingOptions;

    /**
     * Kept as a field so that setupDialog can invoke it directly, once, after the tabs exist.
     */
    protected ActionListener showAdvancedAction;

    protected JButton showAdvancedButton;

    /**
     * Constructor
     *
     * @throws SongKongException if no songs in folders
     */
    public StartFixSongsDialog() throws SongKongException
    {
        // Owned by the main frame and modal. setupDialog runs inside the constructor, so an empty
        // folder selection makes construction fail with SongKongException.
        super(SongKong.mainWindow.frame, TextLabel.MENU_FIX_SONGS.getMsg(), true);
        setupDialog();
    }

    /**
     * Used by subclass
     */
    protected StartFixSongsDialog(JFrame frame, String title, boolean isModal)
    {
        super(frame, title, isModal);
        // Unlike the public constructor, this one builds no content, so setupDialog has to be
        // called afterwards. It only installs the listener that re-enables the main window on
        // close.
        this.setWindowClosingListener();
    }

    /**
     * Setup the dialog
     *
     * @throws SongKongException if no songs in folder
     */
    protected final void setupDialog() throws SongKongException
    {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));

        // This must run before the tabs are assembled, because buttonPanel is added and
        // showAdvancedAction is fired further down.
        setupButtons();

        // Only the exact class checks for songs and throws when there are no distinct folders,
        // before any other tab is built. Subclasses create BasicOptions(false) and skip the check.
        if (this.getClass().equals(StartFixSongsDialog.class))
        {
            basicOptions = new BasicOptions(true);
            if (basicOptions.getDistinctFolders().size() == 0)
            {
                throw new SongKongException(InfoMessage.MSG_NO_SONGS_IN_FOLDER.getMsg());
            }
        }
        else
        {
            basicOptions = new BasicOptions(false);
        }
        matchOptions = new MatchOptions();
        artworkOptions = new AlbumArtworkOptions(this);
        artistArtworkOptions = new ArtistArtworkOptions(this);
        genreOptions = new GenreOptions();
        formatOptions = new FormatOptions(this);
        saveOptions = new SaveOptions(this);
        classicalOptions = new ClassicalOptions(this);
        fileNamingOptions = new FileNamingOptions(this);

        // Tabs are added in this order, which is also the order in which GoAction saves them and
        // ShowAdvancedAction updates them. The Save tab comes last even though it is constructed
        // earlier.
        tabbedPanel = new JTabbedPane();
        tabbedPanel.add(basicOptions, TextLabel.MENU_BASIC.getMsg());
        tabbedPanel.add(matchOptions, TextLabel.MENU_MATCH.getMsg());
        tabbedPanel.add(artworkOptions, TextLabel.MENU_ARTWORK.getMsg());
        tabbedPanel.add(artistArtworkOptions, TextLabel.MENU_OTHER_ARTWORK.getMsg());
        tabbedPanel.add(genreOptions, TextLabel.GENRES.getMsg());
        tabbedPanel.add(formatOptions, TextLabel.MENU_FORMAT.getMsg());
        tabbedPanel.add(classicalOptions, TextLabel.MENU_CLASSICAL.getMsg());
        tabbedPanel.add(fileNamingOptions, TextLabel.FILENAME_AND_FOLDER_CORRECT_TAB0.getMsg());
        tabbedPanel.add(saveOptions, TextLabel.SAVEBUTTON.getMsg());

        topPanel.add(tabbedPanel, BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        this.getContentPane().add(topPanel);

        this.pack();

        this.positionDisplay();

        // Worked through: with the advanced preference true, the button starts as "show advanced".
        // This call then makes every tab show its advanced controls, flips the button text to
        // "hide", and stores true again. With the preference false, the controls are hidden, the
        // text becomes "show", and false is stored.
        showAdvancedAction.actionPerformed(null);
        // On the subclass path, this replaces the DO_NOTHING_ON_CLOSE set by
        // setWindowClosingListener, but that window listener still runs on close.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }


    /**
     * Setup the buttons at the bottom of the dialog
     */
    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        JButton resetButton = new JButton(buttonDefaultsName);
        resetButton.addActionListener(new ResetAction());

        // The starting text is the opposite of what the flag suggests, because the one-off action
        // call in setupDialog flips it.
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


        JButton cancelButton = new JButton(buttonCancelName);
        // Cancel is handled by the dialog's own actionPerformed.
        cancelButton.addActionListener(this);

        JButton goButton = new JButton(TextLabel.STARTBUTTON.getMsg());
        goButton.addActionListener(new GoAction());

        buttonPanel.add(resetButton);
        buttonPanel.add(showAdvancedButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(goButton);
    }

    //Re-enable the main window when the dialog is cancelled
    public void actionPerformed(ActionEvent e)
    {
        SongKong.mainWindow.enable();
        dispose();
    }


    /**
     * Tab changed so save the options in the selected tab
     */
    class TabChanged implements ChangeListener
    {
        public void stateChanged(ChangeEvent e)
        {
            ((OptionsPanel) tabbedPanel.getSelectedComponent()).saveChanges();
        }
    }

    /**
     * User clicks go button saves changes and starts the thread and shows the progress dialog
     */
    class GoAction implements ActionListener
    {
        public GoAction()
        {
        }

        /**
         * Nothing is persisted and nothing starts unless every tab's saveChanges returns true.
         */
        public void actionPerformed(ActionEvent e)
        {
            // Tabs are saved in tab order. If one returns false, the dialog stays open, and values
            // from the earlier tabs are already in UserPreferences but not yet saved by
            // saveSettingsAndIgnoreException.
            for (int i = 0; i < tabbedPanel.getTabCount(); i++)
            {
                OptionsPanel next = (OptionsPanel) tabbedPanel.getComponentAt(i);
                boolean result = next.saveChanges();
                if (result == false)
                {
                    return;
                }
            }

            UserPreferences.getInstance().saveSettingsAndIgnoreException();
            // The dialog is disposed before the licence check, so a failed check leaves only the
            // message over the main frame.
            StartFixSongsDialog.this.dispose();

            if(!LicenseVerifier.checkLicenseOnline(true))
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_LICENSE_INVALID.getMsg());
                return;
            }

            // Counters are reset before the progress dialog is created and the worker starts.
            Counters.resetCounters();
            SongKong.mainWindow.dialog = new FixSongsDialog();
            SongKong.mainWindow.dialog.setVisible(true);
            if (UserPreferences.getInstance().isUpdateItunes())
            {
                SongKong.mainWindow.dialog.refreshProgress(9);
            }

            // The worker is attached to the progress dialog before execute, so the dialog already
            // holds it when the background work begins.
            FixSongs fix = new FixSongs(true, basicOptions.getFileMapping());
            SongKong.mainWindow.dialog.setSwingWorker(fix);
            fix.execute();
        }
    }

    /**
     * Reset Button Action
     */
    class ResetAction implements ActionListener
    {
        public ResetAction()
        {
        }

        public void actionPerformed(ActionEvent e)
        {
            ((OptionsPanel) tabbedPanel.getSelectedComponent()).reset();
        }
    }

    /**
     * Show Advanced Button
     */
    class ShowAdvancedAction implements ActionListener
    {
        private JButton button;

        public ShowAdvancedAction(JButton button)
        {
            this.button = button;
        }

        /**
         * Every tab is updated first, reading the button's old text; the text and the stored
         * preference are flipped afterwards.
         */
        public void actionPerformed(ActionEvent e)
        {
            for (int i = 0; i < tabbedPanel.getTabCount(); i++)
            {
                OptionsPanel next = (OptionsPanel) tabbedPanel.getComponentAt(i);
                next.showAdvanced(button);
            }

            if (button.getText().equals(TextLabel.SHOW_ADVANCED_BUTTON.getMsg()))
            {
                button.setText(TextLabel.HIDE_ADVANCED_BUTTON.getMsg());
                GeneralPreferences.getInstance().setShowAdvanced(true);
            }
            else
            {
                button.setText(TextLabel.SHOW_ADVANCED_BUTTON.getMsg());
                GeneralPreferences.getInstance().setShowAdvanced(false);
            }
        }
    }

    /**
     * Make sure main window enabled if user closes this type of dialog
     */
    protected void setWindowClosingListener()
    {
        // With DO_NOTHING_ON_CLOSE, closing the window goes only through the listener below, which
        // re-enables the main window before disposing.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                SongKong.mainWindow.enable();
                StartFixSongsDialog.this.dispose();
            }
        });
    }
}
