/*
 * Supplies the bars for the undo-changes summary chart, each drawn from a global progress counter
 * read when the chart is built: loaded, reverted, saved, renamed and done.
 */
package com.bravaza.songkong.reports.undochangesreport;

import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryChart;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

public class UndoChangesSummaryChart extends FixSongsSummaryChart
{
    @Override
    public void addBarsToChart()
    {
        int songsLoaded = Counters.getFileLoaded().getCount();
        // Counts songs that had changes reverted, shown as the second bar.
        int songsWithChanges = Counters.getRevertSongs().getCount();
        int songsSaved = Counters.getFileSaved().getCount();
        int songsRenamed = Counters.getFileRenamed().getCount();
        int songsDone = Counters.getDone().getCount();
        addChartDataBar(songsLoaded, TextLabel.CHART_LOADED.getMsg());
        // This label is a fixed English string and does not come from TextLabel like the others.
        addChartDataBar(songsWithChanges, "Changes");
        addChartDataBar(songsSaved, TextLabel.CHART_SAVED.getMsg());
        addChartDataBar(songsRenamed, TextLabel.CHART_RENAMED.getMsg());
        addChartDataBar(songsDone, TextLabel.CHART_DONE.getMsg());
    }

}
