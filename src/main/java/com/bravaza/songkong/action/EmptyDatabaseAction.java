/*
 * Empties the database after the user confirms. A SwingWorker closes the connection factory,
 * deletes the database file and recreates the database while a progress dialog is shown. Deletion
 * is tried twice. If both attempts fail or any step throws, the worker records the failure, and
 * done() writes a delete-on-startup marker file and shows an error dialog; otherwise it shows a
 * success dialog. run() returns at once, while runAndWait() blocks until the worker has finished.
 */
package com.bravaza.songkong.action;

import com.formdev.flatlaf.FlatDarkLaf;
import com.google.common.base.Strings;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.BusyCursor;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.EmptyDbProgressDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.hibernate.Db;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import org.hibernate.Session;

/**
 * Empty Database
 */
public class EmptyDatabaseAction extends AbstractAction
{
    public EmptyDatabaseAction()
    {
        super(TextLabel.MENU_EMPTY_DB.getMsg());
        addIcon(Icons.EMPTY_DATABASE);
        putValue(Action.SHORT_DESCRIPTION, TextLabel.MENU_EMPTY_DB.getMsg());
    }

    /**
     * Under the FlatLaf dark theme the dark icon variants are used; any other look and feel gets
     * the small and large standard icons.
     */
    public void addIcon(Icons icon)
    {
        if (UIManager.getLookAndFeel() instanceof FlatDarkLaf) {
            putValue(SMALL_ICON, icon.getIconSmallDark());
            putValue(LARGE_ICON_KEY, icon.getIconDark());
        } else {
            putValue(SMALL_ICON, icon.getIconSmall());
            putValue(LARGE_ICON_KEY, icon.getIconLarge());
        }
    }

    /**
     * Worker runs the recreation,updates the counters and shows dialog
     */
    class EmptyDbSwingWorker extends SwingWorker<String, Object>
    {
        /**
         * Set by doInBackground on any failure and read by done() to choose between the error path
         * and the success path.
         */
        boolean isFail = false;

        /**
         * Recreate the database, and clear the cache
         *
         * @return
         */
        private String recreateDatabase()
        {
            // Incremented once before and once after recreation, so on success the counter goes 0,
            // 1, 2 against the maximum of two set in doInBackground.
            Counters.getCreateDatabase().increment();
            HibernateUtil.recreateDatabase();
            Counters.getCreateDatabase().increment();

            MainWindow.userInfoLogger.severe("Recreated Database");
            MainWindow.logger.warning("Recreated Database");

            //Close to tidy up and rebuilds factory
            MainWindow.logger.warning("Closing Database Factory");
            MainWindow.userInfoLogger.severe("Closing Database Factory");
            HibernateUtil.closeFactory();
            MainWindow.logger.warning("Closed Database Factory");
            MainWindow.userInfoLogger.severe("Closed Database Factory");

            //Empty the Hibernate cache as well
            Session session = HibernateUtil.getSession();
            HibernateUtil.closeSession(session);
            // Called on every non-exception path, both after recreation and after the second
            // failed delete.
            SongKong.refreshProgress(0);
            return "";
        }

