/*
 * Shows the counters summary dialog for the status-report task, with rows for files loaded, done
 * and errors, linked to the task's report file.
 */
package com.bravaza.songkong.ui.summarycounters;

import com.bravaza.songkong.action.OpenRecentReportsAction;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.ArrayList;
import java.util.List;

public class ShowStatusReportSummary extends ShowCountersSummary {

    public ShowStatusReportSummary(AbstractTaskDetail taskDetail) {
        super(taskDetail);
        List<Counter> counters = new ArrayList<Counter>();
        counters.add(Counters.getFileLoaded());
        counters.add(Counters.getDone());
        counters.add(Counters.getErrors());
        setCounters(counters);
        setupDialog(taskDetail.getReport().getFile());
    }

    /**
     * Adds the task's report file to the recent reports list and sets showReportOnClose; it needs
     * the task to have a non-null report.
     */
    protected void setupShowReports() {
        OpenRecentReportsAction.getInstance().addToRecentList(taskDetail.getReport().getFile());

        showReportOnClose = true;
    }
}
