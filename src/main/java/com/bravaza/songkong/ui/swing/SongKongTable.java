package com.bravaza.songkong.ui.swing;

import javax.swing.JTable;

/**
 * Table of the edit dialogs, editing stops and keeps its value when focus leaves a cell
 */
public class SongKongTable extends JTable
{
    public SongKongTable()
    {
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    /**
     * Select the first cell and give the table the keyboard focus, so the user can start editing
     * straight away
     */
    public void setFocus()
    {
        if (getRowCount() > 0 && getColumnCount() > 0)
        {
            changeSelection(0, 0, false, false);
        }
        requestFocusInWindow();
    }
}
