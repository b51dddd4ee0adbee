/*
 * Picks processing, loaded and saved file counters for applying a saved preview, then lets the
 * inherited showItunesCounters and showCompletionCounters add theirs.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

/**
 * Counters for applying previously saved preview
 */
public class ApplyPreviewCounters extends Counters
{
    public ApplyPreviewCounters()
    {
        counters.put(0, Counters.getProcessing());
        counters.put(1, Counters.getFileLoaded());
        counters.put(8, Counters.getFileSaved());
        showItunesCounters();
        showCompletionCounters();
    }
}
