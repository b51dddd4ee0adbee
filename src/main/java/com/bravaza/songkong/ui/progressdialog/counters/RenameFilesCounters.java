/*
 * Registers processing, loaded and renamed counters under keys 0, 1 and 19, with no saved counter,
 * then the inherited iTunes and completion counters.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

/**
 * Rename Files Process
 */
public class RenameFilesCounters extends Counters
{
  public RenameFilesCounters()
  {
    counters.put(0 ,Counters.getProcessing());
    counters.put(1, Counters.getFileLoaded());
    counters.put(19,  Counters.getFileRenamed());
    showItunesCounters();
    showCompletionCounters();
  }
}
