/*
 * Summary dialog for a delete-duplicates run, showing files loaded, duplicates found, duplicates
 * deleted and errors, and linking the delete-duplicates report. Its setupButtons adds that report
 * to the recent list and then may open it in a browser, depending on the report-on-finish
 * preference.
 */
package com.bravaza.songkong.ui;

import com.bravaza.songkong.action.OpenRecentReportsAction;
import com.bravaza.songkong.analyse.analyser.Counter;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.multiselectoption.ReportActionOnFinish;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.DeleteDuplicatesReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Display Delete Duplicates counter information
 */
public class ShowDeleteDuplicateSongs extends ShowCounters
{
    public ShowDeleteDuplicateSongs()
    {
        List<Counter> counters = new ArrayList<Counter>();
        counters.add(Counters.getFileLoaded());
        counters.add(Counters.getFindDuplicates());
        counters.add(Counters.getDeleteDuplicates());
        counters.add(Counters.getErrors());

        setCounters(counters);
        setupDialog(DeleteDuplicatesReport.getInstance().getFile());
    }

    public void setupButtons()
    {
        super.setupButtons();

        OpenRecentReportsAction.getInstance().addToRecentList(DeleteDuplicatesReport.getInstance().getFile());
        // The preference holds a ReportActionOnFinish ordinal: ALWAYS opens the report, MAYBE
        // opens it only if at least one duplicate was deleted, and any other value leaves it
        // closed.
        if(UserPreferences.getInstance().getReportActionOnFinish()== ReportActionOnFinish.ALWAYS.ordinal())
        {
            showReports();
        }
        else if(UserPreferences.getInstance().getReportActionOnFinish()==ReportActionOnFinish.MAYBE.ordinal())
        {
            if(Counters.getDeleteDuplicates().getCounter().intValue()>0)
            {
                showReports();
            }
        }
    }

}
