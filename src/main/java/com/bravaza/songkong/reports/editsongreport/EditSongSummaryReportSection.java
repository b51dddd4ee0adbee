/*
 * Builds the summary card of the Edit Songs report from the global progress counters.
 * outputSummary first copies counter values and the base folder into the Report object. It then
 * builds a bar chart of loaded, saved, renamed and done songs, and a list sentence chosen from
 * those counts and the task monitor's state. The rendered card is written to the given writer,
 * which is then closed. summaryReport separately renders the start and end time card that
 * EditSongsReport appends to the main page when the report closes.
 */
package com.bravaza.songkong.reports.editsongreport;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.EditSongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.reports.fixsongsreport.Chart;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryReportSection;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.MessageTitle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.Report;

import j2html.tags.ContainerTag;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import static com.bravaza.songkong.util.Html.*;
import static j2html.TagCreator.*;

/**
 * Output summary section of Edit Songs report to html file
 */
public class EditSongSummaryReportSection extends FixSongsSummaryReportSection {

    public EditSongSummaryReportSection(Report report, AbstractTaskDetail taskDetail) {
        super(report,taskDetail);
    }

    /**
     * @return location of basefolder described in report.
     */
    protected String getBaseFolder() {
        // The base folders are derived from the Edit Songs controller's file mapping.
        return ReportsIndexPage.getBaseFoldersForReport(EditSongsController.getFileMapping());
    }

    /**
     * Add Bars to be displayed on chart
     *
     * @param chart
     */
    protected void addChartBars(Chart chart) {
        // Counters are read at call time, so the bars show progress as it stands when the summary
        // is written.
        int songsLoaded = Counters.getFileLoaded().getCount();
        int songsSaved = Counters.getFileSaved().getCount();
        int songsRenamed = Counters.getFileRenamed().getCount();
        int songsDone = Counters.getDone().getCount();

        chart.addChartDataBar(songsLoaded, TextLabel.CHART_LOADED.getMsg());
        chart.addChartDataBar(songsSaved, TextLabel.CHART_SAVED.getMsg());
        chart.addChartDataBar(songsRenamed, "Renamed");
        chart.addChartDataBar(songsDone, TextLabel.CHART_DONE.getMsg());
    }

    /**
     * Configure Report
     */
    protected void configureReport() {
        int songsLoaded = Counters.getFileLoaded().getCount();
        int songsDone = Counters.getDone().getCount();
        int songsSaved = Counters.getFileSaved().getCount();
        int songsRenamed = Counters.getFileRenamed().getCount();

        // Copies the counters and base folder into the shared Report object; outputSummary calls
        // this before building any HTML.
        report.setBaseFolder(getBaseFolder());
        report.setType(GeneralPreferences.getInstance().getReportType());
        report.setLoaded(songsLoaded);
        report.setSaved(songsSaved);
        report.setCompleted(songsDone);
    }

    /**
     * Output information about how many songs were loaded and how many were done
     *
     * @throws IOException
     */
    private ContainerTag outputSongCountSummary() throws IOException {
        int songsLoaded = Counters.getFileLoaded().getCount();
        int songsDone = Counters.getDone().getCount();
        int songsAlreadyMatched = Counters.getAlreadyMatched().getCount();

        // There are three outcomes: nothing loaded, everything loaded is done, or a partial run.
        // For example, loaded 10 and done 10 gives the done message with 10, while loaded 10, done
        // 6 and already matched 2 gives a partial message with 4.
        ContainerTag ul = ul();

        //No files were selected in GUI must have been an error all errors are reported separately
        if (songsLoaded == 0) {
            // With no songs loaded, the file information comes before the message; the other
            // branches put it after.
            outputFileInfo(ul);
            ul.with(li(InfoMessage.MSG_NO_SONGS_LOADED.getMsg()));
        } else if (songsDone >= songsLoaded) {
            // Because of >=, a done count above the loaded count also takes this branch, and the
            // number shown is songsLoaded.
            ul.with(li(InfoMessage.MSG_SONGS_DONE.getMsg(songsLoaded)));
            outputFileInfo(ul);
        } else {
            // In a partial run, a global message selects the error wording, a user cancel selects
            // the plain wording, and anything else selects the unreported-error wording. Each
            // reports done minus already matched.
            if (SongKong.taskMonitor.isGlobalMessage()) {
                ul.with(li(InfoMessage.MSG_SONGS_LOADED_DONE_ERROR.getMsg(songsDone-songsAlreadyMatched)));
            } else if (SongKong.taskMonitor.isUserCancelled()) {
                ul.with(li(InfoMessage.MSG_SONGS_LOADED_DONE.getMsg(songsDone-songsAlreadyMatched)));
            } else {
                ul.with(li(InfoMessage.MSG_SONGS_LOADED_DONE_UNREPORTED_ERROR.getMsg(songsDone-songsAlreadyMatched)));
            }
            outputFileInfo(ul);
        }
        return ul;
    }

