/*
 * Defines the auto-edit report, a fix-songs report that plugs in its own options section, summary
 * section and navigation menu. createStartOfReport stores a new instance as the shared current
 * report, which getInstance later returns, so that call must come first. configureReport chooses
 * the page sections, builds them, and then writes the options page.
 */
package com.bravaza.songkong.reports.autoeditreport;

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

public class AutoEditReport extends FixSongsReport
{
    /**
     * Casts the shared current report, so it throws ClassCastException if the current report was
     * started as another report type.
     */
    public static AutoEditReport getInstance()
    {
        return (AutoEditReport)current;
    }

    public AutoEditReport(int currentReportId, AbstractTaskDetail taskDetail)
    {
        super(currentReportId,taskDetail);
    }

    public static void createStartOfReport(int currentReportId,AbstractTaskDetail taskDetail)
    {
        setCurrent(new AutoEditReport(currentReportId,taskDetail));
    }
    /**
     * Output user options to report
     */
    @Override
    public void outputOptions()
    {
        // The "_options" key is one of the section names registered in configureReport, so this
        // only works after the sections are set up.
        Writer options = getUTF8Writer(sections.get("_options"));
        new AutoEditOptionsReportSection().outputOptions(options);
    }

    @Override
    public void configureReport() {
        try {
            // Each name here is a section suffix, and a HashSet ignores duplicates. "_notloaded"
            // is added only when at least one file failed to load, so that section exists only
            // then.
            Set<String> sectionToCreate = new HashSet<>();
            sectionToCreate.add("");
            sectionToCreate.add("_byartistalbum");
            sectionToCreate.add("_byalbum");
            sectionToCreate.add("_bycomposerwork");
            sectionToCreate.add("_byfolder");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");
            if (FailedToLoadFiles.getFiles().size() > 0) {
                sectionToCreate.add("_notloaded");
            }
            setupHeaderAndPages(sectionToCreate);
            setupSections();
            // Runs last because it writes into the "_options" section created by the two preceding
            // calls.
            outputOptions();
        } catch (IOException ioe) {
            // The IOException is logged at SEVERE and rethrown unchecked, since this override
            // declares no checked exception.
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    @Override
    protected void setupSummary() {

        summarySection = new AutoEditSummaryReportSection(report, taskDetail);
    }

    @Override
    protected ContainerTag createMenuItems() {
        menuItems = div(
                ul(summaryMenu(), browseMenu(), optionsMenu(), errorsMenu(), failedMenu(),spreadsheetMenu(), outputCancelReportLink()).withClasses("navbar-nav")
        ).withId("navbarContent").withClasses(BSNav.bsCollapse(), BSNav.bsNavBarCollapse());
        return menuItems;
    }
}
