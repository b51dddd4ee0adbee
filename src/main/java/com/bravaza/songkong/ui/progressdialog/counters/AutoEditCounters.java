/*
 * Uses the same selection as applying a preview for AutoEdit: processing, loaded and saved files,
 * plus the inherited iTunes and completion counters.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

/**
  * Counters for AutoEdit
  */
public class AutoEditCounters extends Counters
{
    public AutoEditCounters()
    {
        counters.put(0, Counters.getProcessing());
        counters.put(1, Counters.getFileLoaded());
        counters.put(8, Counters.getFileSaved());
        showItunesCounters();
        showCompletionCounters();
    }
}
