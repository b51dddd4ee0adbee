/*
 * Builds a modal dialog where the user picks which song fields count toward completeness and a
 * minimum artwork width before a status report runs on the folder selection typed in the main
 * window. The constructor calls setupDialog, which checks that folder text, builds a FileMapping,
 * then creates the buttons and the BasicOptions panel. Go saves the panel into UserPreferences,
 * persists them, resets the counters, closes this dialog, disables the main window and starts a
 * StatusReport worker attached to a new StatusReportDialog. Cancel and closing the window both
 * re-enable the main window and dispose the dialog.
 */
package com.bravaza.songkong.ui.startdialog;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.StatusReportDialog;
import com.bravaza.songkong.ui.swing.SongKongLabel;
import com.bravaza.songkong.ui.swingworker.StatusReport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;

/**
 *
 * <p>Open the status report dialog where user can choose some basic options before the report is run
 * on the selected folder.
 */
public class StartStatusReportDialog extends SizeConstrainedDialog implements ActionListener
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
     * Column count for the artwork width text field, so its preferred width fits about five
     * characters.
     */
    public final static int ARTWORK_WIDTH_FIELD_WIDTH = 5;

    /**
     * Constructor
     */
    public StartStatusReportDialog()
    {
        // Opens as a modal dialog over the main frame, and every component is created by
        // setupDialog straight after.
        super(SongKong.mainWindow.frame, TextLabel.MENU_STATUS_REPORT.getMsg(), true);
        setupDialog();
    }

    /**
     * Panel that configures basic options
     */
    class BasicOptions extends OptionsPanel
    {
        private JLabel fieldsCompletenessLabel;

        /**
         * Shows fieldsCompletenessRaw as comma-separated wrapped HTML, so it must be refreshed
         * each time the builder changes, as the button listener and reset do.
         */
        private JLabel fieldsCompletenessFields;

        private JButton fieldsCompletenessButton;

        /**
         * The raw preference string is kept in a StringBuilder so the same object can be handed to
         * the edit dialog and then reread, and so reset can rewrite it in place.
         */
        private StringBuilder fieldsCompletenessRaw;

        private JLabel artworkCompletenessMinWidthLabel;
        private JTextField artworkCompletenessMinWidth;


        public BasicOptions()
        {
            // GroupLayout needs every component placed in both a horizontal and a vertical group.
            // Horizontally, labels form one column and controls a second column, with the field
            // list on its own indented row under both. Vertically, the field-completeness row
            // comes first, then the field list, then an unrelated gap and the artwork row.
            JPanel innerPanel   = new JPanel();
            GroupLayout layout  = new GroupLayout(innerPanel);
            innerPanel.setLayout(layout);
            GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
            GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup();
            GroupLayout.SequentialGroup hs3 = layout.createSequentialGroup();

            GroupLayout.ParallelGroup   hp1 = layout.createParallelGroup();
            GroupLayout.ParallelGroup   hp2 = layout.createParallelGroup();
            GroupLayout.ParallelGroup   hp3 = layout.createParallelGroup();
            GroupLayout.ParallelGroup   hp4 = layout.createParallelGroup();


            GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
            // A baseline group that may resize and is anchored on the baseline, so each label
            // lines up with the text of its button or field.
            GroupLayout.ParallelGroup vp1 = layout.createBaselineGroup(true, true);
            GroupLayout.ParallelGroup vp2 = layout.createBaselineGroup(true, true);
            fieldsCompletenessLabel = new SongKongLabel(UserOption.FIELDS_COMPLETENESS.getLabelMsg());
            fieldsCompletenessLabel.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.FIELDS_COMPLETENESS.getTooltipMsg(),100));

            // Seeded from the current preference, not the default, so the dialog opens showing the
            // saved choice.
            fieldsCompletenessRaw      = new StringBuilder(UserPreferences.getInstance().getFieldsCompleteness());
            fieldsCompletenessFields = new JLabel(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(fieldsCompletenessRaw.toString()));

            fieldsCompletenessButton = new JButton(TextLabel.UPDATEBUTTON.getMsg());
            fieldsCompletenessButton.addActionListener(new FieldsCompletenessButtonListener());

            artworkCompletenessMinWidthLabel = new SongKongLabel(UserOption.ARTWORK_COMPLETENESS_MIN_WIDTH.getLabelMsg());
            artworkCompletenessMinWidthLabel.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.ARTWORK_COMPLETENESS_MIN_WIDTH.getTooltipMsg(), 100));



            // Starts from the saved minimum width, turned into text so saveChanges can parse it
            // back.
            artworkCompletenessMinWidth    = new JTextField(String.valueOf(UserPreferences.getInstance().getArtworkCompletenessMinWidth()), ARTWORK_WIDTH_FIELD_WIDTH);

            //Horizontally, field is split into two areas, left and right
            hp1.addComponent(fieldsCompletenessLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(artworkCompletenessMinWidthLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            hp2.addComponent(fieldsCompletenessButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(artworkCompletenessMinWidth, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            hs1.addGroup(hp1)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(hp2);
            hp3.addComponent(fieldsCompletenessFields, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            // Indents the field list 30 pixels so it reads as belonging to the label above it.
            hs2.addGap(30)
               .addGroup(hp3);
            // Stacks the label/control rows and the indented field-list row in one parallel group,
            // which the container gaps then frame.
            hp4.addGroup(hs1)
               .addGroup(hs2);
            hs3.addContainerGap()
                    .addGroup(hp4)
                    .addContainerGap();
            layout.setHorizontalGroup(hs3);

            vs1.addContainerGap();
            vp1.addComponent(fieldsCompletenessLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(fieldsCompletenessButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            vs1.addGroup(vp1);
            vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
            vs1.addComponent(fieldsCompletenessFields, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
            vp2.addComponent(artworkCompletenessMinWidthLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(artworkCompletenessMinWidth, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            vs1.addGroup(vp2);
            vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
            vs1.addContainerGap();
            layout.setVerticalGroup(vs1);

            super.wrapContentsPanel(innerPanel);
        }

        class FieldsCompletenessButtonListener implements ActionListener
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Passes the builder itself rather than its text, so the edit dialog works on the
                // same object this panel later saves.
                EditFieldListDialog editMask = new EditFieldListDialog(StartStatusReportDialog.this, fieldsCompletenessRaw, InfoMessage.MSG_SHOW_COMPLETENESS.getMsg(), InfoMessage.MSG_SHOW_COMPLETENESS_TOOLTIP.getMsg(), false);
                editMask.setVisible(true);
                // Rereads the builder once setVisible returns, so any change the editor made to it
                // is shown in the label.
                fieldsCompletenessFields.setText(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(fieldsCompletenessRaw.toString()));
            }
        }

        /**
         * Set all fields to default.
         */
        public void reset()
        {
            // Clears the builder in place instead of replacing it, keeping the object this panel
            // and the edit dialog use. Reset changes only the panel; preferences stay untouched
            // until saveChanges runs.
            fieldsCompletenessRaw.setLength(0);
            fieldsCompletenessRaw.append(UserPreferences.getInstance().getDefaultFieldsCompleteness());
            fieldsCompletenessFields.setText(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(fieldsCompletenessRaw.toString()));
            artworkCompletenessMinWidth.setText(String.valueOf(UserPreferences.getInstance().getDefaultArtworkCompletenessMinWidth()));
        }

        /**
         * Save the values of the fields to the user preferences, returns false if the artwork width is blank or not a number.
         */
        public boolean saveChanges()
        {
            // An empty or non-numeric width is rejected here; nothing is written to preferences unless
            // these checks pass, so a bad width leaves both settings unchanged.
            if(Strings.isNullOrEmpty(artworkCompletenessMinWidth.getText()))
            {
                // Blank text ends the save here, before any preference is written.
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MAX_ARTWORK_SIZE_BLANK.getMsg());
                return false;
            }

            // The trimmed text is parsed as a whole number, e.g. "500" is stored as 500.
            Integer minWidth;
            try
            {
                // The text is trimmed before parsing, so " 500 " gives 500. Text that is only
                // spaces passes the blank check above but trims to an empty string, which throws
                // and lands in the catch below, as does "5.5" or "abc".
                minWidth = Integer.valueOf(artworkCompletenessMinWidth.getText().trim());
            }
            catch (NumberFormatException nfe)
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MAX_ARTWORK_SIZE_BLANK.getMsg());
                return false;
            }

            UserPreferences up = UserPreferences.getInstance();
            // Both preferences are written only after the width has parsed; writing them to
            // storage is left to GoAction.
            up.setFieldsCompleteness(fieldsCompletenessRaw.toString());
            up.setMaxArtworkCompletenessMinWidth(minWidth);
            return true;
        }
    }

    /**
     * Setup the main part of the dialog.
     */
    protected final void setupDialog()
    {
        JPanel topPanel  = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));


        // If the folder text does not decode, setupDialog stops here, so no FileMapping, buttons
        // or options panel are created and nothing is added to the content pane.
        if (!FileMapping.decodeFileSelection(SongKong.mainWindow.getFolderField().getText(), false, true))
        {
            return;
        }

        //Setup FileMapping Object to lookup the Audio Files that make up this file selection
        fileMapping = new FileMapping(SongKong.mainWindow.getFolderField().getText(), true);
        fileMapping.configureBaseFolders(false);

        //Create Buttons
        setupButtons();

        //Basic Options Panel
        basicOptions = new BasicOptions();


        // buttonPanel is built by setupButtons above; it has to exist before it is added at the
        // south edge.
        topPanel.add(basicOptions, BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(topPanel);

        //Setups the dialog
        pack();
        // pack runs first, so positioning works from the dialog's final size.
        positionDisplay();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Setup buttons
     */
    @Override
    public void setupButtons()
    {
        // The panel is kept in a field because setupDialog adds it to the layout after this method
        // returns.
        this.buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        JButton restoreDefaultsButton = new JButton(buttonDefaultsName);
        restoreDefaultsButton.addActionListener(new RestoreDefaultsAction());

        //Cancel
        JButton cancelButton = new JButton(buttonCancelName);
        // Cancel uses the dialog itself as its listener, so it runs actionPerformed below.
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
        // Undoes the disable that Go applies to the main window, so cancelling leaves the main
        // window usable.
        SongKong.mainWindow.enable();
        this.dispose();
    }

    /**
     * Runs the status report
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
         * Runs the status report
         *
         * @param e the event fired
         */
        public void actionPerformed(ActionEvent e)
        {
            //Save user changes to preferences, if any fail then stops here
            boolean result = basicOptions.saveChanges();
            // On a validation failure the dialog stays open so the user can correct the width.
            if (!result)
            {
                return;
            }
            // Preferences are saved to storage only after the panel has copied its values into
            // them.
            UserPreferences.getInstance().saveSettingsAndIgnoreException();


            //Run SongKong
            Counters.resetCounters();
            // This dialog is disposed and the main window disabled before the progress dialog
            // opens, so only the progress dialog takes input while the report runs.
            StartStatusReportDialog.this.dispose();
            SongKong.mainWindow.disable();

            SongKong.mainWindow.dialog  = new StatusReportDialog();
            SongKong.mainWindow.dialog.setVisible(true);
            // The worker uses the FileMapping built in setupDialog. It is handed to the progress
            // dialog before execute, so the dialog holds it before the background work starts.
            SwingWorker  statusReport = new StatusReport(true, fileMapping);
            SongKong.mainWindow.dialog.setSwingWorker(statusReport);
            statusReport.execute();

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
            // Resets only the panel's controls; nothing reaches the preferences unless Go is
            // pressed afterwards.
            basicOptions.reset();
        }
    }

    /**
     * Listener for windows close event
     *
     * <p>Same action as cancel
     */
    @Override
    protected void setWindowClosingListener()
    {
        // The default close is switched off so the listener below controls closing, matching
        // Cancel: re-enable the main window, then dispose.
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