    /**
     * Order matters: configureReport updates the Report first, then the chart is built and given
     * its bars before its JavaScript function is generated into sb.
     */
    public void outputSummary(InfoMessage sectionTitle, InfoMessage tooltip, Writer fw) {
        try {
            configureReport();
            // Summary
            progressChart = new Chart();
            progressChart.constructBarChart();
            addChartBars(progressChart);

            ContainerTag chartFunctions = div();
            // The chart library is loaded by a path relative to the report page.
            chartFunctions.with(script().withSrc("../style/canvasjs.min.js"));
            StringBuilder sb = new StringBuilder();
            progressChart.createBarChartJavascriptFunction(sb, false);
            chartFunctions.with(rawHtml(sb.toString()));

            // Both tooltip and sectionTitle may be null: a null tooltip drops the info alert, and
            // a null title leaves the card header without a heading.
            String tooltipMsg = null;
            if (tooltip != null) {
                tooltipMsg = tooltip.getMsg();
            }

            // outputSongCountSummary runs while this tree is built, so an IOException it throws is
            // handled by the catch below.
            ContainerTag card =
                    div(iff(tooltipMsg != null, BSAlert.getInfoAlert(tooltipMsg)),
                            BSCard.getCard(
                                    BSCard.getCardHeader(
                                            iff(sectionTitle != null, sectionTitle != null ? h3(sectionTitle.getMsg()) : null))
                                    ,
                                    BSCard.getCardBody(
                                            h4(TextLabel.CHART_TITLE.getMsg())
                                            , chartFunctions,
                                            outputSongCountSummary(),
                                            progressChart.outputChart()
                                    )));
            fw.write(rendern(card));
            // This closes the caller's writer, so nothing more can be written through it
            // afterwards.
            fw.close();
        } catch (IOException ioe) {
            // The failure is logged, and a popup is queued on the Swing event thread only when a
            // display exists; the exception is then rethrown unchecked.
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            if (! GraphicsEnvironment.isHeadless()) {
                SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer(InfoMessage.MSG_REPORT_CREATION_ERROR.getMsg(ioe.getMessage()), MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
            }
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Output a report at the end of the SummarySection giving start and end time
     *
     * @param startDate
     * @return
     */
    public ContainerTag summaryReport(int currentReportId, Date startDate, Date endDate) {

        ContainerTag ul = ul();
        // Each line embeds the bold report id and a date formatted with dfHtml as raw HTML inside
        // the message text.
        ul.with(li(rawHtml(InfoMessage.MSG_FIX_SONGS_REPORT_STARTED.getMsg(makeBold(currentReportId), makeBold(dfHtml.format(startDate))))));
        ul.with(li(rawHtml(InfoMessage.MSG_FIX_SONGS_FINISH_REPORT.getMsg(makeBold(currentReportId),makeBold(dfHtml.format(endDate))))));
        ContainerTag card = BSCard.getCard(BSCard.getCardBody(ul));
        return card;
    }
}
