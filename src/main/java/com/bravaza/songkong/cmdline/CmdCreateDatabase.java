/*
 * Rebuilds the database from the command line: it drops and recreates it through HibernateUtil,
 * then reinitialises the configuration and rebuilds the audit tables, stepping the shared
 * create-database counter as it goes.
 */
package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.CreateDatabaseCounters;
import com.bravaza.songlayer.hibernate.HibernateUtil;

/**
 * Create Database Action from command line
 *
 */
public class CmdCreateDatabase
{
    private CreateDatabaseCounters fsc = new CreateDatabaseCounters();

    public void start()
    {
        // The shared create-database counter is stepped ten times in all, in runs before, between
        // and after the two database calls.
        Counters.getCreateDatabase().increment();

        Counters.getCreateDatabase().increment();

        //Drop Database
        Counters.getCreateDatabase().increment();
        // Drop and recreate happen first, so the configuration and audit-table rebuild below runs
        // against the new database.
        HibernateUtil.recreateDatabase();

        Counters.getCreateDatabase().increment();
        Counters.getCreateDatabase().increment();

        //Create Database
        Counters.getCreateDatabase().increment();
        HibernateUtil.getInitializedConfigurationAndRebuildAuditTables();

        Counters.getCreateDatabase().increment();
        Counters.getCreateDatabase().increment();

        Counters.getCreateDatabase().increment();
        Counters.getCreateDatabase().increment();

    }

}
