/*
 * Summary section for the rename report that keeps all inherited behaviour except the chart, which
 * getSummaryChart replaces with a RenameFilesSummaryChart.
 */
package com.bravaza.songkong.reports.renamefilesreport;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.fixsongsreport.Chart;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryReportSection;
import com.bravaza.songlayer.Report;

/**
 * Summary Section
 */
public class RenameFilesSummaryReportSection extends FixSongsSummaryReportSection
{
    /**
     * Create Report Section Summary Section
     *
     * @param report
     */
    public RenameFilesSummaryReportSection(Report report,AbstractTaskDetail taskDetail)
    {
        super(report,taskDetail);
    }

    /**
     * Basic Summary Chart
     *
     * @return
     */
    @Override
    protected Chart getSummaryChart()
    {
        // A new chart is created on each call.
        return new RenameFilesSummaryChart();
    }
}
