/*
 * Summary dialog for a status report run, showing files loaded, done and errors. It records the
 * status report as recent and always opens it in a browser while being built.
 */
package com.bravaza.songkong.ui;

import com.bravaza.songkong.action.OpenRecentReportsAction;
import com.bravaza.songkong.analyse.analyser.Counter;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.reports.StatusReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Display Status Report Statistics
 */
public class ShowStatusReport extends ShowCounters
{

    public ShowStatusReport()
    {
        List<Counter> counters = new ArrayList<Counter>();
        counters.add(Counters.getFileLoaded());
        counters.add(Counters.getDone());
        counters.add(Counters.getErrors());


        // The counters must be set before setupDialog, which builds its rows from them.
        setCounters(counters);
        setupDialog(StatusReport.getInstance().getFile());
    }

    public void setupButtons()
    {
        super.setupButtons();
        OpenRecentReportsAction.getInstance().addToRecentList(StatusReport.getInstance().getFile());
        showReports();

    }

}
