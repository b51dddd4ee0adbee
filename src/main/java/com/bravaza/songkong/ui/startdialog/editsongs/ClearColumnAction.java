/*
 * Resets every row of one column in an EditSongsTableModel to a blank value when triggered.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import com.bravaza.songkong.text.TextLabel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;

/**
 * Action for puttng a column back to initial value
 */
public class ClearColumnAction extends AbstractAction
{
    private final int column;

    private final EditSongsTableModel model;

    private JTable table;

    public ClearColumnAction(int column,JTable table,EditSongsTableModel model)
    {
        this.table = table;

        this.column = column;

        this.model = model;

        putValue(Action.NAME,TextLabel.CLEAR_COLUMN_BUTTON.getMsg());
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        // Ends any open edit first, so its pending value is not written back over the cleared
        // column afterwards.
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }

        Object clearValue;

        // Boolean columns get false and all others an empty string; the model's setValueAt decides
        // what it stores.
        if(model.getColumnClass(column)==Boolean.class)
        {
            clearValue =Boolean.FALSE;
        }
        else
        {
            clearValue ="";
        }

        for(int row=0; row<model.getRowCount(); row++)
        {
            model.setValueAt(clearValue,row,column);
        }
    }
}
