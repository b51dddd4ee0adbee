/*
 * Produces the match-album report by reusing the fix-songs report machinery with its own list of
 * sections, options page and menu. createStartOfReport makes a new instance the shared current
 * report, and getInstance returns it cast to this type. configureReport creates the section pages
 * first and then writes the options page into the "_options" section's writer, so that order is
 * required.
 */
package com.bravaza.songkong.reports.matchalbumreport;

import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryReportSection;
import com.bravaza.songkong.ui.MainWindow;

import j2html.tags.ContainerTag;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import static com.bravaza.songkong.server.bootstrap.BSNav.bsCollapse;
import static com.bravaza.songkong.server.bootstrap.BSNav.bsNavBarCollapse;
import static j2html.TagCreator.div;
import static j2html.TagCreator.ul;

public class MatchAlbumReport extends FixSongsReport
{
    public static  MatchAlbumReport getInstance()
    {
        // This is valid only after createStartOfReport has made a MatchAlbumReport current. If the
        // current report is of another report type, the cast throws.
        return (MatchAlbumReport)current;
    }

    public MatchAlbumReport(int currentReportId, AbstractTaskDetail newTaskDetail)
    {
        super(currentReportId,newTaskDetail);

    }

    public static void createStartOfReport(int currentReportId,AbstractTaskDetail newTaskDetail)
    {
        setCurrent(new MatchAlbumReport(currentReportId,newTaskDetail));
    }

    @Override
    public void outputOptions()
    {
        // This depends on the "_options" section already existing, which configureReport ensures
        // by adding that name and calling setupSections before outputOptions.
        Writer options = getUTF8Writer(sections.get("_options"));
        new MatchAlbumOptionsReportSection().outputOptions(options);
    }

    @Override
    public void configureReport()
    {

        try
        {
            // The set holds section name suffixes, and a duplicate name simply collapses into one
            // entry.
            Set<String> sectionToCreate = new HashSet<>();
            sectionToCreate.add("");
            sectionToCreate.add("_byartistalbum");
            sectionToCreate.add("_byalbum");
            sectionToCreate.add("_bycomposerwork");
            sectionToCreate.add("_byfolder");
            sectionToCreate.add("_musicbrainz");
            sectionToCreate.add("_musicbrainz_recording");
            sectionToCreate.add("_discogs");
            sectionToCreate.add("_naim");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");
            // A not-loaded page is created only when at least one file failed to load.
            if(FailedToLoadFiles.getFiles().size() > 0)
            {
                sectionToCreate.add("_notloaded");
            }
            setupHeaderAndPages(sectionToCreate);
            setupSections();
            outputOptions();
        }
        catch(IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            // Setup failures are logged and rethrown unchecked, so the report is not left
            // half-configured without notice.
            throw new RuntimeException(ioe);
        }
    }

    @Override
    protected void setupSummary() {
        // The summary reuses the fix-songs summary section with this report and its task detail.
        summarySection = new FixSongsSummaryReportSection(report,taskDetail);
    }

    @Override
    protected ContainerTag createMenuItems()
    {
        // The order of entries in this list is the order of items in the navbar. The navbar
        // collapses using the Bootstrap collapse classes.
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
                        outputCancelReportLink()
                    ).withClasses("navbar-nav")
            ).withId("navbarContent").withClasses(bsCollapse(),bsNavBarCollapse());
        return menuItems;
    }
}
