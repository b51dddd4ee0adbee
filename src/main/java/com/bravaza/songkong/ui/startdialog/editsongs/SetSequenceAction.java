package com.bravaza.songkong.ui.startdialog.editsongs;

import com.bravaza.songkong.text.TextLabel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Numbers a column (track or movement number) in the order the rows are shown, starting from a
 * number the user gives
 */
public class SetSequenceAction extends AbstractAction
{
    private final int column;

    private final JTable table;

    private final EditSongsTableModel model;

    /**
     * @param column model index of the column to number
     */
    public SetSequenceAction(int column, JTable table, EditSongsTableModel model)
    {
        this.column = column;
        this.table = table;
        this.model = model;
        putValue(Action.NAME, TextLabel.SET_SEQUENCE_BUTTON.getMsg());
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }

        String first = JOptionPane.showInputDialog(table, TextLabel.EDIT_SONGS_FIRST_NUMBER.getMsg(), "1");
        if (first == null)
        {
            return;
        }
        int number;
        try
        {
            number = Integer.parseInt(first.trim());
        }
        catch (NumberFormatException nfe)
        {
            return;
        }

        for (int viewRow = 0; viewRow < table.getRowCount(); viewRow++)
        {
            model.setValueAt(String.valueOf(number + viewRow), table.convertRowIndexToModel(viewRow), column);
        }
    }
}
