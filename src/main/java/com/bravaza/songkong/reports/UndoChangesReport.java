/*
 * Builds the HTML report for an undo-changes (revert songs) run. A static factory installs the
 * instance as the shared current report and records it in preferences. configureReport then
 * creates the section pages, menu and section objects, and the creator pulls each section through
 * the getters, passing a progress weight and the summaries gathered by the song details section.
 * closeReport writes the totals, the timing and the page footer to every section. The call order
 * is createNew, then configureReport, then the section getters, then closeReport, because the
 * section fields stay null until configureReport runs.
 */
package com.bravaza.songkong.reports;

import com.google.common.collect.Table;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.ReportType;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.toplevelanalyzer.UndoChangesController;
import com.bravaza.songkong.analyse.undo.UndoLocation;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.fixsongsreport.SpreadsheetReportSection;
import com.bravaza.songkong.reports.undochangesreport.UndoChangesByAlbumSection;
import com.bravaza.songkong.reports.undochangesreport.UndoChangesByArtistAlbumSection;
import com.bravaza.songkong.reports.undochangesreport.UndoChangesByComposerWorkSection;
import com.bravaza.songkong.reports.undochangesreport.UndoChangesByFolderSection;
import com.bravaza.songkong.reports.undochangesreport.UndoChangesSongDetailsSection;
import com.bravaza.songkong.reports.undochangesreport.UndoChangesSummaryReportSection;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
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

import static com.bravaza.songkong.text.InfoMessage.*;
import static com.bravaza.songkong.text.TextLabel.PROFILE_LABEL;
import static com.bravaza.songkong.text.TextLabel.SELECTED_FOLDER;
import static com.bravaza.songkong.text.TextLabel.UNDO_LOCATION_LABEL;
import static com.bravaza.songkong.util.Html.makeBold;
import static com.bravaza.songkong.util.NavbarHelper.addItem;
import static j2html.TagCreator.*;

public class UndoChangesReport extends AbstractReport
{
    /**
     * Summary section
     */
    private UndoChangesSummaryReportSection summarySection;

    /**
     * Like the other section fields, this one is null until configureReport assigns it, so its
     * getter throws a NullPointerException if called earlier.
     */
    private UndoChangesByArtistAlbumSection byArtistAlbumSection;

    private UndoChangesByAlbumSection byAlbumSection;

    private UndoChangesByComposerWorkSection byComposerWorkSection;

    private UndoChangesByFolderSection byFolderSection;

    private SongDetailsSection songDetailsSection;

    /**
     * Details of folders that were checked
     */
    private ContainerTag foldersChecked = div();

    @Override
    protected String getReportBase()
    {
        // The base name comes from the revert-songs message passed to the inherited overload, and
        // it prefixes every section file and the spreadsheet name.
        return getReportBase(MSG_REVERT_SONGS_REPORT.getMsg());
    }

    public static void createNew(int currentReportId)
    {
        // Replaces the shared current report that getInstance casts back, and saves the id and
        // REVERT_SONGS type to preferences so the settings point at this run.
        current = new UndoChangesReport(currentReportId);
        GeneralPreferences.getInstance().setCurrentReport(currentReportId);
        GeneralPreferences.getInstance().setReportType(ReportType.REVERT_SONGS);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
        MainWindow.logger.warning("UndoChangesReportInit:" + currentReportId);
        MainWindow.userInfoLogger.severe("UndoChangesSongsReportInit:" + currentReportId);
    }

    public UndoChangesReport(int currentReportId)
    {
        super(currentReportId);

    }

