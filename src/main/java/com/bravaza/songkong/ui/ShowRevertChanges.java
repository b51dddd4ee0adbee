/*
 * Dialog shown after an undo run, listing the revert, done and error counters and opening reports
 * according to the user's report preference.
 */
package com.bravaza.songkong.ui;

import com.bravaza.songkong.analyse.analyser.Counter;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.general.ReportActionOnFinish;
import com.bravaza.songkong.preferences.UserPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows counters at the end of undo changes
 */
public class ShowRevertChanges  extends ShowCounters
{
    /**
     * Counters are added in display order before setupDialog, which builds the dialog from them.
     */
    public ShowRevertChanges()
    {
        List<Counter> counters = new ArrayList<Counter>();
        counters.add(Counters.getRevertSongs());
        counters.add(Counters.getRevertSongChanges());
        counters.add(Counters.getDone());
        counters.add(Counters.getErrors());
        setCounters(counters);
        setupDialog();
    }

    @Override
    public void setupButtons()
    {
        super.setupButtons();
        // The stored preference is an int compared against enum ordinals: ALWAYS always opens
        // reports, MAYBE opens them only when at least one song change was reverted, and NEVER
        // leaves only the buttons from the superclass.
        if(UserPreferences.getInstance().getReportActionOnFinish() == ReportActionOnFinish.ALWAYS.ordinal())
        {
            showReports();
        }
        else if (UserPreferences.getInstance().getReportActionOnFinish() == ReportActionOnFinish.MAYBE.ordinal())
        {
            //Only show report if SongsChanges greater than zero
            if(Counters.getRevertSongChanges().getCounter().intValue() > 0)
            {
                showReports();
            }
        }

        if(UserPreferences.getInstance().getReportActionOnFinish() == ReportActionOnFinish.NEVER.ordinal())
        {
            //Do Nothing
        }
    }
}
