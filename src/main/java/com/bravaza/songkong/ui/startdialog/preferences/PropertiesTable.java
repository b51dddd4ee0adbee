/*
 * Table used by the properties editors: Enter starts cell editing, F2 is bound to the action key
 * "none" instead of its usual action, column 0 is drawn with the shared non-editable renderer, and
 * other columns keep the default renderer.
 */
package com.bravaza.songkong.ui.startdialog.preferences;

import com.bravaza.songkong.ui.startdialog.editsongs.TableNonEditableColumnRenderer;
import com.bravaza.songkong.ui.swing.SongKongTable;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.table.TableCellRenderer;

public class PropertiesTable extends SongKongTable
{
    public PropertiesTable()
    {
        this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "none");
        this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "startEditing");

    }

    public TableCellRenderer getCellRenderer(int row, int column)
    {
        // column is a view index; in both editors, view column 0 is the field label.
        if (column == 0)
        {
            return TableNonEditableColumnRenderer.getInstanceOf();
        }
        else
        {
            return super.getCellRenderer(row, column);
        }
    }
}
