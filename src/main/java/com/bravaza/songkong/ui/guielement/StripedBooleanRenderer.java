/*
 * Returns the same checkbox for every cell, reset on each call. It is checked only for
 * Boolean.TRUE, disabled where the cell is not editable, and coloured for selection or for the
 * row's stripe.
 */
package com.bravaza.songkong.ui.guielement;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a boolean cell as a centred checkbox, shading every other row like the other cells
 */
public class StripedBooleanRenderer extends JCheckBox implements TableCellRenderer
{
    public StripedBooleanRenderer()
    {
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(false);
        // Opaque so that the background set for each cell is painted.
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        setSelected(Boolean.TRUE.equals(value));
        setEnabled(table.isCellEditable(row, column));
        // If the look and feel defines no alternate colour, every unselected row uses the table
        // background.
        Color alternate = UIManager.getColor("Table.alternateRowColor");
        if (isSelected)
        {
            setBackground(table.getSelectionBackground());
            setForeground(table.getSelectionForeground());
        }
        else
        {
            // Odd rows (1, 3, ...) get the alternate colour and even rows get the table
            // background.
            setBackground(alternate != null && row % 2 == 1 ? alternate : table.getBackground());
            setForeground(table.getForeground());
        }
        return this;
    }
}
