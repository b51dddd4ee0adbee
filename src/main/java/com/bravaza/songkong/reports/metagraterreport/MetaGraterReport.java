/*
 * Defines the MetaGrater report, a FixSongsReport whose static factory installs a new instance as
 * the current report for later lookup through getInstance. configureReport chooses the section
 * names, sets up header and pages, creates the sections, then writes the options section last. The
 * summary section and navigation menu are replaced with MetaGrater versions.
 */
package com.bravaza.songkong.reports.metagraterreport;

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

import static j2html.TagCreator.*;

public class MetaGraterReport extends FixSongsReport {

    public static MetaGraterReport getInstance() {
        // The cast throws ClassCastException if the current report is some other report type, so
        // call this only after createStartOfReport.
        return (MetaGraterReport) current;
    }

    /**
     * Create  the start of the file
     *
     * @param currentReportId
     * @param taskDetail
     */
    public MetaGraterReport(int currentReportId, AbstractTaskDetail taskDetail) {
        super(currentReportId, taskDetail);
    }

    /**
     * Create the report that holds the output and make it the current report
     *
     * @param currentReportId
     * @param taskDetail taskdetail
     */
    public static void createStartOfReport(int currentReportId, AbstractTaskDetail taskDetail) {
        // Registering through setCurrent is what lets getInstance and the report creator find this
        // report afterwards.
        setCurrent(new MetaGraterReport(currentReportId, taskDetail));
    }

    /**
     * Output options
     */
    @Override
    public void outputOptions() {

        // Options are written as UTF-8 into the writer for the "_options" section.
        Writer options = getUTF8Writer(sections.get("_options"));
        new MetaGraterOptionsReportSection().outputOptions(options);
    }

    /**
     * Configure the report, creating the necessary sections for songkong summary and Songs Broken Down By specific Rules
     */
    @Override
    public void configureReport() {
        try {

            //Report sections
            Set<String> sectionToCreate = new HashSet<String>();
            // Section suffixes are kept in a set, so a name added twice still yields one section.
            sectionToCreate.add("");
            sectionToCreate.add("_byartistalbum");
            sectionToCreate.add("_byalbum");
            sectionToCreate.add("_bycomposerwork");
            sectionToCreate.add("_byfolder");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");
            // The not-loaded section is created only when at least one file failed to load. With
            // zero failures that page is never set up.
            if (FailedToLoadFiles.getFiles().size() > 0) {
                sectionToCreate.add("_notloaded");
            }

            setupHeaderAndPages(sectionToCreate);

            //Create every section
            setupSections();

            //Options
            outputOptions();

        } catch (IOException ioe) {
            // The IOException is logged and then rethrown unchecked. Report configuration stops,
            // and callers need not declare IOException.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
    }
 
    @Override
    protected  void setupSummary()
    {
        // Uses the report and task detail held by this report, so the summary charts read
        // MetaGrater counters.
        summarySection = new MetaGraterSummaryReportSection(report, taskDetail);
    }

    @Override
    protected ContainerTag createMenuItems()
    {
        // List order is menu display order. The id and collapse classes let the Bootstrap navbar
        // collapse this block. The result is also stored in menuItems.
        menuItems =
            div(
                ul(
                    summaryMenu(),
                    browseMenu(),
                    optionsMenu(),
                    errorsMenu(),
                    failedMenu(),
                    spreadsheetMenu(),
                    outputCancelReportLink()
                )
                .withClasses("navbar-nav")
                ).withId("navbarContent")
            .withClasses(BSNav.bsCollapse(),BSNav.bsNavBarCollapse());

        return menuItems;

    }

}
