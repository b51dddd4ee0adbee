/*
 * Makes sure the database exists and can be used before the rest of the program touches it. Both
 * public methods start the same way: a marker file, if present, wipes the whole database folder;
 * Db is then given the folder and name; and any old-format database is deleted. After that a
 * missing database is created, an existing one is emptied if asked, or otherwise it is tested with
 * a small query inside a transaction. The desktop path asks the user to recreate or exit when that
 * test fails, while the command-line path only logs the failure; both use releaseSession to tidy
 * up the failed session.
 */
package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.action.CreateDatabaseAction;
import com.bravaza.songkong.action.EmptyDatabaseAction;
import com.bravaza.songkong.action.UpdateDatabaseAction;
import com.bravaza.songkong.db.DbManager;
import com.bravaza.songkong.db.SongChangesCache;
import com.bravaza.songkong.licensing.LicenseVerifier;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.hibernate.Db;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.commons.io.FileUtils;
import org.hibernate.Session;

/**
 * Prepares the SongKong database at startup.
 */
public class SongKongDatabase
{
    /**
     * Name handed to Db.setDatabaseName for the database.
     */
    public static final String DATABASE = "Database";
    /**
     * Name of the lock file looked for in the database folder and deleted before the database is
     * opened.
     */
    public static final String DATABASE_LOCK_FILE = "Database.lock.db";


