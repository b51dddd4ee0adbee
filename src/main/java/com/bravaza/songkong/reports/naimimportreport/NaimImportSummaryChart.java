/*
 * Supplies the bars of the Naim import summary chart from the global counters, in the order
 * loaded, Naim-matched, saved, done. In preview mode the saved bar keeps its count but is labelled
 * as the songs that would be saved outside preview.
 */
package com.bravaza.songkong.reports.naimimportreport;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryChart;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

/**
 * Naim Summary Chart
 */
public class NaimImportSummaryChart extends FixSongsSummaryChart
{

    @Override
    public void addBarsToChart()
    {
        int songsLoaded          = Counters.getFileLoaded().getCount();
        int songsDone            = Counters.getDone().getCount();
        // The Naim bar shows the AllMusicGuide match counter, labelled CHART_NAIM.
        int songsMatchedToAmg    = Counters.getSongMatchedAllMusicGuide().getCount();
        int songsSaved           = Counters.getFileSaved().getCount();

        addChartDataBar(songsLoaded, TextLabel.CHART_LOADED.getMsg());
        addChartDataBar(songsMatchedToAmg, TextLabel.CHART_NAIM.getMsg());
        // Only the label changes between preview and normal runs; the same saved count is used for
        // both.
        if (!AbstractModifySongsController.isPreview())
        {
            addChartDataBar(songsSaved, TextLabel.CHART_SAVED.getMsg());
        }
        else
        {
            addChartDataBar(songsSaved, InfoMessage.MSG_SONGS_SAVED_IF_NOT_PREVIEW.getMsg());
        }
        addChartDataBar(songsDone, TextLabel.CHART_DONE.getMsg());
    }
}
