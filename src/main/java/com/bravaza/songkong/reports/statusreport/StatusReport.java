/*
 * Configures the status form of the fix-songs report. configureReport chooses the page keys, sets
 * up header and pages, builds the status-specific section objects, then writes the options page.
 * createStartOfReport stores a new instance as the shared current report, and getInstance casts
 * that shared value back. The grouping sections call StatusReport.getInstance() in their
 * constructors, so createStartOfReport must run before configureReport. setReportDatabaseObject
 * records the report under the STATUS_REPORT type.
 */
package com.bravaza.songkong.reports.statusreport;

import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.StatusReportController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.reports.fixsongsreport.SpreadsheetReportSection;
import com.bravaza.songkong.reports.fixsongsreport.StatusReportSpreadsheetSection;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.ui.MainWindow;

import j2html.tags.ContainerTag;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

public class StatusReport extends FixSongsReport
{
    public StatusReport(int currentReportId, AbstractTaskDetail taskDetail)
    {
        super(currentReportId,taskDetail);
    }

    /**
     * Write Header
     */
    @Override
    public void configureReport()
    {
        try
        {
            // Each string is a section key suffix handed to setupHeaderAndPages. The _options key
            // is read back from sections further down, after page setup has run with this set.
            Set<String> sectionToCreate = new HashSet<>();
            sectionToCreate.add("");
            sectionToCreate.add("_byartistalbum");
            sectionToCreate.add("_byalbum");
            sectionToCreate.add("_bycomposerwork");
            sectionToCreate.add("_byfolder");
            sectionToCreate.add("_musicbrainz");
            sectionToCreate.add("_musicbrainz_recording");
            sectionToCreate.add("_discogs");
            sectionToCreate.add("_naim");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");
            // The not-loaded page is requested only when at least one file failed to load, so a
            // run with no load failures gets no such page.
            if(FailedToLoadFiles.getFiles().size()>0)
            {
                sectionToCreate.add("_notloaded");
            }
            // Header and page setup runs before setupSections and before the options writer is
            // taken, because the options page is fetched from sections afterwards.
            setupHeaderAndPages(sectionToCreate, taskDetail.getReportTitle(), createMenuItems(),false);
            setupSections();

            Writer options = getUTF8Writer(sections.get("_options"));
            new StatusReportOptionsReportSection().outputOptions(options);
        }
        catch (IOException ioe)
        {
            // The IOException is logged and rethrown unchecked. StatusReportCreator calls
            // configureReport inside a try whose catch of Exception logs it and then moves on to
            // the finally block.
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     *  Setup Summary
     */
    @Override
    protected void setupSummary()
    {
        // Replaces the parent's summary with the status summary, built from the inherited report
        // and task detail fields.
        summarySection = new StatusReportSummaryReportSection(this.report,this.taskDetail);
    }

    @Override
    protected void setupSections()
    {
        // The summary is set first. The four grouping constructors read
        // StatusReport.getInstance().getMenuItems(), so the shared current report must already
        // hold this instance. The folder section takes reportBase before the id, unlike the other
        // three.
        setupSummary();
        songDetailsSection    = new StatusReportSongDetailsSection(currentReportId, getReportBase(),taskDetail);
        byArtistAlbumSection  = new StatusReportByArtistAlbumSection(currentReportId, getReportBase());
        byAlbumSection        = new StatusReportByAlbumSection(currentReportId, getReportBase());
        byComposerWorkSection = new StatusReportByComposerWorkSection(currentReportId, getReportBase());
        byFolderSection       = new StatusReportByFolderSection(getReportBase(),currentReportId);
    }

    /**
     * Left empty, so the status report adds nothing to the given list for modifiable reports.
     */
    @Override
    protected void reportIsModifiable(ContainerTag ul,Date endDate)
    {

    }

    /**
     * Create Start of Report
     */
    @SuppressWarnings("Deprecation")
    public static void createStartOfReport(int currentReportId,AbstractTaskDetail taskDetail)
    {
        // Overwrites the shared current report, and getInstance returns this value until the next
        // call.
        setCurrent(new StatusReport(currentReportId,taskDetail));
    }

    @Override
    public SpreadsheetReportSection getSpreadsheet(int maxProgress) throws IOException
    {
        // Built from the report base and the given progress share; StatusReportCreator passes 10.
        SpreadsheetReportSection srs = new StatusReportSpreadsheetSection(getReportBase(),maxProgress);
        return srs;
    }

    /**
     * createStartOfReport must be called before calling getInstance
     *
     * @return the current status report
     */
    public static StatusReport getInstance()
    {
        // The cast fails with ClassCastException if the shared current report holds another
        // FixSongsReport subtype.
        return (StatusReport)current;
    }

    /**
     * Creates a new entry in the database
     */
    @Override
    public void setReportDatabaseObject(Date endDate)
    {
        // Base folders come from the controller's file mapping at the moment this runs, and the
        // first argument is false.
        setReportDatabaseObject(false,ReportType.STATUS_REPORT, ReportsIndexPage.getBaseFoldersForReport(StatusReportController.getFileMapping()),endDate);
    }
}
