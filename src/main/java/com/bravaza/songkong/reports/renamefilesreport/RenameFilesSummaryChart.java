/*
 * Fills the rename summary chart with three bars, loaded, renamed and done, taken from the global
 * Counters; only the renamed bar's label changes in preview mode.
 */
package com.bravaza.songkong.reports.renamefilesreport;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryChart;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

/**
 * Summary Chart for rename files
 */
public class RenameFilesSummaryChart extends FixSongsSummaryChart
{
    /**
     * Add Bars
     */
    @Override
    public void addBarsToChart()
    {
        // All three counts are read before any bar is added, so the bars reflect the same moment.
        int songsLoaded = Counters.getFileLoaded().getCount();
        int songsDone = Counters.getDone().getCount();
        int songsRenamed = Counters.getFileRenamed().getCount();
        addChartDataBar(songsLoaded, TextLabel.CHART_LOADED.getMsg());

        // In preview no file is actually renamed, so the renamed count is labelled with the
        // preview message instead.
        if(!AbstractModifySongsController.isPreview())
        {
            addChartDataBar(songsRenamed, TextLabel.CHART_RENAMED.getMsg());
        }
        else
        {
            addChartDataBar(songsRenamed, InfoMessage.MSG_SONGS_RENAMED_PREVIEW.getMsg());
        }

        addChartDataBar(songsDone, TextLabel.CHART_DONE.getMsg());
    }
}
