/*
 * Base for a report's summary section, holding the report, its task detail and three chart slots,
 * while subclasses supply configuration, the base folder for page resources, chart bars and the
 * HTML summary and completeness sections built with j2html. addTab is the only shared HTML helper,
 * producing a navigation tab item for a given id.
 */
package com.bravaza.songkong.reports;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.fixsongsreport.ArtworkCompletenessChart;
import com.bravaza.songkong.reports.fixsongsreport.Chart;
import com.bravaza.songkong.reports.fixsongsreport.CompletenessChart;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songlayer.Report;

import j2html.tags.ContainerTag;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;

public abstract class AbstractSummaryReportSection
{
    protected Chart progressChart;
    protected CompletenessChart completenessChart;
    protected ArtworkCompletenessChart artworkCompletenessChart;
    protected Report report;
    protected AbstractTaskDetail taskDetail;
    /**
     * Each section gets its own medium date-and-time formatter in the default locale.
     */
    protected DateFormat dfHtml = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

    protected ContainerTag addTab(String tabTitle, String tabId, boolean isActive, boolean isWarning)
    {
        // The link targets the pane id and the tab gets the id plus "_tab", so id "summary" gives
        // "#summary" and "summary_tab".
        return BSNav.createTabItem(tabTitle, "#" + tabId, tabId + "_tab", isActive, isWarning);
    }

    public AbstractSummaryReportSection(Report report, AbstractTaskDetail taskDetail)
    {
        // Only stores its arguments; configureReport is not called here, so configuration happens
        // only when a subclass or caller invokes it.
        this.report = report;
        this.taskDetail = taskDetail;
    }

    /**
     * Obtains resources relative to html pages containing reports
     *
     * @return
     */
    protected abstract String getBaseFolder();

    /**
     * Configure the  report
     */
    protected abstract void configureReport();

    /**
     * Return the report
     *
     * @return
     */
    public Report getReport()
    {
        return report;
    }

    /**
     * Replaces the report after construction; the task detail stays unchanged.
     */
    public void setReport(Report report)
    {
        this.report = report;
    }

    protected abstract void addChartBars(Chart chart) throws IOException;

    /**
     * Output Summary section of report
     *
     * @param title
     * @param sectionName
     * @param summaryWriter
     */
    public abstract void outputSummary(InfoMessage title, InfoMessage sectionName, Writer summaryWriter
    );

    protected abstract ContainerTag getSummary();

    /**
     * Create html section showing metadata completeness
     *
     * @param outputGraphics
     * @return
     */
    protected abstract ContainerTag getMetadataCompleteness(boolean outputGraphics);

    protected abstract ContainerTag getArtworkMetadataCompleteness();

    protected abstract Chart getSummaryChart();

    /**
     * Overall completeness Chart
     *
     * @return
     */
    protected abstract CompletenessChart getCompletenessChart();

    /**
     * Complete artwork Chart
     *
     * @return
     */
    protected abstract ArtworkCompletenessChart getArtworkCompletenessChart();
}
