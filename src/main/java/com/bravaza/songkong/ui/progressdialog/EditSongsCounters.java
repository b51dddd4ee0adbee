/*
 * Fills the inherited counters map for editing songs, using the same integer key FixSongsCounters
 * gives each counter, such as 8 for saved, 20 for renamed and 19 for report creation.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.ituneshelper.ITunesTask;

/**
 * Top level Counters for Edit Songs
 */
public class EditSongsCounters extends Counters
{
    public EditSongsCounters()
    {
        counters.put(0,Counters.getProcessing());
        counters.put(1,Counters.getFileLoaded());
        counters.put(8,Counters.getFileSaved());
        counters.put(20,Counters.getFileRenamed());
        if(ITunesTask.isReallyUpdateItunes())
        {
            // For example, when iTunes is being updated and a model creator already exists, keys
            // 10, 16 and 17 are added but 9 is not.
            if(ITunesTask.iTunesModelCreator==null)
            {
                counters.put(9,Counters.getITunesModelCreated());
            }

            counters.put(10,Counters.getITunesModelUpdated());
            counters.put(16,Counters.getITunesNewlyAdded());
            counters.put(17,Counters.getITunesSongUpdated());
        }
        counters.put(11,Counters.getDone());
        counters.put(12,Counters.getErrors());
        counters.put(19, Counters.getReportCreation());
    }
}
