/*
 * Builds the HTML report for an undo-changes run as a set of section files sharing one header and
 * menu. configureReport must run first: it picks the section keys, writes the page headers and
 * menu, and builds the section objects. The getBy… and getSongDetailsSection methods then hand
 * those prebuilt sections out with their progress share and summary data. closeReport runs last
 * and writes the result card, the cancel script and the page end into every section file. Folders
 * added through addFolderChecked collect in a list that is given to the summary section when it is
 * built.
 */
package com.bravaza.songkong.reports.undochangesreport;

import com.google.common.collect.Table;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.reports.BootstrapReports;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.reports.fixsongsreport.SpreadsheetReportSection;
import com.bravaza.songkong.reports.groupings.ReportByAlbumArtistAlbumSection;
import com.bravaza.songkong.reports.groupings.ReportByAlbumSection;
import com.bravaza.songkong.reports.groupings.ReportByComposerWorkSection;
import com.bravaza.songkong.reports.groupings.ReportByFolderSection;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;
import j2html.tags.Text;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import static com.bravaza.songkong.server.bootstrap.BSCard.getCard;
import static com.bravaza.songkong.server.bootstrap.BSCard.getCardBody;
import static com.bravaza.songkong.server.bootstrap.BSNav.bsCollapse;
import static com.bravaza.songkong.server.bootstrap.BSNav.bsNavBarCollapse;
import static com.bravaza.songkong.util.Html.makeBold;
import static j2html.TagCreator.*;

public class UndoChangesReport extends FixSongsReport
{
    /**
     * Bullet list that addFolderChecked fills with one item per folder; setupSections passes this
     * same object to the summary section.
     */
    private ContainerTag foldersChecked = ul();

    public UndoChangesReport(final int currentReportId, final AbstractTaskDetail taskDetail)
    {
        super(currentReportId, taskDetail);
    }

    /**
     * Create a new Undo Changes Report and make it the current report
     */
    public static void createStartOfReport(final int currentReportId, final AbstractTaskDetail taskDetail)
    {
        // Later calls to getInstance return this object.
        setCurrent(new UndoChangesReport(currentReportId, taskDetail));
    }

