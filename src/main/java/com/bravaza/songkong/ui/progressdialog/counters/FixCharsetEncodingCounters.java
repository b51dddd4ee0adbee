/*
 * Registers processing, loaded and saved counters under keys 0, 1 and 8, then calls the inherited
 * iTunes and completion helpers in that order.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

/**
 * Fix Charset Encoding Process
 */
public class FixCharsetEncodingCounters extends Counters
{
  public FixCharsetEncodingCounters()
  {
    counters.put(0 ,Counters.getProcessing());
    counters.put(1, Counters.getFileLoaded());
    counters.put(8,  Counters.getFileSaved());
    showItunesCounters();
    showCompletionCounters();
  }
}
