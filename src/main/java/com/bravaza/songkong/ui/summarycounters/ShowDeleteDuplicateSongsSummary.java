/*
 * Shows the counters summary dialog for the delete-duplicates task, with rows for files loaded,
 * duplicates found, duplicates deleted and errors, and a link to the task's report.
 */
package com.bravaza.songkong.ui.summarycounters;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.ArrayList;
import java.util.List;

public class ShowDeleteDuplicateSongsSummary extends ShowCountersSummary {

    public ShowDeleteDuplicateSongsSummary(AbstractTaskDetail taskDetail) {
        super(taskDetail);
        List<Counter> counters = new ArrayList<Counter>();
        counters.add(Counters.getFileLoaded());
        counters.add(Counters.getFindDuplicates());
        counters.add(Counters.getDeleteDuplicates());
        counters.add(Counters.getErrors());
        // Set before setupDialog, which turns each counter into a row in this order.
        setCounters(counters);
        setupDialog(taskDetail.getReport().getFile());
    }
}
