/*
 * Non-modal, cancellable dialog with a count column that tracks the emptying of the database
 * through one counter.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Show progress of clearing data in Database
 */
public class EmptyDbProgressDialog extends ProgressDialog
{
    /**
     * Key of the only counter in this dialog's map; callers pass it to refreshProgress and
     * setMaximum, and it is also the key getMaximum reads.
     */
    public static final int EMPTY_DATABASE_FOUND=0;

    /**
     * Initialise
     */
    public EmptyDbProgressDialog()
    {
        super(SongKong.mainWindow.frame,TextLabel.MENU_EMPTY_DB.getMsg(),false,true,true);
        Map<Integer, Counter> counters = new LinkedHashMap<Integer, Counter>();
        counters.put(EMPTY_DATABASE_FOUND, Counters.getEmptyDatabase());
        this.setCounters(counters);
        setupDialog();
    }
}
