/*
 * Modal progress dialog, owned by the main window, that shows the single upload-support counter.
 * The constructor builds a one-entry counter map, hands it to the dialog and clears the shared
 * textual progress. Only then does it call setupDialog, so the dialog is built with the counter
 * and the empty text already in place.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Progress dialog when uploading support files
 */
public class UploadSupportFilesProgressDialog extends ProgressDialog
{
    public UploadSupportFilesProgressDialog()
    {
        super(SongKong.mainWindow.frame, InfoMessage.MSG_SEND_SUPPORT_FILES_TITLE.getMsg(), true, false, false);
        Map<Integer, Counter> progressCounters = new LinkedHashMap<Integer,Counter>();
        progressCounters.put(28, Counters.getUploadSupport());
        setCounters(progressCounters);      //Set the counter displayed by the dialog
        Counters.setTextualProgress("");           //Clear textual progress
        setupDialog();
    }
}
