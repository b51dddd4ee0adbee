/*
 * Builds the HTML summary section of a fix-songs report from process-wide counters and the
 * selected file mapping, and writes it to a Writer. outputSummary drives the work: configureReport
 * first copies counter values into the Report, then the completeness charts and up to three
 * inconsistency tabs are built, and finally a tabbed card is rendered and written. The textReport
 * div is shared state: the completeness summary and the three missing-songs tab builders append to
 * it, and getSummary places that same object at the end of the summary tab. Anything added to
 * textReport before rendering therefore shows up there.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.google.common.base.Strings;
import com.google.common.collect.Table;
import com.bravaza.songkong.analyse.analyser.task.StartMatcher;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.general.SongKongError;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ituneshelper.ITunesConfig;
import com.bravaza.songkong.ituneshelper.ITunesTask;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.reports.AbstractSummaryReportSection;
import com.bravaza.songkong.reports.MacSambaSlashBug;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.groupings.ReportGrouping;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.MessageTitle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;
import com.bravaza.songlayer.Report;

import j2html.tags.ContainerTag;
import j2html.tags.Text;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import static j2html.TagCreator.*;

/**
 * Fills the chart and summary hooks of AbstractSummaryReportSection for the fix-songs task and
 * adds an extended outputSummary that takes the grouping data for the inconsistency tabs.
 */
public class FixSongsSummaryReportSection extends AbstractSummaryReportSection {

    //Tabs for Summary Sections
    public static final String BASIC_ISSUES_ID = "basic_issues";
    /**
     * These ids serve as both the tab pane ids and the tab header targets, so a header and its
     * pane must use the same constant.
     */
    public static final String MUSICBRAINZ_ISSUES_ID = "mb_issues";
    public static final String DISCOGS_ISSUES_ID = "discogs_issues";
    /**
     * The %s takes a pixel height and %% gives a literal percent sign, so a height of 220 gives
     * "height: 220px;width:95%".
     */
    public static final String STYLE_HEIGHT_SPX_WIDTH_95 = "height: %spx;width:95%%";

    /**
     * Shared with CompletenessReportSummary and the three missing-songs tabs, which write into it,
     * and shown at the foot of the summary tab.
     */
    protected ContainerTag textReport = div();


    public FixSongsSummaryReportSection(Report report, AbstractTaskDetail taskDetail) {
        super(report, taskDetail);
    }

    /**
     * Retrieve the basefolders used
     *
     * @return
     */
    @Override
    protected String getBaseFolder() {
        // Base folders are taken from the static file mapping held by
        // AbstractModifySongsController, not from this section's own state.
        return ReportsIndexPage.getBaseFoldersForReport(AbstractModifySongsController.getFileMapping());
    }

    /**
     * Add chart Bars
     *
     * @param chart
     */
    @Override
    protected void addChartBars(Chart chart) throws IOException {

    }

