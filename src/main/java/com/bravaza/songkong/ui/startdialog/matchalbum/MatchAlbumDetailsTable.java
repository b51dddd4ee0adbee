package com.bravaza.songkong.ui.startdialog.matchalbum;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Read only table of the match album details, its columns sized to their contents
 */
public class MatchAlbumDetailsTable extends JTable
{
    /** Space between the text and the column edge */
    private static final int COLUMN_PADDING = 10;

    /**
     * Set each column to the width of its widest cell or header, call once the model is set
     */
    public void setColumnWidths()
    {
        for (int column = 0; column < getColumnCount(); column++)
        {
            TableColumn tableColumn = getColumnModel().getColumn(column);
            TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer() != null ? tableColumn.getHeaderRenderer() : getTableHeader().getDefaultRenderer();
            int width = headerRenderer.getTableCellRendererComponent(this, tableColumn.getHeaderValue(), false, false, -1, column).getPreferredSize().width;
            for (int row = 0; row < getRowCount(); row++)
            {
                Component cell = prepareRenderer(getCellRenderer(row, column), row, column);
                width = Math.max(width, cell.getPreferredSize().width);
            }
            tableColumn.setPreferredWidth(width + COLUMN_PADDING);
        }
    }
}
