package com.bravaza.songkong.ui.startdialog.preferences;

import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.fixsongs.StartFixSongsDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Edits a comma separated list as one value per line. The caller's StringBuilder is changed in
 * place, and only when Ok is pressed.
 */
public class FreeTextListDialog extends SizeConstrainedDialog implements ActionListener
{
    GroupLayout layout;
    GroupLayout.SequentialGroup hs1, hs2;
    GroupLayout.ParallelGroup hp1, hp2;
    GroupLayout.ParallelGroup vp1, vp2;
    GroupLayout.SequentialGroup vs1, vs2;
    protected JPanel buttonPanel;

    private JTextArea listArea;
    private JScrollPane scrollPane;

    protected StringBuilder fieldValues;

    /**
     * Description of the dialog
     */
    private String description;

    /**
     * Creates a new instance of FreeTextListDialog
     *
     * @param owner  owning dialog
     * @param fieldValues  comma separated values, updated when Ok is pressed
     * @param title  dialog title
     * @param description  dialog description
     */
    public FreeTextListDialog(JDialog owner, StringBuilder fieldValues, String title, String description)
    {
        super(owner, title, true);
        this.fieldValues = fieldValues;
        this.description = description;

        // setupPanel reads fieldValues through setupInnerPanel, so the fields must be assigned
        // before it runs.
        setupPanel();
    }

    /**
     * Set up the main Panel
     *
     * @return Panel
     */
    protected JPanel setupInnerPanel()
    {
        JPanel panel = new JPanel();
        layout = new GroupLayout(panel);
        panel.setLayout(layout);
        hs1 = layout.createSequentialGroup();
        hs2 = layout.createSequentialGroup();
        hp1 = layout.createParallelGroup();
        hp2 = layout.createParallelGroup();
        vp1 = layout.createBaselineGroup(false, true);
        vp2 = layout.createBaselineGroup(false, true);
        vs1 = layout.createSequentialGroup();
        vs2 = layout.createSequentialGroup();


        //Add list values
        String displayValues = fieldValues.toString().replaceAll(",", "\n");
        // Each comma becomes a line break, so "rock,pop," is shown as "rock", "pop" and a final
        // empty line.
        listArea = new JTextArea(displayValues);
        // Nineteen rows sets the preferred height that pack() later uses to size the dialog.
        listArea.setRows(19);
        scrollPane = new JScrollPane(listArea);
        hp1.addComponent(scrollPane);
        vs1.addContainerGap();
        vs1.addComponent(scrollPane);
        layout.setHorizontalGroup(hp1);
        layout.setVerticalGroup(vs1);

        // Runs after listArea exists and before the panel is returned, so an override can work on
        // the built text area.
        setupData();
        return panel;
    }

    /**
     * Construct panel containing main panel and add buttons
     */
    public void setupPanel()
    {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(
                BorderFactory.createEmptyBorder(
                        StartFixSongsDialog.BORDER_SIZE,
                        StartFixSongsDialog.BORDER_SIZE,
                        StartFixSongsDialog.BORDER_SIZE,
                        StartFixSongsDialog.BORDER_SIZE));

        // This must run before buttonPanel is added below, because setupButtons is what creates
        // it.
        setupButtons();

        topPanel.add(setupInnerPanel(), BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(topPanel);
        // pack() comes after every component is added so the dialog fits the text area and
        // buttons.
        this.pack();
        positionDisplay();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * Create the Okay / Cancel buttons
     */
    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        JButton cancelButton = new JButton(
                StartFixSongsDialog.buttonCancelName);
        cancelButton.addActionListener(this);
        JButton okButton = new JButton(
                StartFixSongsDialog.buttonOKName);
        okButton.addActionListener(new OkayButtonListener());
        //enter key patched in to ok button
        getRootPane().setDefaultButton(okButton);

        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
    }

    /**
     * Cancel closes the dialog without saving
     *
     * @param ae the action event
     */
    public void actionPerformed(ActionEvent ae)
    {
        // Cancel closes without touching fieldValues, so the caller keeps its old list.
        dispose();
    }

    /**
     * Sub-classes should override to change the data.
     */
    protected void setupData()
    {

    }

    /**
     * Write the edited list back to the field values
     */
    class OkayButtonListener implements ActionListener
    {
        public OkayButtonListener()
        {
        }

        /**
         * Store the list as comma separated values and close the dialog
         *
         * @param ae the action event
         */
        public void actionPerformed(ActionEvent ae)
        {
            // Line breaks go back to commas and a trailing comma is added to non-empty text. For
            // example, "rock\npop" is stored as "rock,pop,". A trailing line break becomes the
            // trailing comma, so no extra one is added. Empty text leaves the builder empty, with no
            // comma.
            String list = listArea.getText();
            String rawValue = list.replaceAll("\n",",");
            // The caller's builder is cleared and refilled rather than replaced, because a new
            // reference would never reach the caller.
            fieldValues.setLength(0);
            fieldValues.append(rawValue);
            if(rawValue.length()>0 && !rawValue.endsWith(","))
            {
                fieldValues.append(",");
            }
            dispose();
        }
    }
}
