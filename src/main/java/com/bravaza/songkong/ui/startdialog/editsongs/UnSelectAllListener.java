package com.bravaza.songkong.ui.startdialog.editsongs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.TableModel;

/**
 * Unselect all rows of the artwork table model
 */
public class UnSelectAllListener implements ActionListener {

    /**
     * Must be an ArtworkTableModel, otherwise actionPerformed fails with a ClassCastException.
     */
    TableModel tm;

    public UnSelectAllListener(TableModel tm) {

        this.tm = tm;
    }

    /**
     * Perform unselect
     *
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        ((ArtworkTableModel) tm).unselectAll();
    }


}