    /**
     * Output folders/files that were on the task
     *
     * @param ul container to add output to
     */
    protected void outputFileInfo(ContainerTag ul) {

        //Output information about folders/files selected for task
        if (FixSongsController.getFileMapping() != null) {
            Set<Path> baseFolderSet;
            List<Path> subFolderSet;
            Path path;

            //Should only ever be folders/files missing to load
            if (FailedToLoadFiles.getFiles().size() > 0) {
                // The failed-to-load row appears only when at least one file failed, and it shows
                // the count, not the names.
                ul.with(
                        li(
                                new Text(InfoMessage.MSG_SONGS_FAILED_TO_LOAD.getMsg() + ":"),
                                b(String.valueOf(FailedToLoadFiles.getFiles().size()))
                        )
                );
            }

            //Only count errors and warnings, not info or success messages
            if (Errors.getFiles().size() > 0) {
                // Errors holds info and success entries as well, so only the rest are counted. For
                // example, 5 entries with 2 info and 1 success give 2. If every entry is info or
                // success, no row is added even though Errors is non-empty.
                int errorOrWarningCount = 0;
                for (SongKongError error : Errors.getFiles()) {
                    if (!error.isInfo() && !error.isSuccess()) {
                        errorOrWarningCount++;
                    }
                }
                if (errorOrWarningCount > 0) {
                    ul.with(
                            li(
                                    new Text(InfoMessage.MSG_REPORT_ERRORS.getMsg() + ":"),
                                    b(String.valueOf(errorOrWarningCount))
                            )
                    );
                }
            }

            // For each base folder, every selected path under it is listed first and the base
            // folder row comes after them. The output order therefore follows the iteration order
            // of the mapping's key set.
            baseFolderSet = FixSongsController.getFileMapping().getBaseToPathMapping().keySet();
            Iterator<Path> it = baseFolderSet.iterator();
            while (it.hasNext()) {
                Path baseFolder = it.next();
                subFolderSet = FixSongsController.getFileMapping().getBaseToPathMapping().get(baseFolder);
                Iterator<Path> it2 = subFolderSet.iterator();
                while (it2.hasNext()) {
                    path = it2.next();
                    //be consistent by not naming as folder if only folder as it may contain music just one file
                    if (Files.isRegularFile(path)) {
                        // Files.isRegularFile is false both for directories and for paths that no
                        // longer exist, so a missing file is labelled as a folder.
                        ul.with(
                                li(
                                        new Text(TextLabel.SELECTED_FILE.getMsg() + ":"),
                                        b(MacSambaSlashBug.convertFilenameForDisplay(path.toString()))
                                )
                        );
                    } else {
                        ul.with(
                                li(
                                        new Text(TextLabel.SELECTED_FOLDER.getMsg() + ":"),
                                        b(MacSambaSlashBug.convertFilenameForDisplay(path.toString()))
                                )
                        );
                    }
                }

                // Added after its selected paths, so each base folder row closes its own group of
                // entries.
                ul.with(
                        li(
                                new Text(TextLabel.BASEFOLDER.getMsg() + ":"),
                                b(MacSambaSlashBug.convertFilenameForDisplay(baseFolder.toString()))
                        )
                );
            }
        }
    }

