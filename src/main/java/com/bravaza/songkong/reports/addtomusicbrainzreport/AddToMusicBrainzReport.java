/*
 * Adapts the fix-songs report to the add-to-MusicBrainz task. configureReport picks the section
 * pages, builds the header and pages, sets up the browse sections and writes the options page. The
 * summary uses its own section, no undo entry is offered, and the database record is typed
 * ADD_TO_MUSICBRAINZ. createStartOfReport stores the instance as current, and getInstance casts
 * current back, so it must follow that call.
 */
package com.bravaza.songkong.reports.addtomusicbrainzreport;

import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AddToMusicBrainzController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.reports.fixsongsreport.SpreadsheetReportSection;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.ui.MainWindow;

import j2html.tags.ContainerTag;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

public class AddToMusicBrainzReport extends FixSongsReport
{
    public AddToMusicBrainzReport(int currentReportId, AbstractTaskDetail taskDetail)
    {
        super(currentReportId,taskDetail);
    }

    public void configureReport() {
        try {
            // Each string is a page-name suffix; the empty string is the main page. The not-loaded
            // page is only added when some files failed to load.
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
            if(FailedToLoadFiles.getFiles().size()>0){
                sectionToCreate.add("_notloaded");
            }
            // Pages must exist before sections are set up and before the options writer looks up
            // "_options", which is present only because it was added to the set above.
            setupHeaderAndPages(sectionToCreate, taskDetail.getReportTitle(), createMenuItems(), false);

            //  BROWSE SONGS BY SECTIONS
            setupSections();

            //OPTIONS
            Writer options = getUTF8Writer(sections.get("_options"));
            new AddToMusicBrainzOptionsReportSection().outputOptions(options);
        }
        catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
     }

    protected void setupSummary() {
        summarySection = new AddToMusicBrainzSummaryReportSection(report,taskDetail);
    }

    public static void createStartOfReport(int currentReportId, AbstractTaskDetail taskDetail)
    {
        setCurrent(new AddToMusicBrainzReport(currentReportId,taskDetail));
    }

    public SpreadsheetReportSection getSpreadsheet(int maxProgress)
            throws IOException
    {
        // The spreadsheet is written under the report's base location, with maxProgress as its
        // share of progress.
        SpreadsheetReportSection srs = new SpreadsheetReportSection(getReportBase(), maxProgress);
        return srs;
    }

    public static AddToMusicBrainzReport getInstance()
    {
        // Throws ClassCastException if the current report was started by another report type.
        return (AddToMusicBrainzReport) current;
    }

    /**
     * Left empty so the report shows no way to undo the changes.
     */
    protected void reportIsModifiable(ContainerTag ul,Date endDate)
    {
        //Not undoable so do nothing
    }

    public void setReportDatabaseObject(Date endDate) {
        // Base folders come from the controller's file mapping, so that mapping should hold the
        // processed files when this runs.
        setReportDatabaseObject(false,ReportType.ADD_TO_MUSICBRAINZ, ReportsIndexPage.getBaseFoldersForReport((AddToMusicBrainzController.getFileMapping())),endDate);
    }
}
