/*
 * Registers processing, loaded and saved counters under keys 0, 1 and 8, followed by the inherited
 * iTunes and completion counters.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

/**
 * MetaGrater Process
 */
public class MetaGraterCounters extends Counters
{
  public MetaGraterCounters()
  {
    counters.put(0 ,Counters.getProcessing());
    counters.put(1, Counters.getFileLoaded());
    counters.put(8,  Counters.getFileSaved());
    showItunesCounters();
    showCompletionCounters();
  }
}