    /**
     * Configure the set of sections and other settings that will take part depending on report type
     */
    @Override
    public void configureReport()
    {
        // An IOException is logged and then rethrown unchecked, so a caller sees a failure to
        // write any header or script as a RuntimeException.
        try
        {
            // The empty key is the main page; each other key is a file-name suffix for one section
            // page.
            Set<String> sectionToCreate = new HashSet<String>();
            sectionToCreate.add("");
            sectionToCreate.add("_byartistalbum");
            sectionToCreate.add("_byalbum");
            sectionToCreate.add("_bycomposerwork");
            sectionToCreate.add("_byfolder");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");
            // The not-loaded page is only created when at least one file failed to load, so the
            // set has seven or eight keys.
            if(FailedToLoadFiles.getFiles().size()>0)
            {
                sectionToCreate.add("_notloaded");
            }
            // Menu items are built here, before the sections exist, because section pages ask the
            // report for its menu.
            setupHeaderAndPages(sectionToCreate, taskDetail.getReportTitle(), createMenuItems(), false);
            // Must follow setupHeaderAndPages, since the sections get their location from
            // getReportBase().
            setupSections();
            Writer changes = getUTF8Writer(sections.get("_byfolder"));
            // The changes script goes into the by-folder page straight after its header, so it is
            // present before any rows are written.
            changes.write(Html.rendern(scriptWithInlineFile("/javascript/songchanges.js")));
            changes.close();
            Writer options = getUTF8Writer(sections.get("_options"));
            new UndoChangesOptionsReportSection().outputOptions(options);
            options.close();
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Instantiate all the sections that are to participate in the report
     */
    @Override
    protected void setupSections()
    {
        // Each field here is returned later by the matching getter; calling a getter before this
        // runs gives a NullPointerException.
        summarySection = new UndoChangesSummaryReportSection(report, foldersChecked, taskDetail );
        songDetailsSection = new UndoChangesSongDetailsSection(currentReportId, getReportBase(), taskDetail );
        byArtistAlbumSection = new UndoChangesByAlbumArtistAlbumSection(currentReportId, getReportBase());
        byAlbumSection = new UndoChangesByAlbumSection(currentReportId, getReportBase());
        byComposerWorkSection = new UndoChangesByComposerWorkSection(currentReportId, getReportBase());
        byFolderSection = new UndoChangesByFolderSection(currentReportId, getReportBase());
    }

    @Override
    public SpreadsheetReportSection getSpreadsheet(int maxProgress) throws IOException
    {
        SpreadsheetReportSection srs = new SpreadsheetReportSection(getReportBase(), maxProgress);
        return srs;
    }

    /**
     * @return Instance of report currently created
     */
    public static UndoChangesReport getInstance()
    {
        // Throws ClassCastException if the current report is some other report type.
        return (UndoChangesReport)current;
    }

    /**
     * Finish the report
     */
    @Override
    public void closeReport(int maxProgress)
    {
        Date endDate = new Date();
        setReportDatabaseObject(endDate);

        // Integer division drops the milliseconds. For 3725 seconds, no days are shown, hours show
        // 1, minutes show 3725/60 = 62 less 60 = 2, and seconds show 3725 less 3720 = 5.
        int timeInSecs = (int) ((endDate.getTime() - startDate.getTime()) / 1000);
        Duration duration = Duration.ofSeconds(timeInSecs);
        StringBuilder sb = new StringBuilder(InfoMessage.MSG_SONGS_MATCHED_IN.getMsg());
        if(duration.toDays()>0)
        {
            sb.append(InfoMessage.MSG_DAYS.getMsg(makeBold(String.valueOf(duration.toDays()))));
        }
        // Once days are shown, hours are always shown, even when zero, so the text never jumps
        // from days straight to minutes.
        if(duration.toHours()>0||duration.toDays()>0)
        {
            sb.append(InfoMessage.MSG_HOURS.getMsg(makeBold(String.valueOf(duration.minusDays(duration.toDays()).toHours()))));
        }

        // Any run of 60 seconds or more shows minutes; shorter runs show only seconds.
        if(duration.toMinutes()>0||duration.toHours()>0)
        {
            sb.append(InfoMessage.MSG_MINUTES.getMsg(makeBold(String.valueOf(duration.minusHours(duration.toHours()).toMinutes()))));
        }

        sb.append(InfoMessage.MSG_SECONDS.getMsg(makeBold(String.valueOf(duration.minusMinutes(duration.toMinutes()).getSeconds()))));


        boolean isCancelled = false;
        if(SongKong.taskMonitor.isReportCancelled())
        {
            isCancelled = true;
        }

        //Build summary list of report results
        ContainerTag ul = ul(
                li(rawHtml(InfoMessage.MSG_SONGS_IN_DATABASE.getMsg(makeBold(String.valueOf(Counters.getFileLoaded().getCount()))))),
                li(rawHtml(InfoMessage.MSG_REVERT_PREVIOUSLY_FIXED.getMsg(makeBold(String.valueOf(Counters.getRevertSongs().getCount()))))),
                iff(isCancelled,li(InfoMessage.MSG_REPORT_CREATION_CANCELLED.getMsg())),
                iffElse(Counters.getFileSaved().getCount() == 0,
                        li(InfoMessage.MSG_NO_FIELDS_CHANGED.getMsg()),
                        li(rawHtml(sb.toString()))),
                li(rawHtml(InfoMessage.MSG_REVERT_SONGS_REPORT_STARTED.getMsg(makeBold(String.valueOf(currentReportId)),makeBold(dfHtml.format(startDate))))),
                li(rawHtml(InfoMessage.MSG_REVERT_SONGS_FINISH_REPORT.getMsg(makeBold(String.valueOf(currentReportId)),makeBold(dfHtml.format(endDate)))))
        );

        //Full card
        ContainerTag card = div(getCard( getCardBody(ul)));



        // The card is written to the main page before the loop below closes every page, so it
        // lands inside the page body.
        writeToMainSection(Html.rendern(card));

        //Add cancel javascript and finish section
        for(String section:sections.keySet())
        {
            // The main page gets the script that sets up cancelling, and every other page gets the
            // cancel script itself.
            if (section.equals(""))
            {
                writeToSection(section, Html.rendern(configureCancelJavascript()));
            }
            else
            {
                writeToSection(section, Html.rendern(outputCancelJavascript()));
            }
            // After this, nothing more should be written to any section file.
            writeToSection(section, BootstrapReports.getReportPageEnd());
        }

        SongKong.logger.warning("Report" + currentReportId + ":Songs Report is:" + getInstance().getFile());
        MainWindow.userInfoLogger.log(Level.INFO, "Finished Undo Changes Report:"+ ReportCache.getCurrentReportId());
        // Adds this step's share of progress to the report-creation counter.
        Counters.getReportCreation().add(maxProgress);
        SongKong.refreshProgress(22);
        CmdLogger.log("\nReport Created:" + getFile());
    }

    /**
     * Appends a "selected folder" line to the shared list used by the summary section.
     */
    public void addFolderChecked(Path folder)
    {
        foldersChecked.with(
                li(new Text(TextLabel.SELECTED_FOLDER.getMsg() + ":"),
                        b(folder.toString()))
        );
    }

    @Override
    public ReportByAlbumArtistAlbumSection getByArtistAlbum(int maxProgress, Table<String, String, SongGroupSummary> aas) throws IOException
    {

        // Sets the progress share and grouping data on the single section built in setupSections
        // and returns it, so a second call overwrites the first call's settings.
        byArtistAlbumSection.setMaxProgress(maxProgress);
        byArtistAlbumSection.setArtistAlbumSummary(aas);
        return byArtistAlbumSection;
    }

    @Override
    public ReportByAlbumSection getByAlbum(int maxProgress, Table<String, String, SongGroupSummary> aas) throws IOException
    {
        byAlbumSection.setMaxProgress(maxProgress);
        byAlbumSection.setArtistAlbumSummary(aas);
        return byAlbumSection;
    }

    public ReportByFolderSection getByFolderDetails(int maxProgress, Map<String, SongGroupSummary> fs) throws IOException
    {
        // Folder summaries are keyed by folder path and not by a two-level table like the other
        // groupings.
        byFolderSection.setMaxProgress(maxProgress);
        byFolderSection.setFolderSummary(fs);
        return byFolderSection;
    }

    @Override
    public ReportByComposerWorkSection getByComposerWork(int maxProgress, Table<String, String, SongGroupSummary> aas) throws IOException
    {
        byComposerWorkSection.setMaxProgress(maxProgress);
        byComposerWorkSection.setComposerWorkSummary(aas);
        return byComposerWorkSection;

    }

    @Override
    public SongDetailsSection getSongDetailsSection(int maxProgress) throws IOException
    {
        songDetailsSection.setMaxProgress(maxProgress);
        return songDetailsSection;
    }

    /**
     * Build the navigation menu for this report
     *
     * @return
     */
    @Override
    protected ContainerTag createMenuItems()
    {
        // The result is also stored in menuItems, which the section pages read back through
        // getMenuItems.
        menuItems =  div(
                ul(
                        summaryMenu(),
                        browseMenu(),
                        optionsMenu(),
                        errorsMenu(),
                        failedMenu(),
                        spreadsheetMenu(),
                        outputCancelReportLink()

                ).withClasses("navbar-nav")
        ).withId("navbarContent").withClasses(bsCollapse(), bsNavBarCollapse());
        return menuItems;
    }
}
