/*
 * Summary dialog for an undo-changes run, showing songs reverted, song changes reverted, done and
 * errors, and linking the undo report. After adding the report to the recent list, it opens it
 * according to the report-on-finish preference.
 */
package com.bravaza.songkong.ui;

import com.bravaza.songkong.action.OpenRecentReportsAction;
import com.bravaza.songkong.analyse.analyser.Counter;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.multiselectoption.ReportActionOnFinish;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.UndoChangesReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Display Undo Changes counter information
 */
public class ShowUndoChanges extends ShowCounters
{
    public ShowUndoChanges()
    {
        List<Counter> counters = new ArrayList<Counter>();
        counters.add(Counters.getRevertSongs());
        counters.add(Counters.getRevertSongChanges());
        counters.add(Counters.getDone());
        counters.add(Counters.getErrors());

        setCounters(counters);
        setupDialog(UndoChangesReport.getInstance().getFile());
    }

    public void setupButtons()
    {
        super.setupButtons();
        OpenRecentReportsAction.getInstance().addToRecentList(UndoChangesReport.getInstance().getFile());
        if(UserPreferences.getInstance().getReportActionOnFinish()== ReportActionOnFinish.ALWAYS.ordinal())
        {
            showReports();
        }
        else if(UserPreferences.getInstance().getReportActionOnFinish()==ReportActionOnFinish.MAYBE.ordinal())
        {
            // Under MAYBE the report opens only when at least one song change was reverted; ALWAYS
            // opens it unconditionally and any other value never does.
            if(Counters.getRevertSongChanges().getCounter().intValue()>0)
            {
                showReports();
            }
        }
    }



}
