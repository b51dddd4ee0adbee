/*
 * Supplies the bars of the auto-edit summary chart from the global progress counters, adding
 * loaded, saved and done counts in that order.
 */
package com.bravaza.songkong.reports.autoedit;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.reports.fixsongsreport.Chart;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryReportSection;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.Report;

import java.io.IOException;

public class AutoEditSummaryReportSection extends FixSongsSummaryReportSection
{
    public AutoEditSummaryReportSection(Report report)
    {
        super(report);
    }


    /**
     * {@inheritDoc}
     *
     * @param chart
     * @throws IOException
     */
    @Override
    protected void addChartBars(Chart chart) throws IOException
    {
        int songsLoaded  = Counters.getFileLoaded().getCount();
        int songsDone = Counters.getDone().getCount();
        int songsSaved = Counters.getFileSaved().getCount();

        chart.addChartDataBar(songsLoaded,TextLabel.CHART_LOADED.getMsg());

        // In preview mode the saved bar keeps the same count but uses a different message in place
        // of the plain saved label.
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
