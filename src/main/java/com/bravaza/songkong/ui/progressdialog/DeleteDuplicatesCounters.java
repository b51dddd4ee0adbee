/*
 * Fills the inherited counters map for the delete-duplicates task: processing, loading, duplicate
 * finding, deletion and errors under keys 0 to 4. iTunes counters are added when iTunes is really
 * being updated, and report creation goes under key 19.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.ituneshelper.ITunesTask;

public class DeleteDuplicatesCounters extends Counters
{
    public final static int SONGS_PROCESSNG = 0;
    public final static int SONGS_LOADED = 1;
    public final static int DUPLICATE_KEYS_FOUND = 2;
    public final static int DUPLICATE_FILES_DELETED = 3;
    public final static int DUPLICATE_FILES_ERRORS = 4;

    public DeleteDuplicatesCounters()
    {
        counters.put(SONGS_PROCESSNG, Counters.getProcessing());
        counters.put(SONGS_LOADED, Counters.getFileLoaded());
        counters.put(DUPLICATE_KEYS_FOUND, Counters.getFindDuplicates());
        counters.put(DUPLICATE_FILES_DELETED, Counters.getDeleteDuplicates());
        counters.put(DUPLICATE_FILES_ERRORS, Counters.getErrors());

        if(ITunesTask.isReallyUpdateItunes())
        {
            if (ITunesTask.iTunesModelCreator == null)
            {
                // Keys 9, 10 and 19 are the same keys FixSongsCounters uses for these counters.
                // The model-created counter is added only when no iTunes model creator exists yet.
                counters.put(9, Counters.getITunesModelCreated());
            }
            counters.put(10, Counters.getITunesModelUpdated());
        }
        counters.put(19, Counters.getReportCreation());
    }
}