    /**
     * Output the iTunes summary
     *
     * @return
     */
    private ContainerTag outputiTunesSummary() {
        // Returns an empty div unless an iTunes update really took place. The two branches build
        // the same rows, one with Music app labels and one with iTunes labels, chosen by the macOS
        // Music support flag in the global config.
        ContainerTag div = div();
        if (ITunesTask.isReallyUpdateItunes()) {
            if (SongKong.songKong.config.isMacosMusicSupported()) {
                div.with(h5(TextLabel.MUSICAPP_SUMMARY.getMsg()).withStyle(CssStyle.SECTION_HEADING_CLASS));
                ContainerTag ul = ul();
                if (!Strings.isNullOrEmpty(ITunesConfig.getInstance().getMediaLibrary())) {
                    ul.with(
                            li(
                                    new Text(TextLabel.MUSICAPP_MEDIA_FOLDER.getMsg()  + ": ") ,
                                     b(ITunesConfig.getInstance().getMediaLibrary())
                            )
                    );
                }

                // The copy-to-folder row appears only when the iTunes config reports itself as
                // configured. Otherwise neither Yes nor No is shown.
                if (ITunesConfig.getInstance().isConfigured()) {
                    if (ITunesConfig.getInstance().isCopyFiles()) {
                        ul.with(
                                li(
                                         new Text(TextLabel.MUSICAPP_COPY_TO_FOLDER.getMsg() + ": ") ,
                                         b(TextLabel.YES_BUTTON.getMsg())
                                )
                        );
                    } else {
                        ul.with(
                                li(
                                        new Text(TextLabel.MUSICAPP_COPY_TO_FOLDER.getMsg() + ": ") ,
                                        b(TextLabel.NO_BUTTON.getMsg())
                                )
                        );
                    }
                }
                ul.with(
                        li(InfoMessage.MSG_MUSIC_SONGS_MODIFIED.getMsg(Counters.getITunesModelUpdated().getCountAsString()))
                );
                ul.with(
                        li(
                                new Text(TextLabel.MUSICAPP_NEWLY_ADDED_SONGS.getMsg() + ": "),
                                b(String.valueOf(Counters.getITunesNewlyAdded().getCount()))

                        )
                );
                ul.with(
                        li(
                                new Text(TextLabel.MUSICAPP_UPDATED_SONGS.getMsg() + ": "),
                                b(String.valueOf(Counters.getITunesSongUpdated().getCount()))

                        )
                );
                // The playlist name is shown only when at least one of the three iTunes counters
                // is positive. For example, 0 model updates, 2 new and 0 updated gives a sum of 2,
                // so the row appears.
                if (Counters.getITunesModelUpdated().getCount() + Counters.getITunesNewlyAdded().getCount() + Counters.getITunesSongUpdated().getCount() > 0) {
                    ul.with(
                            li(
                                    new Text(InfoMessage.MSG_MUSIC_PLAYLIST.getMsg() + ": "),
                                    b(FixSongsController.iTunesPlaylistName)
                            )
                    );
                }
                div.with(ul);
            } else {
                div.with(h5(TextLabel.ITUNES_SUMMARY.getMsg()).withStyle(CssStyle.SECTION_HEADING_CLASS));
                ContainerTag ul = ul();
                if (!Strings.isNullOrEmpty(ITunesConfig.getInstance().getMediaLibrary())) {
                    ul.with(
                            li(new Text(TextLabel.ITUNES_MEDIA_FOLDER.getMsg() + ": "), b(ITunesConfig.getInstance().getMediaLibrary()))
                    );
                }

                if (ITunesConfig.getInstance().isConfigured()) {
                    if (ITunesConfig.getInstance().isCopyFiles()) {
                        ul.with(
                                li(
                                        new Text(TextLabel.ITUNES_COPY_TO_FOLDER.getMsg() + ": "),
                                        b(TextLabel.YES_BUTTON.getMsg())
                                )
                        );
                    } else {
                        ul.with(
                                li(
                                        new Text(TextLabel.ITUNES_COPY_TO_FOLDER.getMsg() + ": "),
                                        b(TextLabel.NO_BUTTON.getMsg())
                                )
                        );
                    }
                }
                ul.with(
                        li(InfoMessage.SONGS_PROCESSED_FOR_ITUNES.getMsg(Counters.getITunesModelUpdated().getCountAsString()))
                );
                ul.with(
                        li(
                                new Text(TextLabel.ITUNES_NEWLY_ADDED_SONGS.getMsg() + ": "),
                                b(String.valueOf(Counters.getITunesNewlyAdded().getCount()))

                        )
                );
                ul.with(
                        li(
                                new Text(TextLabel.ITUNES_UPDATED_SONGS.getMsg() + ": "),
                                b(String.valueOf(Counters.getITunesSongUpdated().getCount()))

                        )
                );
                // Same rule as the Music app branch: the playlist row needs a positive sum of the
                // three counters.
                if (Counters.getITunesModelUpdated().getCount() + Counters.getITunesNewlyAdded().getCount() + Counters.getITunesSongUpdated().getCount() > 0) {
                    ul.with(
                            li(
                                    new Text(InfoMessage.MSG_ITUNES_PLAYLIST.getMsg() + ": "),
                                    b(FixSongsController.iTunesPlaylistName)
                            )
                    );
                }
                div.with(ul);
            }
        }
        return div;
    }

