/*
 * Fills the inherited counters map for undoing changes with the processing, reverted songs,
 * reverted changes, done and errors counters under keys 0 to 4, plus report creation under 19.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.analyse.analyser.Counters;

public class UndoChangesCounters extends Counters
{
    public final static int SONGS_PROCESSING = 0;
    public final static int SONGS_REVERTED = 1;
    public final static int SONGS_REVERTED_CHANGES = 2;
    public final static int SONGS_DONE = 3;
    public final static int SONGS_ERRORS = 4;

    /**
     * Create Counters
     */
    public UndoChangesCounters()
    {
        counters.put(SONGS_PROCESSING, Counters.getProcessing());
        counters.put(SONGS_REVERTED, Counters.getRevertSongs());
        counters.put(SONGS_REVERTED_CHANGES, Counters.getRevertSongChanges());
        counters.put(SONGS_DONE, Counters.getDone());
        counters.put(SONGS_ERRORS, Counters.getErrors());
        // Key 19 is written as a literal and matches the report-creation key used by the other
        // counter classes here.
        counters.put(19, Counters.getReportCreation());
    }

}
