/*
 * Holds a single counter, taken from Counters.getCreateDatabase, in the inherited counters map
 * under key 0.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.analyse.analyser.Counters;

public class CreateDatabaseCounters extends Counters
{
    public final static int CREATE_DATABASE_FOUND = 0;

    public CreateDatabaseCounters()
    {
        super();
        counters.put(CREATE_DATABASE_FOUND, Counters.getCreateDatabase());
    }
}
