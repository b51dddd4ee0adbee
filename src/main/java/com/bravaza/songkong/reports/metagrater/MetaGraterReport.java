/*
 * Drives one report on changed song metadata. createStartOfReport puts a new instance in the
 * shared static current field and saves its id and type to general preferences. configureReport
 * then picks the section pages, sets up the header and menu, creates the summary, song-detail and
 * grouping sections, and writes the options page. The report creator later calls outputChart and
 * the other output methods on the same instance. The grouping sections read the menu through
 * getInstance(), so createStartOfReport must run before configureReport.
 */
package com.bravaza.songkong.reports.metagrater;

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
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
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

import static j2html.TagCreator.*;

/**
 * Displays report but also contains details about current report process
 */
public class MetaGraterReport extends FixSongsReport
{
    /**
     * Access for current report.
     */
    public static MetaGraterReport getInstance()
    {
        // Casts the shared current report. This works only after createStartOfReport has stored a
        // MetaGraterReport there, and another report type held in current would make the cast
        // fail.
        return (MetaGraterReport) current;
    }

    @Override
    protected String getReportBase()
    {
        // The base name is the localized report message followed by the report id formatted with
        // nf. The menu also uses it as the prefix of the spreadsheet file name.
        String reportNameBase = InfoMessage.MSG_META_GRATER_REPORT.getMsg() + nf.format(currentReportId);
        return reportNameBase;
    }

    public MetaGraterReport(int currentReportId)
    {
        super(currentReportId);
    }

    public static void createStartOfReport(int currentReportId)
    {
        // Replaces any report already held in current, so later getInstance calls see this one.
        current = new MetaGraterReport(currentReportId);
        // The id and the report type are saved together, so the stored preferences name this
        // report as the current one. A failed save does not stop report creation.
        GeneralPreferences.getInstance().setCurrentReport(currentReportId);
        GeneralPreferences.getInstance().setReportType(ReportType.META_GRATER);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();

        // The same start marker is written to both the developer log and the user-info log.
        MainWindow.logger.warning("MetaGraterReportInit:" + currentReportId);
        MainWindow.userInfoLogger.severe("MetaGraterReportInit:" + currentReportId);

    }
    /**
     * Set up header and pages for the sections to create.
     */
    protected void setupHeaderAndPages(Set<String> sectionToCreate) throws IOException
    {
        // Passes the menu built by createMenuItems, which also stores it in menuItems, and the
        // controller's preview flag.
        setupHeaderAndPages(sectionToCreate,InfoMessage.MSG_META_GRATER_REPORT_TITLE.getMsg(), createMenuItems(), AbstractModifySongsController.isPreview());
    }

    /**
     * Output Chart to show summary of songs scanned based on counts
     *
     * @param progress how much progress
     */
    public void outputChart(int progress)
    {
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":outputChart:Start");

        // The summary is written into the main report file through a UTF-8 writer, with the
        // summary tooltip specific to this report.
        summarySection.outputSummary(InfoMessage.MSG_SUMMARY,InfoMessage.MSG_REPORT_METAGRATER_SUMMARY_TOOLTIP, getUTF8Writer(getFile()));

