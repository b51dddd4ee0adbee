/*
 * Builds the HTML status report: configureReport creates the section files, navigation menu and
 * options page, and builds one section object per browse view plus song details. A creator then
 * asks for each section through the getBy… and getSongDetailsSection methods, which set its
 * progress share and grouped song data and return it for the caller to run. outputChart writes the
 * summary chart into the main file. closeReport stamps the end date, records the report in the
 * database, writes the summary and appends the closing script and page end to every section file.
 * The static current instance ties createStartOfReport, getInstance and the creator together.
 */
package com.bravaza.songkong.reports;

import com.google.common.collect.Table;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.ReportType;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.toplevelanalyzer.StatusReportController;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.fixsongsreport.SpreadsheetReportSection;
import com.bravaza.songkong.reports.statusreport.StatusReportByAlbumSection;
import com.bravaza.songkong.reports.statusreport.StatusReportByArtistAlbumSection;
import com.bravaza.songkong.reports.statusreport.StatusReportByComposerWorkSection;
import com.bravaza.songkong.reports.statusreport.StatusReportByFolderSection;
import com.bravaza.songkong.reports.statusreport.StatusReportSongDetailsSection;
import com.bravaza.songkong.reports.statusreport.StatusReportSummaryReportSection;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.NavbarHelper;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;
import j2html.tags.Text;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import static j2html.TagCreator.*;

public class StatusReport extends AbstractReport
{
    /**
     * Built in configureReport from the inherited report object; closeReport and outputChart read
     * it through getSummarySection, so both need configureReport to have run first.
     */
    private StatusReportSummaryReportSection summarySection;

    /**
     * Null until configureReport runs, so calling any getBy… accessor below before that throws
     * NullPointerException.
     */
    private StatusReportByArtistAlbumSection byArtistAlbumSection;
    private StatusReportByAlbumSection byAlbumSection;
    private StatusReportByComposerWorkSection byComposerWorkSection;
    private StatusReportByFolderSection byFolderSection;
    /**
     * Declared as the general SongDetailsSection type, but the only assignment, in
     * configureReport, stores a StatusReportSongDetailsSection.
     */
    private SongDetailsSection songDetailsSection;

    public StatusReportSummaryReportSection getSummarySection()
    {
        return summarySection;
    }

    protected String getReportBase()
    {
        // Base name shared by this report's files; the menu builds links from it, such as base
        // plus ".html" for the summary and base plus "_spreadsheet.xlsx" for the workbook.
        return getReportBase(InfoMessage.MSG_STATUS_REPORT.getMsg());
    }

    /**
     * Create report
     */
    public StatusReport(int currentReportId) {
        super(currentReportId);
    }

