/*
 * Extends the Fix Songs counters with a renamed counter at key 19.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

/**
 * Watch folders Process
 */
public class WatchSongsCounter  extends FixSongsCounters
{
  public WatchSongsCounter()
  {
    // The FixSongsCounters constructor has already run, so showCounters and the iTunes and
    // completion helpers are each called a second time here.
    showCounters();
    counters.put(19 ,Counters.getFileRenamed());
    showItunesCounters();
    showCompletionCounters();
  }
}
