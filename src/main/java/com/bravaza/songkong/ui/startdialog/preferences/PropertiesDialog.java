/*
 * Modal dialog that edits song-field values stored in a UTF-8 properties file, with one table row
 * for each SongFieldName that has a script variable. The constructor calls setupPanel, which
 * builds the buttons and then setupInnerPanel, which loads the file into properties and fills the
 * table from it. The properties object and the table are shared with the OK listener. On OK, each
 * row's display name is mapped back to its enum constant, the value is stored under that
 * constant's name, and the whole set is written back to the same file. Cancel or closing the
 * window disposes the dialog without writing anything.
 */
package com.bravaza.songkong.ui.startdialog.preferences;

import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.SortedProperties;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.fixsongs.StartFixSongsDialog;
import com.bravaza.songkong.ui.startdialog.preferences.mask.AbstractMaskDialog;
import com.bravaza.songkong.ui.swing.SongKongTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

public class PropertiesDialog extends SizeConstrainedDialog implements ActionListener
{
    /**
     * GroupLayout and its groups for the inner panel; setupInnerPanel creates all of them, and
     * only hp1 and vs1 are handed to the layout.
     */
    GroupLayout layout;
    GroupLayout.SequentialGroup hs1, hs2;
    GroupLayout.ParallelGroup hp1, hp2;
    GroupLayout.ParallelGroup vp1, vp2;
    GroupLayout.SequentialGroup vs1, vs2;
    protected JPanel buttonPanel;

    private JLabel descriptionLabel;
    private JTable table;
    private JScrollPane scrollPane;

    /**
     * Property file being edited
     */
    private Path propertyFile;


    /**
     * Description of the panel
     */
    private String description;

    /**
     * Loaded in setupInnerPanel and kept for the OK listener, so keys in the file that have no
     * table row are written back with their loaded values.
     */
    private Properties properties;



    /**
     * Creates a new instance of PropertiesDialog
     *
     * @param owner  owning dialog
     * @param propertyFile  property file to edit
     * @param title  dialog title
     * @param description  description shown above the table
     */
    public PropertiesDialog(JDialog owner, Path propertyFile, String title, String description)
    {
        super(owner, title, true);
        this.propertyFile = propertyFile;
        this.description = description;

        // setupPanel reads propertyFile and description, so both must be assigned before this
        // call.
        setupPanel();
    }

    /**
     * Set up the main Panel
     *
     * @return Panel containing table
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

        table = new SongKongTable();

        try
        {
            properties = new SortedProperties();
            // Read as UTF-8; the OK listener writes with the same encoding, so non-ASCII values
            // survive a load and save.
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(propertyFile.toFile()), "UTF8"))
            {
                properties.load(reader);
            }
            Vector columnNames = new Vector();
            columnNames.add(TextLabel.AUDIOTAGNAME_FIELDNAME.getMsg());
            columnNames.add(TextLabel.REPORT_VALUE.getMsg());

            Vector data = new Vector(new Vector());
            SongFieldName[] songFieldNames = SongFieldName.values();
            // Rows follow the order given by ScripterFieldNameComparator, not the enum declaration
            // order.
            Arrays.sort(songFieldNames, new AbstractMaskDialog.ScripterFieldNameComparator());
            for (SongFieldName fieldName : songFieldNames)
            {
                // Only fields with a script variable get a row, and the lookup key is the enum
                // constant's name(), unlike PropertiesTab, which uses the script variable as the
                // key.
                if (fieldName.getScriptVar() != null)
                {
                    String value = properties.getProperty(fieldName.name());
                    Vector row = new Vector();
                    row.add(fieldName.getName());
                    // A field missing from the file shows as an empty string, so on OK it is
                    // written back as an empty value rather than left out.
                    if (value != null)
                    {
                        row.add(value);
                    }
                    else
                    {
                        row.add("");
                    }
                    data.add(row);
                }
            }
            DefaultTableModel tm = new PropertiesTableModel(data, columnNames);
            // PropertiesTable draws column 0 with a non-editable renderer and starts editing on
            // Enter.
            table = new PropertiesTable();
            table.setModel(tm);

            table.setRowSelectionAllowed(true);
            table.setColumnSelectionAllowed(true);


            // Asks for a viewport as large as the whole table, so pack sizes the scroll pane to
            // show every row.
            table.setPreferredScrollableViewportSize(table.getPreferredSize());
        }
        catch (FileNotFoundException fnfe)
        {
            throw new RuntimeException("Missing file:" + propertyFile);
        }
        catch (IOException fnfe)
        {
            throw new RuntimeException("Error accessing file:" + propertyFile);
        }
        scrollPane = new JScrollPane(table);
        descriptionLabel = new JLabel(MultiLineTooltips.splitToolTip(description, 100));
        // The label and the table share one parallel horizontal group, so they span the same
        // width; vertically they are stacked as container gap, label, an unrelated-sized gap, then
        // the table.
        hp1.addComponent(descriptionLabel);
        hp1.addComponent(scrollPane);
        vs1.addContainerGap();
        vs1.addComponent(descriptionLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vs1.addComponent(scrollPane);
        layout.setHorizontalGroup(hp1);
        layout.setVerticalGroup(vs1);

        // Runs after the table and layout exist, so an override can change the table contents;
        // here it does nothing.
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

        // Buttons are built first because buttonPanel is added right after the inner panel; the OK
        // listener only reads table when clicked, after setupInnerPanel has set it.
        setupButtons();

        topPanel.add(setupInnerPanel(), BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(topPanel);
        // pack needs all content in place to size the dialog, and positionDisplay is called once
        // that size is known.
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
        // When the table has focus, PropertiesTable's own Enter binding is checked before the root
        // pane's default button.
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
        // Nothing is written; any edits in the table are dropped with the dialog.
        dispose();
    }

    /**
     * Sub-classes should override to change values for table.
     */
    protected void setupData()
    {

    }


    /**
     * Save the edited properties
     */
    class OkayButtonListener implements ActionListener
    {
        public OkayButtonListener()
        {
        }

        /**
         * Copy the table values into the properties, write them to the file and close the dialog
         *
         * @param ae the action event
         */
        public void actionPerformed(ActionEvent ae)
        {
            try
            {
                // setDisplayNameMap is called before findByDisplayName is used for the rows.
                SongFieldName.setDisplayNameMap();
                for(int i=0;i<table.getRowCount();i++)
                {
                    // Column 0 holds the display label from getName(). It is turned back into the
                    // constant so the value is saved under name(), the same key used when loading.
                    // Rows whose label matches no constant are skipped.
                    String displayName = (String)table.getValueAt(i, 0);
                    String propertyValue = (String)table.getValueAt(i, 1);
                    SongFieldName sfn = SongFieldName.findByDisplayName(displayName);
                    if(sfn!=null)
                    {
                        properties.setProperty(sfn.name(), propertyValue);
                    }
                }

                // Writes the whole properties set over the file, as UTF-8 to match the load.
                try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(propertyFile.toFile()), "UTF8"))
                {
                    properties.store(osw,null);
                }
            }
            catch(IOException ioe)
            {
                ExceptionHandling.handleIOException(ioe);
            }
            // Runs after the catch, so the dialog closes even when writing failed and
            // handleIOException was called.
            dispose();
        }
    }
}
