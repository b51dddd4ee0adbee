/*
 * Counter set for database creation, showing only the create-database counter under key zero.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

public class CreateDatabaseCounters extends Counters
{
    public static final int CREATE_DATABASE_FOUND = 0;

    public CreateDatabaseCounters()
    {
        counters.put(CREATE_DATABASE_FOUND, getCreateDatabase());
    }
}
