/*
 * Report for the Watch Songs task, built on the fix-songs report. createStartOfReport registers a
 * new instance as the current report, and getInstance casts that current report back.
 * outputOptions writes only the Watch Songs option section into the report's options part.
 */
package com.bravaza.songkong.reports.watchsongsreport;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;

import java.io.Writer;

public class WatchSongsReport extends FixSongsReport
{
    /**
     * The cast throws if the current report is of another type, so createStartOfReport must run
     * first.
     */
    public static WatchSongsReport getInstance()
    {
        return (WatchSongsReport) current;
    }

    public WatchSongsReport(int currentReportId, AbstractTaskDetail taskDetail)
    {
        super(currentReportId, taskDetail);
    }

    public static void createStartOfReport(int currentReportId, AbstractTaskDetail taskDetail)
    {
        setCurrent(new WatchSongsReport(currentReportId, taskDetail));
    }

    /**
     * For Watch Songs we only want to display options used in WatchSongs
     */
    @Override
    public void outputOptions()
    {
        // The writer is opened on the section stored under the "_options" key.
        Writer options = getUTF8Writer(sections.get("_options"));
        new WatchSongsOptionsReportSection().outputOptions(options);
    }
}
