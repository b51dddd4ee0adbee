/*
 * Drives the HTML Edit Songs report as a set of pages keyed by file-name suffix.
 * createStartOfReport stores a new instance as the current report, which getInstance and the
 * section classes read. configureReport picks the suffixes, sets up headers and the menu, builds
 * the section objects, and writes the options page and the by-folder script. The sections then
 * fill their pages. Finally, closeReport writes the database record and the timing card, adds a
 * closing script and page end to each page, and passes the leftover progress to the report
 * counter.
 */
package com.bravaza.songkong.reports.editsongreport;

import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.EditSongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.reports.BootstrapReports;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.reports.fixsongsreport.SpreadsheetReportSection;
import com.bravaza.songkong.reports.groupings.ReportByComposerWorkSection;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import j2html.tags.ContainerTag;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import static com.bravaza.songkong.util.Html.*;
import static j2html.TagCreator.*;

/**
 * Creates different sections of report on writeFile
 */
public class EditSongsReport extends FixSongsReport {

    /**
     * @return the summary section of this report
     */
    public EditSongSummaryReportSection getSummarySection() { return (EditSongSummaryReportSection)summarySection;}


    /**
     * Constructor
     *
     * @param taskDetail the parameters of this specific task
     */
    public EditSongsReport(int currentReportId,final AbstractTaskDetail taskDetail) {
        super(currentReportId, taskDetail);
    }

    /**
     * Create the report and make it the current report
     */
    public static void createStartOfReport(int currentReportId,final AbstractTaskDetail taskDetailCopy) {
        // This must run before any Edit section is built, because their constructors read the menu
        // through getInstance.
        EditSongsReport.setCurrent(new EditSongsReport(currentReportId, taskDetailCopy));
    }

    public void configureReport() {
        try {
            // Each suffix names one page; closeReport treats the empty suffix differently from the
            // rest.
            Set<String> sectionToCreate = new HashSet<>();
            sectionToCreate.add("");
            sectionToCreate.add("_byartistalbum");
            sectionToCreate.add("_byalbum");
            sectionToCreate.add("_byfolder");
            sectionToCreate.add("_bycomposerwork");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");
            // The not-loaded page is requested only when some files failed to load.
            if (FailedToLoadFiles.getFiles().size() > 0) {
                sectionToCreate.add("_notloaded");
            }

            //Setup headers
            setupHeaderAndPages(sectionToCreate, taskDetail.getReportTitle(), createMenuItems(),false);

            // createMenuItems was evaluated as an argument just above, so menuItems is already
            // assigned when the section objects that take getMenuItems() are built.
            setupSections();

            //Setup OptionsPage
            Writer options = getUTF8Writer(sections.get("_options"));
            EditSongsOptionsReportSection ors = new EditSongsOptionsReportSection();
            ors.outputOptions(options);

            // The by-folder page gets the songchanges.js script inlined, and its writer is closed
            // straight away.
            Writer changes = getUTF8Writer(sections.get("_byfolder"));
            changes.write(rendern(scriptWithInlineFile("/javascript/songchanges.js")));
            changes.close();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            // Any IO failure is logged and then aborts configuration as an unchecked exception.
            throw new RuntimeException(ioe);
        }

    }

    /**
     * Setup fields
     */
    protected void setupSummary() {
        // The summary shares this report's Report object and task detail, so its configureReport
        // writes into the same record.
        summarySection = new EditSongSummaryReportSection(report,taskDetail);
    }

    /**
     * Setup fields used to generate sections
     */
    protected void setupSections() {
        setupSummary();
        songDetailsSection = new EditSongDetailsSection(currentReportId,getReportBase(), taskDetail);
        byArtistAlbumSection = new EditByArtistAlbumSection(currentReportId,getReportBase());
        byAlbumSection = new EditByAlbumSection(currentReportId,getReportBase());
        byFolderSection = new EditByFolderSection(getReportBase(),currentReportId);
        // The by-composer section is the generic grouping class, so it is given this report's
        // title and menu directly.
        byComposerWorkSection = new ReportByComposerWorkSection(getReportBase(),currentReportId,taskDetail.getReportTitle(),getMenuItems());
    }


