/*
 * Fills the Bandcamp summary chart with four bars in order: songs loaded, songs matched on
 * Bandcamp, songs saved and songs done, each read from the global counters.
 */
package com.bravaza.songkong.reports.bandcampreport;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryChart;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

public class BandcampSummaryChart extends FixSongsSummaryChart
{
    @Override
    public void addBarsToChart() {
        int songsLoaded = Counters.getFileLoaded().getCount();
        int songsDone = Counters.getDone().getCount();
        int songsMatched = Counters.getSongBandcamp().getCount();
        int songsSaved = Counters.getFileSaved().getCount();

        addChartDataBar(songsLoaded, TextLabel.CHART_LOADED.getMsg());
        addChartDataBar(songsMatched, TextLabel.CHART_BANDCAMP.getMsg());
        // In preview the saved count is still charted, but under a label stating songs would be
        // saved when not previewing, rather than the plain saved label.
        if (!AbstractModifySongsController.isPreview()) {
            addChartDataBar(songsSaved, TextLabel.CHART_SAVED.getMsg());
        } else {
            addChartDataBar(songsSaved, InfoMessage.MSG_SONGS_SAVED_IF_NOT_PREVIEW.getMsg());
        }
        addChartDataBar(songsDone, TextLabel.CHART_DONE.getMsg());
    }
}
