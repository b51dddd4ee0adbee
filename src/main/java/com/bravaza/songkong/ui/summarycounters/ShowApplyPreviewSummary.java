/*
 * Shows the counters summary dialog after a preview is applied, with rows for files loaded, saved,
 * done and errors, plus a link to the task's report.
 */
package com.bravaza.songkong.ui.summarycounters;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.ArrayList;
import java.util.List;

public class ShowApplyPreviewSummary extends ShowCountersSummary {

    public ShowApplyPreviewSummary(AbstractTaskDetail taskDetail) {
        super(taskDetail);
        List<Counter> counters = new ArrayList<Counter>();
        counters.add(Counters.getFileLoaded());
        counters.add(Counters.getFileSaved());
        counters.add(Counters.getDone());
        counters.add(Counters.getErrors());
        // Set before setupDialog, which lays out the rows in this list order.
        setCounters(counters);

        setupDialog(taskDetail.getReport().getFile());
    }
}
