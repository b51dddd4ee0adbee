/*
 * Forwards each click to selectAll on the table model, which must be an ArtworkTableModel or the
 * cast fails when clicked.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.TableModel;

public class SelectAllListener implements ActionListener
{
    TableModel tm;

    public SelectAllListener(TableModel tm)
    {
        this.tm = tm;
    }

    public void actionPerformed(ActionEvent e)
    {
        ((ArtworkTableModel) tm).selectAll();
    }
}