    /**
     * Set the report counters
     */
    @Override
    protected void configureReport() {
        // Takes a snapshot of the global counters into the Report. outputSummary calls this before
        // building any content, so the report values match the moment rendering began.
        int songsLoaded = Counters.getFileLoaded().getCount();
        int songsDone = Counters.getDone().getCount();
        int songsMatchedToMusicBrainz = Counters.getSongMatchedMusicBrainz().getCount();
        int songsMatchedToDiscogs = Counters.getSongMatchedDiscogs().getCount();
        int songsMatchedToArtwork = Counters.getFoundArtwork().getCount();
        int songsMatchedToAcousticBrainz = Counters.getSongAcousticBrainz().getCount();
        int songsSaved = Counters.getFileSaved().getCount();
        report.setPreview(FixSongsController.isPreview());
        report.setBaseFolder(getBaseFolder());
        report.setType(GeneralPreferences.getInstance().getReportType());
        report.setLoaded(songsLoaded);
        report.setMusicBrainz(songsMatchedToMusicBrainz);
        // Holds a separate count, taken from a different counter than setMusicBrainz, for songs
        // that only matched MusicBrainz.
        report.setMusicBrainzSong(Counters.getSongOnlyMatchedMusicBrainz().getCount());
        report.setDiscogs(songsMatchedToDiscogs);
        report.setArtwork(songsMatchedToArtwork);
        report.setAcousticBrainz(songsMatchedToAcousticBrainz);
        report.setSaved(songsSaved);
        report.setCompleted(songsDone);
    }

    /**
     * Output the summary  counters information
     *
     * @return
     */
    protected ContainerTag getSummaryCounters() {
        int tagChangedCountv23 = Counters.getId3Versionv23Changed().getCount();
        int tagChangedCountv24 = Counters.getId3Versionv24Changed().getCount();
        int songsLoaded = Counters.getFileLoaded().getCount();
        // Files that reached the StartMatcher pipeline may be fewer than those loaded. That is why
        // completion below is judged against both counts.
        int songsLoadedIntoStartMatcher = StartMatcher.getPipelineFileCount();
        int songsDone = Counters.getDone().getCount();
        ContainerTag ul = ul();

        //Some processing has occured if songs loaded > 0, however the processing is not complete if
        //songs done is less than both songs loaded and songs added to the StartMatcher.
        if (songsLoaded == 0) {
            outputFileInfo(ul);
        } else if (songsDone < songsLoaded && songsDone < songsLoadedIntoStartMatcher) {
            // A global message takes priority over user cancellation. If neither flag is set, the
            // shortfall is reported as an unreported error, always quoting songsDone.
            if (SongKong.taskMonitor.isGlobalMessage()) {
                ul.with(
                        li(InfoMessage.MSG_SONGS_LOADED_DONE_ERROR.getMsg(songsDone))
                );
            } else if (SongKong.taskMonitor.isUserCancelled()) {
                ul.with(
                        li(InfoMessage.MSG_SONGS_LOADED_DONE.getMsg(songsDone))
                );
            } else {
                ul.with(
                        li(InfoMessage.MSG_SONGS_LOADED_DONE_UNREPORTED_ERROR.getMsg(songsDone))
                );
            }
            outputFileInfo(ul);
        } else {
            // The completed message quotes songsLoaded, not songsDone, even when more songs were
            // done than loaded.
            ul.with(
                    li (InfoMessage.MSG_SONGS_DONE.getMsg(songsLoaded))
            );
            outputFileInfo(ul);
        }


        // Each ID3 version row appears only when its own count is positive, so 3 v2.3 changes and
        // 0 v2.4 changes add just the v2.3 row.
        if (tagChangedCountv23 > 0 || tagChangedCountv24 > 0) {
            if (tagChangedCountv23 > 0) {
                ul.with(
                        li (InfoMessage.MSG_ID3V23_MODIFIED.getMsg(tagChangedCountv23))
                );
            }
            if (tagChangedCountv24 > 0) {
                ul.with(
                        li (InfoMessage.MSG_ID3V24_MODIFIED.getMsg(tagChangedCountv24))
                );
            }

        }

        return ul;
    }


