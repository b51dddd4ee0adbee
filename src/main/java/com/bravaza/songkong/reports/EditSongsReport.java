/*
 * Lays out the Edit Songs report and finishes it. createNew stores an instance as the shared
 * current report and saves its id and type to preferences. configureReport then builds the section
 * objects, the section pages and the navigation menu. A creator fetches each section through its
 * getter, which first hands the section its progress share and, for browse sections, the grouped
 * song summaries it renders. closeReport stores the database record, writes the summary and ends
 * every section page, so it must come after all sections have written their content. The getters
 * and getSummarySection depend on configureReport having run, because the fields stay null until
 * then.
 */
package com.bravaza.songkong.reports;

import com.google.common.collect.Table;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.ReportType;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.toplevelanalyzer.EditSongsController;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.editsongreport.EditByAlbumSection;
import com.bravaza.songkong.reports.editsongreport.EditByArtistAlbumSection;
import com.bravaza.songkong.reports.editsongreport.EditByFolderSection;
import com.bravaza.songkong.reports.editsongreport.EditSongDetailsSection;
import com.bravaza.songkong.reports.editsongreport.EditSongSummaryReportSection;
import com.bravaza.songkong.reports.fixsongsreport.SpreadsheetReportSection;
import com.bravaza.songkong.reports.fixsongsreport.SummaryReportSection;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.NavbarHelper;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import static j2html.TagCreator.a;
import static j2html.TagCreator.div;
import static j2html.TagCreator.iff;
import static j2html.TagCreator.li;
import static j2html.TagCreator.rawHtml;
import static j2html.TagCreator.script;
import static j2html.TagCreator.ul;

/**
 * Manages layout (and creating table of contents) of Edit Songs Report
 * <p/>
 * See {@code AbstractReport}
 */
public class EditSongsReport extends AbstractReport {

    /**
     * Declared with the general summary type, but the only assignment, in configureReport, stores
     * an EditSongSummaryReportSection, and getSummarySection relies on that.
     */
    private SummaryReportSection summarySection;

    private EditByArtistAlbumSection byArtistAlbumSection;

    private EditByAlbumSection byAlbumSection;

    private EditByFolderSection byFolderSection;

    /**
     * configureReport assigns an EditSongDetailsSection here. After the creator runs its call(),
     * the creator reads the artist-album and folder summaries from it for the browse sections.
     */
    private SongDetailsSection songDetailsSection;

    public EditSongSummaryReportSection getSummarySection() {
        // The cast holds once configureReport has run. Before that the field is null, and this
        // returns null.
        return (EditSongSummaryReportSection) summarySection;
    }

    /**
     * @return sections filename-prefix
     */
    @Override
    protected String getReportBase() {
        // The localized report name becomes the prefix handed to each section constructor. The
        // menu also uses it for the summary page (base + ".html") and the spreadsheet (base +
        // "_spreadsheet.xlsx").
        return super.getReportBase(InfoMessage.MSG_EDIT_SONGS_REPORT.getMsg());
    }

    /**
     * Create report based in currentReportId
     *
     * @param currentReportId
     */
    public static void createNew(int currentReportId) {
        // Replaces the shared current report, so getInstance returns this instance from now on.
        // The id and the EDIT_SONGS type are then written to preferences and saved.
        current = new EditSongsReport(currentReportId);
        GeneralPreferences.getInstance().setCurrentReport(currentReportId);
        GeneralPreferences.getInstance().setReportType(ReportType.EDIT_SONGS);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
        MainWindow.logger.warning("EditSongsReportInit:" + currentReportId);
        MainWindow.userInfoLogger.severe("EditSongsReportInit:" + currentReportId);
    }

    /**
     * Construct start of new report  indexed by currentReportId
     *
     * @param currentReportId
     */
    public EditSongsReport(int currentReportId) {
        super(currentReportId);
    }


