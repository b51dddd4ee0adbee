/*
 * Builds the HTML report for a charset-fix task on top of FixSongsReport. createStartOfReport
 * stores a new instance as the shared current report, and getInstance casts that shared value back
 * to this type. configureReport picks the section suffixes, always including the grouped views,
 * options and errors, and adding "_notloaded" only when files failed to load. It then sets up the
 * header and pages, then the sections, and finally writes the options page. The summary section
 * and the navigation menu are specialised to this report.
 */
package com.bravaza.songkong.reports.fixcharsetencodingreport;

import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.ui.MainWindow;

import j2html.tags.ContainerTag;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import static j2html.TagCreator.div;
import static j2html.TagCreator.ul;

public class FixCharsetEncodingReport extends FixSongsReport
{
    /**
     * Get Current report
     *
     * @return current report
     */
    public static FixCharsetEncodingReport getInstance()
    {
        // If another report type is current this cast throws ClassCastException, so this method is
        // only valid after createStartOfReport has run.
        return (FixCharsetEncodingReport) current;
    }

    /**
     * Used to create report
     *
     * @param currentReportId id of the report
     * @param taskDetail details of the task being reported on
     */
    public FixCharsetEncodingReport(int currentReportId, AbstractTaskDetail taskDetail)
    {
        super(currentReportId, taskDetail);
    }

    public static void createStartOfReport(int currentReportId, AbstractTaskDetail taskDetail)
    {
        setCurrent(new FixCharsetEncodingReport(currentReportId, taskDetail));
    }

    @Override
    protected ContainerTag createMenuItems()
    {
        // The menu is stored in the menuItems field as well as returned, and its entries appear in
        // the listed order with the cancel link last.
        menuItems = div(
                ul(
                    summaryMenu()
                    , browseMenu()
                    , optionsMenu()
                    , errorsMenu()
                    , failedMenu()
                    , spreadsheetMenu()
                    , outputCancelReportLink()
                ).withClasses("navbar-nav")
        ).withId("navbarContent").withClasses(BSNav.bsCollapse(), BSNav.bsNavBarCollapse());
        return menuItems;
    }

    @Override
    public void outputOptions()
    {
        // "_options" is one of the suffixes configureReport passes to setupHeaderAndPages, and
        // configureReport calls this method only after the pages and sections have been set up.
        Writer options = getUTF8Writer(sections.get("_options"));
        FixCharsetEncodingOptionsReportSection section = new FixCharsetEncodingOptionsReportSection();
        section.outputOptions(options);
    }

    @Override
    public void configureReport()
    {
        try
        {
            Set<String> sectionToCreate = new HashSet<>();
            // The empty suffix is part of the set alongside the named section suffixes.
            sectionToCreate.add("");
            sectionToCreate.add("_byartistalbum");
            sectionToCreate.add("_byalbum");
            sectionToCreate.add("_bycomposerwork");
            sectionToCreate.add("_byfolder");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");
            // A run in which every file loaded gets no not-loaded section.
            if (FailedToLoadFiles.getFiles().size() > 0)
            {
                sectionToCreate.add("_notloaded");
            }
            setupHeaderAndPages(sectionToCreate);
            setupSections();
            outputOptions();
        }
        catch (IOException ioe)
        {
            // The failure is logged at SEVERE and then rethrown unchecked, because this method
            // declares no checked exceptions.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
    }

    @Override
    protected void setupSummary()
    {
        // The summary section is the charset-specific one, whose getSummaryChart supplies the
        // charset summary chart.
        summarySection = new FixCharsetEncodingSummaryReportSection(report, taskDetail);
    }
}
