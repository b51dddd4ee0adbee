/*
 * Non-modal, non-cancellable dialog with no count column that shows the single database-creation
 * counter while the database is being initialized.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.HashMap;
import java.util.Map;

/**
 * Show progress whilst user has created/initialized database
 */
public class CreateDbProgressDialog extends ProgressDialog
{
    public CreateDbProgressDialog()
    {
        super(SongKong.mainWindow.frame,"Initializing Database",false,false,false);
        Map<Integer, Counter> counters = new HashMap<Integer, Counter>();
        // Key 0 is the index that refreshProgress, setMaximum and getMaximum must use to reach
        // this bar.
        counters.put(0, Counters.getCreateDatabase());
        this.setCounters(counters);
        setupDialog();
    }
}
