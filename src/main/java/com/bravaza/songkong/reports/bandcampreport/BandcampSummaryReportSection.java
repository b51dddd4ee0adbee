/*
 * Builds a summary report section that behaves like FixSongsSummaryReportSection except for its
 * chart: the report and task detail go straight to the parent constructor, and getSummaryChart
 * returns a new BandcampSummaryChart.
 */
package com.bravaza.songkong.reports.bandcampreport;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.fixsongsreport.Chart;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryReportSection;
import com.bravaza.songlayer.Report;

public class BandcampSummaryReportSection extends FixSongsSummaryReportSection {

    public BandcampSummaryReportSection(Report events, AbstractTaskDetail detail) {
        super(events,detail);
    }

    protected Chart getSummaryChart()
    {
        return new BandcampSummaryChart();
    }

}
