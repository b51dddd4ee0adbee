/*
 * Fixed indices for the undo progress dialog, each mapped to a shared revert counter; the same
 * indices are the keys used with setMaximum and refreshProgress.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.ui.progressdialog.counters.Counters;

public class RevertSongsCounters extends Counters
{
    public static final int SONGS_PROCESSNG = 0;
    public static final int SONGS_REVERTED = 1;
    public static final int SONGS_REVERTED_CHANGES = 2;
    public static final int SONGS_DONE = 3;
    public static final int SONGS_ERRORS = 4;

    public RevertSongsCounters()
    {
        counters.put(SONGS_PROCESSNG,       Counters.getProcessing());
        counters.put(SONGS_REVERTED,        Counters.getRevertSongs());
        counters.put(SONGS_REVERTED_CHANGES,Counters.getRevertSongChanges());
        counters.put(SONGS_DONE,            Counters.getDone());
        counters.put(SONGS_ERRORS,          Counters.getErrors());
    }
}
