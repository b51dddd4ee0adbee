/*
 * Builds the Fix Songs counters, choosing which match counters appear from the UserOption settings
 * read at construction. showCounters is protected and separate from the constructor so
 * WatchSongsCounter can call it too.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

import com.bravaza.songkong.preferences.UserOption;

/**
 * Fix Songs Process
 */
public class FixSongsCounters extends Counters
{
  protected void showCounters()
  {
    counters.put(0    ,Counters.getProcessing());
    counters.put(1    ,Counters.getFileLoaded());
    counters.put(2, Counters.getSongFingerprint());
    counters.put(3, Counters.getAlreadyMatched());
    // Turning on MusicBrainz search adds four match counters, at keys 4, 5, 14 and 15.
    if(UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue())
    {
      counters.put(4    ,Counters.getSongMatchedMusicBrainz());
      counters.put(5    ,Counters.getSongOnlyMatchedMusicBrainz());
      counters.put(14    ,Counters.getSongMatchedAcoustidAlbum());
      counters.put(15    ,Counters.getSongOnlyMatchedAcoustid());
    }

    // Key 6 appears if either Discogs option is on.
    if((UserOption.IS_SEARCH_DISCOGS.getBooleanValue()) ||
        (UserOption.IS_USE_DISCOGS.getBooleanValue()))
    {
      counters.put(6 ,Counters.getSongMatchedDiscogs());
    }

    if(UserOption.IS_MODIFY_ARTWORK.getBooleanValue())
    {
      counters.put(7    ,Counters.getFoundArtwork());
    }

    // Key 18 needs both MusicBrainz search and BPM modification; with either off it is left out.
    if(UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue() && UserOption.IS_MODIFY_BPM.getBooleanValue() )
    {
      counters.put(18    ,Counters.getSongAcousticBrainz());
    }
    // The saved counter at key 8 is added whatever the options are.
    counters.put(8, Counters.getFileSaved());
  }

  public FixSongsCounters()
  {
    showCounters();
    showItunesCounters();
    showCompletionCounters();
  }
}
