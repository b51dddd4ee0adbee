/*
 * Fills the inherited counters map for the status report with the processing, loaded, done and
 * report-creation counters, under keys 0, 1, 11 and 19 as FixSongsCounters numbers them.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.analyse.analyser.Counters;

public class StatusReportCounters extends Counters
{

    /**
     * Create Counters
     */
    public StatusReportCounters()
    {
        counters.put(0, Counters.getProcessing());
        counters.put(1, Counters.getFileLoaded());
        counters.put(11, Counters.getDone());
        counters.put(19, Counters.getReportCreation());
    }

}
