/*
 * Progress dialog, titled with the uploading-support-files message, that tracks creating,
 * uploading and processing support files. It builds its own map of these three counters under the
 * CreateAndSendSupportFilesCounters keys 0, 1 and 2, sets it, then sets up the dialog.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.progressdialog.counters.CreateAndSendSupportFilesCounters;

import java.util.HashMap;
import java.util.Map;

public class SendSupportFilesDialog extends ProgressDialog
{
    public SendSupportFilesDialog()
    {
        super(SongKong.mainWindow.frame, InfoMessage.MSG_UPLOADING_SUPPORT_FILES.getMsg(),false,false,false);
        Map<Integer,Counter> readCounters= new HashMap<Integer, Counter>();
        readCounters.put(CreateAndSendSupportFilesCounters.CREATE_SUPPORT_FILES, Counters.getCreateSupport());
        readCounters.put(CreateAndSendSupportFilesCounters.UPLOAD_SUPPORT_FILES, Counters.getUploadSupport());
        readCounters.put(CreateAndSendSupportFilesCounters.PROCESS_SUPPORT_FILES, Counters.getProcessSupport());
        // The map is set before setupDialog, so it is in place when that method runs.
        setCounters(readCounters);
        setupDialog();
    }
}