    /**
     * Checks DB is not corrupt and if it is recreates it
     *
     * @param emptyDb true to empty the existing database
     * @throws Exception
     */
    public static void checkDatabase(boolean emptyDb) throws Exception
    {
        // The marker file asks for a full wipe; the marker is deleted too, so the wipe happens
        // once and not on every start.
        if (Platform.getDeleteDatabaseFile().exists())
        {
            FileUtils.deleteQuietly(DbManager.getDbFolder());
            Platform.getDeleteDatabaseFile().delete();
        }
        MainWindow.logger.warning("Setting Db Folder:" + DbManager.getDbFolder());

        Db.setDatabaseFolder(DbManager.getDbFolder().getPath());
        Db.setDatabaseName(DATABASE);
        if (Db.isOldDatabaseExists())
        {
            Db.deleteOldDatabase();
        }

        boolean updateDb = false;
        // A missing database is created even when emptyDb is true, as this test comes first.
        if (!Db.isDatabaseExists())
        {
            CreateDatabaseAction action = new CreateDatabaseAction();
            action.runAndWait();
        }
        else if (emptyDb)
        {
            EmptyDatabaseAction action = new EmptyDatabaseAction();
            action.runAndWait();
        }
        else if (updateDb)
        {
            UpdateDatabaseAction action = new UpdateDatabaseAction();
            action.run();
        }
        //Check database valid by attempting to access it
        else
        {
            // A lock file left by an earlier run is removed before the test query.
            File lockFile = new File(DbManager.getDbFolder(), DATABASE_LOCK_FILE);
            if (lockFile.exists())
            {
                MainWindow.logger.warning("Lock File remaining from previous, deleting lock");
                lockFile.delete();
            }

            Session session = null;
            try
            {
                // The lookup for report id 1 is only a probe: its result is thrown away, and all
                // that matters is whether it throws.
                session = HibernateUtil.beginTransaction();
                SongChangesCache.findChangedRecnosByReportId(session, 1);
                MainWindow.logger.log(Level.SEVERE, "Accessed Database okay");
                session.getTransaction().commit();
                HibernateUtil.closeSession(session);
            }
            catch (Throwable ex)
            {
                // The failed session is rolled back and closed before the dialog is shown, so it
                // is not left open while waiting for the user.
                releaseSession(session);
                MainWindow.logger.log(Level.SEVERE, "Problem accessing database needs recreating:" + ex.getMessage(), ex);
                String[] msgs = new String[]{InfoMessage.MSG_DB_CORRUPT.getMsg(Db.DBFOLDER), InfoMessage.MSG_RECREATE_DB_OR_EXIT.getMsg(), InfoMessage.MSG_RECREATE_DB_CONFIRM.getMsg()};
                int option = JOptionPane.showConfirmDialog(SongKong.getMessageFrame(),
                        msgs,
                        UIManager.getString("OptionPane.titleText"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.ERROR_MESSAGE);
                // Only an explicit No saves the layout and exits; Yes and closing the dialog
                // (which returns CLOSED_OPTION, -1) both fall to the else and empty the database.
                if (option == JOptionPane.NO_OPTION)
                {
                    MainWindow.saveLayoutSettings();
                    LicenseVerifier.exitSongKong();
                    System.exit(0);
                }
                else
                {
                    EmptyDatabaseAction action = new EmptyDatabaseAction();
                    action.run();
                }
            }
        }
    }

    /**
     * Creates the DB if missing, empties it if requested, otherwise checks it can be accessed
     * @param emptyDb true to empty the existing database
     * @throws Exception
     */
    public static void checkDatabaseCmdLine(boolean emptyDb) throws Exception
    {
        if (Platform.getDeleteDatabaseFile().exists())
        {
            FileUtils.deleteQuietly(DbManager.getDbFolder());
            Platform.getDeleteDatabaseFile().delete();
        }
        MainWindow.logger.warning("Setting Db Folder:" + DbManager.getDbFolder());

        Db.setDatabaseFolder(DbManager.getDbFolder().getPath());
        Db.setDatabaseName(DATABASE);
        //If old database exists delete
        if (Db.isOldDatabaseExists())
        {
            Db.deleteOldDatabase();
        }

        // A missing database is rebuilt directly through HibernateUtil, without the action classes
        // used by checkDatabase.
        if (!Db.isDatabaseExists())
        {
            File lockFile = new File(DbManager.getDbFolder(),DATABASE_LOCK_FILE);
            if(lockFile.exists())
            {
                MainWindow.logger.warning("Lock File remaining from previous, deleting lock");
                lockFile.delete();
            }
            MainWindow.userInfoLogger.severe("Recreating Database because missing");
            HibernateUtil.recreateDatabase();
            MainWindow.userInfoLogger.severe("Recreated Database");
            Session session = HibernateUtil.getSession();
            HibernateUtil.closeSession(session);
        }
        else if (emptyDb)
        {
            File lockFile = new File(DbManager.getDbFolder(),DATABASE_LOCK_FILE);
            if(lockFile.exists())
            {
                MainWindow.logger.warning("Lock File remaining from previous, deleting lock");
                lockFile.delete();
            }
            // The connection factory is closed and then a fixed wait of 10000 ms (10 seconds)
            // passes before the files are deleted.
            HibernateUtil.closeFactory();
            Thread.sleep(10000);
            MainWindow.userInfoLogger.severe("Closed Database connection factory");
            MainWindow.logger.warning("Closed Database connection factory");
            // Deletion is tried at most twice; if both attempts fail, only "Unable to Empty
            // Database" is logged and the method returns normally with the old database still in
            // place.
            boolean isDelete = Db.deleteDatabase();
            //If failed try again
            if (isDelete)
            {
                MainWindow.userInfoLogger.severe("Deleted Database:" + isDelete);
                MainWindow.logger.warning("Deleted Database:"+ isDelete);
                HibernateUtil.recreateDatabase();
                Session session = HibernateUtil.getSession();
                HibernateUtil.closeSession(session);
            }
            else
            {
                isDelete = Db.deleteDatabase();
                if (isDelete)
                {
                    MainWindow.userInfoLogger.severe("Deleted Database:" + isDelete);
                    MainWindow.logger.warning("Deleted Database:"+ isDelete);
                    HibernateUtil.recreateDatabase();
                    Session session = HibernateUtil.getSession();
                    HibernateUtil.closeSession(session);
                }
                else
                {
                    MainWindow.userInfoLogger.severe("Unable to Empty Database");
                    MainWindow.logger.warning("Unable to Empty Database");

                }
            }
        }
        //Check database valid by attempting to access it
        else
        {
            // This runs the same probe as checkDatabase, but a failure is only logged: the method
            // returns without asking the user or recreating anything.
            File lockFile = new File(DbManager.getDbFolder(),DATABASE_LOCK_FILE);
            if(lockFile.exists())
            {
                MainWindow.logger.warning("Lock File remaining from previous, deleting lock");
                lockFile.delete();
            }
            Session session = null;
            try
            {
                session = HibernateUtil.beginTransaction();
                SongChangesCache.findChangedRecnosByReportId(session, 1);
                MainWindow.logger.log(Level.SEVERE, "Accessed Database okay");
                session.getTransaction().commit();
                HibernateUtil.closeSession(session);
            }
            catch (Throwable ex)
            {
                releaseSession(session);
                MainWindow.logger.log(Level.SEVERE, "Problem accessing database needs recreating:" + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Cleans up after a failed probe without throwing; a null session, from beginTransaction
     * failing, is ignored.
     */
    private static void releaseSession(Session session)
    {
        if (session == null)
        {
            return;
        }
        try
        {
            // Rollback is attempted only on an active transaction, and it sits in its own try so
            // that the close below still runs if the rollback throws.
            if (session.getTransaction().isActive())
            {
                session.getTransaction().rollback();
            }
        }
        catch (Throwable t)
        {
            MainWindow.logger.log(Level.WARNING, "Unable to roll back transaction:" + t.getMessage(), t);
        }
        try
        {
            // Failures here and in the rollback are logged at WARNING and never passed on to the
            // caller.
            HibernateUtil.closeSession(session);
        }
        catch (Throwable t)
        {
            MainWindow.logger.log(Level.WARNING, "Unable to close session:" + t.getMessage(), t);
        }
    }


}
