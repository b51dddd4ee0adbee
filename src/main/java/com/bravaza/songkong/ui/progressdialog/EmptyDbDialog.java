/*
 * Progress dialog for emptying the database, showing one counter from Counters.getEmptyDatabase
 * under the key EMPTY_DATABASE_FOUND, which is 0.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.TextLabel;

import java.util.LinkedHashMap;
import java.util.Map;

public class EmptyDbDialog extends ProgressDialog
{
    public final static int EMPTY_DATABASE_FOUND = 0;

    public EmptyDbDialog()
    {
        super(SongKong.mainWindow.frame,TextLabel.MENU_EMPTY_DB.getMsg(),false,true,true);
        // A LinkedHashMap keeps insertion order, though with a single entry the order makes no
        // difference.
        Map<Integer,Counter> readCounters=new LinkedHashMap<Integer,Counter>();
        readCounters.put(EMPTY_DATABASE_FOUND, Counters.getEmptyDatabase());
        setCounters(readCounters);
        setupDialog();
    }
}
