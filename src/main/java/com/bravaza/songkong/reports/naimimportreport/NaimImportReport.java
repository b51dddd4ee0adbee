/*
 * Adapts the fix-songs report to a Naim import by adding a Naim matched page, a navigation bar
 * that links to it, and Naim-specific options and summary sections. createStartOfReport stores a
 * new instance as the shared current report, and getInstance casts that shared value back. So
 * getInstance only works after createStartOfReport has run for this type. configureReport chooses
 * the pages, sets up headers and sections, and then writes the options page.
 */
package com.bravaza.songkong.reports.naimimportreport;

import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;

import j2html.tags.ContainerTag;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import static j2html.TagCreator.*;

/**
 * Naim Import Report
 */
public class NaimImportReport extends FixSongsReport
{
    /**
     * The cast throws ClassCastException if the shared current report is of another type.
     */
    public static NaimImportReport getInstance()
    {
        return (NaimImportReport)current;
    }

    public NaimImportReport(int currentReportId,AbstractTaskDetail taskDetail)
    {
       super(currentReportId,taskDetail);
    }

    public static void createStartOfReport(int currentReportId,AbstractTaskDetail taskDetail)
    {
        // Stored with setCurrent so that NaimImportReportCreator can fetch it later through
        // getInstance.
        setCurrent(new NaimImportReport(currentReportId,taskDetail));
    }

    @Override
    protected ContainerTag matchedMenu()
    {
        // The matched dropdown has one item, linking to the "_naim" section file. aria-labelledby
        // points at the anchor id "matchedDropDownmenuLink", so the two strings must match.
        return li(menuAnchor("matchedDropDownmenuLink",InfoMessage.MSG_MATCHED),
                  div(
                     menuAnchorItem(getSectionFileName("_naim"),TextLabel.PARSE_AMG_NAME)
                  ).withClass("dropdown-menu")
                  .attr("aria-labelledby", "matchedDropDownmenuLink")).withClasses("nav-item", BSNav.bsDropdown());
    }

    /**
     * Creates the navigation menu items for the report
     *
     */
    @Override
    protected ContainerTag createMenuItems()
    {
        // The list order here is the left-to-right order of the navigation bar. The result is also
        // kept in the menuItems field.
        menuItems =
                div(
                       ul(
                               summaryMenu(),
                               browseMenu(),
                               matchedMenu(),
                               optionsMenu(),
                               errorsMenu(),
                               failedMenu(),
                               spreadsheetMenu(),
                               outputCancelReportLink())
                                  .withClasses("navbar-nav")
                ).withId("navbarContent")
                 .withClasses(BSNav.bsCollapse(),BSNav.bsNavBarCollapse());
        return menuItems;
    }

    @Override
    public void outputOptions()
    {
        // Depends on configureReport having set up the "_options" section before this runs.
        Writer options = getUTF8Writer(sections.get("_options"));
        new NaimImportOptionsReportSection().outputOptions(options);
    }

    /**
     * Initialises various aspects of report
     */
    @Override
    public void configureReport()
    {
        try
        {
            // Each key is a section suffix. "_naim" backs the matched menu link and "_options"
            // backs the options page.
            Set<String> sectionToCreate = new HashSet<String>();
            sectionToCreate.add("");
            sectionToCreate.add("_byartistalbum");
            sectionToCreate.add("_byalbum");
            sectionToCreate.add("_bycomposerwork");
            sectionToCreate.add("_byfolder");
            sectionToCreate.add("_naim");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");

            // The not-loaded page is created only when at least one file failed to load.
            if (FailedToLoadFiles.getFiles().size() > 0)
            {
                sectionToCreate.add("_notloaded");
            }

            setupHeaderAndPages(sectionToCreate);

            setupSections();

            // Has to come after setupSections, because outputOptions looks up the "_options"
            // section.
            outputOptions();
        }
        catch (IOException ioe)
        {
            // The IOException is logged and rethrown as an unchecked exception, so callers of
            // configureReport handle no checked exception.
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }


    /**
     * Factory method for creating Report Summary Section
     *
     */
    @Override
    protected void setupSummary()
    {
        // Uses the Naim subclass so that the summary gets the Naim chart.
        summarySection =  new NaimImportSummaryReportSection(report,taskDetail);
    }

}
