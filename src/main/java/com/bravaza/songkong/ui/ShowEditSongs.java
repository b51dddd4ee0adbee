/*
 * Summary dialog for an edit-songs run, listing files loaded, saved, renamed, done and errors, and
 * linking the edit-songs report.
 */
package com.bravaza.songkong.ui;

import com.bravaza.songkong.action.OpenRecentReportsAction;
import com.bravaza.songkong.analyse.analyser.Counter;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.reports.EditSongsReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Display Edit Songs counter information
 */
public class ShowEditSongs extends ShowCounters
{
    public ShowEditSongs()
    {
        List<Counter> counters = new ArrayList<Counter>();
        counters.add(Counters.getFileLoaded());
        counters.add(Counters.getFileSaved());
        counters.add(Counters.getFileRenamed());
        counters.add(Counters.getDone());
        counters.add(Counters.getErrors());

        setCounters(counters);
        setupDialog(EditSongsReport.getInstance().getFile());
    }

    public void setupButtons()
    {
        super.setupButtons();

        // No preference is checked here: the report is recorded as recent and always opened in a
        // browser while the dialog is still being constructed.
        OpenRecentReportsAction.getInstance().addToRecentList(EditSongsReport.getInstance().getFile());
        showReports();
    }

}
