/*
 * Summary section of the Naim import report. It keeps all the fix-songs summary behaviour and only
 * swaps in NaimImportSummaryChart as the chart, through getSummaryChart.
 */
package com.bravaza.songkong.reports.naimimportreport;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.fixsongsreport.Chart;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryReportSection;
import com.bravaza.songlayer.Report;

/**
 * This is section used for creating Report Summary (Top) section
 *
 */
public class NaimImportSummaryReportSection extends FixSongsSummaryReportSection
{
    public NaimImportSummaryReportSection(Report report, AbstractTaskDetail taskDetail)
    {
       super(report,taskDetail);

    }

    /**
     * A new chart instance is created on every call.
     */
    @Override
    protected Chart getSummaryChart()
    {
        return new NaimImportSummaryChart();
    }
}
