/*
 * Tab panel that shows one table of script-field values for a single enum of field names, reading
 * from and writing into a Properties object supplied by the caller. Each row holds a display
 * label, the field's script variable as the property key, and the value. The key column stays in
 * the model but is removed from view. saveChanges copies every row back into the same Properties
 * object under its key; writing to disk is left to the caller.
 */
package com.bravaza.songkong.ui.startdialog.preferences;

import com.google.common.base.Strings;
import com.bravaza.songkong.text.ScripterFieldName;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.ui.startdialog.preferences.mask.AbstractMaskDialog;
import com.bravaza.songkong.ui.swing.SongKongTable;

import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

public class PropertiesTab extends JPanel
{
    GroupLayout layout;

    /**
     * Enum class whose constants become rows; its constants must implement ScripterFieldName, or
     * building the rows from getEnumConstants throws.
     */
    private Class scripterFieldName;
    protected JPanel buttonPanel;

    private JLabel descriptionLabel;
    private JTable table;
    private JScrollPane scrollPane;


    /**
     * Supplied by the caller; this tab reads from it, and saveChanges writes back into it, never
     * to a file.
     */
    private Properties properties;

    public PropertiesTab(Properties properties, String description, Class scripterFieldName)
    {
        this.properties = properties;
        this.scripterFieldName = scripterFieldName;

        layout = new GroupLayout(this);
        this.setLayout(layout);

        table = new SongKongTable();

        Vector columnNames = new Vector();
        columnNames.add(TextLabel.AUDIOTAGNAME_FIELDNAME.getMsg());
        columnNames.add(TextLabel.SCRIPTER_SCRIPT_FIELD.getMsg());
        columnNames.add(TextLabel.REPORT_VALUE.getMsg());

        Vector data = new Vector(new Vector());
        ScripterFieldName[] values = (ScripterFieldName[]) scripterFieldName.getEnumConstants();
        Arrays.sort(values, new AbstractMaskDialog.ScripterFieldNameComparator());
        for (Object next : values)
        {
            ScripterFieldName fieldName = (ScripterFieldName) next;
            if (fieldName.getScriptVar() != null)
            {
                // The three original-location fields are left out even though they have script
                // variables; since this is an identity comparison, it can only match when the enum
                // is SongFieldName.
                if (fieldName == SongFieldName.ORIGINAL_BASEFOLDER ||
                        fieldName == SongFieldName.ORIGINAL_SUBFOLDER ||
                        fieldName == SongFieldName.ORIGINAL_FILENAME)
                {
                    continue;
                }

                // Keys here are script variables, not constant names as in PropertiesDialog.
                String value = properties.getProperty(fieldName.getScriptVar());
                Vector row = new Vector();
                // For example, name Artist with variable artist gives the label "Artist (artist)".
                row.add(String.format("%s (%s)", fieldName.getName(), fieldName.getScriptVar()));
                row.add(fieldName.getScriptVar());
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
        table = new PropertiesTable();
        table.setModel(tm);

        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(true);


        // Computed while all three columns are still in the column model.
        table.setPreferredScrollableViewportSize(table.getPreferredSize());
        //Script field column stays in the model but is hidden from view
        table.getColumnModel().removeColumn(table.getColumnModel().getColumn(1));

        scrollPane = new JScrollPane(table);
        descriptionLabel = new JLabel(MultiLineTooltips.splitToolTip(description, 100));

        setHorizontal();
        setVertical();
    }

    private void setHorizontal()
    {
        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
        hp1.addComponent(descriptionLabel);
        hp1.addComponent(scrollPane);
        layout.setHorizontalGroup(hp1);
    }

    private void setVertical()
    {
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        vs1.addContainerGap();
        vs1.addComponent(descriptionLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vs1.addComponent(scrollPane);
        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);

    }

    /**
     * Save any changes made to properties
     */
    public void saveChanges()
    {
        for (int i = 0; i < table.getRowCount(); i++)
        {
            // Reads through getModel with model indexes, so the hidden key column is still
            // reachable at index 1; a null value is saved as an empty string.
            String displayName = (String) table.getModel().getValueAt(i, 0);
            String scriptField = (String) table.getModel().getValueAt(i, 1);
            String propertyValue = (String) table.getModel().getValueAt(i, 2);
            properties.setProperty(scriptField, Strings.nullToEmpty(propertyValue));
        }
    }

    public JTable getTable()
    {
        return table;
    }

    public void setTable(JTable table)
    {
        this.table = table;
    }

    public Class getScripterFieldName()
    {
        return scripterFieldName;
    }
}
