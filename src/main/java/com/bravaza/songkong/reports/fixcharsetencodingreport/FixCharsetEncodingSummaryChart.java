/*
 * Builds the summary chart for a charset-fix run from three global counters: files loaded, files
 * saved and songs done. The saved bar is always charted, but in preview mode it is labelled with a
 * different message.
 */
package com.bravaza.songkong.reports.fixcharsetencodingreport;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryChart;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

public class FixCharsetEncodingSummaryChart extends FixSongsSummaryChart
{
    /**
     * Add data bars to chart relating to load and save details
     */
    @Override
    public void addBarsToChart()
    {
        // The three counts are read once when the chart is built, so later changes to the counters
        // do not reach this chart.
        int songsLoaded = Counters.getFileLoaded().getCount();
        int songsDone = Counters.getDone().getCount();
        int songsSaved = Counters.getFileSaved().getCount();

        addChartDataBar(songsLoaded, TextLabel.CHART_LOADED.getMsg());
        // In preview mode the saved count is still charted, but under the
        // MSG_SONGS_SAVED_IF_NOT_PREVIEW message instead of the plain saved label.
        if(!AbstractModifySongsController.isPreview())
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
