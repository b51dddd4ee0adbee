/*
 * Shows the shared counters summary dialog for the add-to-MusicBrainz task, with rows for files
 * loaded, albums processed, albums found, albums seeded and errors, linked to the task's own
 * report file.
 */
package com.bravaza.songkong.ui.summarycounters;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.ArrayList;
import java.util.List;

public class ShowAddToMusicBrainzSummary extends ShowCountersSummary {

    public ShowAddToMusicBrainzSummary(AbstractTaskDetail taskDetail) {
        super(taskDetail);
        List<Counter> counters = new ArrayList<Counter>();
        counters.add(Counters.getFileLoaded());
        counters.add(Counters.getAlbumsProcessed());
        counters.add(Counters.getAlbumsFound());
        counters.add(Counters.getAlbumsSeeded());
        counters.add(Counters.getErrors());
        // The counters must be set before setupDialog, which reads them to build one row per
        // counter in list order.
        this.setCounters(counters);
        setupDialog(taskDetail.getReport().getFile());
    }
}
