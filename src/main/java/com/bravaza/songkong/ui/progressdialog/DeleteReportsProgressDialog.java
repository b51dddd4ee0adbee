/*
 * Non-modal, cancellable dialog that shows report deletion progress with the report-creation
 * counter, and a count field beside its bar.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dialog to show report delete progress
 */
public class DeleteReportsProgressDialog extends ProgressDialog
{
    public DeleteReportsProgressDialog()
    {
        super(SongKong.mainWindow.frame,TextLabel.MENU_DELETE_REPORTS.getMsg(),false,true,true);
        Map<Integer, Counter> counters = new LinkedHashMap<Integer, Counter>();
        // Key 22 is the index callers must pass to refreshProgress and setMaximum to move this
        // bar.
        counters.put(22, Counters.getReportCreation());
        this.setCounters(counters);
        setupDialog();
    }
}
