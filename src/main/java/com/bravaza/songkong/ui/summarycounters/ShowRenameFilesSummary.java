/*
 * Shows the counters summary dialog for the rename-files task, with rows for files loaded,
 * renamed, done and errors.
 */
package com.bravaza.songkong.ui.summarycounters;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.ArrayList;
import java.util.List;

public class ShowRenameFilesSummary extends ShowCountersSummary {

    public ShowRenameFilesSummary(AbstractTaskDetail taskDetail) {
        super(taskDetail);
        List<Counter> counters = new ArrayList<Counter>();
        counters.add(Counters.getFileLoaded());
        counters.add(Counters.getFileRenamed());
        counters.add(Counters.getDone());
        counters.add(Counters.getErrors());
        // Set before setupDialog, which builds the rows in this order.
        setCounters(counters);

        //Uses the Fix Songs report
        setupDialog(FixSongsReport.getInstance().getFile());
    }
}
