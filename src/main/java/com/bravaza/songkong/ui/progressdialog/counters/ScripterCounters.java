/*
 * Registers processing, loaded and saved counters at keys 0, 1 and 8, then the inherited iTunes
 * and completion counters.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

/**
 * Scripter Process
 */
public class ScripterCounters extends Counters
{
  public ScripterCounters()
  {
    counters.put(0 ,Counters.getProcessing());
    counters.put(1, Counters.getFileLoaded());
    counters.put(8,  Counters.getFileSaved());
    showItunesCounters();
    showCompletionCounters();
  }
}
