package com.bravaza.songkong.db;

import com.google.common.base.Strings;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.hibernate.Db;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Statement;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;
import org.hibernate.Session;

public class DbManager
{
    /**
     * @return folder holding database data
     */
    public static File getDbFolder()
    {
        String dbFolder = UserOption.DATABASE_LOCATION.getTextValue();
        // An unset or empty option falls back to the platform default folder.
        if(!Strings.isNullOrEmpty(dbFolder))
        {
            return new File(dbFolder);
        }
        else
        {
            return Platform.getPlatformDatabaseFolder();
        }
    }

    /**
     * Move the database to a different file location
     *
     * It may take awhile to shutdown database and file locks can take awhile to get deleted
     */
    public static void moveDatabase(String newDatabaseLocation)
    {
        File oldDbFolder = DbManager.getDbFolder();
        try
        {
            // The session factory is closed first so that H2 can release its files before the
            // folder is deleted.
            HibernateUtil.closeFactory();

            // Wait for existing database to close
            waitForH2Shutdown(oldDbFolder);

            MainWindow.logger.warning("Moving Database to: " + newDatabaseLocation);
            // The option is saved before deleting, so the new location takes effect even if the
            // old folder cannot be removed.
            UserOption.DATABASE_LOCATION.getUserPref().setValue(newDatabaseLocation);

            //Delete old database
            try
            {
                System.gc();
                Thread.sleep(500);
                MainWindow.logger.warning("Deleting old Database: " + oldDbFolder);
                FileUtils.deleteDirectory(oldDbFolder);
            }
            catch (IOException ioe)
            {
                MainWindow.logger.log(Level.WARNING, "Database location changed, but old database could not be deleted: " + oldDbFolder, ioe);
            }

            // Update location to new database
            Db.setDatabaseFolder(newDatabaseLocation);

            // Recreate database
            HibernateUtil.recreateDatabase();

            //Check is new database is readable
            Session session = null;
            try
            {
                // Running SELECT 1 on a fresh session checks that the recreated database answers;
                // any failure is caught and logged below.
                session = HibernateUtil.getSession();
                session.doWork(connection ->
                {
                    try (Statement stmt = connection.createStatement())
                    {
                        // Try a simple query to check if H2 is working
                        stmt.execute("SELECT 1");
                    }
                });
            }
            finally
            {
                HibernateUtil.closeSession(session);
            }


        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, "Unable to change database location", ex);
            if (ex instanceof InterruptedException)
            {
                Thread.currentThread().interrupt();
            }
            throw new IllegalStateException("Unable to change database location", ex);
        }
    }

    /**
     * Waith for H2 to shutdown by waiting for lock file to be deleted
     */
    private static void waitForH2Shutdown(File dbFolder) throws InterruptedException
    {
        File lockFile = new File(dbFolder,"Database.lock.db");
        // Polls up to 10 times at 500 ms, about 5 seconds in all, then carries on even if the lock
        // file is still there.
        for(int i = 0;i<10; i++)
        {
            MainWindow.logger.warning("Checking lock file:" + lockFile);
            if(lockFile.exists() == false)
            {
                return;
            }
            Thread.sleep(500);
        }
        MainWindow.logger.warning("H2 lock file still exists after waiting:" + lockFile);
    }
}
