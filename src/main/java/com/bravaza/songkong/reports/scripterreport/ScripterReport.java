/*
 * Scripter version of the fix-songs report. createStartOfReport builds an instance and stores it
 * as the shared current report, which getInstance later casts back. configureReport picks the page
 * sections, sets up headers and sections, and then writes the options page through
 * ScripterOptionsReportSection. The navigation menu and the summary section are replaced with
 * scripter versions.
 */
package com.bravaza.songkong.reports.scripterreport;

import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.ui.MainWindow;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

public class ScripterReport extends FixSongsReport
{
    /**
     * @return the report for the current taskType
     */
    public static ScripterReport getInstance()
    {
        // Throws ClassCastException if the current report is not a ScripterReport, so
        // createStartOfReport must run first.
        return (ScripterReport) current;
    }

    /**
     * Create the report
     *
     * @param currentReportId
     * @param taskDetail
     */
    public ScripterReport(int currentReportId, AbstractTaskDetail taskDetail)
    {
        super(currentReportId, taskDetail);
    }

    /**
     * Create Report
     *
     * @param currentReportId
     * @param taskDetail
     */
    public static void createStartOfReport(int currentReportId,AbstractTaskDetail taskDetail)
    {
        setCurrent(new ScripterReport(currentReportId, taskDetail));
    }

    /**
     * Create top navigational menu
     *
     *
     */
    @Override
    protected ContainerTag createMenuItems()
    {
        // The menu is stored in the inherited menuItems field as well as returned.
        menuItems = TagCreator.div(
                TagCreator.ul(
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
     * Outputoptions section
     */
    @Override
    public void outputOptions()
    {
        // Reads the "_options" entry of sections, so that section must already be set up;
        // configureReport does this before calling here.
        Writer options = getUTF8Writer(sections.get("_options"));
        new ScripterOptionsReportSection().outputOptions(options);
    }

    /**
     * Initialise the sections that will be printed.
     */
    @Override
    public void configureReport()
    {
        try
        {
            Set<String> sectionToCreate = new HashSet<>();
            // These are section keys, and "_options" is the one that outputOptions later looks up.
            sectionToCreate.add("");
            sectionToCreate.add("_byartistalbum");
            sectionToCreate.add("_byalbum");
            sectionToCreate.add("_bycomposerwork");
            sectionToCreate.add("_byfolder");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");
            // The not-loaded page is added only when at least one file failed to load.
            if (FailedToLoadFiles.getFiles().size() > 0)
            {
                sectionToCreate.add("_notloaded");
            }
            setupHeaderAndPages(sectionToCreate);
            setupSections();
            // Comes last because it writes into the "_options" section prepared by the two calls
            // above.
            outputOptions();
        }
        catch (IOException ioe)
        {
            // The checked IOException is logged and then rethrown unchecked, so configureReport
            // needs no throws clause.
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Setup the summary page
     */
    @Override
    protected void setupSummary()
    {
        // Replaces the inherited summary with the scripter one, whose chart shows loaded, saved
        // and done bars.
        summarySection = new ScripterSummaryReportSection(report,taskDetail);
    }
}