    /**
     * Configure the layout of the report page, creating sections etc
     */
    @Override
    public void configureReport() {
        try {
            // Holds the suffixes of the section pages that setupHeaderAndPages creates. A Set
            // keeps each suffix once.
            Set<String> sectionToCreate = new HashSet<String>();


            sectionToCreate.add("");
            sectionToCreate.add("_byartistalbum");
            sectionToCreate.add("_byalbum");
            sectionToCreate.add("_byfolder");
            sectionToCreate.add("_errors");
            // _notloaded is added only when some files failed to load. createMenuItems uses the
            // same test, so this page exists exactly when the menu links to it.
            if (FailedToLoadFiles.getFiles().size() > 0) {
                sectionToCreate.add("_notloaded");
            }
            summarySection = new EditSongSummaryReportSection(report);

            // Every section object is built before the pages are set up, and each gets the same
            // report id and base.
            songDetailsSection = new EditSongDetailsSection(currentReportId, getReportBase());
            byArtistAlbumSection = new EditByArtistAlbumSection(currentReportId, getReportBase());
            byAlbumSection = new EditByAlbumSection(currentReportId, getReportBase());
            // EditByFolderSection takes the base and the id in the opposite order to the other
            // section constructors.
            byFolderSection = new EditByFolderSection(getReportBase(), currentReportId);
            // Both title arguments use the same message. The next line reads the _byfolder entry
            // from sections, so it depends on this call having set up the pages first.
            setupHeaderAndPages(sectionToCreate, InfoMessage.MSG_EDIT_SONGS_REPORT_TITLE.getMsg(), InfoMessage.MSG_EDIT_SONGS_REPORT_TITLE.getMsg(), createMenuItems(), false);

            // Inlines songchanges.js into the folder page straight after its header. The writer is
            // closed here rather than kept open.
            Writer changes = getUTF8Writer(sections.get("_byfolder"));
            changes.write(Html.rendern(TagCreator.scriptWithInlineFile("/javascript/songchanges.js")));
            changes.close();
        } catch (IOException ioe) {
            // The IOException is logged and rethrown unchecked. It therefore passes through
            // createBodyOfReport's OutOfMemoryError handler, but that method's finally block still
            // writes the errors and closes the report.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * @return navigation menu including "browse by" dropdown
     */
    private ContainerTag createMenuItems() {
        // The navbar is stored in the inherited menuItems field as well as returned. The summary
        // and spreadsheet links are built from getReportBase directly, while the browse, errors
        // and not-loaded links come from getSectionFileName. Browse is a Bootstrap dropdown, and
        // its toggle id matches the menu's aria-labelledby value.
        menuItems
                =
                TagCreator.div(
                               ul(
                                  NavbarHelper.addItem(
                                                       InfoMessage.MSG_SUMMARY.getMsg(),
                                                       getReportBase() + ".html"),
                                  li(
                                     a(
                                       InfoMessage.MSG_BROWSE.getMsg())
                                       .withHref("#").withId("browseDropDownmenuLink").withClasses("nav-link", "dropdown-toggle")
                                       .attr("data-toggle", "dropdown")
                                       .attr("aria-haspopup", "true")
                                       .attr("aria-expanded", "false"),
                                     div(
                                         a(InfoMessage.MSG_BROWSE_BY_ARTIST_ALBUM.getMsg()).withHref(getSectionFileName("_byartistalbum")).withClass("dropdown-item"),
                                         a(InfoMessage.MSG_BROWSE_BY_ALBUM.getMsg()).withHref(getSectionFileName("_byalbum")).withClass("dropdown-item"),
                                         a(InfoMessage.MSG_BROWSE_BY_FOLDER.getMsg()).withHref(getSectionFileName("_byfolder")).withClass("dropdown-item")
                                        ).withClass("dropdown-menu").attr("aria-labelledby", "browseDropDownmenuLink")
                                    ).withClasses("nav-item", "dropdown"),
                                  NavbarHelper.addItem(
                                                       InfoMessage.MSG_REPORT_ERRORS.getMsg(),
                                                       getSectionFileName("_errors")),
                                  iff(
                                      FailedToLoadFiles.getFiles().size() > 0,
                                      NavbarHelper.addItem(
                                                           InfoMessage.MSG_SONGS_FAILED_TO_LOAD.getMsg(),
                                                           getSectionFileName("_notloaded"))
                                     ),
                                  NavbarHelper.addItem(
                                                       TextLabel.WORKSHEET_REPORT_TITLE.getMsg(),
                                                       getReportBase() + "_spreadsheet.xlsx"),
                                  outputCancelReportLink()
                                 )
                                 .withClasses("navbar-nav")
                              )
                                 .withId("navbarContent")
                              .withClasses("collapse","navbar-collapse");
        return menuItems;
    }

    /**
     * Generate SpreadsheetReportSection
     * @return
     */
    public SpreadsheetReportSection getSpreadsheet(int maxProgress) throws IOException {
        // Unlike the browse sections, which are built once and reused, a new spreadsheet section
        // is constructed on every call and gets its progress share at construction.
        SpreadsheetReportSection srs = new SpreadsheetReportSection(getReportBase(), maxProgress);
        return srs;
    }

    /**
     * @return javascript hiding the return link when report is viewed as a local file
     */
    public ContainerTag outputCancelJavascript() {
        // The script hides the element with id 'return' only when the page is opened through the
        // file: protocol. closeReport appends it to every section page.
        ContainerTag div = div(
                               script(
                                      rawHtml("if(window.location.protocol=='file:') { document.getElementById('return').style.visibility='hidden' }")
                                     )
                              );
        return div;
    }

    public static EditSongsReport getInstance() {
        // The cast throws ClassCastException if the shared current report is another report type,
        // so call this only after createNew.
        return (EditSongsReport) current;
    }

    /**
     * Complete and package up a Report Object Database Object
     *
     * @param endDate
     */
    public void setReportDatabaseObject(Date endDate) {
        // Fills the shared overload with false, EDIT_SONGS and the base folders derived from the
        // Edit Songs file mapping.
        setReportDatabaseObject(false, ReportType.EDIT_SONGS, ReportsIndexPage.getBaseFoldersForReport(EditSongsController.getFileMapping()), endDate);
    }

    /**
     * @param maxProgress the maximum percentage value we are allowed to reach when outputting report
     */
    public void closeReport(int maxProgress) {
        // A single timestamp feeds both the database record and the summary, so the two show the
        // same end time.
        Date endDate = new Date();
        setReportDatabaseObject(endDate);

        // The summary goes into the main section at close time and carries the run's start and end
        // dates.
        String outputSummary = Html.rendern(getSummarySection().summaryReport(currentReportId, startDate, endDate));
        writeToMainSection(outputSummary);

        //All Sections, write cancel javascript, and close html file
        for (String section : sections.keySet()) {
            writeToSection(section, Html.rendern(outputCancelJavascript()));
            writeToSection(section, BootstrapReports.getReportPageEnd());
        }
        SongKong.logger.warning("Report" + currentReportId + ":Songs Report is:" + EditSongsReport.getInstance().getFile());
        CmdLogger.log("Songs Report is:" + EditSongsReport.getInstance().getFile());
        MainWindow.userInfoLogger.log(Level.INFO, "Finished Edit Songs Report:" + ReportCache.getCurrentReportId());

        // Adds this step's progress share to the report-creation counter, then refreshes the
        // progress display.
        Counters.getReportCreation().add(maxProgress);
        SongKong.refreshProgress(19);
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":end");        
    }

    /**
     * Output the Report Summary
     *
     */
    public void outputChart(int maxProgress) {
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + "start");
        // Writes the summary chart through a UTF-8 writer on the report's main file, with both
        // leading arguments null. The progress share is added afterwards, as in closeReport.
        getSummarySection().outputSummary(null, null, getUTF8Writer(getFile()));
        Counters.getReportCreation().add(maxProgress);
        SongKong.refreshProgress(19);
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":end");        
    }

    /**
     * @return section to filter/show items grouped by artist album
     * @throws java.io.IOException
     */
    public EditByArtistAlbumSection getByArtistAlbum(int maxProgress, Table<String, String, SongGroupSummary> aas ) throws IOException {
        // Receives the same artist-album table as getByAlbum. Because the section object is
        // reused, calling this again overwrites its progress share and data.
        byArtistAlbumSection.setMaxProgress(maxProgress);
        byArtistAlbumSection.setArtistAlbumSummary(aas);
        return byArtistAlbumSection;
    }

    public EditByAlbumSection getByAlbum(int maxProgress, Table<String, String, SongGroupSummary> aas ) throws IOException {
        // Shares the artist-album table with getByArtistAlbum. This section also only receives its
        // settings here; the creator runs it as a Callable.
        byAlbumSection.setMaxProgress(maxProgress);
        byAlbumSection.setArtistAlbumSummary(aas);
        return byAlbumSection;
    }

    /**
     * @return section to filter/show items grouped by folder
     * @throws java.io.IOException
     */
    public EditByFolderSection getByFolder(int maxProgress, Map<String, SongGroupSummary> folderSummary) throws IOException {
        // Sets the folder summaries on the reused folder section, whose page already has
        // songchanges.js inlined by configureReport.
        byFolderSection.setMaxProgress(maxProgress);
        byFolderSection.setFolderSummary(folderSummary);
        return byFolderSection;
    }

    /**
     * @return section to to manage analysing song group summary information
     * @throws java.io.IOException
     */
    public SongDetailsSection getSongDetailsSection(int maxProgress) throws IOException {
        // Only the progress share is set here. The creator runs call() itself and then reads the
        // grouped summaries from the section.
        songDetailsSection.setMaxProgress(maxProgress);
        return songDetailsSection;
    }


}
