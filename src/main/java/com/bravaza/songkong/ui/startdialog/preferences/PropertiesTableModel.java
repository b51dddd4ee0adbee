package com.bravaza.songkong.ui.startdialog.preferences;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table of properties, one row a property. Only the last column, the value, can be edited, the
 * columns before it name the property.
 */
public class PropertiesTableModel extends DefaultTableModel
{
    public PropertiesTableModel(Vector data, Vector columnNames)
    {
        super(data, columnNames);
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return column == getColumnCount() - 1;
    }
}
