/*
 * Swing action that copies the value in row 0 of one fixed column of the edit-songs table model
 * into every later row of that column; the column and model are set when the action is built.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.editsongs.EditSongsTableModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class CopyRow1Action extends AbstractAction
{

    private EditSongsTableModel tm;
    private int col;

    public CopyRow1Action(int col, EditSongsTableModel tm)
    {
        super(TextLabel.EDITSONG_COPYROW1.getMsg());
        this.putValue(Action.SHORT_DESCRIPTION, TextLabel.EDITSONG_COPYROW1_TOOLTIP.getMsg());
        this.tm = tm;
        this.col = col;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (tm.getRowCount() > 1)
        {
            // With 3 rows, rows 1 and 2 each receive row 0's value.
            for (int row = 1; row < tm.getRowCount(); row++)
            {
                tm.setValueAt(tm.getValueAt(0, col), row, col);
            }
        }
    }
}
