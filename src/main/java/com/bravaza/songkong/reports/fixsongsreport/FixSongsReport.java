/*
 * Builds the Fix Songs HTML report. configureReport chooses the section pages from user options
 * and from files that failed to load, sets up the header and pages, constructs the section writers
 * and writes the options page. The getters then hand those writers, each primed with a progress
 * share and summary data, to the report creator that runs them. The matched-release getters return
 * null when their page was not chosen. The getters depend on configureReport having run first,
 * because the writer fields stay null until setupSections. outputChart writes the summary into the
 * report file, and closeReport adds the footer and the closing markup to every page.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.google.common.collect.Table;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.BootstrapReports;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.groupings.ReportByAlbumArtistAlbumSection;
import com.bravaza.songkong.reports.groupings.ReportByAlbumSection;
import com.bravaza.songkong.reports.groupings.ReportByComposerWorkSection;
import com.bravaza.songkong.reports.groupings.ReportByFolderSection;
import com.bravaza.songkong.reports.groupings.ReportGrouping;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import static com.bravaza.songkong.util.Html.makeBold;
import static j2html.TagCreator.b;
import static j2html.TagCreator.div;
import static j2html.TagCreator.li;
import static j2html.TagCreator.rawHtml;
import static j2html.TagCreator.ul;

public class FixSongsReport extends AbstractReport {

    /** Summary section of Fix Songs Report */
    protected FixSongsSummaryReportSection summarySection;

    /** By Artist/Albums Section Writer */
    protected ReportByAlbumArtistAlbumSection byArtistAlbumSection;

    /** By Album (Classical) Section Writer */
    protected ReportByAlbumSection byAlbumSection;

    /**
     * Writer for the composer/work grouping. getByComposerWork feeds it the composer-works table,
     * kept separate from the artist/album table that the other grouping writers use.
     */
    protected ReportByComposerWorkSection byComposerWorkSection;


    /** By Folder Section Writer */
    protected ReportByFolderSection byFolderSection;

    /** Section that writes the song details */
    protected SongDetailsSection songDetailsSection;


    /**
     * Create Report
     *
     * @param currentReportId
     * @param taskDetail
     */
    public FixSongsReport(int currentReportId,AbstractTaskDetail taskDetail)
    {
        super(currentReportId,taskDetail);
    }


    /**
     * Create the body of the report determining which sections required and then creating
     * and wiring the various sections together.
     */
    @Override
    public void configureReport()
    {
        try
        {
            // Each key is a page suffix, and "" is the main summary page. The pages for the
            // artist/album, album, composer/work and folder groupings, options and errors are
            // always added. The MusicBrainz pages are added only with MusicBrainz search on, and
            // the Discogs page with either Discogs option on. For example, with MusicBrainz on,
            // Discogs off and no load failures, the set holds 9 keys. "_naim" is not among the
            // keys added here.
            Set<String> sectionToCreate = new HashSet<String>();
            sectionToCreate.add("");
            sectionToCreate.add("_byartistalbum");
            if (UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue())
            {
                sectionToCreate.add("_musicbrainz");
                sectionToCreate.add("_musicbrainz_recording");
            }
            if (UserOption.IS_SEARCH_DISCOGS.getBooleanValue()|| UserOption.IS_USE_DISCOGS.getBooleanValue())
            {
                sectionToCreate.add("_discogs");
            }
            sectionToCreate.add("_byalbum");
            sectionToCreate.add("_bycomposerwork");
            sectionToCreate.add("_byfolder");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");
            // The not-loaded page exists only when at least one file failed to load, so an empty
            // failure list adds no menu target for it.
            if(FailedToLoadFiles.getFiles().size()>0)
            {
                sectionToCreate.add("_notloaded");
            }
            // The pages and menu have to exist before setupSections, because the grouping writers
            // take getMenuItems and outputOptions looks up the "_options" page in sections.
            setupHeaderAndPages(sectionToCreate);
            setupSections();
            outputOptions();
        }
        catch (IOException ioe)
        {
            // The IOException is logged and then rethrown unchecked, so report creation stops
            // instead of going on with half-built sections.
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }



    /**
     * Setup summary
     */
    protected void setupSummary()
    {
        summarySection = new FixSongsSummaryReportSection(report, taskDetail);
    }

    /**
     * Set up section writers
     */
    protected void setupSections()
    {
        setupSummary();
        // Every writer gets the report base, id and title. The grouping writers also take the menu
        // that createMenuItems stored while the pages were being set up.
        songDetailsSection = new SongDetailsSection(currentReportId,getReportBase(),taskDetail.getReportTitle(),taskDetail);
        byArtistAlbumSection = new ReportByAlbumArtistAlbumSection(getReportBase(),currentReportId,taskDetail.getReportTitle(),getMenuItems());
        byAlbumSection = new ReportByAlbumSection(getReportBase(),currentReportId,taskDetail.getReportTitle(),getMenuItems());
        byComposerWorkSection = new ReportByComposerWorkSection(getReportBase(),currentReportId,taskDetail.getReportTitle(),getMenuItems());
        byFolderSection= new ReportByFolderSection(getReportBase(),currentReportId,taskDetail.getReportTitle(),getMenuItems());

    }

    /**
     * Create the output file with all the necessary header information required.
     *
     * @param sectionToCreate
     * @throws IOException
     */
    protected void setupHeaderAndPages(Set<String> sectionToCreate) throws IOException
    {
        // Passes the title, a freshly built menu and the preview flag to the superclass overload.
        // createMenuItems also stores the menu in the menuItems field as a side effect.
        setupHeaderAndPages(sectionToCreate,
                        taskDetail.getReportTitle(),
                        createMenuItems(),
                        AbstractModifySongsController.isPreview());
    }

    public static void createStartOfReport(int currentReportId,AbstractTaskDetail taskDetail)
    {
        // Registers the new report as the current one, which is what getInstance later casts back.
        setCurrent(new FixSongsReport(currentReportId,taskDetail));
    }

    public SpreadsheetReportSection getSpreadsheet(int maxProgress) throws IOException
    {
        // A new spreadsheet writer is built on each call, unlike the grouping getters, which reuse
        // one shared instance.
        SpreadsheetReportSection srs = new SpreadsheetReportSection(getReportBase(),maxProgress);
        return srs;
    }

    /**
     * @return Instance of FixSongsReport
     */
    public static FixSongsReport getInstance()
    {
        // The cast throws ClassCastException if the current report is not a FixSongsReport.
        return (FixSongsReport) current;
    }

    /**
     * Generate the section
     */
    public void outputOptions()
    {
        // Writes the options page into the "_options" file, a key that configureReport always adds
        // before calling this.
        Writer options = getUTF8Writer(sections.get("_options"));
        new FixSongsOptionsReportSection().outputOptions(options);
    }



    /**
     * Create Summary
     *
     * @param progress              progress to increase by
     * @param folderSummary
     * @param  mbIncompleteMatches
     * @param discogsIncompleteMatches
     * @param artistAlbumSummary    for ArtistAlbums summarys
     * @param mbReleaseCompleteCount count of releases matched
     * @param discogsReleaseCompleteCount count of releases matched
     *
     */
    public void outputChart(int progress,Map<String,SongGroupSummary> folderSummary,
                            List<ReportGrouping> mbIncompleteMatches,
                            List<ReportGrouping> discogsIncompleteMatches,
                            Table<String,String,SongGroupSummary> artistAlbumSummary,int mbReleaseCompleteCount,
                            int discogsReleaseCompleteCount)
    {
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":outputChart:Start");
        // Renders the summary into the writer for getFile(). The MusicBrainz and Discogs lists and
        // counts come from the matched-release sections once they have run.
        summarySection.outputSummary(taskDetail.getReportSummary(), taskDetail.getReportSummaryTooltip(),getUTF8Writer(getFile()),folderSummary,
                mbIncompleteMatches,discogsIncompleteMatches,artistAlbumSummary,mbReleaseCompleteCount,discogsReleaseCompleteCount);
        // Progress is advanced only after the summary has been written.
        Counters.getReportCreation().add(progress);
        SongKong.refreshProgress(22);
        MainWindow.logger.warning("Report "+ReportCache.getCurrentReportId()+":outputChart:End");
    }



    public ReportByFolderSection getByFolderDetails(int maxProgress, Map<String,SongGroupSummary > fs,Map<String,Integer > folderToCounter) throws IOException
    {
        // Each grouping getter updates and returns one shared writer. Calling it again overwrites
        // the max progress and summary data set by the earlier call.
        byFolderSection.setMaxProgress(maxProgress);
         byFolderSection.setFolderSummary(fs);
        byFolderSection.setFolderCounter(folderToCounter);
        return byFolderSection;
    }

    public ReportByAlbumArtistAlbumSection getByArtistAlbum(int maxProgress,Table<String,String, SongGroupSummary > aas) throws IOException
    {
        byArtistAlbumSection.setMaxProgress(maxProgress);
        byArtistAlbumSection.setArtistAlbumSummary(aas);
        return byArtistAlbumSection;
    }

    public ReportByComposerWorkSection getByComposerWork(int maxProgress,Table<String,String, SongGroupSummary > aas) throws IOException
    {
        byComposerWorkSection.setMaxProgress(maxProgress);
        byComposerWorkSection.setComposerWorkSummary(aas);
        return byComposerWorkSection;
    }



    /**
     * Return the task to write the song details to the report
     * @param maxProgress
     * @return
     * @throws java.io.IOException
     */
    public SongDetailsSection getSongDetailsSection( int maxProgress) throws IOException
    {
        songDetailsSection.setMaxProgress(maxProgress);
        return songDetailsSection;
    }

     public ReportByAlbumSection getByAlbum(int maxProgress,Table<String,String, SongGroupSummary > aas) throws IOException
    {
        byAlbumSection.setMaxProgress(maxProgress);
        // The album writer receives the same artist/album table as byArtistAlbumSection, through
        // its own setArtistAlbumSummary.
        byAlbumSection.setArtistAlbumSummary(aas);
        return byAlbumSection;
    }


    /**
     * Get the task to generate Naim Section
     *
     * @param maxProgress
     * @return
     */
    public MatchedToAmgReleaseReportSection getMatchedToNaim(int maxProgress)
    {
        // A null return tells the caller that this page was not created, and every matched getter
        // follows the same rule.
        File file = sections.get("_naim");
        if(file==null)
        {
            return null;
        }
        // The writer is opened here and passed to the section, which writes its page through it.
        Writer fw = getUTF8Writer(file);
        MatchedToAmgReleaseReportSection rs =
                new MatchedToAmgReleaseReportSection (maxProgress,fw, getReportBase(), taskDetail.getReportTitle(), currentReportId,sections);
        return rs;
    }

        /**
     * Get the task to generate MusicBrainz Section
     *
     * @param maxProgress
     * @return
     */
    public MatchedToMusicBrainzReleaseReportSection getMatchedToMusicBrainz(int maxProgress)
    {
        // This page exists only when MusicBrainz search was on during configureReport.
        File file = sections.get("_musicbrainz");
        if(file==null)
        {
            return null;
        }
        Writer fw = getUTF8Writer(file);
        MatchedToMusicBrainzReleaseReportSection rs =
                new MatchedToMusicBrainzReleaseReportSection (maxProgress,
                    fw, getReportBase(), taskDetail.getReportTitle(), currentReportId,sections);
        return rs;
    }

    /**
     * Get the task to generate Discogs Section if discogs option turned on
     *
     * @param maxProgress
     * @return
     */
    public MatchedToDiscogsReleaseReportSection getMatchedToDiscogs(int maxProgress)
    {

        // This page exists only when at least one of the two Discogs options was on during
        // configureReport.
        File file = sections.get("_discogs");
        if(file==null)
        {
            return null;
        }
        Writer fw = getUTF8Writer(file);
        MatchedToDiscogsReleaseReportSection rs =
                new MatchedToDiscogsReleaseReportSection (maxProgress,
                        fw, getReportBase(), taskDetail.getReportTitle(), currentReportId,sections);
        return rs;

    }


    /**
     * Get the task to generate Recording Section
     *
     * @param maxProgress
     * @return
     * @throws java.io.IOException
     */
    public MatchedToMusicBrainzSongReportSection getMatchedToMusicBrainzSongOnly(int maxProgress) throws IOException
    {
        File file = sections.get("_musicbrainz_recording");
        if(file==null)
        {
            return null;
        }
        Writer fw = getUTF8Writer(file);

        // A second null check: a null writer also yields null, the same as a missing page.
        if(fw==null)
        {
            return null;
        }
        MatchedToMusicBrainzSongReportSection rs =
                new MatchedToMusicBrainzSongReportSection (maxProgress,
                    fw, getReportBase(), taskDetail.getReportTitle(), currentReportId,sections);
        return rs;
    }


    /**
     * Report is whether report can be modified
     *
     * @param ul
     * @param endDate  when finished
     */
    protected void reportIsModifiable(ContainerTag ul, Date endDate) {
        //No Changes to files
        if (Counters.getFileSaved().getCount() == 0) {
            ul.with(li(InfoMessage.MSG_NO_FIELDS_CHANGED.getMsg()));
        } else {
            ul.with(li(b(FixSongsSummaryReportSection.outputReportDuration(startDate, endDate))));
        }
    }

    /**
     * Complete the report
     */
    @Override
    public void closeReport(int maxProgress)
    {
        // endDate is taken once, so the database record and the footer show the same finish time.
        Date endDate = new Date();

        //Now write the duration into the database
        setReportDatabaseObject(endDate);

        //Add footer and write to summary
        try (Writer summaryWriter = getUTF8Writer(sections.get("")))
        {
            ContainerTag ul = ul();
            ul.with(li(rawHtml(InfoMessage.MSG_FIX_SONGS_REPORT_STARTED.getMsg(makeBold(currentReportId), makeBold(dfHtml.format(startDate))))));

            // A cancellation note sits between the started and finished lines, and the remaining
            // lines are still written.
            if(SongKong.taskMonitor.isReportCancelled())
            {
                ul.with(li(InfoMessage.MSG_REPORT_CREATION_CANCELLED.getMsg()));
            }




            reportIsModifiable(ul, endDate);
            ul.with(li(rawHtml(InfoMessage.MSG_FIX_SONGS_FINISH_REPORT.getMsg(makeBold(currentReportId),
                    makeBold(dfHtml.format(endDate))))));



            ContainerTag card = div(BSCard.getCard(BSCard.getCardBody(ul)));
            summaryWriter.write(Html.rendern(card));

        }
        catch (IOException ex)
        {
            // A failure in the footer is only logged, so the closing markup below is still
            // appended to every page.
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
        }

        // The main page gets configureCancelJavascript and every other page gets
        // outputCancelJavascript. Each page then ends with the shared page end.
        for(String section : sections.keySet())
        {
            if(section.equals(""))
            {
                writeToSection(section, Html.rendern(configureCancelJavascript()));
            }
            else
            {
                writeToSection(section, Html.rendern(outputCancelJavascript()));
            }
            writeToSection(section, BootstrapReports.getReportPageEnd());
        }



        CmdLogger.writeToBothLogs("Finished Report" + currentReportId + ":" + getFile());
        CmdLogger.log("\nReport Created:" + getFile());

    }



    @Override
    protected ContainerTag createMenuItems()
    {
        // The order of the entries is the order of the navigation bar. The result is kept in
        // menuItems as well as returned, so section writers built later can reuse it.
        menuItems=div(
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
                    ).withId("navbarContent").withClasses(BSNav.bsCollapse(),BSNav.bsNavBarCollapse());
        return menuItems;
    }


}
