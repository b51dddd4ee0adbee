package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.multiselectoption.ComboLabel;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.UndoChangesDialog;
import com.bravaza.songkong.ui.swingworker.Revert;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;

/**
 *
 * <p>Open the undo changes dialog where user can choose the undo options before changes are reverted.
 */
public class StartUndoDialog extends SizeConstrainedDialog implements ActionListener
{
    /**
     * Button panel
     */
    private JPanel buttonPanel;


    /**
     * To lookup files to be processed
     */
    protected FileMapping fileMapping;

    /**
     * Contains the component that may contains basic options fields
     */
    private BasicOptions basicOptions;


    /**
     * Constructor
     */
    public StartUndoDialog()
    {
        // Modal dialog owned by the main frame; unlike the status report dialog, no folder
        // selection is decoded before the panel is built.
        super(SongKong.mainWindow.frame, TextLabel.MENU_UNDO_CHANGES.getMsg(), true);
        setupDialog();
    }


    /**
     * Panel that configures basic options
     */
    class BasicOptions extends OptionsPanel
    {
        /**
         * Label and combo pair for the undo location; the setting is held as the combo's selected
         * index.
         */
        ComboLabel undoSongsLocation;

        /**
         * Constructor
         */
        public BasicOptions()
        {
            JPanel innerPanel   = new JPanel();
            GroupLayout layout  = new GroupLayout(innerPanel);
            innerPanel.setLayout(layout);
            GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
            GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup();

            GroupLayout.ParallelGroup   hp1 = layout.createParallelGroup();
            GroupLayout.ParallelGroup   hp2 = layout.createParallelGroup();
            GroupLayout.ParallelGroup   hp5 = layout.createParallelGroup();


            GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();

            // The combo starts on the saved undo location.
            undoSongsLocation = userOptionCombo(UserOption.UNDO_LOCATION, UserPreferences.getInstance().getUndoLocation());

            hp1.addComponent(undoSongsLocation.getLabel());
            hp2.addComponent(undoSongsLocation.getCombo());

            hs2.addGroup(hp1)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(hp2);
            hp5.addGroup(hs2);
            hs1.addContainerGap()
                    .addGroup(hp5)
                    .addContainerGap();
            layout.setHorizontalGroup(hs1);

            vs1.addContainerGap();
            // Baseline alignment keeps the label text level with the combo text.
            vs1.addGroup(layout.createBaselineGroup(true, true)
                    .addComponent(undoSongsLocation.getLabel())
                    .addComponent(undoSongsLocation.getCombo()));
            vs1.addContainerGap();
            layout.setVerticalGroup(vs1);

            super.wrapContentsPanel(innerPanel);
        }

        /**
         * Set all fields to default.
         */
        public void reset()
        {
            // The default is an index into the combo, so it must fall within the combo's item
            // count or setSelectedIndex throws IllegalArgumentException.
            undoSongsLocation.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultUndoLocation());
        }

        /**
         * Save the values of the fields to the user preferences.
         */
        public boolean saveChanges()
        {
            // The index, not the item text, is stored, so reordering the combo entries changes
            // what saved values mean.
            UserPreferences.getInstance().setUndoLocation(undoSongsLocation.getCombo().getSelectedIndex());
            // Nothing is validated here, so Go never stops at this step.
            return true;
        }
    }

    /**
     * Setup the dialog
     */
    protected final void setupDialog()
    {
        JPanel topPanel  = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));

        //Create Buttons
        setupButtons();

        //Basic Options Panel
        basicOptions = new BasicOptions();

        // setupButtons and the BasicOptions constructor above create these panels and must run
        // first.
        topPanel.add(basicOptions, BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(topPanel);

        //Setups the dialog
        pack();
        positionDisplay();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Setup buttons
     */
    @Override
    public void setupButtons()
    {
        this.buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        JButton restoreDefaultsButton = new JButton(buttonDefaultsName);
        restoreDefaultsButton.addActionListener(new RestoreDefaultsAction());

        //Cancel
        JButton cancelButton = new JButton(buttonCancelName);
        cancelButton.addActionListener(this);

        //Go
        JButton goButton = new JButton(TextLabel.STARTBUTTON.getMsg());

        buttonPanel.add(restoreDefaultsButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(goButton);
        goButton.addActionListener(new GoAction());
    }

    /**
     * Cancel, re-enables the main window and closes the dialog
     *
     * @param e the event fired
     */
    public void actionPerformed(ActionEvent e)
    {
        SongKong.mainWindow.enable();
        this.dispose();
    }

    /**
     * Reverts SongKong
     * <p> Will save the options specified in the dialog and set running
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
         * Reverts SongKong
         *
         * @param e the event fired
         */
        public void actionPerformed(ActionEvent e)
        {
            //Save user changes to preferences, if any fail then stops here
            boolean result  = basicOptions.saveChanges();
            if (!result)
            {
                return;
            }
            // Settings are persisted before the dialog closes and the revert begins.
            UserPreferences.getInstance().saveSettingsAndIgnoreException();


            //Run SongKong
            Counters.resetCounters();
            StartUndoDialog.this.dispose();
            SongKong.mainWindow.disable();

            SongKong.mainWindow.dialog  = new UndoChangesDialog();
            SongKong.mainWindow.dialog.setVisible(true);
            // Revert takes no file selection, unlike the status report worker.
            SwingWorker  revert = new Revert();
            // The worker is handed to the progress dialog before execute(), so the dialog holds it
            // when work starts.
            SongKong.mainWindow.dialog.setSwingWorker(revert);
            revert.execute();

        }
    }

    /**
     * Restore Defaults
     */
    class RestoreDefaultsAction implements ActionListener
    {
        /**
         * Constructor
         */
        public RestoreDefaultsAction()
        {
            //Do nothing
        }

        /**
         * Restore Defaults
         *
         * @param e the event fired
         */
        public void actionPerformed(ActionEvent e)
        {
            // Only the combo selection changes; the preference is written only by Go.
            basicOptions.reset();
        }
    }

    /**
     * Listener for windows close event
     * <p>Same action as cancel
     */
    @Override
    protected void setWindowClosingListener()
    {
        // Closing goes through the listener below, so it re-enables the main window exactly as
        // Cancel does.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                SongKong.mainWindow.enable();
                dispose();
            }
        });
    }

}