    /**
     * Init report
     *
     * Create the header files
     */
    public void configureReport() {
        try {
            // Suffixes of the section files to create, one per page the menu can reach; being a
            // set, each suffix is kept once.
            Set<String> sectionToCreate = new HashSet<>();
            sectionToCreate.add("");
            sectionToCreate.add("_byartistalbum");
            sectionToCreate.add("_byalbum");
            sectionToCreate.add("_bycomposerwork");
            sectionToCreate.add("_byfolder");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");
            // The not-loaded page is added only when some files failed to load; with an empty list
            // there is no such page, and createMenuItems leaves out its link under the same test.
            if (FailedToLoadFiles.getFiles().size() > 0) {
                sectionToCreate.add("_notloaded");
            }

            //Create Sections
            summarySection = new StatusReportSummaryReportSection(report);
            // Each section gets the report id and base name; the folder section takes them in the
            // reverse order from the others.
            songDetailsSection = new StatusReportSongDetailsSection(currentReportId, getReportBase());
            byArtistAlbumSection = new StatusReportByArtistAlbumSection(currentReportId, getReportBase());
            byAlbumSection = new StatusReportByAlbumSection(currentReportId, getReportBase());
            byComposerWorkSection = new StatusReportByComposerWorkSection(currentReportId, getReportBase());
            byFolderSection = new StatusReportByFolderSection(getReportBase(), currentReportId);


            // Receives the suffix set and the menu from createMenuItems, with the same title
            // message passed for both title arguments; the options write below then looks its file
            // up by suffix.
            this.setupHeaderAndPages(sectionToCreate, InfoMessage.MSG_STATUS_REPORT_TITLE.getMsg(), InfoMessage.MSG_STATUS_REPORT_TITLE.getMsg(), createMenuItems(), false);


            //Options
            Writer options = getUTF8Writer(sections.get("_options"));
            options.write(Html.rendern(outputOptions()));
            options.close();

        } catch (IOException ioe) {
            // The IOException is logged and then rethrown unchecked, so configureReport declares
            // no checked exception and a failure aborts the caller.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Create the menu at the top of each report
     *
     */
    private ContainerTag createMenuItems() {
        // Stored in the inherited menuItems field as well as returned. Browse is a Bootstrap-style
        // dropdown whose four links point at the browse section files; the not-loaded link goes
        // through iff with the same size test as configureReport.
        menuItems = div(
                ul(
                        NavbarHelper.addItem(InfoMessage.MSG_SUMMARY.getMsg(), getReportBase() + ".html"),
                        li(
                                a(InfoMessage.MSG_BROWSE.getMsg()).withHref("#").withId("browseDropDownmenuLink").withClasses("nav-link", "dropdown-toggle").attr("data-toggle", "dropdown")
                                        .attr("aria-haspopup", "true").attr("aria-expanded", "false"),
                                div(
                                        a(InfoMessage.MSG_BROWSE_BY_ARTIST_ALBUM.getMsg()).withHref(getSectionFileName("_byartistalbum")).withClass("dropdown-item"),
                                        a(InfoMessage.MSG_BROWSE_BY_ALBUM.getMsg()).withHref(getSectionFileName("_byalbum")).withClass("dropdown-item"),
                                        a(InfoMessage.MSG_BROWSE_BY_COMPOSER_WORK.getMsg()).withHref(getSectionFileName("_bycomposerwork")).withClass("dropdown-item"),
                                        a(InfoMessage.MSG_BROWSE_BY_FOLDER.getMsg()).withHref(getSectionFileName("_byfolder")).withClass("dropdown-item")
                                ).withClass("dropdown-menu").attr("aria-labelledby", "browseDropDownmenuLink")
                        ).withClasses("nav-item", "dropdown"),
                        NavbarHelper.addItem(InfoMessage.MSG_OPTIONS.getMsg(), getSectionFileName("_options")),
                        NavbarHelper.addItem(InfoMessage.MSG_REPORT_ERRORS.getMsg(), getSectionFileName("_errors")),
                        iff(FailedToLoadFiles.getFiles().size()>0,NavbarHelper.addItem(InfoMessage.MSG_SONGS_FAILED_TO_LOAD.getMsg(), getSectionFileName("_notloaded"))),
                        NavbarHelper.addItem(TextLabel.WORKSHEET_REPORT_TITLE.getMsg(), getReportBase() + "_spreadsheet.xlsx"),
                        outputCancelReportLink()
                ).withClasses("navbar-nav")
        ).withId("navbarContent").withClasses("collapse", "navbar-collapse");
        return menuItems;
    }


    /**
     * Create the report as the current report and store it as the current report in the preferences
     */
    public static void createStartOfReport(int currentReportId) {
        // Replaces the shared current instance, then records the id and type in the general
        // preferences and saves them, so getInstance returns this report from here on.
        current = new StatusReport(currentReportId);
        GeneralPreferences.getInstance().setCurrentReport(currentReportId);
        GeneralPreferences.getInstance().setReportType(ReportType.STATUS_REPORT);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
        MainWindow.logger.warning("StatusReportInit:" + currentReportId);
        MainWindow.userInfoLogger.severe("StatusReportInit:" + currentReportId);
    }

    /**
     * Get SpreadsheetReport
     */
    public SpreadsheetReportSection getSpreadsheet(int maxProgress) throws IOException {
        // A new spreadsheet section is built on each call rather than kept in a field; it gets the
        // report base and its share of progress.
        SpreadsheetReportSection srs = new SpreadsheetReportSection(getReportBase(), maxProgress);
        return srs;
    }


   /**
     * If report is directly viewed on local file system (e.g  from network drive) then cancel option is not available because
     * it wont work because scripts to cancel wont work so remove as an option
     */
    public ContainerTag outputCancelJavascript()
    {
        // The check runs in the browser each time a page is opened; closeReport appends this block
        // to every section file.
        ContainerTag div = div(
                script(rawHtml("if(window.location.protocol=='file:') { document.getElementById('return').style.visibility='hidden' }"))
        );

        return div;
    }


    /**
     * Get instance of current report
     */
    public static StatusReport getInstance()
    {
        // Casts the shared current report, so it throws ClassCastException if another report type
        // was started last, and returns null if none was.
        return (StatusReport) current;
    }

    /**
     * Store the report in the database with the base folders of the analysed files
     * @param endDate
     */
    public void setReportDatabaseObject(Date endDate)
    {
        // Base folders are derived from the controller's file mapping; false is passed as the
        // first argument alongside the status report type.
        setReportDatabaseObject(false, ReportType.STATUS_REPORT, ReportsIndexPage.getBaseFoldersForReport(StatusReportController.getFileMapping()), endDate);
    }

    /**
     * Close Report
     *
     */
    public void closeReport(int maxProgress) {

        // One end date is used for both the database record and the summary, so the two agree.
        Date endDate = new Date();
        setReportDatabaseObject(endDate);

        //Summary Report
        String outputSummary = Html.rendern(getSummarySection().summaryReport(currentReportId, startDate, endDate));
        // The summary is written before the loop below because the loop appends each page's end;
        // anything written to a section after the loop would land past the page end.
        writeToMainSection(outputSummary);

        //Status Report Sections
        for (String section : sections.keySet()) {
            writeToSection(section, Html.rendern(outputCancelJavascript()));
            writeToSection(section, BootstrapReports.getReportPageEnd());
        }

        SongKong.logger.warning("Report" + currentReportId + ":Songs Report is:" + getFile());
        CmdLogger.log("Songs Report is:" + getInstance().getFile());
        MainWindow.userInfoLogger.log(Level.INFO, "Finished Status Report:" + ReportCache.getCurrentReportId());
        // Adds this step's progress share to the report counter; refreshProgress gets 19 here, as
        // in outputChart.
        Counters.getReportCreation().add(maxProgress);
        SongKong.refreshProgress(19);
    }

    /**
     * Output Options for a report
     */
    public ContainerTag outputOptions() {
        // Lists the current profile's display name, the fields counted for completeness and the
        // minimum artwork width as a bulleted list.
        ContainerTag div = div(
                h2(a(InfoMessage.MSG_OPTIONS.getMsg()).attr(Html.TITLE,InfoMessage.MSG_REPORT_OPTION_TOOLTIP)),
                p(InfoMessage.MSG_REPORT_OPTION_TOOLTIP.getMsg()).withClass(CssStyle.INFOTIP_CLASS),
                p(
                        new Text(TextLabel.PROFILE_LABEL.getMsg() + ":"), b(UserPreferences.getInstance().getCurrentProfile().getDisplayName()),
                        ul(
                                SongFieldName.convertUserPreferenceToHtmlListForReport(UserOption.FIELDS_COMPLETENESS, UserPreferences.getInstance().getFieldsCompleteness()),
                                addTextOption(UserOption.ARTWORK_COMPLETENESS_MIN_WIDTH, String.valueOf(UserPreferences.getInstance().getArtworkCompletenessMinWidth()))
                        )
                )
        );

        return div;
    }


    /**
     * Add an option that is just text
     *
     * @param userOption
     * @param value
     */
    private Tag addTextOption(UserOption userOption, String value) {
        // Renders one list entry as the option's label, a colon and the value in bold; for a width
        // of 500 the bold part is "500".
        return li(new Text(userOption.getLabelMsg() + ":"), b(value));
    }


    /**
     * Output summary chart
     *
     */
    public void outputChart(int maxProgress) {
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":start");
        // Writes the summary chart into the main report file through a new UTF-8 writer; the log
        // lines before and after bracket this step with the current report id.
        getSummarySection().outputSummary(InfoMessage.MSG_SUMMARY_STATUS, InfoMessage.MSG_SUMMARY_STATUS_REPORT_TOOLTIP, getUTF8Writer(getFile()));
        Counters.getReportCreation().add(maxProgress);
        SongKong.refreshProgress(19);
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":end");
    }



