/*
 * Report for applying a previously made preview, built on the fix-songs report. configureReport
 * first picks the title, summary section and options section of the previewed task from
 * taskDetail's report type. It then creates a fixed set of section pages under a combined title,
 * sets up the sections, and writes the options page. getInstance casts the static current report,
 * so it only returns this class after createStartOfReport has set it. The database record is saved
 * with the APPLY_LAST_PREVIEW type whatever the previewed task was.
 */
package com.bravaza.songkong.reports.applylastpreview;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AutoEditTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.BandcampTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.FixCharsetEncodingTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.FixSongsTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MatchAlbumTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MetaGraterTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.NaimImportTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.RenameFilesTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.ScripterTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.UndoChangesTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.WatchSongsTaskDetail;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.autoeditreport.AutoEditOptionsReportSection;
import com.bravaza.songkong.reports.autoeditreport.AutoEditSummaryReportSection;
import com.bravaza.songkong.reports.bandcampreport.BandcampOptionsReportSection;
import com.bravaza.songkong.reports.bandcampreport.BandcampSummaryReportSection;
import com.bravaza.songkong.reports.fixcharsetencodingreport.FixCharsetEncodingOptionsReportSection;
import com.bravaza.songkong.reports.fixcharsetencodingreport.FixCharsetEncodingSummaryReportSection;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsOptionsReportSection;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryReportSection;
import com.bravaza.songkong.reports.matchalbumreport.MatchAlbumOptionsReportSection;
import com.bravaza.songkong.reports.metagraterreport.MetaGraterOptionsReportSection;
import com.bravaza.songkong.reports.metagraterreport.MetaGraterSummaryReportSection;
import com.bravaza.songkong.reports.naimimportreport.NaimImportOptionsReportSection;
import com.bravaza.songkong.reports.naimimportreport.NaimImportSummaryReportSection;
import com.bravaza.songkong.reports.renamefilesreport.RenameFilesOptionsReportSection;
import com.bravaza.songkong.reports.renamefilesreport.RenameFilesSummaryReportSection;
import com.bravaza.songkong.reports.scripterreport.ScripterOptionsReportSection;
import com.bravaza.songkong.reports.scripterreport.ScripterSummaryReportSection;
import com.bravaza.songkong.reports.undochangesreport.UndoChangesOptionsReportSection;
import com.bravaza.songkong.reports.undochangesreport.UndoChangesSummaryReportSection;
import com.bravaza.songkong.reports.watchsongsreport.WatchSongsOptionsReportSection;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.ui.MainWindow;

import j2html.tags.ContainerTag;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import static com.bravaza.songkong.server.bootstrap.BSNav.bsCollapse;
import static com.bravaza.songkong.server.bootstrap.BSNav.bsNavBarCollapse;
import static com.bravaza.songkong.text.InfoMessage.MSG_MATCHED;
import static com.bravaza.songkong.text.InfoMessage.MSG_REPORT_SUMMARY_DISCOGS;
import static com.bravaza.songkong.text.InfoMessage.MSG_REPORT_SUMMARY_MUSICBRAINZ;
import static com.bravaza.songkong.text.InfoMessage.MSG_REPORT_SUMMARY_MUSICBRAINZ_RECORDING;
import static com.bravaza.songkong.text.TextLabel.PARSE_AMG_NAME;
import static j2html.TagCreator.div;
import static j2html.TagCreator.li;
import static j2html.TagCreator.ul;

/**
 * Report from a preview
 */
public class ApplyPreviewReport extends FixSongsReport {

    /**
     * Title of the orginal preview
     */
    private String secondaryTitle = "";

    /**
     * Null until workOutSecondaryDetails matches a report type. outputOptions dereferences it,
     * which is why configureReport calls workOutSecondaryDetails before outputOptions.
     */
    private FixSongsOptionsReportSection optionsSection;

    public static ApplyPreviewReport getInstance() {
        // The cast throws ClassCastException if the current report is of another kind.
        return (ApplyPreviewReport) current;
    }

