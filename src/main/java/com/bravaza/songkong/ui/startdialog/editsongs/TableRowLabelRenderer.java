/*
 * Draws the row labels of a table so they look like header cells. A static block reads the
 * foreground and background colours from a new JTableHeader, and reset reads them again, so later
 * renders use the header defaults in force when it is called. Each instance is a JButton that
 * returns itself for every cell it renders. On macOS, columns other than the first are set to left
 * alignment; elsewhere the alignment is left as the button has it.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import com.bravaza.songkong.util.Platform;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Implements a cell renderer for row labels of a table, using the table header colours
 *
 * On the Mac columns other than the first are left aligned
 */
public class TableRowLabelRenderer extends JButton implements TableCellRenderer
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
    public static TableRowLabelRenderer getInstanceOf()
    {
        return new TableRowLabelRenderer();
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
        // Selection and focus are ignored, so a selected row label looks the same as an unselected
        // one.
        setForeground(FOREGROUNDCOLOUR);
        setBackground(BACKGROUNDCOLOUR);
        // String.valueOf turns a null cell value into the text "null" rather than failing.
        setText(String.valueOf(value));
        setBorder(null);
        // Alignment is changed only on macOS and only for columns after the first; in every other
        // case this method does not set it.
        if(Platform.isOSX())
        {
            if (column != 0)
            {
                setHorizontalAlignment(SwingConstants.LEFT);
            }
        }
        return this;
    }
}
