/*
 * Menu action that deletes, on a SwingWorker with a busy cursor, each file in the platform log
 * folder accepted by LogFileFilter, and then clears the recent reports list.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.BusyCursor;
import com.bravaza.songkong.util.Platform;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingWorker;

public class EmptyLogsAction extends AbstractAction
{

    public EmptyLogsAction()
    {
        super(TextLabel.MENU_EMPTY_LOGS.getMsg());
        putValue(Action.SHORT_DESCRIPTION, TextLabel.MENU_EMPTY_LOGS_TOOLTIP.getMsg());
    }

    class EmptyLogsSwingWorker extends SwingWorker<String, Object>
    {
        /**
         * Do the work
         *
         * @return
         */
        @Override
        public String doInBackground()
        {
            File logsFolder = Platform.getPlatformLogFolder();
            File[] logs = logsFolder.listFiles(new LogFileFilter());
            for (File log:logs)
            {
                // The result of delete is ignored, so a file that cannot be removed is skipped
                // without notice.
                log.delete();
            }
            OpenRecentReportsAction.getInstance().clearList();
            return "";
        }

        @Override
        protected void done()
        {
            // done() does not call get(), so an exception from doInBackground is not reported; the
            // cursor is reset either way.
            BusyCursor.setReady();
        }
    }

    /**
     * Deletes logs
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e)
    {
        BusyCursor.setBusy();
        new EmptyLogsSwingWorker().execute();
    }
}