    /**
     * @param progressMax
     * @return
     * @throws IOException
     */
    public SpreadsheetReportSection getSpreadsheet(int progressMax) throws IOException{
        // A new section is built on each call; progressMax is passed through, for example 30 from
        // EditSongsReportCreator.
        SpreadsheetReportSection srs = new SpreadsheetReportSection(getReportBase(), progressMax);
        return srs;
    }

    /**
     * Script that remembers the init mode from the url and hides the return link when the mode is 1
     *
     * @return
     */
    public ContainerTag outputCancelJavascript() {
        // Runs in the browser. An init of 0 or 1 in the URL is saved to localStorage, so later
        // pages opened without it still know the mode, and with mode 1 the return element is
        // hidden. Any other init value leaves the stored mode unchanged.
        ContainerTag script = div(
            script(rawHtml("const urlParams = new URLSearchParams(window.location.search);" +
                "const mode = urlParams.get('init');" +
                "if(mode==='0' || mode==='1') { localStorage.setItem('mode', mode)};" +
                "if (localStorage.getItem('mode') === '1') document.getElementById('return').style.visibility='hidden';")));

        return script;
    }

    public static EditSongsReport getInstance() {
        // Casts the shared current report, so a report of another type stored there causes a
        // ClassCastException.
        return (EditSongsReport) current;
    }

    /**
     * @param endDate
     */
    public void setReportDatabaseObject(Date endDate) {
        // Records the report as the Edit Songs type, with base folders taken from the controller's
        // file mapping and the given end time.
        setReportDatabaseObject(false, ReportType.EDIT_SONGS,  ReportsIndexPage.getBaseFoldersForReport(EditSongsController.getFileMapping()), endDate);
    }

    /**
     * @param progressMax approximate number of tasks left to complete, used to setup finishing progress bar
     */
    public void closeReport(int progressMax) {
        // Order: database record, timing card on the main page, then a closing script and page end
        // for each page; nothing should be written to a page after this loop.
        Date endDate = new Date();

        setReportDatabaseObject(endDate);

        //Output report (just finished)
        String outputSummary = rendern(getSummarySection().summaryReport(currentReportId,startDate,endDate));
        writeToMainSection(outputSummary);

        for (String section : sections.keySet()) {
            // The empty suffix gets configureCancelJavascript, and every other page gets
            // outputCancelJavascript.
            if (section.equals("")) {
                writeToSection(section, rendern(configureCancelJavascript()));
            }
            else {
                writeToSection(section, rendern(outputCancelJavascript()));
            }
            writeToSection(section, BootstrapReports.getReportPageEnd());

        }

        SongKong.logger.warning("Report" + currentReportId + ":Songs Report is:" + EditSongsReport.getInstance().getFile());
        CmdLogger.log("Songs Report is:" + EditSongsReport.getInstance().getFile());
        MainWindow.userInfoLogger.log(Level.INFO, "Finished Edit Songs Report:" + ReportCache.getCurrentReportId());

        //Now we have completed report we add the remaining progress into the reportCreationCounter
        Counters.getReportCreation().add(progressMax);
        // The remaining progressMax is added to the report creation counter only now, after every
        // page has been ended.
        SongKong.refreshProgress(22);

        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":end");
    }

    /**
     * Create Menu items to display in Navigation bar
     *
     */
    protected ContainerTag createMenuItems() {
        // Stored in the menuItems field as well as returned.
        this.menuItems =
                div( ul(summaryMenu(),
                        browseMenu(),
                        optionsMenu(),
                        errorsMenu(),
                        failedMenu(),
                        spreadsheetMenu(),
                        outputCancelReportLink()
                ).withClasses("navbar-nav")
                        ).withId("navbarContent")
                        .withClasses(BSNav.bsCollapse(), BSNav.bsNavBarCollapse());


        return menuItems;

    }


}
