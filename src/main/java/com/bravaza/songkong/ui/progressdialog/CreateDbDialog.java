/*
 * Progress dialog on the main window frame shown while the database is initialised; it tracks one
 * counter, the create-database counter, stored under CREATE_DATABASE_FOUND.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.CreateDatabaseCounters;
import com.bravaza.songkong.cmdline.SongKong;

import java.util.HashMap;
import java.util.Map;

public class CreateDbDialog extends ProgressDialog
{
    public CreateDbDialog()
    {
        super(SongKong.mainWindow.frame,"Initializing Database",false,false,false);
        Map<Integer, Counter> readCounters= new HashMap<Integer, Counter>();
        readCounters.put(CreateDatabaseCounters.CREATE_DATABASE_FOUND, Counters.getCreateDatabase());
        // The map is set before setupDialog runs, so it is already in place when the dialog is set
        // up.
        setCounters(readCounters);
        setupDialog();
    }
}
