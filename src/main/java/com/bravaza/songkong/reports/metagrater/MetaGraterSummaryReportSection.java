/*
 * Supplies the summary chart bars for this report from the global song counters: songs loaded,
 * saved and done, three bars in that order. It overrides the chart bars of the fix-songs summary
 * section.
 */
package com.bravaza.songkong.reports.metagrater;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.reports.fixsongsreport.Chart;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryReportSection;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.Report;

import java.io.IOException;

public class MetaGraterSummaryReportSection extends FixSongsSummaryReportSection
{


    public MetaGraterSummaryReportSection(Report report)
    {
        super(report);
    }

    protected void addChartBars(Chart chart) throws IOException
    {
        // All three counts are read once, before any bars are added.
        int songsLoaded = Counters.getFileLoaded().getCount();
        int songsDone = Counters.getDone().getCount();
        int songsSaved = Counters.getFileSaved().getCount();

        //Track Counts
        chart.addChartDataBar(songsLoaded, TextLabel.CHART_LOADED.getMsg());
        // The saved bar always shows the file-saved count, but in preview mode it gets a label
        // saying the songs would be saved if this were not a preview.
        if(!AbstractModifySongsController.isPreview())
        {
            chart.addChartDataBar(songsSaved, TextLabel.CHART_SAVED.getMsg());
        }
        else
        {
            chart.addChartDataBar(songsSaved,InfoMessage.MSG_SONGS_SAVED_IF_NOT_PREVIEW.getMsg());
        }

        chart.addChartDataBar(songsDone, TextLabel.CHART_DONE.getMsg());

    }
}
