/*
 * Defines the auto-edit form of the fix-songs HTML report, held as one static current instance.
 * createStartOfReport must run first: it creates that instance and stores its id and type in
 * GeneralPreferences, and only then can getInstance hand it out. configureReport next registers
 * the page keys, builds the navbar, creates the summary, song-details and four browse-by sections,
 * and writes the options page. AutoEditReportCreator then calls outputChart and the section
 * getters. The page keys in configureReport and the hrefs in createMenuItems use the same
 * suffixes, so the two lists have to change together.
 */
package com.bravaza.songkong.reports.autoedit;

import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.reports.groupings.ReportByAlbumArtistAlbumSection;
import com.bravaza.songkong.reports.groupings.ReportByAlbumSection;
import com.bravaza.songkong.reports.groupings.ReportByComposerWorkSection;
import com.bravaza.songkong.reports.groupings.ReportByFolderSection;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import j2html.tags.ContainerTag;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import static com.bravaza.songkong.server.bootstrap.BSNavbarHelper.addItem;
import static j2html.TagCreator.*;

public class AutoEditReport extends FixSongsReport
{
    //Returns current report
    public static AutoEditReport getInstance()
    {
        // The cast relies on createStartOfReport having set current. If another report type is
        // current it throws ClassCastException, and if no report was created it returns null.
        return (AutoEditReport) current;
    }

    /**
     * Base name of the report files, built from the report id
     */
    @Override
    protected String getReportBase()
    {
        String reportNameBase ;
        // The report id, formatted by the inherited nf, is appended to the localized report name,
        // so file names differ from one report id to the next.
        reportNameBase = InfoMessage.MSG_AUTO_EDIT_REPORT.getMsg() + nf.format(currentReportId);
        return reportNameBase;
    }
    /**
     * Constructor
     *
     *
     * @param currentReportId
     */
    public AutoEditReport(int currentReportId)
    {
        super(currentReportId);
    }

    /**
     * Create the current report and store its id and type in GeneralPreferences.
     */
    public static void createStartOfReport(int currentReportId)
    {
        // Replaces any earlier current report before the id and the AUTO_EDIT type are written to
        // GeneralPreferences and saved.
        current = new AutoEditReport(currentReportId);
        GeneralPreferences.getInstance().setCurrentReport(currentReportId);
        GeneralPreferences.getInstance().setReportType(ReportType.AUTO_EDIT);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
        MainWindow.logger.warning("AutoEditReportInit:" + currentReportId);
        MainWindow.userInfoLogger.severe("AutoEditReportInit:" + currentReportId);
    }

    /**
     * Set up header and pages for the given sections
     *
     * @param sectionToCreate
     */
    @Override
    protected void setupHeaderAndPages(Set<String> sectionToCreate) throws IOException
    {
        // createMenuItems runs here, inside configureReport and before the browse-by sections are
        // built, so menuItems is already set when those sections read getMenuItems().
        this.setupHeaderAndPages(sectionToCreate, InfoMessage.MSG_AUTO_EDIT_REPORT_TITLE.getMsg(),createMenuItems(),AbstractModifySongsController.isPreview());
    }

    /**
     * This is outputting chart for whole summary
     * @param progress
     */
    @Override
    public void outputChart(int progress)
    {
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":outputChart:Start");
        // The summary page is written through a UTF-8 writer on getFile(), using summarySection,
        // which configureReport creates; this method must therefore not run before
        // configureReport.
        summarySection.outputSummary(InfoMessage.MSG_SUMMARY,InfoMessage.MSG_REPORT_METAGRATER_SUMMARY_TOOLTIP, getUTF8Writer(getFile()));