        // Adds the caller's progress amount to the report-creation counter before the progress
        // display is refreshed.
        Counters.getReportCreation().add(progress);
        SongKong.refreshProgress(22);

        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":outputChart:End");
    }

    public void setReportDatabaseObject(Date endDate)
    {

        // The base folders recorded for the report come from the controller's file mapping of the
        // songs processed.
        setReportDatabaseObject(
                AbstractModifySongsController.isPreview(),
                ReportType.META_GRATER, ReportsIndexPage.getBaseFoldersForReport(AbstractModifySongsController.getFileMapping()),endDate);
    }


    /**
     * Create menuItems outputted as links across bootstrap
     */
    @Override
    protected ContainerTag createMenuItems()
    {
    
        //Insert Bootstrap Menus showing optional links to sections of section
        menuItems = div(
                ul(
                    BSNavbarHelper.addItem(InfoMessage.MSG_SUMMARY.getMsg(),getSectionFileName("")),
                        li(
                                a(InfoMessage.MSG_BROWSE.getMsg())
                                        .withHref("#")
                                        .withId("browseDropDownmenuLink")
                                        .withClasses("nav-link","dropdown-toggle")
                                        .attr("data-toggle","dropdown")
                                        .attr("aria-haspopup","true")
                                        .attr("aria-expanded","false"),
                                div(
                                     a(InfoMessage.MSG_BROWSE_BY_ARTIST_ALBUM.getMsg())
                                            .withHref(getSectionFileName("_byartistalbum"))
                                            .withClass("dropdown-item"),
                                      a(InfoMessage.MSG_BROWSE_BY_ALBUM.getMsg())
                                            .withHref(getSectionFileName("_byalbum"))
                                            .withClass("dropdown-item"),
                                      a(InfoMessage.MSG_BROWSE_BY_COMPOSER_WORK.getMsg())
                                              .withHref(getSectionFileName("_bycomposerwork"))
                                              .withClass("dropdown-item"),
                                     a(InfoMessage.MSG_BROWSE_BY_FOLDER.getMsg())
                                            .withHref(getSectionFileName("_byfolder"))
                                            .withClass("dropdown-item")
                                          )
                                       .withClass("dropdown-menu")
                                         .attr("aria-labelledby","browseDropDownmenuLink")
                        )
                        .withClasses("nav-item","dropdown"),
                    BSNavbarHelper.addItem(InfoMessage.MSG_OPTIONS.getMsg(),getSectionFileName("_options")),
                    BSNavbarHelper.addItem(InfoMessage.MSG_REPORT_ERRORS.getMsg(),getSectionFileName("_errors")),

                    iff(FailedToLoadFiles.getFiles().size() > 0, BSNavbarHelper.addItem(InfoMessage.MSG_SONGS_FAILED_TO_LOAD.getMsg(),getSectionFileName("_notloaded"))),
                    BSNavbarHelper.addItem(TextLabel.WORKSHEET_REPORT_TITLE.getMsg(), getReportBase() + "_spreadsheet" + ".xlsx"),
                    outputCancelReportLink()
                ).withClasses("navbar-nav")
            ).withId("navbarContent")
            .withClasses("collapse","navbar-collapse");
        // The menu is kept in menuItems as well as returned, because each grouping section created
        // in configureReport receives it through getMenuItems. Each link suffix matches a section
        // key added in configureReport. The failed-to-load link uses the same size check as that
        // section, while the spreadsheet link points to an .xlsx file rather than a section page.
        return menuItems;


    }

  

    /**
     * Output the options section of the report
     */
    public void outputOptions()
    {
        // The writer comes from the sections map under the "_options" key, so this needs
        // configureReport to have set up that page first.
        Writer options = getUTF8Writer(sections.get("_options"));
        new MetaGraterOptionsReportSection().outputOptions(options);

    }

    /**
     * Create the report
     */
    public void configureReport()
    {
        try
        {

            // Each key names one page of the report, and the empty key is the main summary page.
            Set<String> sectionToCreate = new HashSet<>();
            sectionToCreate.add("");
            sectionToCreate.add("_byartistalbum");
            sectionToCreate.add("_byalbum");
            sectionToCreate.add("_bycomposerwork");
            sectionToCreate.add("_byfolder");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");
            // The not-loaded page exists only when some files failed to load, which matches the
            // conditional menu link.
            if(FailedToLoadFiles.getFiles().size()>0)
            {
                sectionToCreate.add("_notloaded");
            }
            // Must run before the sections are built, because it creates the menu that the
            // grouping sections read and the pages that outputOptions writes to.
            setupHeaderAndPages(sectionToCreate);

            // The summary section wraps the inherited report object and supplies this report's
            // chart bars.
            summarySection = new MetaGraterSummaryReportSection(report);

            // Every section gets the same report base, id and title, so their files and headers
            // line up with the menu links.
            songDetailsSection = new SongDetailsSection(currentReportId, getReportBase(), InfoMessage.MSG_META_GRATER_REPORT_TITLE.getMsg());
            byArtistAlbumSection = new ReportByAlbumArtistAlbumSection(getReportBase(), currentReportId, InfoMessage.MSG_META_GRATER_REPORT_TITLE.getMsg(), MetaGraterReport.getInstance().getMenuItems());
            byAlbumSection = new ReportByAlbumSection(getReportBase(), currentReportId, InfoMessage.MSG_META_GRATER_REPORT_TITLE.getMsg(), MetaGraterReport.getInstance().getMenuItems());
            byComposerWorkSection = new ReportByComposerWorkSection(getReportBase(), currentReportId, InfoMessage.MSG_META_GRATER_REPORT_TITLE.getMsg(), MetaGraterReport.getInstance().getMenuItems());
            byFolderSection = new ReportByFolderSection(getReportBase(), currentReportId, InfoMessage.MSG_META_GRATER_REPORT_TITLE.getMsg(), MetaGraterReport.getInstance().getMenuItems());

            // The options page is written last, once its page exists.
            outputOptions();
        }
        catch (IOException ioe)
        {
            // The IOException is logged and then rethrown unchecked, so the report creator sees
            // configuration fail instead of carrying on.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
    }

}
