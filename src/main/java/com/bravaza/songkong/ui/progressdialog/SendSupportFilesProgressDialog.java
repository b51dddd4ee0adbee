/*
 * Non-modal, non-cancellable dialog with a count column that shows the upload of support files,
 * using the counter from Counters.getCreateSupport() under key 27, the same key the creation
 * dialog uses.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows progress of the sending support files to remote server
 */
public class SendSupportFilesProgressDialog extends ProgressDialog
{
    public SendSupportFilesProgressDialog()
    {
        super(SongKong.mainWindow.frame,InfoMessage.MSG_UPLOADING_SUPPORT_FILES.getMsg(),false,true,false);
        Map<Integer, Counter> counters = new HashMap<Integer, Counter>();
        counters.put(27, Counters.getCreateSupport());
        this.setCounters(counters);
        setupDialog();
    }
}
