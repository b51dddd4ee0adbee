/*
 * Supplies the summary chart for an auto-edit report: three bars, in the order loaded, saved and
 * done, each read from the global counters at the time the chart is built.
 */
package com.bravaza.songkong.reports.autoeditreport;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.fixsongsreport.Chart;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryReportSection;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.Report;

public class AutoEditSummaryReportSection extends FixSongsSummaryReportSection
{
    public AutoEditSummaryReportSection(Report report, AbstractTaskDetail taskDetail) {
        super(report, taskDetail);
    }

    @Override
    protected void addChartBars(Chart chart) {
        int songsLoaded = Counters.getFileLoaded().getCount();
        int songsDone = Counters.getDone().getCount();
        int songsSaved = Counters.getFileSaved().getCount();
        chart.addChartDataBar(songsLoaded, TextLabel.CHART_LOADED.getMsg());
        // In preview mode the saved count is still charted, but under a label saying songs would
        // be saved when not previewing instead of the plain saved label.
        if (!AbstractModifySongsController.isPreview()) {
            chart.addChartDataBar(songsSaved, TextLabel.CHART_SAVED.getMsg());
        }
        else {
            chart.addChartDataBar(songsSaved, InfoMessage.MSG_SONGS_SAVED_IF_NOT_PREVIEW.getMsg());
        }
        chart.addChartDataBar(songsDone, TextLabel.CHART_DONE.getMsg());
    }

}
