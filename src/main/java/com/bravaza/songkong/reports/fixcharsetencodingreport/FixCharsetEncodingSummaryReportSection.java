/*
 * Summary report section for a charset-fix run. It reuses the fix-songs summary and replaces only
 * the chart.
 */
package com.bravaza.songkong.reports.fixcharsetencodingreport;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.fixsongsreport.Chart;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryReportSection;
import com.bravaza.songlayer.Report;

public class FixCharsetEncodingSummaryReportSection extends FixSongsSummaryReportSection
{
    public FixCharsetEncodingSummaryReportSection(Report report, AbstractTaskDetail taskDetail)
    {
        super(report, taskDetail);
    }

    @Override
    protected Chart getSummaryChart()
    {
        // A new chart is built on each call, so its bars reflect the counters at that moment.
        return new FixCharsetEncodingSummaryChart();
    }
}
