/*
 * Selects the counters shown while adding to MusicBrainz, including the album processed, found and
 * seeded counts, errors and report creation. Each is stored under a fixed, non-consecutive integer
 * key in the inherited map.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

/**
 * Counters for MusicBrainz Add
 */
public class AddToMusicBrainzCounters extends Counters
{
    public AddToMusicBrainzCounters()
    {
        counters.put(0, Counters.getProcessing());
        counters.put(1, Counters.getFileLoaded());
        counters.put(24, Counters.getAlbumsProcessed());
        counters.put(25, Counters.getAlbumsFound());
        counters.put(26, Counters.getAlbumsSeeded());
        counters.put(12, Counters.getErrors());
        counters.put(22, Counters.getReportCreation());
    }
}
