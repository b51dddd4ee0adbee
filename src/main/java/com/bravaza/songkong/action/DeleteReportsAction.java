/*
 * Menu action that deletes all report folders on a SwingWorker, with a busy cursor and, when there
 * is a main window, a percentage progress dialog. DeleteReports.deleteReports does the deleting,
 * and done() closes the dialog and restores the cursor.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.BusyCursor;
import com.bravaza.songkong.ui.progressdialog.DeleteReportsProgressDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingWorker;

/**
 * Delete all report folders in SongKong report folder
 */
public class DeleteReportsAction extends AbstractAction
{

    public DeleteReportsAction()
    {
        super(TextLabel.MENU_DELETE_REPORTS.getMsg());
        putValue(Action.SHORT_DESCRIPTION, TextLabel.MENU_DELETE_REPORTS_TOOLTIP.getMsg());
    }

    /**
     * done() does not call get(), so an exception from deleteReports is neither logged nor shown
     * here.
     */
    class DeleteReportsSwingWorker extends SwingWorker<String, Object>
    {
        /**
         * Do the work
         *
         * @return
         */
        @Override
        public String doInBackground()
        {
            return new DeleteReports().deleteReports();
        }

        @Override
        protected void done()
        {
            // This matches actionPerformed, which creates the dialog only when a main window
            // exists.
            if (SongKong.mainWindow != null)
            {
                SongKong.mainWindow.dialog.close();
            }
            BusyCursor.setReady();
        }
    }

    /**
     * Deletes report folders
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e)
    {
        BusyCursor.setBusy();
        if (SongKong.mainWindow != null)
        {
            // Resets the counter and makes its bar a determinate 0–100 bar. deleteReports then
            // sets it to the percentage of files deleted, so a bar left indeterminate would hide
            // that progress.
            Counters.getReportCreation().reset();
            Counters.getReportCreation().getBar().setIndeterminate(false);
            Counters.getReportCreation().getBar().setMaximum(Counters.PERCENTAGE_MAXIMUM);
            Counters.getReportCreation().setRemainsIndeterminate(false);
            SongKong.mainWindow.dialog = new DeleteReportsProgressDialog();
            SongKong.mainWindow.dialog.setVisible(true);
        }
        // The worker runs even when there is no main window. In that case done() only
        // resets the cursor.
        new DeleteReportsSwingWorker().execute();
    }



}
