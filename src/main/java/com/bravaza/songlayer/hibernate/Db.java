package com.bravaza.songlayer.hibernate;

import java.io.File;

import org.h2.tools.DeleteDbFiles;

/**
 * Where the embedded H2 database lives: its folder and name, and the checks and deletes on its files.
 */
public class Db
{
    /**
     * Folder of the database, as last set by {@link #setDatabaseFolder}.
     */
    public static String DBFOLDER;

    private static String databaseName = "Database";

    /**
     * Suffix of the database file of the current H2 format.
     */
    private static final String DATABASE_SUFFIX = ".mv.db";

    /**
     * Suffix of the database file of the older H2 format, which the current H2 cannot open.
     */
    private static final String OLD_DATABASE_SUFFIX = ".h2.db";

    public static void setDatabaseFolder(String folder)
    {
        DBFOLDER = folder;
    }

    public static void setDatabaseName(String name)
    {
        databaseName = name;
    }

    /**
     * @return the JDBC address of the database, waiting up to a minute for locks held by other connections; the
     * program closes it itself on exit, after its shutdown hook has written what it must
     */
    static String getUrl()
    {
        return "jdbc:h2:" + new File(DBFOLDER, databaseName).getAbsolutePath() + ";LOCK_TIMEOUT=60000;DB_CLOSE_ON_EXIT=FALSE";
    }

    /**
     * @return true if the database file exists
     */
    public static boolean isDatabaseExists()
    {
        return new File(DBFOLDER, databaseName + DATABASE_SUFFIX).exists();
    }

    /**
     * Delete the files of the database, it must not be open.
     *
     * @return true if the database file is gone
     */
    public static boolean deleteDatabase()
    {
        DeleteDbFiles.execute(DBFOLDER, databaseName, true);
        return !isDatabaseExists();
    }

    /**
     * @return true if a database of the older H2 format is in the folder
     */
    public static boolean isOldDatabaseExists()
    {
        return new File(DBFOLDER, databaseName + OLD_DATABASE_SUFFIX).exists();
    }

    /**
     * Delete the database of the older H2 format.
     */
    public static void deleteOldDatabase()
    {
        new File(DBFOLDER, databaseName + OLD_DATABASE_SUFFIX).delete();
    }
}