        /**
         * Do the work
         *
         * @return
         * @throws Exception
         */
        @Override
        public String doInBackground() throws Exception
        {
            try
            {
                SongKong.setMaxProgress(2);

                //Close Factory to release lock on the file
                HibernateUtil.closeFactory();
                // The ten-second pause means every empty operation takes at least that long before
                // deletion is tried.
                Thread.sleep(10000);
                MainWindow.userInfoLogger.severe("Closed Database connection factory");
                MainWindow.logger.warning("Closed Database connection factory");

                // A false result leads to one immediate retry, with no further wait, before the
                // operation is treated as failed.
                boolean isDelete = Db.deleteDatabase();
                if (isDelete)
                {
                    MainWindow.userInfoLogger.severe("Deleted Database:" + isDelete);
                    MainWindow.logger.warning("Deleted Database:" + isDelete);
                    recreateDatabase();
                }
                else
                {
                    //try again
                    isDelete = Db.deleteDatabase();
                    if (isDelete)
                    {
                        MainWindow.userInfoLogger.severe("Deleted Database:" + isDelete);
                        MainWindow.logger.warning("Deleted Database:" + isDelete);
                        recreateDatabase();
                    }
                    else
                    {
                        // The single increment on failure leaves the counter at one of two.
                        Counters.getCreateDatabase().increment();
                        MainWindow.userInfoLogger.severe("Unable to Empty Database");
                        MainWindow.logger.warning("Unable to Empty Database");
                        isFail = true;
                        SongKong.refreshProgress(0);
                    }
                }
                // Every path returns an empty string, so failure is carried only by isFail and
                // get() in runAndWait does not throw for a failed delete.
                return "";
            }
            catch (Exception ex)
            {
                isFail = true;
                MainWindow.userInfoLogger.log(Level.SEVERE, "Failure to Empty Database:" + Strings.nullToEmpty(ex.getMessage()));
                MainWindow.logger.log(Level.SEVERE, "Failure to Empty Database:" + Strings.nullToEmpty(ex.getMessage()), ex);
                return "";
            }

        }

        @Override
        protected void done()
        {
            if (SongKong.mainWindow != null)
            {
                // The dialog exists only when run or runAndWait had a main window, so this check
                // mirrors theirs.
                SongKong.mainWindow.dialog.close();
            }
            if (isFail)
            {
                setDeleteDatabaseFile();

                // With no main window the parent is null, so the error dialog has no owner frame.
                JOptionPane.showMessageDialog(SongKong.mainWindow != null ? SongKong.mainWindow.frame : null,
                        InfoMessage.MSG_RECREATE_FAILURE.getMsg(),
                        UIManager.getString("OptionPane.titleText"),
                        JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow != null ? SongKong.mainWindow.frame : null,
                        InfoMessage.MSG_RECREATE_SUCCESSFUL.getMsg());
            }
            BusyCursor.setReady();
        }
    }

    /**
     * Gets confirmation then starts worker
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e)
    {

        // Requires a main window because its frame is used without a null check. Any answer other
        // than Yes, including closing the dialog, leaves the database untouched.
        int decision = JOptionPane.showConfirmDialog(
                SongKong.mainWindow.frame,
                InfoMessage.MSG_EMPTY_DB_CONFIRM.getMsg(),
                UIManager.getString("OptionPane.titleText"),
                JOptionPane.YES_NO_OPTION);

        if (decision == JOptionPane.YES_OPTION)
        {
            run();
        }
    }

    /**
     * Start
     */
    public void run()
    {
        // The busy cursor set here is restored in done(). runAndWait does not set it, but done()
        // still resets it.
        BusyCursor.setBusy();
        if (SongKong.mainWindow != null)
        {
            SongKong.mainWindow.dialog = new EmptyDbProgressDialog();
            SongKong.mainWindow.dialog.setVisible(true);
        }
        (new EmptyDbSwingWorker()).execute();
    }

    /**
     * Empties, and handle errors
     *
     * @throws Exception
     */
    public void runAndWait() throws Exception
    {
        if (SongKong.mainWindow != null)
        {
            SongKong.mainWindow.dialog = new EmptyDbProgressDialog();
            SongKong.mainWindow.dialog.setVisible(true);
        }
        EmptyDbSwingWorker emptyDb = new EmptyDbSwingWorker();
        // get() blocks until the worker finishes. Because doInBackground catches every exception,
        // get() normally returns even when emptying failed.
        emptyDb.execute();
        //ensure finished before return
        emptyDb.get();

    }

    /**
     * Create file to indicate the db file should be deleted so will be recreated at next startup
     */
    public static void setDeleteDatabaseFile()
    {
        try
        {
            // If the marker file already exists, createNewFile leaves it and returns false, which
            // is ignored. Only an IOException is logged.
            Platform.getDeleteDatabaseFile().createNewFile();
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ioe.getMessage()), ioe);
        }
    }
}
