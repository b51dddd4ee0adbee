/*
 * Supplies the MetaGrater summary chart with three bars, songs loaded, saved and done, read from
 * global counters when the chart is built.
 */
package com.bravaza.songkong.reports.metagraterreport;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.fixsongsreport.Chart;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryReportSection;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.Report;

public class MetaGraterSummaryReportSection extends FixSongsSummaryReportSection  {

    public MetaGraterSummaryReportSection(Report report,AbstractTaskDetail taskDetail) {
        super(report,taskDetail);
    }

     @Override
    protected void addChartBars(Chart chart)
    {
        // The counts are read once per call, so the bars are a snapshot at report time.
        int songsLoaded    = Counters.getFileLoaded().getCount();
        int songsDone      = Counters.getDone().getCount();
        int songsSaved     = Counters.getFileSaved().getCount();

        chart.addChartDataBar(songsLoaded,TextLabel.CHART_LOADED.getMsg());
        // In preview the saved count is still charted, but it is labelled as songs that would be
        // saved outside preview.
        if(!AbstractModifySongsController.isPreview())
        {
            chart.addChartDataBar(songsSaved,TextLabel.CHART_SAVED.getMsg());
        }
        else
        {
            chart.addChartDataBar(songsSaved,InfoMessage.MSG_SONGS_SAVED_IF_NOT_PREVIEW.getMsg());
        }
        chart.addChartDataBar(songsDone,TextLabel.CHART_DONE.getMsg());
    }
}