        // The progress argument is added to the report-creation counter; AutoEditReportCreator
        // passes 1.
        Counters.getReportCreation().add(progress);
        SongKong.refreshProgress(22);
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":outputChart:End");
    }

    /**
     * Update pre-existing to match this report
     */
    @Override
    public void setReportDatabaseObject(Date endDate)
    {
        // Records the preview flag, the AUTO_EDIT type, the base folders derived from the
        // controller's file mapping, and the end date.
        setReportDatabaseObject(AbstractModifySongsController.isPreview(), ReportType.AUTO_EDIT,
            ReportsIndexPage.getBaseFoldersForReport(AbstractModifySongsController.getFileMapping()),endDate);

    }

    /**
     * Create Menu
     *
     * @return
     */
    @Override
    protected ContainerTag createMenuItems()
    {
        // The navbar is stored in menuItems as well as returned, because the browse-by sections
        // read it back through getMenuItems(). Each href suffix matches a key added in
        // configureReport. The failed-to-load entry uses the same FailedToLoadFiles check as that
        // method, so no link points to a page that was never set up. The spreadsheet link is built
        // from getReportBase() rather than getSectionFileName.
        menuItems =
            div(
                    ul( addItem(InfoMessage.MSG_SUMMARY.getMsg(), getSectionFileName("")),
                            li(
                                    a(InfoMessage.MSG_BROWSE.getMsg())
                                            .withHref("#")
                                            .withId("browseDropDownmenuLink")
                                            .withClasses("nav-link", "dropdown-toggle")
                                            .attr("data-toggle", "dropdown")
                                            .attr("aria-haspopup", "true")
                                            .attr("aria-expanded", "false"),
                                    div(
                                            a(InfoMessage.MSG_BROWSE_BY_ARTIST_ALBUM.getMsg()).withHref(getSectionFileName("_byartistalbum")).withClass("dropdown-item"),
                                            a(InfoMessage.MSG_BROWSE_BY_ALBUM.getMsg()).withHref(getSectionFileName("_byalbum")).withClass("dropdown-item"),
                                            a(InfoMessage.MSG_BROWSE_BY_COMPOSER_WORK.getMsg()).withHref(getSectionFileName("_bycomposerwork")).withClass("dropdown-item"),
                                            a(InfoMessage.MSG_BROWSE_BY_FOLDER.getMsg()).withHref(getSectionFileName("_byfolder")).withClass("dropdown-item")
                                    ).withClass("dropdown-menu").attr("aria-labelledby", "browseDropDownmenuLink")
                            ).withClasses( "nav-item", "dropdown"),
                            addItem(InfoMessage.MSG_OPTIONS.getMsg(), getSectionFileName("_options")),
                            addItem(InfoMessage.MSG_REPORT_ERRORS.getMsg(), getSectionFileName("_errors")),
                            iff(FailedToLoadFiles.getFiles().size() > 0, addItem(InfoMessage.MSG_SONGS_FAILED_TO_LOAD.getMsg(), getSectionFileName("_notloaded"))),
                            addItem(TextLabel.WORKSHEET_REPORT_TITLE.getMsg(), getReportBase() + "_spreadsheet.xlsx"),
                            outputCancelReportLink()
                    ).withClasses("navbar-nav")
            ).withId("navbarContent").withClasses("collapse","navbar-collapse");
        return menuItems;
    }

    /**
     * Write the options used to produce report
     */
    @Override
    public  void outputOptions()
    {
        // The "_options" key is added in configureReport before this runs. The Writer overload of
        // outputOptions is inherited by AutoEditOptionsReportSection.
        Writer options = this.getUTF8Writer(sections.get("_options"));
        new AutoEditOptionsReportSection().outputOptions(options);
    }

    /**
     * The main webpage with menubar plus pages behind
     */
    @Override
    public void configureReport()
    {
        try
        {
            // Keys are file-name suffixes, with "" used for the summary page; the order within the
            // set does not matter.
            Set<String> sectionToCreate = new HashSet<>();
            sectionToCreate.add("");
            sectionToCreate.add("_byartistalbum");
            sectionToCreate.add("_byalbum");
            sectionToCreate.add("_bycomposerwork");
            sectionToCreate.add("_byfolder");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");
            // The not-loaded page is registered only when at least one file failed to load, which
            // matches the condition used for its menu link.
            if (FailedToLoadFiles.getFiles().size() > 0)
            {
                sectionToCreate.add("_notloaded");
            }

            // This must come before the section constructors below, because it builds menuItems
            // and those constructors read it through getMenuItems().
            setupHeaderAndPages(sectionToCreate);

            //Create Sections
            summarySection = new AutoEditSummaryReportSection(report);
            songDetailsSection = new SongDetailsSection(currentReportId, getReportBase(), InfoMessage.MSG_AUTO_EDIT_REPORT_TITLE.getMsg());
            byArtistAlbumSection = new ReportByAlbumArtistAlbumSection(getReportBase(), currentReportId, InfoMessage.MSG_AUTO_EDIT_REPORT_TITLE.getMsg(), getInstance().getMenuItems());
            byAlbumSection = new ReportByAlbumSection(getReportBase(), currentReportId, InfoMessage.MSG_AUTO_EDIT_REPORT_TITLE.getMsg(), getInstance().getMenuItems());
            byComposerWorkSection = new ReportByComposerWorkSection(getReportBase(), currentReportId, InfoMessage.MSG_AUTO_EDIT_REPORT_TITLE.getMsg(), getInstance().getMenuItems());
            byFolderSection = new ReportByFolderSection(getReportBase(), currentReportId, InfoMessage.MSG_AUTO_EDIT_REPORT_TITLE.getMsg(), getInstance().getMenuItems());
            // The options page is written here, during configuration; the other pages are filled
            // later by AutoEditReportCreator.
            this.outputOptions();
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            // The IOException is logged with its stack trace and then wrapped unchecked, because
            // configureReport declares no checked exceptions.
            throw new RuntimeException(ioe);
        }
    }

}
