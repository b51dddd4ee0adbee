/*
 * Registers processing, loaded, saved and renamed counters under keys 0, 1, 8 and 19, then the
 * inherited iTunes and completion counters.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

/**
 * Edit Songs Process
 */
public class EditSongsCounters extends Counters
{
  public EditSongsCounters()
  {
    counters.put(0 ,Counters.getProcessing());
    counters.put(1  ,Counters.getFileLoaded());
    counters.put(8, Counters.getFileSaved());
    counters.put(19, Counters.getFileRenamed());
    showItunesCounters();
    showCompletionCounters();
  }
}
