/*
 * Registers processing, loaded, revert, saved, renamed and done counters, inserted in the key
 * order 0, 1, 20, 8, 19, 11, then the inherited iTunes and completion counters.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

/**
 * Undo changes Process
 */
public class UndoChangesCounters  extends Counters
{
  public UndoChangesCounters()
  {
    counters.put(0       ,Counters.getProcessing());
    counters.put(1       ,Counters.getFileLoaded());
    counters.put(20      ,Counters.getRevertSongs());
    counters.put(8       ,Counters.getFileSaved());
    counters.put(19      ,Counters.getFileRenamed());
    counters.put(11      ,Counters.getDone());
    showItunesCounters();
    showCompletionCounters();
  }
}
