/*
 * Chooses the counters for Bandcamp processing. The found-artwork counter is added only when
 * IS_MODIFY_ARTWORK is on, and the option is read once at construction, so changing it later
 * leaves an existing instance unchanged.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

import com.bravaza.songkong.preferences.UserOption;

public class BandcampCounters extends Counters
{
    public BandcampCounters()
    {
        counters.put(0, Counters.getProcessing());
        counters.put(1, Counters.getFileLoaded());
        counters.put(23, Counters.getSongBandcamp());
        if(UserOption.IS_MODIFY_ARTWORK.getBooleanValue())
        {
            counters.put(7, Counters.getFoundArtwork());
        }
        counters.put(8, Counters.getFileSaved());
        showItunesCounters();
        showCompletionCounters();
    }
}
