/*
 * Draws cells that cannot be edited so they look like table header cells. A static block reads the
 * foreground and background colours from a new JTableHeader, and reset reads them again, so later
 * renders use the header defaults in force when it is called. Each instance is a JButton that
 * returns itself for every cell, so every property is set again on each call.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Implements a cell renderer for non-editable table columns, using the table header colours
 */
public class TableNonEditableColumnRenderer extends JButton implements TableCellRenderer
{
    /**
     * Shared by all instances, so a reset changes the colours of every renderer at once.
     */
    private static Color BACKGROUNDCOLOUR;
    private static Color FOREGROUNDCOLOUR;

    static
    {
        JComponent c = new JTableHeader();
        FOREGROUNDCOLOUR = c.getForeground();
        BACKGROUNDCOLOUR = c.getBackground();
    }

    /**
     * Returns a new renderer on each call rather than one shared instance.
     */
    public static TableNonEditableColumnRenderer getInstanceOf()
    {
        return new TableNonEditableColumnRenderer();
    }

    public static void reset()
    {
        JComponent c = new JTableHeader();
        FOREGROUNDCOLOUR = c.getForeground();
        BACKGROUNDCOLOUR = c.getBackground();
    }

    public final Component getTableCellRendererComponent(JTable table,
                                                         Object value,
                                                         boolean isSelected,
                                                         boolean hasFocus,
                                                         int row,
                                                         int column)
    {

        // Selection and focus are ignored, so a selected row in this column looks the same as an
        // unselected one.
        setForeground(FOREGROUNDCOLOUR);
        setBackground(BACKGROUNDCOLOUR);
        // String.valueOf turns a null cell value into the text "null" rather than failing.
        setText(String.valueOf(value));
        setBorder(null);
        setHorizontalAlignment(SwingConstants.LEFT);
        return this;
    }
}
