/*
 * Registers processing, loaded, the getSongMatchedAllMusicGuide counter at key 13 and saved at key
 * 8, then the inherited iTunes and completion counters.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

import com.bravaza.songkong.preferences.UserOption;

/**
 * Naim Import Process
 */
public class NaimImportCounters extends Counters
{
  public NaimImportCounters()
  {
    counters.put(0 ,Counters.getProcessing());
    counters.put(1, Counters.getFileLoaded());
    counters.put(13, Counters.getSongMatchedAllMusicGuide());
    // The artwork counter at key 7 appears only when artwork modification is on.
    if(UserOption.IS_MODIFY_ARTWORK.getBooleanValue())
    {
      counters.put(7    ,Counters.getFoundArtwork());
    }

    counters.put(8, Counters.getFileSaved());
    showItunesCounters();
    showCompletionCounters();
  }
}
