package com.bravaza.songkong.ui.startdialog.preferences;

import com.google.common.base.Strings;
import com.bravaza.songkong.preferences.SortedProperties;
import com.bravaza.songkong.text.DiscogsFieldName;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.MusicBrainzFieldName;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.fixsongs.StartFixSongsDialog;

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
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Edits one property file through three tabs, one for each field name enum. All tabs share one
 * Properties object, so Ok writes every tab's values into the same file.
 */
public class MultiPropertiesDialog extends SizeConstrainedDialog implements ActionListener
{
    protected JPanel buttonPanel;

    /**
     * Property file being edited
     */
    private Path propertyFile;

    private JTabbedPane tabbedPane;

    private Properties properties;


    /**
     * Creates a new instance of MultiPropertiesDialog
     *
     * @param owner  owning dialog
     * @param propertyFile  property file to edit
     * @param title  dialog title
     */
    public MultiPropertiesDialog(JDialog owner, Path propertyFile, String title)
    {
        super(owner, title, true);
        this.propertyFile = propertyFile;

        setupPanel();
    }

    /**
     * Set up the main Panel
     *
     * @return Tabbed pane with one tab per field type
     */
    protected JTabbedPane setupInnerPanel()
    {
        tabbedPane = new JTabbedPane();
        // The file is read as UTF-8 through a Reader. Properties.load(InputStream) would read it
        // as ISO-8859-1. Try-with-resources closes the reader on both paths.
        try (InputStreamReader isr = new InputStreamReader(new FileInputStream(propertyFile.toFile()), "UTF8"))
        {
            properties = new SortedProperties();
            properties.load(isr);
        }
        catch (FileNotFoundException fnfe)
        {
            // Failures become unchecked and leave the constructor, so no dialog is built without
            // its file.
            throw new RuntimeException("Missing file:"+propertyFile);
        }
        catch (IOException fnfe)
        {
            throw new RuntimeException("Error accessing file:"+propertyFile);
        }
        // Every tab added here is a PropertiesTab, and the Ok listener's cast depends on that.
        tabbedPane.add(TextLabel.SCRIPTER_SCRIPT_FIELDS.getMsg(), new PropertiesTab(properties, InfoMessage.MSG_EXAMPLE_SONG_DATA_TOOLTIP.getMsg(), SongFieldName.class));
        tabbedPane.add(TextLabel.SCRIPTER_MUSICBRAINZ_SCRIPT_FIELDS.getMsg(), new PropertiesTab(properties,
                InfoMessage.MSG_EXAMPLE_SONG_MUSICBRAINZ_TOOLTIP.getMsg() + " "+ InfoMessage.MSG_EXAMPLE_SONG_DATA_TOOLTIP.getMsg(), MusicBrainzFieldName.class));

        tabbedPane.add(TextLabel.SCRIPTER_DISCOGS_SCRIPT_FIELDS.getMsg(), new PropertiesTab(properties,
                InfoMessage.MSG_EXAMPLE_SONG_DISCOGS_TOOLTIP.getMsg() + " "+ InfoMessage.MSG_EXAMPLE_SONG_DATA_TOOLTIP.getMsg(), DiscogsFieldName.class));
        return tabbedPane;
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

        // setupButtons creates buttonPanel, so it has to run before the panel is added below.
        setupButtons();

        topPanel.add(setupInnerPanel(), BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(topPanel);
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
        dispose();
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
         * Copy the values from every tab into the properties and write them to the file
         *
         * @param ae the action event
         */
        public void actionPerformed(ActionEvent ae)
        {
            SongFieldName.setDisplayNameMap();
            MusicBrainzFieldName.setDisplayNameMap();
            DiscogsFieldName.setDisplayNameMap();
            for (int i = 0; i < tabbedPane.getTabCount(); i++)
            {
                PropertiesTab tab = (PropertiesTab) tabbedPane.getComponentAt(i);
                for (int j = 0; j < tab.getTable().getRowCount(); j++)
                {
                    // This reads the model, not the view. Column 1, the script field, is removed
                    // from the view's column model, so view column indices are shifted by one.
                    String scriptField = (String) tab.getTable().getModel().getValueAt(j, 1);
                    String propertyValue = (String) tab.getTable().getModel().getValueAt(j, 2);
                    // Properties rejects null values, so an empty cell is stored as an empty
                    // string.
                    properties.setProperty(scriptField, Strings.nullToEmpty(propertyValue));
                }
            }
            // dispose() is reached only after a successful store. On IOException the dialog stays
            // open with its edits.
            // Written as UTF-8 to match how the file was loaded.
            try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(propertyFile.toFile()), "UTF8"))
            {
                properties.store(osw,null);
                osw.close();
                dispose();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }
}
