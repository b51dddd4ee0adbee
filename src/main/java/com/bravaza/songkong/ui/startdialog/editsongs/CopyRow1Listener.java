/*
 * Button listener that copies the row 0 value of each column except column 0 into all later rows
 * of the same column of the shared EditSongsTableModel.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CopyRow1Listener implements ActionListener {

    EditSongsTableModel tm;

    public CopyRow1Listener(EditSongsTableModel tm)
    {
        this.tm = tm;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Skipped when the table has fewer than two rows.
        if(tm.getRowCount() > 1)
        {
            //Column 0 is not copied
            for(int col=1;col<tm.getColumnCount();col++)
            {
                //Other rows could be empty
                for(int row=1;row<tm.getRowCount();row++)
                {
                    tm.setValueAt(tm.getValueAt(0, col), row, col);
                }
            }
        }
    }
}