    /**
     * Output Charts
     *
     * @param maxProgress
     */
    public void outputChart(int maxProgress)
    {
        // The summary is written with both leading arguments null straight into the main report
        // file, and the progress counter is then advanced by the caller's weight.
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":start");
        summarySection.outputSummary(null, null, getUTF8Writer(getFile()));
        Counters.getReportCreation().add(maxProgress);
        SongKong.refreshProgress(19);
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":end");
    }

    /**
     * Configure report
     */
    @Override
    public void configureReport()
    {
        try
        {
            // Each entry is a file-name suffix for one page that setupHeaderAndPages creates; a
            // set is used, so a repeated suffix yields only one page.
            Set<String> sectionToCreate = new HashSet<String>();
            sectionToCreate.add("");  //Summary
            sectionToCreate.add("_byartistalbum");
            sectionToCreate.add("_byalbum");
            sectionToCreate.add("_bycomposerwork");
            sectionToCreate.add("_byfolder");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");

            // The not-loaded page is created only when some files failed to load, which matches
            // the condition on its menu link in createMenuItems.
            if (FailedToLoadFiles.getFiles().size() > 0)
            {
                sectionToCreate.add("_notloaded");
            }

            // The summary section is built from the inherited report object, while the other
            // sections are given the report id and base name so they can open their own files.
            summarySection = new UndoChangesSummaryReportSection(report);
            songDetailsSection = new UndoChangesSongDetailsSection(currentReportId,getReportBase());
            byArtistAlbumSection = new UndoChangesByArtistAlbumSection(currentReportId,getReportBase());
            byAlbumSection = new UndoChangesByAlbumSection(currentReportId,getReportBase());
            byComposerWorkSection = new UndoChangesByComposerWorkSection(currentReportId,getReportBase());
            byFolderSection = new UndoChangesByFolderSection(currentReportId,getReportBase());

            // The menu must be built here, before the pages are set up, because each page header
            // embeds it.
            setupHeaderAndPages(sectionToCreate, MSG_UNDO_CHANGES_REPORT.getMsg(), MSG_UNDO_CHANGES_REPORT.getMsg(), createMenuItems(), false);

            writeToMainSection(Html.rendern(h3(MSG_SUMMARY.getMsg())));

            // foldersChecked is rendered into the main page at this point, so folders must be
            // added through addFolderChecked or addFilesInFolderChecked before configureReport
            // runs for them to appear.
            writeToMainSection(Html.rendern(foldersChecked));

            //Folders
            Writer changes = getUTF8Writer(sections.get("_byfolder"));
            // The by-folder page gets the songchanges.js script inlined ahead of its other
            // content, and its writer is closed straight away.
            changes.write(Html.rendern(scriptWithInlineFile("/javascript/songchanges.js")));
            changes.close();

            //Options
            Writer options = getUTF8Writer(sections.get("_options"));
            options.write(Html.rendern(outputOptions()));
            options.close();

        }
        catch (IOException ioe)
        {
            // The IOException is logged and rethrown unchecked, so createBodyOfReport's finally
            // block still outputs errors and closes the report.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }

    }

    private ContainerTag createMenuItems()
    {
        // The menu is stored in the inherited menuItems field as well as returned; the not-loaded
        // entry is added only when load failures exist.
        menuItems= div(
            ul(
                addItem(MSG_SUMMARY.getMsg(),getReportBase()+".html"),
                li(a(MSG_BROWSE.getMsg())
                    .withHref("#")
                    .withId("browseDropDownmenuLink")
                    .withClasses("nav-link","dropdown-toggle")
                    .attr("data-toggle","dropdown")
                    .attr("aria-haspopup","true")
                    .attr("aria-expanded","false"),
                    div(
                        a(MSG_BROWSE_BY_ARTIST_ALBUM.getMsg()).withHref(getSectionFileName("_byartistalbum")).withClass("dropdown-item"),
                        a(MSG_BROWSE_BY_ALBUM.getMsg()).withHref(getSectionFileName("_byalbum")).withClass("dropdown-item"),
                        a(MSG_BROWSE_BY_COMPOSER_WORK.getMsg()).withHref(getSectionFileName("_bycomposerwork")).withClass("dropdown-item"),
                        a(MSG_BROWSE_BY_FOLDER.getMsg()).withHref(getSectionFileName("_byfolder")).withClass("dropdown-item")
                    ).withClass("dropdown-menu")
                    .attr("aria-labelledby","browseDropDownmenuLink")
                ).withClasses("nav-item", "dropdown"),
                addItem(MSG_OPTIONS.getMsg(),getSectionFileName("_options")),
                addItem(MSG_REPORT_ERRORS.getMsg(),getSectionFileName("_errors")),
                iff(FailedToLoadFiles.getFiles().size() > 0,addItem(MSG_SONGS_FAILED_TO_LOAD.getMsg(),getSectionFileName("_notloaded"))),
                addItem(TextLabel.WORKSHEET_REPORT_TITLE.getMsg(),getReportBase()+"_spreadsheet.xlsx"),
                outputCancelReportLink()
            ).withClasses("navbar-nav")
            ).withId("navbarContent")
            .withClasses("collapse","navbar-collapse");
        return menuItems;
    }

    public SpreadsheetReportSection getSpreadsheet(int maxProgress) throws IOException
    {
        // A new spreadsheet section is created on each call; its file name is derived from the
        // report base, matching the menu's _spreadsheet.xlsx link.
        SpreadsheetReportSection srs = new SpreadsheetReportSection(getReportBase(),maxProgress);
        return srs;
    }

    /**
     * Hide the return link when the report is viewed as a local file
     *
     * @return
     */
    public ContainerTag outputCancelJavascript()
    {
        // The element with id 'return' is hidden only when the page is opened through the file:
        // protocol.
        ContainerTag div = div(
                                     script(
                                         rawHtml("if(window.location.protocol=='file:') { document.getElementById('return').style.visibility='hidden' }"))
        );
        return div;
    }

    public static UndoChangesReport getInstance()
    {
        // The cast throws ClassCastException if current holds a report of another type.
        return (UndoChangesReport) current;
    }

    public void setReportDatabaseObject(Date endDate)
    {
        // The base folders stored with the report are derived from the undo controller's file
        // mapping.
        setReportDatabaseObject(false, ReportType.REVERT_SONGS, ReportsIndexPage.getBaseFoldersForReport(
            UndoChangesController.getFileMapping()), endDate);
    }


    public void closeReport(boolean isReportCreationCancelled, int maxprogress)
    {
        // Output results and footer
        Date endDate = new Date();
        setReportDatabaseObject(endDate);

        // Elapsed time is truncated to whole seconds. For example, 3725 s appends 1 hour (toHours
        // is 1), then 2 minutes (62 minus 60), then 5 seconds; 90000 s appends 1 day, 1 hour, 0
        // minutes and 0 seconds.
        int timeInSecs = (int) ((endDate.getTime() - startDate.getTime()) / 1000);
        Duration duration = Duration.ofSeconds(timeInSecs);

        StringBuilder sb = new StringBuilder(MSG_SONGS_MATCHED_IN.getMsg());
        if (duration.toDays() > 0)
        {

            sb.append(MSG_DAYS.getMsg(makeBold(String.valueOf(duration.toDays()))));
        }
        if (duration.toHours() > 0 || duration.toDays() > 0)
        {
            sb.append(MSG_HOURS.getMsg(makeBold(String.valueOf(duration.minusDays(duration.toDays()).toHours()))));
        }
        if (duration.toMinutes() > 0 || duration.toHours() > 0)
        {

            sb.append(MSG_MINUTES.getMsg(makeBold(String.valueOf(duration.minusHours(duration.toHours()).toMinutes()))));
        }
        sb.append(MSG_SECONDS.getMsg(makeBold(String.valueOf(duration.minusMinutes(duration.toMinutes()).getSeconds()))));

        ContainerTag ul = ul(
             li(rawHtml(MSG_REVERT_PREVIOUSLY_FIXED.getMsg(makeBold(String.valueOf(Counters.getRevertSongs().getCounter().get()))))),
             li(rawHtml(MSG_REVERT_CHANGES.getMsg(makeBold(String.valueOf(Counters.getRevertSongChanges().getCounter().get()))))),
                 iff(isReportCreationCancelled,
                     li(MSG_REPORT_CREATION_CANCELLED.getMsg())),

             iffElse(Counters.getFileSaved().getCounter().get() == 0,
                     li(MSG_NO_FIELDS_CHANGED.getMsg()),
                     li(rawHtml(sb.toString()))
             ),
             li(rawHtml(MSG_REVERT_SONGS_REPORT_STARTED.getMsg(makeBold(String.valueOf(currentReportId)), makeBold(dfHtml.format(startDate))))),
             li(rawHtml(MSG_REVERT_SONGS_FINISH_REPORT.getMsg(makeBold(String.valueOf(currentReportId)), makeBold(dfHtml.format(endDate)))))
        );
        writeToMainSection(Html.rendern(ul));

        // Every section page, including the summary, receives the return-link script and the page
        // end, which finishes each HTML document.
        for(String section: sections.keySet())
        {
            writeToSection(section,Html.rendern(outputCancelJavascript()));
            writeToSection(section,BootstrapReports.getReportPageEnd());
        }
        SongKong.logger.warning("Report" + currentReportId + ":Songs Report is:" + getInstance().getFile());
        CmdLogger.log("Songs Report is:" + getInstance().getFile());
        MainWindow.userInfoLogger.log(Level.INFO, "Finished Undo Changes Report:" + ReportCache.getCurrentReportId());

        // Progress is advanced by the closing weight once all pages are finished.
        Counters.getReportCreation().add(maxprogress);
        SongKong.refreshProgress(19);
    }


    public void addFolderChecked(Path folder)
    {
        // The folder entry is appended to the shared div and becomes visible only when that div is
        // rendered.
        foldersChecked.with(p(b(SELECTED_FOLDER.getMsg() + ":"), new Text(folder.toString())));
    }

    public void addFilesInFolderChecked(Path path, int count)
    {
        foldersChecked.with(p(b(SELECTED_FOLDER.getMsg() + ":"),new Text( path + " " + MSG_SONGS_ONLY.getMsg(count))));
    }


    public ContainerTag outputOptions()
    {
        ContainerTag div = div(h3(MSG_OPTIONS.getMsg()),
                             p(   b(PROFILE_LABEL.getMsg() + ":"), new Text(UserPreferences.getInstance().getCurrentProfile().getDisplayName())),
                             p(   b(UNDO_LOCATION_LABEL.getMsg() + ":")  , new Text(UndoLocation.values()[UserPreferences.getInstance().getUndoLocation()].getLabel().getMsg()))
        );
        return div;
    }
   

    public  UndoChangesByArtistAlbumSection getByArtistAlbum(int maxProgress,Table<String,String,SongGroupSummary> aas) throws IOException
    {
        // Each getter configures a section already built in configureReport with its progress
        // weight and input summary, then returns it as a task for the creator to run.
        byArtistAlbumSection.setMaxProgress(maxProgress);
        byArtistAlbumSection.setArtistAlbumSummary(aas);
        return byArtistAlbumSection;
    }

    public  UndoChangesByAlbumSection getByAlbum(int maxProgress,Table<String,String,SongGroupSummary> aas) throws IOException
    {
        byAlbumSection.setMaxProgress(maxProgress);
        // The album view is given the same artist/album table as the artist-album view.
        byAlbumSection.setArtistAlbumSummary(aas);
        return byAlbumSection;
    }

    public  UndoChangesByFolderSection getByFolderDetails(int maxProgress,Map<String,SongGroupSummary> fs) throws IOException
    {
        byFolderSection.setMaxProgress(maxProgress);
        byFolderSection.setFolderSummary(fs);
        return byFolderSection;
    }

    public  UndoChangesByComposerWorkSection getByComposerWork(int maxProgress,Table<String,String,SongGroupSummary> aas) throws IOException
    {
        byComposerWorkSection.setMaxProgress(maxProgress);
        byComposerWorkSection.setComposerWorkSummary(aas);
        return byComposerWorkSection;
    }

    public  SongDetailsSection getSongDetailsSection(int maxProgress) throws IOException
    {
        // This section builds the summaries that the other getters take, so it must run before
        // they are called.
        songDetailsSection.setMaxProgress(maxProgress);
        return songDetailsSection;
    }




}
