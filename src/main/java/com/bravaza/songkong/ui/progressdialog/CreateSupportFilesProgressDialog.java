/*
 * Modal dialog that shows the support-file creation counter, with no count column and no cancel
 * button.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Show progress whilst user creates support files
 */
public class CreateSupportFilesProgressDialog extends ProgressDialog
{
    public CreateSupportFilesProgressDialog()
    {
        super(SongKong.mainWindow.frame, TextLabel.MENU_CREATE_SUPPORT_FILES.getMsg(),true,false,false);
        Map<Integer, Counter> progressCounters = new LinkedHashMap<Integer, Counter>();
        // Stored under key 27, so only refreshProgress(27) and setMaximum(27, ...) update this
        // bar; the null checks in those methods make any other index change nothing.
        progressCounters.put(27, Counters.getCreateSupport());
        this.setCounters(progressCounters);
        setupDialog();
    }
}