    public ApplyPreviewReport(int currentReportId, AbstractTaskDetail taskDetail) {
        super(currentReportId, taskDetail);
    }

    public static void createStartOfReport(int currentReportId, AbstractTaskDetail taskDetail) {
        try {
            // Any exception thrown during construction is logged and swallowed, so the current
            // report is left as it was before the call.
            setCurrent(new ApplyPreviewReport(currentReportId, taskDetail));
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    @Override
    public void outputOptions() {
        // Writes into the "_options" page that setupHeaderAndPages created, so this only works
        // once that page exists in sections.
        Writer options = getUTF8Writer(sections.get("_options"));
        optionsSection.outputOptions(options);
    }

    /**
     * Set the title, summary section and options section for the task that was previewed
     */
    private void workOutSecondaryDetails() {
        // Each branch builds a fresh task detail only to read its title. MATCH_ALBUM and
        // WATCH_SONGS reuse the fix-songs summary with their own options sections, and
        // REVERT_SONGS passes a new empty list to its summary. Any other type leaves
        // secondaryTitle empty and both sections unchanged.
        if (taskDetail.getReportType() == ReportType.AUTO_EDIT) {
            secondaryTitle = new AutoEditTaskDetail().getTitle();
            summarySection = new AutoEditSummaryReportSection(report, taskDetail);
            optionsSection = new AutoEditOptionsReportSection();
        } else if (taskDetail.getReportType() == ReportType.BANDCAMP) {
            secondaryTitle = new BandcampTaskDetail().getTitle();
            summarySection = new BandcampSummaryReportSection(report, taskDetail);
            optionsSection = new BandcampOptionsReportSection();
        } else if (taskDetail.getReportType() == ReportType.INCORRECT_ENCODING) {
            secondaryTitle = new FixCharsetEncodingTaskDetail().getTitle();
            summarySection = new FixCharsetEncodingSummaryReportSection(report, taskDetail);
            optionsSection = new FixCharsetEncodingOptionsReportSection();
        } else if (taskDetail.getReportType() == ReportType.FIX_SONGS) {
            secondaryTitle = new FixSongsTaskDetail().getTitle();
            summarySection = new FixSongsSummaryReportSection(report, taskDetail);
            optionsSection = new FixSongsOptionsReportSection();
        } else if (taskDetail.getReportType() == ReportType.MATCH_ALBUM) {
            secondaryTitle = new MatchAlbumTaskDetail().getTitle();
            summarySection = new FixSongsSummaryReportSection(report, taskDetail);
            optionsSection = new MatchAlbumOptionsReportSection();
        } else if (taskDetail.getReportType() == ReportType.META_GRATER) {
            secondaryTitle = new MetaGraterTaskDetail().getTitle();
            summarySection = new MetaGraterSummaryReportSection(report, taskDetail);
            optionsSection = new MetaGraterOptionsReportSection();
        } else if (taskDetail.getReportType() == ReportType.NAIM_IMPORT) {
            secondaryTitle = new NaimImportTaskDetail().getTitle();
            summarySection = new NaimImportSummaryReportSection(report, taskDetail);
            optionsSection = new NaimImportOptionsReportSection();
        } else if (taskDetail.getReportType() == ReportType.RENAME_FILES) {
            secondaryTitle = new RenameFilesTaskDetail().getTitle();
            summarySection = new RenameFilesSummaryReportSection(report, taskDetail);
            optionsSection = new RenameFilesOptionsReportSection();
        } else if (taskDetail.getReportType() == ReportType.SCRIPTER) {
            secondaryTitle = new ScripterTaskDetail().getTitle();
            summarySection = new ScripterSummaryReportSection(report, taskDetail);
            optionsSection = new ScripterOptionsReportSection();
        } else if (taskDetail.getReportType() == ReportType.REVERT_SONGS) {
            secondaryTitle = new UndoChangesTaskDetail().getTitle();
            summarySection = new UndoChangesSummaryReportSection(report, ul(), taskDetail);
            optionsSection = new UndoChangesOptionsReportSection();
        } else if (taskDetail.getReportType() == ReportType.WATCH_SONGS) {
            secondaryTitle = new WatchSongsTaskDetail().getTitle();
            summarySection = new FixSongsSummaryReportSection(report, taskDetail);
            optionsSection = new WatchSongsOptionsReportSection();
        }
    }

    @Override
    public void configureReport() {
        try {
            // Order matters: the secondary title must be known before setupHeaderAndPages uses it,
            // and outputOptions comes last because it needs both the options section and the
            // "_options" page.
            workOutSecondaryDetails();
            Set<String> sectionToCreate = new HashSet<>();
            // The empty key stands for the main page and each other key is a page-name suffix; the
            // HashSet keeps one entry per page and gives no ordering.
            sectionToCreate.add("");
            sectionToCreate.add("_byartistalbum");
            sectionToCreate.add("_byalbum");
            sectionToCreate.add("_bycomposerwork");
            sectionToCreate.add("_byfolder");
            sectionToCreate.add("_musicbrainz");
            sectionToCreate.add("_naim");
            sectionToCreate.add("_musicbrainz_recording");
            sectionToCreate.add("_discogs");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");
            // The full title becomes the report title, a colon, then the previewed task's title.
            // If no type matched, the title ends in a bare colon.
            setupHeaderAndPages(sectionToCreate, ":" + secondaryTitle);
            setupSections();
            outputOptions();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            // The IOException is logged and then rethrown unchecked, so callers see the failure as
            // a RuntimeException.
            throw new RuntimeException(ioe);
        }
    }

    protected void setupHeaderAndPages(Set<String> sectionToCreate, String appliedTaskName) throws IOException {
        // The preview flag comes from AbstractModifySongsController's static state rather than
        // from this report.
        setupHeaderAndPages(sectionToCreate, taskDetail.getReportTitle() + appliedTaskName, createMenuItems(), AbstractModifySongsController.isPreview());
    }

    /**
     * Left empty because the summary section is chosen in workOutSecondaryDetails instead.
     */
    @Override
    protected void setupSummary() {
        //This is not used just overridden
    }

    @Override
    protected ContainerTag createMenuItems() {
        // Builds the navbar in this menu order and stores it in menuItems as well as returning it.
        menuItems = div(ul(summaryMenu(), browseMenu(), matchedMenu(), optionsMenu(), errorsMenu(), failedMenu(),
                spreadsheetMenu(), outputCancelReportLink()).withClasses("navbar-nav")).withId("navbarContent")
                .withClasses(bsCollapse(), bsNavBarCollapse());
        return menuItems;
    }

    @Override
    public void setReportDatabaseObject(Date endDate) {
        // Base folders are derived from the controller's current file mapping, so the saved record
        // follows that shared state.
        setReportDatabaseObject(AbstractModifySongsController.isPreview(), ReportType.APPLY_LAST_PREVIEW, ReportsIndexPage.getBaseFoldersForReport(AbstractModifySongsController.getFileMapping()), endDate);
    }

    @Override
    protected ContainerTag matchedMenu() {
        // The dropdown links to four pages that configureReport always creates. The anchor id is
        // repeated in aria-labelledby to tie the menu to its toggle.
        return li(menuAnchor("matchedDropDownmenuLink", MSG_MATCHED), div(
                menuAnchorItem(getSectionFileName("_musicbrainz"), MSG_REPORT_SUMMARY_MUSICBRAINZ),
                menuAnchorItem(getSectionFileName("_discogs"), MSG_REPORT_SUMMARY_DISCOGS),
                menuAnchorItem(getSectionFileName("_musicbrainz_recording"), MSG_REPORT_SUMMARY_MUSICBRAINZ_RECORDING),
                menuAnchorItem(getSectionFileName("_naim"), PARSE_AMG_NAME)
        ).withClass("dropdown-menu").attr("aria-labelledby", "matchedDropDownmenuLink"))
                .withClasses("nav-item", BSNav.bsDropdown());
    }
}
