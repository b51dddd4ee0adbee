/*
 * Builds the multi-page HTML report for a song-matching run and logs the run's statistics when it
 * ends. createStartOfReport makes the single static instance that getInstance returns.
 * configureReport then decides which section pages exist, from user preferences and the
 * controller's unmatched-file sets, builds the navbar that links to them and writes the options
 * page. While the run proceeds, callers fetch section objects or call the output methods, and each
 * one writes into its own page. closeReport adds the closing summary and the page endings, and
 * writeSummaryToLogs dumps counters, pipeline stage counts, database statistics and cache status
 * to both loggers.
 */
package com.bravaza.songkong.reports;

import com.google.common.collect.Table;
import com.bravaza.acoustid.query.AbstractAcoustidQuery;
import com.bravaza.jthinksearch.client.BravazaSearchServer;
import com.bravaza.jthinksearch.client.Source;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.analyser.AcoustidSubmitter;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.DiscogsSongGroupMatcher;
import com.bravaza.songkong.analyse.analyser.DiscogsSongMatcher;
import com.bravaza.songkong.analyse.analyser.DiscogsUpdateSongGroup;
import com.bravaza.songkong.analyse.analyser.MusicBrainzMetadataMatcher;
import com.bravaza.songkong.analyse.analyser.MusicBrainzSongGroupMatcher1;
import com.bravaza.songkong.analyse.analyser.MusicBrainzSongGroupMatcher2;
import com.bravaza.songkong.analyse.analyser.MusicBrainzSongGroupMatcher3;
import com.bravaza.songkong.analyse.analyser.MusicBrainzSongGroupMatcher4;
import com.bravaza.songkong.analyse.analyser.MusicBrainzSongMatcher;
import com.bravaza.songkong.analyse.analyser.MusicBrainzUpdateSongAlreadyMatched;
import com.bravaza.songkong.analyse.analyser.NaimMatcher;
import com.bravaza.songkong.analyse.analyser.ReportType;
import com.bravaza.songkong.analyse.analyser.SongPrematcherMatcher;
import com.bravaza.songkong.analyse.analyser.SongSaver;
import com.bravaza.songkong.analyse.analyser.StartMatcher;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.toplevelanalyzer.FixSongsController;
import com.bravaza.songkong.cache.AcoustIdResultCache;
import com.bravaza.songkong.cache.AcoustIdUserSubmittedCache;
import com.bravaza.songkong.cache.AcousticBrainzCache;
import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cache.MusicBrainzArtistCache;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.ituneshelper.ITunesTask;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.browseby.HtmlFolderTreeCreator;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.fixsongsreport.ByAlbumSection;
import com.bravaza.songkong.reports.fixsongsreport.ByArtistAlbumSection;
import com.bravaza.songkong.reports.fixsongsreport.ByComposerWorkSection;
import com.bravaza.songkong.reports.fixsongsreport.ByFolderSection;
import com.bravaza.songkong.reports.fixsongsreport.MatchedToAmgReleaseReportSection;
import com.bravaza.songkong.reports.fixsongsreport.MatchedToDiscogsReleaseReportSection;
import com.bravaza.songkong.reports.fixsongsreport.MatchedToMusicBrainzReleaseReportSection;
import com.bravaza.songkong.reports.fixsongsreport.MatchedToMusicBrainzSongReportSection;
import com.bravaza.songkong.reports.fixsongsreport.OptionsReportSection;
import com.bravaza.songkong.reports.fixsongsreport.SpreadsheetReportSection;
import com.bravaza.songkong.reports.fixsongsreport.SummaryReportSection;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.NavbarHelper;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.DomContent;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.hibernate.stat.Statistics;

import static j2html.TagCreator.*;

/**
 * Report section pages are keyed by a suffix string: "" is the main summary page and values such
 * as "_byfolder" or "_unmatched_discogs" name the others. The inherited sections map uses the same
 * keys. Whether a suffix exists is decided by the same preference and set-size tests in
 * configureReport, createMenuItems and the output methods, so a change to one of these tests has
 * to be repeated in the other places.
 */
public class FixSongsReport extends AbstractReport
{
    /**
     * The same string is the HTML id of the "not matched" dropdown toggle and the aria-labelledby
     * value of its menu, so the two stay linked.
     */
    public static final String UNMATCHED_DROPDOWNMENU = "unmatchedDropDownmenuLink";
    /**
     * Used the same way as the unmatched id, tying the "matched" dropdown toggle to its menu.
     */
    public static final String MATCHED_DROPDOWNMENU = "matchedDropDownmenuLink";

    /**
     * Contains Summary details of files processed for this report
     */
    protected SummaryReportSection summarySection;

    /**
     * Contains Artist/Album details of files processed for this report
     */
    private ByArtistAlbumSection byArtistAlbumSection;

    /**
     * Contains Album details of files processed for this report
     */
    private ByAlbumSection byAlbumSection;

    /**
     * Contains ComposerWork details of files processed for this report
     */
    private ByComposerWorkSection byComposerWorkSection;

    /**
     * Contains Folder details of files processed for this report
     */
    private ByFolderSection byFolderSection;


    /**
     * Contains Song details of files processed for this report
     */
    private SongDetailsSection songDetailsSection;

    /**
     * @return base of the filename for each report
     */
    @Override
    protected String getReportBase() {
        // Passes the report name message to the inherited overload. The spreadsheet link in
        // createMenuItems and the spreadsheet and section objects all take this base, so they
        // follow any change to it.
        return getReportBase(InfoMessage.MSG_FIX_SONGS_REPORT.getMsg());
    }

    /**
     * Create report for this reportid
     *
     * @param currentReportId The report id of this report
     */
    public FixSongsReport(int currentReportId)
    {
        // Stores only the id. The section objects stay null until configureReport runs, so the
        // getters below need configureReport to have been called first.
        super(currentReportId);
    }

