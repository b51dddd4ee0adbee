/*
 * Rename-files report built on FixSongsReport: createStartOfReport stores a new instance with
 * setCurrent, and getInstance casts that current report back, so getInstance must follow
 * createStartOfReport or the cast fails. configureReport chooses the sections, sets up header,
 * pages and sections, then writes the options section. The summary section and chart are swapped
 * for rename-specific ones, the menu is rebuilt, and closeReport records the renamed-file count as
 * the saved total before the inherited close runs.
 */
package com.bravaza.songkong.reports.renamefilesreport;

import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import j2html.tags.ContainerTag;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import static j2html.TagCreator.*;

/**
 * Rename Files Report
 */
public class RenameFilesReport extends FixSongsReport
{
    /**
     * @return singleton instance
     */
    public static RenameFilesReport getInstance() { return (RenameFilesReport) current; }

    /**
     * Create new report using this id
     *
     * @param currentReportId
     * @param taskDetail
     */
    public RenameFilesReport(int currentReportId, AbstractTaskDetail taskDetail)
    {
        super(currentReportId,taskDetail);
    }

    /**
     * Create the report
     *
     * @param currentReportId
     */
    public static void createStartOfReport(int currentReportId,AbstractTaskDetail taskDetail)
    {
        // Registers the report as current; RenameFilesReport.getInstance only returns it after
        // this call.
        setCurrent(new RenameFilesReport(currentReportId,taskDetail));
    }

    /**
     * Output Options
     */
    @Override
    public void outputOptions()
    {
        // Looks up the writer for the "_options" key, so the sections set up in configureReport
        // must include that key before this runs.
        Writer options = getUTF8Writer(sections.get("_options"));
        new RenameFilesOptionsReportSection().outputOptions(options);
    }

    /**
     * Configure report
     */
    @Override
    public void configureReport()
    {
        try
        {
            // A Set, so adding a key twice creates one section.
            Set<String> sectionToCreate = new HashSet<String>();
            sectionToCreate.add("");
            sectionToCreate.add("_byartistalbum");
            sectionToCreate.add("_byalbum");
            sectionToCreate.add("_bycomposerwork");
            sectionToCreate.add("_byfolder");
            sectionToCreate.add("_naim");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");
            // The not-loaded section is created only when at least one file failed to load.
            if(FailedToLoadFiles.getFiles().size()>0)
            {
                sectionToCreate.add("_notloaded");
            }
            // Header, pages and sections must exist before outputOptions, which writes into the
            // "_options" section set up here.
            setupHeaderAndPages(sectionToCreate);
            setupSections();
            outputOptions();
        }
        catch(IOException ioe)
        {
            // The IOException is logged and rethrown unchecked, so configureReport does not
            // declare it and callers see a RuntimeException.
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Summary Section
     */
    @Override
    protected void setupSummary()
    {
        // Uses the rename-specific summary section so its chart shows renamed counts rather than
        // the inherited figures.
        summarySection = new RenameFilesSummaryReportSection(report,taskDetail);
    }

    @Override
    protected ContainerTag createMenuItems()
    {
        // Items render left to right in this order; the list is stored in the menuItems field as
        // well as returned.
        menuItems = div(
                ul(
                        summaryMenu(),
                        browseMenu(),
                        optionsMenu(),
                        errorsMenu(),
                        failedMenu(),
                        spreadsheetMenu(),
                        outputCancelReportLink()
                ).withClasses("navbar-nav")
        ).withId("navbarContent").withClasses(BSNav.bsCollapse(), BSNav.bsNavBarCollapse());
        return menuItems;
    }

    /**
     * Close report
     *
     * @param maxProgress
     */
    @Override
    public void closeReport(int maxProgress)
    {
        // Sets the saved count to the number of files renamed before the parent close, so that
        // value is in place when super.closeReport runs.
        report.setSaved(Counters.getFileRenamed().getCount());
        super.closeReport(maxProgress);
    }
}