    /**
     * Get Summary of Processing
     *
     * @return
     */
    @Override
    protected ContainerTag getSummary() {
        // Assigns the inherited progressChart field as a side effect, with a fresh chart on each
        // call. The chart's JavaScript is written into sb and embedded unescaped through rawHtml.
        StringBuilder sb = new StringBuilder();
        progressChart = getSummaryChart();
        progressChart.constructBarChart();
        progressChart.addBarsToChart();
        progressChart.createBarChartJavascriptFunction(sb, true);
        ContainerTag chartFunctions = div();
        chartFunctions.with(rawHtml(sb.toString()));
        ContainerTag charts = div();
        charts.with(chartFunctions);
        charts.with(progressChart.outputChart());
        ContainerTag summaryCounters = getSummaryCounters();
        ContainerTag chartDiv = div().withId("summary_chart");
        // The height grows with the bar count, reading the count after the bars have been added: 5
        // bars give 5*40+100 = 300px, and no bars still leave 100px.
        chartDiv.withStyle(String.format(STYLE_HEIGHT_SPX_WIDTH_95, (progressChart.getBarChartCounter() * 40) + 100));

        // textReport is embedded by reference, so text added by the completeness summary or tab
        // builders before rendering appears at the end of this tab.
        return div(
                h5(InfoMessage.MSG_SONG_PROCESSING.getMsg()),
                div(
                    summaryCounters,
                    chartDiv,
                    charts,
                    textReport
            )
        ).withClass(BSMargin.margin(2));
    }

    /**
     * Get Metadata Completeness Summary Chart
     *
     * @return
     */
    @Override
    protected ContainerTag getMetadataCompleteness(boolean isGenerateCompletenessSummary) {
        // Follows the same build sequence as getSummary but for the completeness chart, and
        // assigns the inherited completenessChart field.
        StringBuilder sb = new StringBuilder();
        completenessChart = getCompletenessChart();
        completenessChart.constructBarChart();
        completenessChart.addBarsToChart();
        completenessChart.createBarChartJavascriptFunction(sb, false);
        ContainerTag chartFunctions = div();
        chartFunctions.with(rawHtml(sb.toString()));
        ContainerTag charts = div();
        charts.with(chartFunctions);
        charts.with(completenessChart.outputChart());

        ContainerTag chartDiv = div().withId("completeness_chart");
        chartDiv.withStyle(String.format(STYLE_HEIGHT_SPX_WIDTH_95, (completenessChart.getBarChartCounter() * 40) + 100));

        // outputSummary passes taskDetail.isShowInconsistencyTabs() here, so the completeness text
        // goes into textReport only when the inconsistency tabs are also built.
        if (isGenerateCompletenessSummary) {
            new CompletenessReportSummary(textReport).addCompletenessSummaryToTextReport();
        }

        return div(
                chartDiv,
                charts
        );
    }

    /**
     * Get Artwork Completeness Summary Chart
     *
     * @return
     */
    @Override
    protected ContainerTag getArtworkMetadataCompleteness() {
        // Same pattern again for artwork completeness, assigning the inherited
        // artworkCompletenessChart field. It adds nothing to textReport.
        StringBuilder sb = new StringBuilder();
        artworkCompletenessChart = getArtworkCompletenessChart();
        artworkCompletenessChart.constructBarChart();
        artworkCompletenessChart.addBarsToChart();
        artworkCompletenessChart.createBarChartJavascriptFunction(sb, false);
        ContainerTag chartFunctions = div();
        chartFunctions.with(rawHtml(sb.toString()));
        ContainerTag charts = div();
        charts.with(chartFunctions);
        charts.with(artworkCompletenessChart.outputChart());
        ContainerTag chartDiv = div().withId("artworkCompleteness_chart");
        chartDiv.withStyle(String.format(STYLE_HEIGHT_SPX_WIDTH_95,(artworkCompletenessChart.getBarChartCounter() * 40) + 100));

        return div(
                chartDiv,
                charts
        );
    }


    /**
     * Write out as HTML 5
     *
     * @param sectionTitle (can be null)
     * @param tooltip (can be null)
     * @param fw
     */
    @Override
    public void outputSummary(final InfoMessage sectionTitle, final InfoMessage tooltip, Writer fw) {

    }