    /**
     * Configure the report
     */
    @Override
    public void configureReport()
    {
        // An IOException while creating pages is logged and rethrown unchecked, so setup stops
        // here and configureReport itself declares no checked exception.
        try
        {
            // Collects the suffixes of the pages to create. "" is the summary page and is always
            // added, and a Set makes any repeated add harmless.
            Set<String> sectionToCreate = new HashSet<>();
                sectionToCreate.add("");
                sectionToCreate.add("_byartistalbum");
                sectionToCreate.add("_byalbum");
                sectionToCreate.add("_bycomposerwork");
                sectionToCreate.add("_byfolder");
                // The Naim/AMG matched page exists only when AMG parsing is enabled, which matches
                // the iff guard on its menu link.
                if(UserPreferences.getInstance().isParseAmg())
                {
                    sectionToCreate.add("_naim");
                }
                // MusicBrainz gets two matched pages, one for releases and one for recordings-only
                // matches, and both depend only on the search preference.
                if(UserPreferences.getInstance().isSearchMusicBrainz())
                {
                    sectionToCreate.add("_musicbrainz");
                    sectionToCreate.add("_musicbrainz_recording");
                }
                // Discogs counts as active when it is either searched or used, a test that is
                // repeated for the Discogs menu item and the Discogs unmatched page.
                if(UserPreferences.getInstance().isSearchDiscogs() || UserPreferences.getInstance().isUseDiscogs())
                {
                    sectionToCreate.add("_discogs");
                }
                // Unmatched pages need both an active search source and a non-empty file set. A
                // run in which every file matched therefore produces no "_unmatched" page, and its
                // output method skips writing.
                if((UserPreferences.getInstance().isSearchMusicBrainz()
                    || UserPreferences.getInstance().isSearchDiscogs())
                    && FixSongsController.getUnmatchedFilesToReleaseOrSong().size() > 0)
                {
                    sectionToCreate.add("_unmatched");
                }
                if((UserPreferences.getInstance().isSearchMusicBrainz()
                    || UserPreferences.getInstance().isSearchDiscogs())
                    && FixSongsController.getUnmatchedFilesToRelease().size() > 0)
                {
                    sectionToCreate.add("_unmatched_release");
                }
                // The MusicBrainz-only unmatched page ignores Discogs preferences. For example,
                // with only Discogs searched it is never created, even if that set holds files.
                if(UserPreferences.getInstance().isSearchMusicBrainz()
                    && FixSongsController.getUnmatchedMusicBrainzReleaseFiles().size() > 0)
                {
                    sectionToCreate.add("_unmatched_musicbrainz");
                }
                // Mirrors the Discogs test above and adds the non-empty check on the Discogs
                // unmatched set.
                if((UserPreferences.getInstance().isSearchDiscogs() || UserPreferences.getInstance().isUseDiscogs())
                    && FixSongsController.getUnmatchedDiscogsReleaseFiles().size() > 0)
                {
                    sectionToCreate.add("_unmatched_discogs");
                }
                // The options and errors pages are always present, so outputOptions and the errors
                // link can rely on them.
                sectionToCreate.add("_options");
                sectionToCreate.add("_errors");
                // The "not loaded" page appears only when at least one file failed to load; with
                // zero failures both the page and its menu link are left out.
                if(FailedToLoadFiles.getFiles().size() > 0)
                {
                    sectionToCreate.add("_notloaded");
                }

                // Sections are created before the pages are set up. All but the summary section
                // receive the report id and the file name base, which they use for their own
                // output.
                summarySection = new SummaryReportSection(report);
                songDetailsSection = new SongDetailsSection(currentReportId, getReportBase());
                byArtistAlbumSection = new ByArtistAlbumSection(currentReportId,getReportBase());
                byAlbumSection = new ByAlbumSection(currentReportId,getReportBase());
                byComposerWorkSection = new ByComposerWorkSection(currentReportId,getReportBase());
                byFolderSection = new ByFolderSection(currentReportId,getReportBase());
                // Page setup must come before outputOptions, because outputOptions looks up the
                // "_options" entry that this step creates.
                setupHeaderAndPages(sectionToCreate);
                outputOptions();
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Construct the HTML header for main report and section pages
     *
     * @param sectionToCreate list of section to create for this report
     * @throws IOException
     */
    protected void setupHeaderAndPages(Set<String> sectionToCreate)
            throws IOException
    {
        // The same title message fills both title arguments, and the preview flag from the
        // controller is passed through so the pages can reflect a preview run.
        setupHeaderAndPages(sectionToCreate,
                InfoMessage.MSG_FIX_SONGS_REPORT_TITLE.getMsg(),
                InfoMessage.MSG_FIX_SONGS_REPORT_TITLE.getMsg(),
                createMenuItems(),
                FixSongsController.isPreview());
    }

    /**
     * Create the menuItems container for this report
     */
    protected ContainerTag createMenuItems()
    {
        //Create Menu Items Container
        menuItems = ((ContainerTag)div(
                ul(
                        NavbarHelper.addItem(InfoMessage.MSG_SUMMARY.getMsg(), getSectionFileName("")),
                        li(
                                ((ContainerTag) a(InfoMessage.MSG_BROWSE.getMsg()).withHref("#").withId("browseDropDownmenuLink").withClasses("nav-link", "dropdown-toggle").attr("data-toggle", "dropdown").attr("aria-haspopup", "true").attr("aria-expanded", "false")),
                                ((ContainerTag)div(
                                        ((ContainerTag)a(InfoMessage.MSG_BROWSE_BY_ARTIST_ALBUM.getMsg()).withHref(getSectionFileName("_byartistalbum"))).withClass("dropdown-item"),
                                        ((ContainerTag)a(InfoMessage.MSG_BROWSE_BY_ALBUM.getMsg()).withHref(getSectionFileName("_byalbum"))).withClass("dropdown-item"),
                                        ((ContainerTag)a(InfoMessage.MSG_BROWSE_BY_COMPOSER_WORK.getMsg()).withHref(getSectionFileName("_bycomposerwork"))).withClass("dropdown-item"),
                                        ((ContainerTag)a(InfoMessage.MSG_BROWSE_BY_FOLDER.getMsg()).withHref(getSectionFileName("_byfolder"))).withClass("dropdown-item")
                                ).withClass("dropdown-menu")).attr("aria-labelledby", "browseDropDownmenuLink")
                        ).withClasses("nav-item", "dropdown"),
                        li(
                                ((ContainerTag) a(InfoMessage.MSG_MATCHED.getMsg()).withHref("#").withId(MATCHED_DROPDOWNMENU).withClasses("nav-link", "dropdown-toggle").attr("data-toggle", "dropdown").attr("aria-haspopup", "true").attr("aria-expanded", "false")),
                                ((ContainerTag)div(
                                        iff(UserPreferences.getInstance().isParseAmg(),
                                        ((ContainerTag) a(TextLabel.PARSE_AMG_NAME.getMsg()).withHref(getSectionFileName("_naim"))).withClass("dropdown-item")),
                                        iff(UserPreferences.getInstance().isSearchMusicBrainz(),
                                        ((ContainerTag) a(InfoMessage.MSG_REPORT_SUMMARY_MUSICBRAINZ.getMsg()).withHref(getSectionFileName("_musicbrainz"))).withClass("dropdown-item")),
                                        iff(UserPreferences.getInstance().isSearchDiscogs() || UserPreferences.getInstance().isUseDiscogs(),
                                        ((ContainerTag) a(InfoMessage.MSG_REPORT_SUMMARY_DISCOGS.getMsg()).withHref(getSectionFileName("_discogs"))).withClass("dropdown-item")),
                                        iff(UserPreferences.getInstance().isSearchMusicBrainz(),
                                        ((ContainerTag) a(InfoMessage.MSG_REPORT_SUMMARY_MUSICBRAINZ_RECORDING.getMsg()).withHref(getSectionFileName("_musicbrainz_recording"))).withClass("dropdown-item"))
                                        ).withClass("dropdown-menu")).attr("aria-labelledby", MATCHED_DROPDOWNMENU)
                        ).withClasses("nav-item", "dropdown"),
                        iff((FixSongsController.getUnmatchedFilesToReleaseOrSong().size() > 0)||
                            (FixSongsController.getUnmatchedFilesToRelease().size() > 0) ||
                            (FixSongsController.getUnmatchedMusicBrainzReleaseFiles().size() > 0) ||
                            (FixSongsController.getUnmatchedDiscogsReleaseFiles().size() > 0),
                            li(
                                ((ContainerTag) a(InfoMessage.MSG_NOT_MATCHED.getMsg()).withHref("#").withId(UNMATCHED_DROPDOWNMENU).withClasses("nav-link", "dropdown-toggle").attr("data-toggle", "dropdown").attr("aria-haspopup", "true").attr("aria-expanded", "false")),
                                ((ContainerTag)div(
                                        iff((UserPreferences.getInstance().isSearchMusicBrainz() || UserPreferences.getInstance().isSearchDiscogs()) && FixSongsController.getUnmatchedFilesToReleaseOrSong().size() > 0,
                                            ((ContainerTag)a(InfoMessage.MSG_NO_MATCH_RELEASE_OR_SONG.getMsg()).withHref(getSectionFileName("_unmatched"))).withClass("dropdown-item")),
                                        iff(
                                        (UserPreferences.getInstance().isSearchMusicBrainz() || UserPreferences.getInstance().isSearchDiscogs())
                                        && FixSongsController.getUnmatchedFilesToRelease().size() > 0,
                                        ((ContainerTag)a(InfoMessage.MSG_SONGS_UNMATCHED.getMsg()).withHref(getSectionFileName("_unmatched_release"))).withClass("dropdown-item")),
                                        iff((UserPreferences.getInstance().isSearchMusicBrainz()
                                                && FixSongsController.getUnmatchedMusicBrainzReleaseFiles().size() > 0),
                                                ((ContainerTag)a(InfoMessage.MSG_SONGS_UNMATCHED_MUSICBRAINZ.getMsg()).withHref(getSectionFileName("_unmatched_musicbrainz"))).withClass("dropdown-item")),
                                        iff((UserPreferences.getInstance().isSearchDiscogs() || UserPreferences.getInstance().isUseDiscogs()) && FixSongsController.getUnmatchedDiscogsReleaseFiles().size() > 0,
                                                ((ContainerTag)a(InfoMessage.MSG_SONGS_UNMATCHED_DISCOGS.getMsg()).withHref(getSectionFileName("_unmatched_discogs"))).withClass("dropdown-item"))
                                ).withClass("dropdown-menu")).attr("aria-labelledby", UNMATCHED_DROPDOWNMENU)
                         ).withClasses("nav-item", "dropdown")
                        ),
                        NavbarHelper.addItem(InfoMessage.MSG_OPTIONS.getMsg(), getSectionFileName("_options")),
                        NavbarHelper.addItem(InfoMessage.MSG_REPORT_ERRORS.getMsg(), getSectionFileName("_errors")),
                        iff(FailedToLoadFiles.getFiles().size() > 0,
                                NavbarHelper.addItem(InfoMessage.MSG_SONGS_FAILED_TO_LOAD.getMsg(), getSectionFileName("_notloaded"))
                        ),
                        NavbarHelper.addItem(TextLabel.WORKSHEET_REPORT_TITLE.getMsg(), getReportBase() + "_spreadsheet.xlsx"),
                        outputCancelReportLink()
                ).withClasses("navbar-nav")
        ).withId("navbarContent"))
        .withClasses("collapse", "navbar-collapse");
        // The menu built above is also stored in the inherited menuItems field. Each iff drops its
        // entry when the condition is false, so links appear only for pages that configureReport
        // created. The outer "not matched" dropdown tests only the four set sizes, while each item
        // inside also tests the search preferences. The spreadsheet link is the report base plus
        // "_spreadsheet.xlsx".
        return menuItems;
    }

    /**
     * Replaces the static instance that getInstance returns, then records the report id and report
     * type in the general preferences and saves them. It does not call configureReport, so the
     * caller must do that before any section is used.
     */
    public static void createStartOfReport(int currentReportId)
    {
        current =  new FixSongsReport(currentReportId);
        GeneralPreferences.getInstance().setCurrentReport(currentReportId);
        GeneralPreferences.getInstance().setReportType(ReportType.FIX_SONGS);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
        // The same start line goes to the main logger at WARNING and to the user-info logger at
        // SEVERE.
        MainWindow.logger.warning("FixSongsReportInit:" + currentReportId);
        MainWindow.userInfoLogger.severe("FixSongsReportInit:"+  currentReportId);
    }

    /**
     * Makes a new spreadsheet section on every call and does not keep it, so each caller owns the
     * one it receives.
     */
    public SpreadsheetReportSection getSpreadsheet(int maxProgress) throws IOException
    {
        SpreadsheetReportSection srs = new SpreadsheetReportSection(getReportBase(),maxProgress);
        return srs;
    }

    /**
     * Remove the cancel button if the html view of the report is being viewed from the file system
     * because otherwise it does nothing because cancel doesnt affect done pages
     *
     */
    public ContainerTag outputCancelJavascript()
    {
        // The inline script checks whether the page was opened with the file: protocol and, if so,
        // hides the element with id "return". Served over HTTP, the element stays visible.
        ContainerTag div = div(script(rawHtml("if(window.location.protocol=='file:') { " + "document.getElementById('return').style.visibility='hidden' }")));
        return div;
    }

    public static FixSongsReport getInstance()
    {
        // Casts the shared static report. It returns null before createStartOfReport has run, and
        // the cast fails if another report type was stored there since.
        return (FixSongsReport)current;

    }
    
    
    public void setReportDatabaseObject(Date endDate)
    {
        // Records the preview flag, the report type, the base folders derived from the
        // controller's file mapping and the end date in the report's database record.
        this.setReportDatabaseObject(FixSongsController.isPreview()
                      ,ReportType.FIX_SONGS,
              ReportsIndexPage.getBaseFoldersForReport(FixSongsController.getFileMapping()),
              endDate);
    }
    /**
     * Write the closing summary and the end of each report page
     * @param maxProgress
     */
    public void closeReport(int maxProgress)
    {
        // One end date serves the database record, the duration line and the finish message, so
        // all three show the same moment.
        Date endDate = new Date();
        setReportDatabaseObject(endDate);

        // The try-with-resources block closes the summary-page writer once the closing list is
        // written, even if a write fails.
        try (Writer summaryWriter = this.getUTF8Writer(sections.get("")))
        {
            ContainerTag ul = ul();
            // rawHtml is used because makeBold returns markup that must not be escaped. The start
            // date is formatted with the report's HTML date format.
            ul.with(li(rawHtml(InfoMessage.MSG_FIX_SONGS_REPORT_STARTED.getMsg(Html.makeBold(currentReportId),  Html.makeBold(dfHtml.format(startDate))))));
            // A cancelled run still gets its closing summary, with an extra line noting the
            // cancellation.
            if(SongKong.taskMonitor.isReportCancelled())
            {
                ul.with(li(InfoMessage.MSG_REPORT_CREATION_CANCELLED.getMsg()));
            }
            // The duration is shown only if some file was saved. For example, with 0 files saved
            // the list says no fields changed, and with 5 saved it shows the time from startDate
            // to endDate instead.
            if (Counters.getFileSaved().getCounter().get() == 0)
            {
                ul.with(li(InfoMessage.MSG_NO_FIELDS_CHANGED.getMsg()));
            }
            else
            {
                ul.with(li(b(SummaryReportSection.outputReportDuration(startDate, endDate))));
            }
            ul.with(li(rawHtml(InfoMessage.MSG_FIX_SONGS_FINISH_REPORT.getMsg(Html.makeBold(currentReportId), Html.makeBold(dfHtml.format(endDate))))));
            summaryWriter.write(Html.rendern(ul));
        }
        catch (IOException ex)
        {
            // A write failure is only logged, so the page endings below are still written and the
            // report can still be finished.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

        //Remove the cancel button if viewing from file system
        for (String section : sections.keySet())
        {
            // Every page, the summary page included, gets the cancel-hiding script before the
            // closing page markup, so the script sits inside the page.
            writeToSection(section, Html.rendern(outputCancelJavascript()));
            writeToSection(section, BootstrapReports.getReportPageEnd());
        }
        
       
        
        // The report file location goes to the application log and also to the command-line logger
        // for console users.
        SongKong.logger.warning("Report" + currentReportId + ":Songs Report is:" + getFile());
        CmdLogger.log("Songs Report is:" + getInstance().getFile());
        // This line takes the id from ReportCache rather than from this report's own
        // currentReportId field.
        MainWindow.userInfoLogger.log(Level.INFO, "Finished Fix Songs Report:" + ReportCache.getCurrentReportId());
    }

    /**
     * All the options that where valid for this report
     */
    public void outputOptions()
    {
        // OptionsReportSection writes the run's options into the "_options" page, which
        // configureReport always creates.
        Writer options = this.getUTF8Writer(sections.get("_options"));
        new OptionsReportSection().outputOptions(options);
    }

    /**
     *
     * @param progress
     */
    public void outputChart(int progress)
    {
        // Writes the summary and chart to the main report file, then adds the given progress
        // amount to the report-creation counter and refreshes the progress display.
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":outputChart:Start");
        summarySection.outputSummary(InfoMessage.MSG_FIX_SONGS_REPORT_TITLE,
                InfoMessage.MSG_REPORT_SUMMARY_TOOLTIP,
                this.getUTF8Writer(getFile()));
        Counters.getReportCreation().add(progress);
        SongKong.refreshProgress(19);
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":outputChart:End");
    }

    /**
     * Create the report showing details by folder
     *
     * @param maxProgress
     * @param fs
     * @return
     * @throws IOException
     */
    public ByFolderSection getByFolderDetails(int maxProgress, Map<String, SongGroupSummary> fs) throws IOException
    {
        // Like the other getters below, this writes nothing. It gives the section made in
        // configureReport its progress range and grouped data, and returns that same instance on
        // every call, so a later call's values apply to the shared object.
        byFolderSection.setMaxProgress(maxProgress);
        byFolderSection.setFolderSummary(fs);
        return byFolderSection;
    }

    /**
     * Create the report showing details by Artist and Album
     *
     * @param maxProgress
     * @param aas
     * @return
     * @throws IOException
     */
    public ByArtistAlbumSection getByArtistAlbum(int maxProgress, Table<String, String, SongGroupSummary> aas) throws IOException
    {
        // The table's row and column keys carry the artist and album grouping that the section
        // uses to lay out its pages.
        byArtistAlbumSection.setMaxProgress(maxProgress);
        byArtistAlbumSection.setArtistAlbumSummary(aas);
        return byArtistAlbumSection;
    }

    /**
     * Create the report showing details by ComposerWork
     *
     * @param maxProgress
     * @param aas
     * @return
     * @throws IOException
     */
    public ByComposerWorkSection getByComposerWork(int maxProgress, Table<String, String, SongGroupSummary> aas) throws IOException
    {
        // Gives the shared composer/work section a composer-by-work table of group summaries and a
        // progress range.
        byComposerWorkSection.setMaxProgress(maxProgress);
        byComposerWorkSection.setComposerWorkSummary(aas);
        return byComposerWorkSection;
    }

    /**
     * Details by Song
     *
     * @param maxProgress
     * @return
     */
    public SongDetailsSection getSongDetailsSection(int maxProgress) throws IOException
    {
        // Song details need only a progress range. Their data comes through other calls on the
        // returned section.
        songDetailsSection.setMaxProgress(maxProgress);
        return songDetailsSection;
    }

    /**
     * Create the report showing details by Album
     *
     * @param maxProgress
     * @param aas
     * @return
     * @throws IOException
     */
    public ByAlbumSection getByAlbum(int maxProgress, Table<String, String, SongGroupSummary> aas) throws IOException
    {
        // The by-album section takes the same two-key table shape as the artist/album section,
        // through a setter with the same name.
        byAlbumSection.setMaxProgress(maxProgress);
        byAlbumSection.setArtistAlbumSummary(aas);
        return byAlbumSection;
    }

    /**
     * Generic method for  outputting unmatched section, differences in heading and files but essentially
     * the same
     *
     * @param section
     * @param title
     * @param tooltip
     * @param countMessage
     * @param fileSet
     * @throws IOException
     */
    private void outputUnmatchedTree(String section,
                                     InfoMessage title,
                                     InfoMessage tooltip,
                                     InfoMessage countMessage,
                                     Set<String> fileSet)
            throws IOException
    {
        // Builds the whole page in memory (title, tooltip paragraph, count heading, inline script
        // and folder tree) and then writes it in one call. The suffix must already be in sections,
        // which is why every caller repeats the test configureReport used.
        Writer fw = this.getUTF8Writer(sections.get(section));
        StringBuilder sb = new StringBuilder();
        sb.append(Html.rendern(h3(title.getMsg())));
        sb.append(Html.rendern(p(tooltip.getMsg()).withClass(CssStyle.INFOTIP_CLASS)));
        // The count message receives the set size. For example, 3 unmatched paths give a heading
        // formatted with 3.
        sb.append(Html.rendern(h4(countMessage.getMsg(fileSet.size()))));
        // j2html reads the script file and inlines its contents into the page, so the tree's
        // script travels with the HTML file.
        sb.append(Html.rendern(TagCreator.scriptWithInlineFile("/javascript/songchanges.js")));
        // The tree is built from the same report base as the other pages, with the given file
        // paths as its leaves.
        sb.append(HtmlFolderTreeCreator.createTree(getReportBase(), fileSet, false,false));
        // The writer is closed once the page is written. Nothing else writes to this unmatched
        // page afterwards.
        fw.write(sb.toString());
        fw.close();
    }

    /**
     * Output the Section listing Unmatched files that didnt match Musicbrainz/Discogs
     * @param maxProgress
     * @throws IOException
     */
    public void outputUnmatchedToReleaseOrSong(int maxProgress) throws IOException
    {
        // Logs the start of the step, then writes the page only when configureReport would have
        // created it. The progress counter is advanced either way. For example, with maxProgress
        // 10 and no unmatched files, the counter still grows by 10, so overall progress reaches
        // its total.
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":start");
        if((UserPreferences.getInstance().isSearchMusicBrainz() || UserPreferences.getInstance().isSearchDiscogs())
            && FixSongsController.getUnmatchedFilesToReleaseOrSong().size() > 0)
        {
            outputUnmatchedTree("_unmatched",
                    InfoMessage.MSG_SONGS_UNMATCHED_TO_SONG_OR_ALBUM,
                    InfoMessage.MSG_REPORT_NO_MB_DISCOGS_MATCH_TOOLTIP,
                    InfoMessage.MSG_NUMBER_OF_SONGS_UNMATCHED,
                    FixSongsController.getUnmatchedFilesToReleaseOrSong());
        }
        Counters.getReportCreation().add(maxProgress);
        SongKong.refreshProgress(19);
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":end");
    }

    /**
     * Output the Section listing Unmatched files that didnt match Musicbrainz/Discogs
     * @param maxProgress
     * @throws IOException
     */
    public void outputUnmatchedToRelease(int maxProgress) throws IOException
    {
        // Same pattern for files that matched no release: the same condition as in
        // configureReport, and progress is added whether or not the page is written.
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":start");
        if((UserPreferences.getInstance().isSearchMusicBrainz() || UserPreferences.getInstance().isSearchDiscogs())
            && FixSongsController.getUnmatchedFilesToRelease().size() > 0)
        {
            outputUnmatchedTree("_unmatched_release",
                                InfoMessage.MSG_SONGS_UNMATCHED,
                                InfoMessage.MSG_REPORT_NO_MB_DISCOGS_MATCH_TOOLTIP,
                                InfoMessage.MSG_NUMBER_OF_SONGS_UNMATCHED,
                                FixSongsController.getUnmatchedFilesToRelease());
        }
        Counters.getReportCreation().add(maxProgress);
        SongKong.refreshProgress(19);
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":end");
    }

    /**
     * Output the Section listing Unmatched files that didnt match Musicbrainz
     * @param maxProgress
     * @throws IOException
     */
    public void outputUnmatchedMusicBrainz(int maxProgress) throws IOException
    {
        // Here only the MusicBrainz search preference is tested, matching the test that created
        // "_unmatched_musicbrainz".
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":start");
        if(UserPreferences.getInstance().isSearchMusicBrainz() 
                && FixSongsController.getUnmatchedMusicBrainzReleaseFiles().size() > 0)
        {
            outputUnmatchedTree("_unmatched_musicbrainz",
                    InfoMessage.MSG_SONGS_UNMATCHED_MUSICBRAINZ,
                    InfoMessage.MSG_REPORT_NO_MUSICBRAINZ_MATCH_TOOLTIP,
                    InfoMessage.MSG_NUMBER_OF_SONGS_UNMATCHED,
                    FixSongsController.getUnmatchedMusicBrainzReleaseFiles());
        }
        Counters.getReportCreation().add(maxProgress);
        SongKong.refreshProgress(19);
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":end");
    }

    /**
     * Output the Section listing Unmatched files that didnt match Discogs
     * @param maxProgress
     * @throws IOException
     */
    public void outputUnmatchedDiscogs(int maxProgress) throws IOException
    {
        // Discogs counts when searched or used, as in configureReport, and progress is advanced
        // whether or not the page is written.
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":start");
        if((UserPreferences.getInstance().isSearchDiscogs() || UserPreferences.getInstance().isUseDiscogs())
                && FixSongsController.getUnmatchedDiscogsReleaseFiles().size() > 0)
        {
            outputUnmatchedTree("_unmatched_discogs",
                    InfoMessage.MSG_SONGS_UNMATCHED_DISCOGS,
                    InfoMessage.MSG_REPORT_NO_DISCOGS_MATCH_TOOLTIP,
                    InfoMessage.MSG_NUMBER_OF_SONGS_UNMATCHED,
                    FixSongsController.getUnmatchedDiscogsReleaseFiles());
        }
        Counters.getReportCreation().add(maxProgress);
        SongKong.refreshProgress(19);
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":end");
    }

    public MatchedToAmgReleaseReportSection getMatchedToNaim(int maxProgress) throws IOException
    {
        // Opens a writer for the Naim page and hands it, with the whole sections map, to a new
        // section object. The writer is not closed here, so the returned section owns it. The
        // "_naim" entry exists only when AMG parsing is enabled.
        Writer fw = this.getUTF8Writer(sections.get("_naim"));
        MatchedToAmgReleaseReportSection rs = new MatchedToAmgReleaseReportSection(maxProgress, fw, getReportBase(), currentReportId, sections);
        return rs;
    }

    public MatchedToMusicBrainzReleaseReportSection getMatchedToMusicBrainz(int maxProgress)
            throws IOException, NetworkRetriesExceededException
    {
        // The "_musicbrainz" page exists only when MusicBrainz searching is on, so this should be
        // called only in that case. NetworkRetriesExceededException comes from the section being
        // built.
        Writer fw = this.getUTF8Writer(sections.get("_musicbrainz"));
        MatchedToMusicBrainzReleaseReportSection rs = new MatchedToMusicBrainzReleaseReportSection(maxProgress, fw, getReportBase(), currentReportId, sections);
        return rs;
    }

    public MatchedToDiscogsReleaseReportSection getMatchedToDiscogs(int maxProgress)
            throws IOException, NetworkRetriesExceededException
    {
        // The "_discogs" page exists when Discogs is either searched or used. Ownership of the
        // writer passes to the returned section, as for the other matched pages.
        Writer fw = this.getUTF8Writer(sections.get("_discogs"));
        MatchedToDiscogsReleaseReportSection rs = new MatchedToDiscogsReleaseReportSection(maxProgress, fw, getReportBase(),
                currentReportId, sections);
        return rs;
    }


    public MatchedToMusicBrainzSongReportSection getMatchedToMusicBrainzSongOnly(int maxProgress) throws IOException
    {
        // The recordings page is created alongside "_musicbrainz" under the same preference. The
        // writer passes to the returned section.
        Writer fw = this.getUTF8Writer(sections.get("_musicbrainz_recording"));
        MatchedToMusicBrainzSongReportSection rs = new MatchedToMusicBrainzSongReportSection(maxProgress, fw, getReportBase(), currentReportId, sections);
        return rs;
    }

    /**
     * Writes the message at SEVERE to both the main and the user-info logger, so it passes any
     * lower level threshold set on either.
     */
    protected void writeToBothLogs(String msg)
    {
        MainWindow.logger.severe(msg);
        MainWindow.userInfoLogger.severe(msg);

    }
    public void writeSummaryToLogs()
    {
        // Each line has the form Report:<id>:<name>:<value>. For example, report 12 with 40 saved
        // files logs "Report:12:SongsSaved:40". The counters are read as they stand at the time of
        // the call.
        writeToBothLogs("Report:" + currentReportId + ":SongsLoaded:" + Counters.getFileLoaded().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":SongsFailedToLoad:" + FailedToLoadFiles.getFiles().size());
        writeToBothLogs("Report:" + currentReportId + ":SongsProcessed:" + Counters.getProcessing().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":SongsSaved:" + Counters.getFileSaved().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":SongsRenamed:" + Counters.getFileRenamed().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":SongsDone:" + Counters.getDone().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":SongsWithFingerprints:" + Counters.getSongFingerprint().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":SongsFingerCreated:" + Counters.getSongFingerprintCreated().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":SongsAlreadyMatched:" + Counters.getAlreadyMatched().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":SongsMatchedToRelease:" + Counters.getSongMatchedRelease().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":SongsMatchedToMusicBrainz:" + Counters.getSongMatchedMusicBrainz().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":SongsOnlyMatchedToMusicBrainz:" + Counters.getSongOnlyMatchedMusicBrainz().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":SongsMatchedToAcoustIdAlbum:" + Counters.getSongMatchedAcoustidAlbum().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":SongsOnlyMatchedAcoustId:" + Counters.getSongOnlyMatchedAcoustid().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":SongsMatchedDiscogs:" + Counters.getSongMatchedDiscogs().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":SongsMatchedArtwork:" + Counters.getFoundArtwork().getCounter().get());
        // AcoustID queries come from a static count on the query class, while AcousticBrainz
        // searches come from Counters.
        writeToBothLogs("Report:" + currentReportId + ":AcoustidQueries:" + AbstractAcoustidQuery.getQueryCount());
        writeToBothLogs("Report:" + currentReportId + ":AcousticBrainzQueries:" + Counters.getSearchAcousticBrainz().getCounter().get());
        // Query counts are kept per search server, looked up by each source's id.
        writeToBothLogs("Report:" + currentReportId + ":MusicBrainzQueries:" + BravazaSearchServer.getSearchServer(Source.MB.getId()).getQueryCount().get());
        writeToBothLogs("Report:" + currentReportId + ":DiscogsQueries:" + BravazaSearchServer.getSearchServer(Source.DISCOGS.getId()).getQueryCount().get());
        writeToBothLogs("Report:" + currentReportId + ":ArtworkSearches:" + Counters.getSearchArtwork().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":GroupUnableToDetermineAlbunackDiscId:" + Counters.getGroupUnableToDetermineAlbunackDiscId().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":GroupCalculatedAlbunackDiscId:" + Counters.getGroupCalculatedAlbunackDiscId().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":GroupMatchedToMusicBrainzByAlbunackDiscId:" + Counters.getGroupMatchedMusicBrainzByAlbunackDiscId().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":GroupMatchedToMusicBrainzByAlbunackAcoustId:" + Counters.getGroupMatchedMusicBrainzByAlbunackAcoustId().getCounter().get());

        writeToBothLogs("Report:" + currentReportId + ":GroupMatchedToMusicBrainzByMetadata:" + Counters.getGroupMatchedMusicBrainzByMetadata().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":GroupMatchedToMusicBrainzByAcoustId:" + Counters.getGroupMatchedMusicBrainzByAcoustId().getCounter().get());

        writeToBothLogs("Report:" + currentReportId + ":GroupCalculatedDiscogsAlbunackDiscId:" + Counters.getGroupCalculatedDiscogsAlbunackDiscId().getCounter().get());
        writeToBothLogs("Report:" + currentReportId + ":GroupMatchedToDiscogsByAlbunackDiscId:" + Counters.getGroupMatchedDiscogsByAlbunackDiscId().getCounter().get());

        writeToBothLogs("Report:" + currentReportId + ":GroupMatchedToDiscogsByMetadata:" + Counters.getGroupMatchedDiscogsByMetadata().getCounter().get());

        // The number of database connections still open is read at the time of the call and logged
        // with the rest.
        writeToBothLogs("Report:" + currentReportId + ":DbConnectionsOpen:" + HibernateUtil.getOpenConnectionCount());

        writeToBothLogs("Report:" + currentReportId + ":GroupMatchedMusicbrainz:" + Counters.getGroupMatchedMusicBrainz().getCounter().get());

        // Pipeline stages log four values in order: queued, call, completed and file counts. For
        // example, "Report:12:NaimMatcher:5:5:4:20".
        writeToBothLogs("Report:"+currentReportId+":SongPreMatcherMatcher:"+SongPrematcherMatcher.getPipelineQueuedCount()+":" +
                SongPrematcherMatcher.getPipelineCallCount()+":"+SongPrematcherMatcher.getPipelineCompletedCount()+":"
                +SongPrematcherMatcher.getPipelineFileCount());

        writeToBothLogs("Report:"+currentReportId+":NaimMatcher:"+NaimMatcher.getPipelineQueuedCount()+":" +
                NaimMatcher.getPipelineCallCount()+":"+NaimMatcher.getPipelineCompletedCount()+":"
                +NaimMatcher.getPipelineFileCount());

        // The AcoustID submitter logs a single count, not the four-value pipeline form.
        writeToBothLogs("Report:" + currentReportId + ":AcoustidSubmitter:" + AcoustidSubmitter.getCount());

        
         // The remaining stage lines use the same four-value layout; only the stage label differs,
         // and some labels carry a bracketed note.
         writeToBothLogs("Report:"+currentReportId+":StartMatcher:"+StartMatcher.getPipelineQueuedCount()+":" +
                StartMatcher.getPipelineCallCount()+":"+StartMatcher.getPipelineCompletedCount()+":"
                +StartMatcher.getPipelineFileCount());

        writeToBothLogs("Report:"+currentReportId+":MusicBrainzSongGroupMatcher1:"+MusicBrainzSongGroupMatcher1.getPipelineQueuedCount()+":" +
                MusicBrainzSongGroupMatcher1.getPipelineCallCount()+":"+MusicBrainzSongGroupMatcher1.getPipelineCompletedCount()+":"
                +MusicBrainzSongGroupMatcher1.getPipelineFileCount());

        writeToBothLogs("Report:"+currentReportId+":MusicBrainzUpdateSongOnly:"+MusicBrainzUpdateSongAlreadyMatched.getPipelineQueuedCount()+":" +
                MusicBrainzUpdateSongAlreadyMatched.getPipelineCallCount()+":"+MusicBrainzUpdateSongAlreadyMatched.getPipelineCompletedCount()+":"
                +MusicBrainzUpdateSongAlreadyMatched.getPipelineFileCount());

        writeToBothLogs("Report:"+currentReportId+":MusicBrainzMetadataMatches:"+MusicBrainzMetadataMatcher.getPipelineQueuedCount()+":" +
                MusicBrainzMetadataMatcher.getPipelineCallCount()+":"+MusicBrainzMetadataMatcher.getPipelineCompletedCount()+":"
                +MusicBrainzMetadataMatcher.getPipelineFileCount());

        writeToBothLogs("Report:"+currentReportId+":MusicBrainzSongGroupMatcher2(SubGroupAnalyser):"+MusicBrainzSongGroupMatcher2.getPipelineQueuedCount()+":" +
                MusicBrainzSongGroupMatcher2.getPipelineCallCount()+":"+MusicBrainzSongGroupMatcher2.getPipelineCompletedCount()+":"
                +MusicBrainzSongGroupMatcher2.getPipelineFileCount());

        writeToBothLogs("Report:"+currentReportId+":MusicBrainzSongGroupMatcher3(WithoutDuplicates):"+MusicBrainzSongGroupMatcher3.getPipelineQueuedCount()+":" +
                MusicBrainzSongGroupMatcher3.getPipelineCallCount()+":"+MusicBrainzSongGroupMatcher3.getPipelineCompletedCount()+":"
                +MusicBrainzSongGroupMatcher3.getPipelineFileCount());

        writeToBothLogs("Report:"+currentReportId+":MusicBrainzSongGroupMatcher4(AnalyserArtistFolder):"+MusicBrainzSongGroupMatcher4.getPipelineQueuedCount()+":" +
                MusicBrainzSongGroupMatcher4.getPipelineCallCount()+":"+MusicBrainzSongGroupMatcher4.getPipelineCompletedCount()+":"
                +MusicBrainzSongGroupMatcher4.getPipelineFileCount());

        writeToBothLogs("Report:"+currentReportId+":DiscogsSongGroupMatcher:"+DiscogsSongGroupMatcher.getPipelineQueuedCount()+":" +
                DiscogsSongGroupMatcher.getPipelineCallCount()+":"+DiscogsSongGroupMatcher.getPipelineCompletedCount()+":"
                +DiscogsSongGroupMatcher.getPipelineFileCount());

        writeToBothLogs("Report:"+currentReportId+":MusicBrainzSongMatcher:"+MusicBrainzSongMatcher.getPipelineQueuedCount()+":" +
                MusicBrainzSongMatcher.getPipelineCallCount()+":"+MusicBrainzSongMatcher.getPipelineCompletedCount()+":"
                +MusicBrainzSongMatcher.getPipelineFileCount());


        writeToBothLogs("Report:"+currentReportId+":DiscogsSongMatcher:"+DiscogsSongMatcher.getPipelineQueuedCount()+":" +
                DiscogsSongMatcher.getPipelineCallCount()+":"+DiscogsSongMatcher.getPipelineCompletedCount()+":"
                +DiscogsSongMatcher.getPipelineFileCount());

        writeToBothLogs("Report:"+currentReportId+":DiscogsUpdateSongGroup:"+DiscogsUpdateSongGroup.getPipelineQueuedCount()+":" +
                DiscogsUpdateSongGroup.getPipelineCallCount()+":"+DiscogsUpdateSongGroup.getPipelineCompletedCount()+":"
                +DiscogsUpdateSongGroup.getPipelineFileCount());

        writeToBothLogs("Report:" + currentReportId + ":SongSaver:" + SongSaver.getPipelineQueuedCount() + ":" +
                        SongSaver.getPipelineCallCount() + ":" + SongSaver.getPipelineCompletedCount() + ":"
                        + SongSaver.getPipelineFileCount());

        // Reads the Hibernate session factory statistics for connects, queries, entity and
        // collection operations, flushes, statements and query cache use.
        Statistics stats = HibernateUtil.getFactory().getStatistics();
        writeToBothLogs("Report:" + currentReportId + ":DbConnect:" + stats.getConnectCount());
        writeToBothLogs("Report:" + currentReportId + ":DbQueries:" + stats.getQueryExecutionCount());
        writeToBothLogs("Report:" + currentReportId + ":LoadCount:" + stats.getEntityLoadCount());
        writeToBothLogs("Report:" + currentReportId + ":InsertCount:" + stats.getEntityInsertCount());
        writeToBothLogs("Report:" + currentReportId + ":FetchCount:" + stats.getEntityFetchCount());
        writeToBothLogs("Report:" + currentReportId + ":UpdateCount:" + stats.getEntityUpdateCount());
        writeToBothLogs("Report:" + currentReportId + ":DeleteCount:" + stats.getEntityDeleteCount());
        writeToBothLogs("Report:" + currentReportId + ":CollectionLoadCount:" + stats.getCollectionLoadCount());
        writeToBothLogs("Report:" + currentReportId + ":CollectionFetchCount:" + stats.getCollectionFetchCount());
        writeToBothLogs("Report:" + currentReportId + ":FlushCount:" + stats.getFlushCount());
        writeToBothLogs("Report:" + currentReportId + ":PreparedStatementsCount:" + stats.getPrepareStatementCount());
        writeToBothLogs("Report:" + currentReportId + ":ClosePreparedStatementsCount:" + stats.getCloseStatementCount());
        writeToBothLogs("Report:" + currentReportId + ":QueryPutCount:" + stats.getQueryCachePutCount());
        writeToBothLogs("Report:" + currentReportId + ":QueryHitCount:" + stats.getQueryCacheHitCount());
        // Clearing resets the factory-wide statistics, so the next report's figures start from
        // zero instead of adding to this run's.
        stats.clear();

        // Each cache builds its own status text, and those lines are logged as returned, without
        // the report-id prefix.
        writeToBothLogs(MusicBrainzArtistCache.getInstanceOf().statusCache());
        writeToBothLogs(MusicBrainzReleaseCache.getInstanceOf().statusCache());
        writeToBothLogs(DiscogsReleaseCache.getInstanceOf().statusCache());
        writeToBothLogs(AcoustIdResultCache.getInstanceOf().statusCache());
        writeToBothLogs(AcoustIdUserSubmittedCache.getInstanceOf().statusCache());
        writeToBothLogs(AcousticBrainzCache.getInstanceOf().statusCache());
        writeToBothLogs(ArtistArtworkCache.getInstanceOf().statusCache());

        // The iTunes counters are logged only when iTunes is really being updated; otherwise they
        // are left out.
        if (ITunesTask.isReallyUpdateItunes())
        {
            writeToBothLogs("Report:" + currentReportId + ":iTunesModelCreated:" + Counters.getITunesModelCreated().getCounter().get());
            writeToBothLogs("Report:" + currentReportId + ":iTunesModelUpdated:" + Counters.getITunesModelUpdated().getCounter().get());
            writeToBothLogs("Report:" + currentReportId + ":iTunesSongUpdated:" + Counters.getITunesSongUpdated().getCounter().get());
            writeToBothLogs("Report:" + currentReportId + ":iTunesSongAdded:" + Counters.getITunesNewlyAdded().getCounter().get());
        }
    }
}
