/*
 * Registers processing, loaded, MusicBrainz match and Discogs match counters under keys 0, 1, 4
 * and 6 with no option checks, then completion counters but no iTunes counters.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

/**
 * Status Report Process
 */
public class StatusReportCounters extends Counters
{
  public StatusReportCounters()
  {
    counters.put(0,Counters.getProcessing());
    counters.put(1,Counters.getFileLoaded());
    counters.put(4,Counters.getSongMatchedMusicBrainz());
    counters.put(6,Counters.getSongMatchedDiscogs());
    showCompletionCounters();
  }
}
