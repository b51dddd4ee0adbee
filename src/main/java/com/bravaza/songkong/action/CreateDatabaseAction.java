/*
 * Recreates the database on a SwingWorker while a progress dialog is shown. run() returns at once,
 * while runAndWait() blocks until the worker finishes. Each call replaces the main window's dialog
 * field with a new progress dialog, which done() closes.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.CreateDbProgressDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingWorker;

/**
 *
 * Recreate Database
 */
public class CreateDatabaseAction extends AbstractAction
{
    public CreateDatabaseAction()
    {
        super("Configuring Database");
    }

    /**
     * The work is logged to both the main logger and the user-visible info logger. The creation
     * counter is incremented once, against a maximum progress of one.
     */
    class CreateDb extends SwingWorker<String, Object>
    {
        /**
         * Do the work
         *
         * @return
         * @throws Exception
         */
        @Override
        public String doInBackground() throws Exception
        {
            SongKong.setMaxProgress(1);
            MainWindow.logger.warning("Recreating Database");
            MainWindow.userInfoLogger.severe("Recreating Database");
            HibernateUtil.recreateDatabase();
            Counters.getCreateDatabase().increment();
            MainWindow.logger.warning("Recreated Database");
            MainWindow.userInfoLogger.severe("Recreated Database");
            SongKong.refreshProgress(0);
            return "";
        }

        @Override
        protected void done()
        {
            // The dialog is closed before get(), so it closes even when recreation threw. The
            // failure is then only logged.
            SongKong.mainWindow.dialog.close();
            try
            {
                get();
            }
            catch (Exception ex)
            {
                MainWindow.logger.severe("Failed to recreate database: " + ex);
                MainWindow.userInfoLogger.severe("Failed to recreate database: " + ex);
            }
        }
    }

    /**
     * Recreate Db from GUI
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e)
    {
        run();
    }

    /**
     * Recreate Db
     */
    public void run()
    {
        // run() needs a main window, since it writes its dialog field without a null check.
        SongKong.mainWindow.dialog = new CreateDbProgressDialog();
        SongKong.mainWindow.dialog.setVisible(true);
        (new CreateDb()).execute();
    }

    /**
     * Run and wait
     *
     * @throws Exception
     */
    public void runAndWait() throws Exception
    {
        SongKong.mainWindow.dialog = new CreateDbProgressDialog();
        SongKong.mainWindow.dialog.setVisible(true);
        // get() rethrows a failure in doInBackground as an ExecutionException to the caller, in
        // addition to the logging in done().
        CreateDb createDb = new CreateDb();
        createDb.execute();
        //ensure finished before return
        createDb.get();
    }

}
