/*
 * Swing action that copies the value in row 0 of one fixed column of an EditSongsTableModel into
 * every later row of that column, with its label and tooltip taken from TextLabel.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import com.bravaza.songkong.text.TextLabel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CopyRow1Action extends AbstractAction {
    private EditSongsTableModel tm;

    private int col;

    public CopyRow1Action(final int col, EditSongsTableModel tm) {
        super(TextLabel.EDITSONG_COPYROW1.getMsg());
        putValue(SHORT_DESCRIPTION, TextLabel.EDITSONG_COPYROW1_TOOLTIP.getMsg());

        this.tm      = tm;
        this.col     = col;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With one row or none there is nothing to copy to, so the action does nothing.
        if(tm.getRowCount() > 1)
        {
            //Other rows could be empty
            for(int row=1;row<tm.getRowCount();row++)
            {
                tm.setValueAt(tm.getValueAt(0, col), row, col);
            }
        }
    }
}