    public void outputSummary(final InfoMessage sectionTitle, final InfoMessage tooltip, Writer fw, Map<String, SongGroupSummary> folderSummary, List<ReportGrouping> incompleteMusicBrainzMatches, List<ReportGrouping> incompleteDiscogsMatches, Table<String, String, SongGroupSummary> artistAlbumSummary, int mbReleaseCompleteCount, int discogsReleaseCompleteCount) {
        try {
            // A null tooltip leaves tooltipMsg null, and the info alert is left out through iff
            // below.
            boolean haveToolTip = (tooltip != null);
            String tooltipMsg = null;
            if (haveToolTip) {
                tooltipMsg = tooltip.getMsg();
            }

            // Runs first so the Report holds current counters before any content is generated.
            configureReport();

            ContainerTag basicTab = null;
            ContainerTag musicbrainzTab = null;
            ContainerTag discogsTab=null;

            // Called before the tabs are built, so the completeness summary text lands in
            // textReport ahead of anything the tab builders append.
            ContainerTag metadataCompleteness = getMetadataCompleteness(taskDetail.isShowInconsistencyTabs());

            // When the flag is false, all three tab variables stay null, and the headers and panes
            // below are left out through iff.
            if (taskDetail.isShowInconsistencyTabs()) {
                ContainerTag basicContent = new BasicMissingSongsTab(textReport).createTabContent(folderSummary, incompleteMusicBrainzMatches, artistAlbumSummary, "basic");
                // A tab builder returns null when it has nothing to show. The same null check
                // gates both the header link and the pane, which keeps them paired.
                if (basicContent != null) {
                    basicTab = BSNav.createTabPane(BASIC_ISSUES_ID, false, basicContent);
                }

                // The MusicBrainz tab receives the incomplete MusicBrainz groupings and the
                // MusicBrainz complete-release count.
                ContainerTag musicbrainzContent = new MusicBrainzMissingSongsTab(textReport).createTabContent(folderSummary, incompleteMusicBrainzMatches, artistAlbumSummary, "mb", mbReleaseCompleteCount);
                if (musicbrainzContent != null) {
                    musicbrainzTab = BSNav.createTabPane(MUSICBRAINZ_ISSUES_ID, false, musicbrainzContent);
                }

                // The Discogs tab receives its own incomplete groupings list and complete count,
                // unlike the basic tab, which reuses the MusicBrainz list.
                ContainerTag discogsContent = new DiscogsMissingSongsTab(textReport).createTabContent(folderSummary, incompleteDiscogsMatches, artistAlbumSummary, "discogs", discogsReleaseCompleteCount);
                if (discogsContent != null) {
                    discogsTab = BSNav.createTabPane(DISCOGS_ISSUES_ID, false, discogsContent);
                }
            }

            //Finally create the three parts
            ContainerTag card = div(
                    script().withSrc("../style/canvasjs.min.js"),
                    iff(
                            haveToolTip,
                            BSAlert.getInfoAlert(tooltipMsg)
                    ),
                        BSCard.getCard(
                        BSCard.getCardHeader(
                                sectionTitle != null ? h3(sectionTitle.getMsg()) : null
                        ),
                        BSCard.getCardBody(
                                BSNav.createTabHeader(
                                    addTab(InfoMessage.MSG_SUMMARY.getMsg(), "summary", true, false),
                                    addTab(TextLabel.CHART_COMPLETENESS_TITLE.getMsg(), "completeness", false, false),
                                    addTab(TextLabel.CHART_ARTWORK_COMPLETENESS_TITLE.getMsg(), "artworkCompleteness", false, false),
                                    iff(
                                        basicTab != null,
                                        addTab(InfoMessage.MSG_BASIC_INCONSISTENCIES.getMsg(), BASIC_ISSUES_ID, false, true)
                                    ),
                                    iff(
                                        musicbrainzTab != null,
                                        addTab(String.format(InfoMessage.MSG_INCONSISTENCIES.getMsg(), TextLabel.CHART_MUSICBRAINZ_RELEASE.getMsg()), MUSICBRAINZ_ISSUES_ID, false, true)
                                    ),
                                    iff(
                                            discogsTab != null,
                                            addTab(String.format(InfoMessage.MSG_INCONSISTENCIES.getMsg(), TextLabel.CHART_DISCOGS.getMsg()), DISCOGS_ISSUES_ID, false, true)
                                    )
                                ),
                                BSNav.createTabContent(
                                        BSNav.createTabPane("summary", true, getSummary()),
                                        BSNav.createTabPane("completeness", false, metadataCompleteness),
                                        BSNav.createTabPane("artworkCompleteness", false, getArtworkMetadataCompleteness()),
                                        iff(
                                              basicTab != null,
                                              basicTab
                                        ),
                                        iff(
                                              musicbrainzTab != null,
                                              musicbrainzTab
                                        ),
                                        iff(
                                             discogsTab != null,
                                             discogsTab
                                        )
                                )
                        )

                )
            );

            // Rendering happens only here, after all tab builders have finished writing into
            // textReport. The writer passed in is closed, so the caller cannot write to it
            // afterwards.
            fw.write(Html.rendern(card));
            fw.close();
        } catch (IOException ioe) {
            // A write failure is logged. A popup is shown only when a display is available, queued
            // on the Swing event thread with invokeLater. The IOException is then rethrown
            // unchecked, so report generation stops.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            if (!GraphicsEnvironment.isHeadless()) {
                SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer(InfoMessage.MSG_REPORT_CREATION_ERROR.getMsg(ioe.getMessage()), MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
            }
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Output how long the report took to run
     *
     * @param startDate
     * @param endDate
     * @return
     */
    public static String outputReportDuration(Date startDate, Date endDate) {
        // The millisecond difference is truncated to whole seconds and cast to int. For example,
        // 90061000 ms gives 90061 s.
        int timeInSecs = (int) ((endDate.getTime() - startDate.getTime()) / 1000);
        Duration duration = Duration.ofSeconds(timeInSecs);

        StringBuilder sb2 = new StringBuilder();
        // Tracing 90061 s: 1 day. The hours step removes whole days, leaving 3661 s, so 1 hour.
        // The minutes step removes all 25 hours, leaving 61 s, so 1 minute. The seconds step
        // removes all 1501 minutes, leaving 1 s.
        if (duration.toDays() > 0) {
            sb2.append(InfoMessage.MSG_DAYS.getMsg(duration.toDays()));
        }
        // The hours part is shown whenever there are days, even if it is zero. Likewise, minutes
        // are shown whenever the total is at least an hour, so 3600 s prints 1 hour, 0 minutes and
        // 0 seconds.
        if (duration.toHours() > 0 || duration.toDays() > 0) {
            sb2.append(InfoMessage.MSG_HOURS.getMsg(duration.minusDays(duration.toDays()).toHours()));
        }
        if (duration.toMinutes() > 0 || duration.toHours() > 0) {
            sb2.append(InfoMessage.MSG_MINUTES.getMsg(duration.minusHours(duration.toHours()).toMinutes()));
        }
        // Seconds are always appended, so a duration under one second prints only a zero-seconds
        // message.
        sb2.append(InfoMessage.MSG_SECONDS.getMsg(duration.minusMinutes(duration.toMinutes()).getSeconds()));
        return sb2.toString();
    }

    /**
     * Returns a new chart on each call, so every call to getSummary starts from an empty chart.
     */
    @Override
    protected Chart getSummaryChart() {
        return new FixSongsSummaryChart();
    }

    @Override
    protected CompletenessChart getCompletenessChart() {
        return new CompletenessChart(true);
    }

    @Override
    protected ArtworkCompletenessChart getArtworkCompletenessChart() {
        return new ArtworkCompletenessChart();
    }
}
