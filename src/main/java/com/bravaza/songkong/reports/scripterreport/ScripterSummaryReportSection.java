/*
 * Summary section of the scripter report. It reuses the fix-songs summary and changes only the
 * chart, adding three bars from the global progress counters in this order: songs loaded, songs
 * saved, songs done.
 */
package com.bravaza.songkong.reports.scripterreport;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.fixsongsreport.Chart;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryReportSection;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.Report;

/**
 * Summary section of the report
 *
 *
 */
public class ScripterSummaryReportSection extends FixSongsSummaryReportSection
{
    /**
     * Constructor
     *
     * @param report
     * @param taskDetail
     */
    public ScripterSummaryReportSection(Report report,AbstractTaskDetail taskDetail)
    {
        super(report,taskDetail);

    }

    /**
     * Subclasses can add further bars to the chart.
     *
     * @param chart
     */
    @Override
    protected void addChartBars(Chart chart)
    {
        // Each counter is read once here, so the bars are a snapshot taken when the chart is
        // built.
        int songsLoaded = Counters.getFileLoaded().getCount();
        int songsDone = Counters.getDone().getCount();
        int songsSaved = Counters.getFileSaved().getCount();

        chart.addChartDataBar(songsLoaded, TextLabel.CHART_LOADED.getMsg());
        // In preview mode the saved bar keeps the same count and gets a different label, taken
        // from InfoMessage instead of TextLabel.
        if(!AbstractModifySongsController.isPreview())
        {
            chart.addChartDataBar(songsSaved, TextLabel.CHART_SAVED.getMsg());
        }
        else
        {
            chart.addChartDataBar(songsSaved, InfoMessage.MSG_SONGS_SAVED_IF_NOT_PREVIEW.getMsg());
        }
        chart.addChartDataBar(songsDone, TextLabel.CHART_DONE.getMsg());


    }




}