    /**
     * Output the artist data
     * @param aas
     * @throws IOException
     */
    public StatusReportByArtistAlbumSection getByArtistAlbum(int maxProgress, Table<String, String, SongGroupSummary> aas) throws IOException {
        // Sets the progress share and the artist/album table, then returns the section for the
        // caller to run.
        byArtistAlbumSection.setMaxProgress(maxProgress);
        byArtistAlbumSection.setArtistAlbumSummary(aas);
        return byArtistAlbumSection;
    }

    /**
     * Output the album data
     * @param aas
     * @throws IOException
     */
    public StatusReportByAlbumSection getByAlbum(int maxProgress, Table<String, String, SongGroupSummary> aas) throws IOException {
        // Receives the same artist/album table as getByArtistAlbum and stores it through a setter
        // of the same name.
        byAlbumSection.setMaxProgress(maxProgress);
        byAlbumSection.setArtistAlbumSummary(aas);
        return byAlbumSection;
    }


    /**
     * Output the composer work data
     * @param cws
     * @throws IOException
     */
    public StatusReportByComposerWorkSection getByComposerWork(int maxProgress, Table<String, String, SongGroupSummary> cws) throws IOException {
        // Takes the composer/work table, keyed by two strings like the artist/album one.
        byComposerWorkSection.setMaxProgress(maxProgress);
        byComposerWorkSection.setComposerWorkSummary(cws);
        return byComposerWorkSection;
    }

    /**
     * Output the folder data
     * @param fs
     * @throws IOException
     */
    public StatusReportByFolderSection getByFolder(int maxProgress, Map<String, SongGroupSummary> fs) throws IOException {
        // Folder data is a map keyed by one string rather than a two-key table.
        byFolderSection.setMaxProgress(maxProgress);
        byFolderSection.setFolderSummary(fs);
        return byFolderSection;
    }

    /**
     * Output the song details data
     * @throws IOException
     */
    public SongDetailsSection getSongDetailsSection(int maxProgress) throws IOException {
        // Only the progress share is set here; this section gathers the groupings the browse
        // sections later receive.
        songDetailsSection.setMaxProgress(maxProgress);
        return songDetailsSection;
    }

}
