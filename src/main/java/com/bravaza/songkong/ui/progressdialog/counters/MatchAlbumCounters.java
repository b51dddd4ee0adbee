/*
 * Registers processing, loaded, saved and renamed counters through an overridable showCounters,
 * then adds the inherited iTunes and completion counters.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

/**
 * Match Album Process
 */
public class MatchAlbumCounters extends Counters
{
  protected void showCounters()
  {
    counters.put(0 ,Counters.getProcessing());
    counters.put(1, Counters.getFileLoaded());
    counters.put(8,  Counters.getFileSaved());
    counters.put(19, Counters.getFileRenamed());
  }

  public MatchAlbumCounters()
  {
    showCounters();
    showItunesCounters();
    showCompletionCounters();
  }
}
