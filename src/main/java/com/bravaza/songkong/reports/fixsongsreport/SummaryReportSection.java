/*
 * Builds the Fix Songs summary section of the HTML report from the run's global counters, the
 * controller's file mapping and the user preferences. outputSummary drives everything in order. It
 * copies the counts into the Report, builds the progress and completeness charts when any song was
 * loaded, and writes the title and a loaded/done list with the selected files. It then writes ID3
 * change counts, the completeness charts and an optional iTunes or Music app summary, and finally
 * closes the writer. The helper methods only append to a list or chart, or write to the writer
 * they are given.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.StartMatcher;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.multiselectoption.ActionIfSongAlreadyMatched;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ituneshelper.ITunesConfig;
import com.bravaza.songkong.ituneshelper.ITunesTask;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.AbstractSummaryReportSection;
import com.bravaza.songkong.reports.canvasjs.Data;
import com.bravaza.songkong.reports.canvasjs.DataPoints;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.MessageTitle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;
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
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import static j2html.TagCreator.*;

/**
 * Fix Songs Summary Section
 */
public class SummaryReportSection extends AbstractSummaryReportSection {
    public SummaryReportSection() {
    }

    /**
     * The report passed here is the object that configureReport later fills with counts.
     */
    public SummaryReportSection(Report report) {
        super(report);
    }

    /**
     * The base folder text comes from the controller's file mapping, and configureReport stores it
     * on the report.
     */
    protected String getBaseFolder() {
        return ReportsIndexPage.getBaseFoldersForReport(FixSongsController.getFileMapping());
    }

    /**
     * Appends items to the given list and does nothing when no file mapping exists. Failed-to-load
     * and error counts appear only when non-zero. For each base folder, every selected path under
     * it is listed first and the base folder itself follows.
     */
    protected void outputFileInfo(ContainerTag ul) throws IOException {
        if (FixSongsController.getFileMapping() != null) {
            if (FailedToLoadFiles.getFiles().size() > 0) {
                ul.with(li(new Text(InfoMessage.MSG_SONGS_FAILED_TO_LOAD.getMsg() + ":"), b(String.valueOf(FailedToLoadFiles.getFiles().size()))));
            }
            if (Errors.getFiles().size() > 0) {
                ul.with(li(new Text(InfoMessage.MSG_REPORT_ERRORS.getMsg() + ":"), b(String.valueOf(Errors.getFiles().size()))));
            }

            for (Path baseFolder : FixSongsController.getFileMapping().getBaseToPathMapping().keySet()) {
                for (Path path : FixSongsController.getFileMapping().getBaseToPathMapping().get(baseFolder)) {
                    // Files.isRegularFile is false for a path that no longer exists, so such a
                    // path is labelled as a folder.
                    if (Files.isRegularFile(path)) {
                        ul.with(li(new Text(TextLabel.SELECTED_FILE.getMsg() + ":"), b(path.toString())));
                    } else {
                        ul.with(li(new Text(TextLabel.SELECTED_FOLDER.getMsg() + ":"), b(path.toString())));
                    }
                }
                ul.with(li(new Text(TextLabel.BASEFOLDER.getMsg() + ":"), b(baseFolder.toString())));
            }
        }
    }

    /**
     * Writes nothing unless iTunes is really being updated. The two branches build the same list,
     * one with Music app labels and one with iTunes labels, chosen by whether macOS Music is
     * supported.
     */
    private void outputiTunesSummary(Writer fw) throws IOException {
        if (ITunesTask.isReallyUpdateItunes()) {
            if (SongKong.songKong.config.isMacosMusicSupported()) {
                fw.write(Html.rendern(h5(TextLabel.MUSICAPP_SUMMARY.getMsg()).withStyle(CssStyle.SECTION_HEADING_CLASS)));
                ContainerTag ul = ul();
                if (!Strings.isNullOrEmpty(ITunesConfig.getInstance().getMediaLibrary())) {
                    ul.with(li(new Text(TextLabel.MUSICAPP_MEDIA_FOLDER.getMsg() + ": "), b(ITunesConfig.getInstance().getMediaLibrary())));
                }
                if (ITunesConfig.getInstance().isConfigured()) {
                    if (ITunesConfig.getInstance().isCopyFiles()) {
                        ul.with(li(new Text(TextLabel.MUSICAPP_COPY_TO_FOLDER.getMsg() + ": "), b(TextLabel.YES_BUTTON.getMsg())));
                    } else {
                        ul.with(li(new Text(TextLabel.MUSICAPP_COPY_TO_FOLDER.getMsg() + ": "), b(TextLabel.NO_BUTTON.getMsg())));
                    }
                }
                ul.with(li(InfoMessage.MSG_MUSIC_SONGS_MODIFIED.getMsg(Counters.getITunesModelUpdated().getCounter())));
                ul.with(li(new Text(TextLabel.MUSICAPP_NEWLY_ADDED_SONGS.getMsg() + ": "), b(String.valueOf(Counters.getITunesNewlyAdded().getCounter()))));
                ul.with(li(new Text(TextLabel.MUSICAPP_UPDATED_SONGS.getMsg() + ": "), b(String.valueOf(Counters.getITunesSongUpdated().getCounter()))));
                // The playlist line appears only when some iTunes counter is non-zero, e.g. 0
                // modified + 2 added + 0 updated = 2 shows it, while 0 + 0 + 0 hides it.
                if((Counters.getITunesModelUpdated().getCounter().intValue() + Counters.getITunesNewlyAdded().getCounter().intValue()+ Counters.getITunesSongUpdated().getCounter().intValue()) >0)
                {
                    ul.with(li(new Text(InfoMessage.MSG_MUSIC_PLAYLIST.getMsg() + ": "), b(FixSongsController.iTunesPlaylistName)));
                }
                fw.write(Html.rendern(ul));
            } else {
                fw.write(Html.rendern(h5(TextLabel.ITUNES_SUMMARY.getMsg()).withStyle(CssStyle.SECTION_HEADING_CLASS)));
                ContainerTag ul = ul();
                if (!Strings.isNullOrEmpty(ITunesConfig.getInstance().getMediaLibrary())) {
                    ul.with(li(new Text(TextLabel.ITUNES_MEDIA_FOLDER.getMsg() + ": "), b(ITunesConfig.getInstance().getMediaLibrary())));
                }
                if (ITunesConfig.getInstance().isConfigured()) {
                    if (ITunesConfig.getInstance().isCopyFiles()) {
                        ul.with(li(new Text(TextLabel.ITUNES_COPY_TO_FOLDER.getMsg() + ": "), b(TextLabel.YES_BUTTON.getMsg())));
                    } else {
                        ul.with(li(new Text(TextLabel.ITUNES_COPY_TO_FOLDER.getMsg() + ": "), b(TextLabel.NO_BUTTON.getMsg())));
                    }
                }
                ul.with(li(InfoMessage.SONGS_PROCESSED_FOR_ITUNES.getMsg(Counters.getITunesModelUpdated().getCounter())));
                ul.with(li(new Text(TextLabel.ITUNES_NEWLY_ADDED_SONGS.getMsg() + ": "), b(String.valueOf(Counters.getITunesNewlyAdded().getCounter()))));
                ul.with(li(new Text(TextLabel.ITUNES_UPDATED_SONGS.getMsg() + ": "), b(String.valueOf(Counters.getITunesSongUpdated().getCounter()))));
                if((Counters.getITunesModelUpdated().getCounter().intValue() + Counters.getITunesNewlyAdded().getCounter().intValue()+ Counters.getITunesSongUpdated().getCounter().intValue()) >0)
                {
                    ul.with(li(new Text(InfoMessage.MSG_ITUNES_PLAYLIST.getMsg() + ": "), b(FixSongsController.iTunesPlaylistName)));
                }
                fw.write(Html.rendern(ul));
            }
        }
    }

    /**
     * Adds the progress bars in a fixed left-to-right order: loaded, album, optional Naim,
     * MusicBrainz, Discogs, artwork, AcousticBrainz, saved and renamed, then done. Which middle
     * bars appear depends on preferences, licence and preview mode, and each value is read once
     * from the counters.
     */
    protected void addChartBars(Chart chart) throws IOException {
        int songsLoaded = Counters.getFileLoaded().getCounter().get();
        int songsDone = Counters.getDone().getCounter().get();
        int songsAlreadyMatched = Counters.getAlreadyMatched().getCounter().get();
        int songsMatchedToRelease = Counters.getSongMatchedRelease().getCounter().get();
        int songsMatchedToMusicBrainz = Counters.getSongMatchedMusicBrainz().getCounter().get();
        int songOnlyMatch = Counters.getSongOnlyMatchedMusicBrainz().getCounter().get();
        int songsAcoustidOnlyMatch = Counters.getSongOnlyMatchedAcoustid().getCounter().get();
        int songsMatchedToAcoustidRelease = Counters.getSongMatchedAcoustidAlbum().getCounter().get();
        int songsMatchedToDiscogs = Counters.getSongMatchedDiscogs().getCounter().get();
        int songsMatchedToArtwork = Counters.getFoundArtwork().getCounter().get();
        int songsMatchedToAcousticBrainz = Counters.getSongAcousticBrainz().getCounter().get();
        int songsMatchedToAmg = Counters.getSongMatchedAllMusicGuide().getCounter().get();
        int songsSaved = Counters.getFileSaved().getCounter().get();
        int songsRenamed = Counters.getFileRenamed().getCounter().get();

        chart.addChartDataBar(songsLoaded, TextLabel.CHART_LOADED.getMsg());
        // The album bar counts songs matched to a release plus songs that were already matched,
        // e.g. 30 + 10 = 40.
        chart.addChartDataBar(songsMatchedToRelease+songsAlreadyMatched, TextLabel.AUDIOTAGNAME_ALBUM.getMsg());
        if (songsMatchedToAmg > 0) {
            chart.addChartDataBar(songsMatchedToAmg, TextLabel.CHART_NAIM.getMsg());
        }
        if (UserPreferences.getInstance().isSearchMusicBrainz()) {
            // The MusicBrainz bar is built by hand rather than with addChartDataBar. Its point
            // goes into the first data series at the current bar position and its label into
            // xLabelMap, so that the stacked series below can share that same x position.
            chart.getChart().getData().get(0).getDataPoints().add(new DataPoints(chart.getBarChartCounter(), songsMatchedToMusicBrainz, TextLabel.CHART_MUSICBRAINZ_RELEASE.getMsg()));
            chart.xLabelMap.put(String.valueOf(chart.getBarChartCounter()), TextLabel.CHART_MUSICBRAINZ_RELEASE.getMsg());
            // Each stacked series is created only when its count is positive, so the legend never
            // shows an entry with no bar segment.
            if (songOnlyMatch > 0) {
                Data songOnlyData = new Data();
                songOnlyData.setColor("#758ba8");
                songOnlyData.setType("stackedBar");
                songOnlyData.setLegendText(TextLabel.CHART_MUSICBRAINZ_SONG.getMsg());
                songOnlyData.setShowInLegend(true);
                chart.getChart().getData().add(songOnlyData);
                songOnlyData.getDataPoints().add(new DataPoints(chart.getBarChartCounter(), songOnlyMatch, TextLabel.CHART_MUSICBRAINZ_SONG.getMsg()));
            }
            if (songsMatchedToAcoustidRelease > 0) {
                Data acoustidAlbumData = new Data();
                acoustidAlbumData.setColor("#96b8ef");
                acoustidAlbumData.setType("stackedBar");
                acoustidAlbumData.setLegendText(TextLabel.CHART_ACOUSTID_ALBUM.getMsg());
                acoustidAlbumData.setShowInLegend(true);
                chart.getChart().getData().add(acoustidAlbumData);
                acoustidAlbumData.getDataPoints().add(new DataPoints(chart.getBarChartCounter(), songsMatchedToAcoustidRelease, TextLabel.CHART_ACOUSTID_ALBUM.getMsg()));
            }
            if (songsAcoustidOnlyMatch > 0) {
                Data acoustidSongOnlyData = new Data();
                acoustidSongOnlyData.setColor("#5c697e");
                acoustidSongOnlyData.setType("stackedBar");
                acoustidSongOnlyData.setLegendText(TextLabel.CHART_ACOUSTID_SONG.getMsg());
                acoustidSongOnlyData.setShowInLegend(true);
                chart.getChart().getData().add(acoustidSongOnlyData);
                acoustidSongOnlyData.getDataPoints().add(new DataPoints(chart.getBarChartCounter(), songsAcoustidOnlyMatch, TextLabel.CHART_ACOUSTID_SONG.getMsg()));
            }
            // Moves the bar position past the MusicBrainz bar, so the next bar does not land on
            // top of it.
            chart.incBarChartCounter();
        }
        if (UserPreferences.getInstance().isUseDiscogs() || UserPreferences.getInstance().isSearchDiscogs()) {
            chart.addChartDataBar(songsMatchedToDiscogs, TextLabel.CHART_DISCOGS.getMsg());
        }
        // The artwork bar needs artwork modification to be on and at least one way of changing
        // songs: MusicBrainz search, Discogs search, or the already-matched action set to UPDATE.
        // The action is compared by ordinal because the preference is stored as an int.
        if ((UserPreferences.getInstance().isSearchMusicBrainz() || UserPreferences.getInstance().isSearchDiscogs() || UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.UPDATE.ordinal()) && UserPreferences.getInstance().isModifyArtwork()) {
            chart.addChartDataBar(songsMatchedToArtwork, TextLabel.CHART_ARTWORK.getMsg());
        }
        // AcousticBrainz data is shown only for the listed licence types, when MusicBrainz search
        // and the acoustic analysis option are both enabled.
        if ((LicenseType.isProOrCommercialOrMelco() || LicenseType.isLite())  && UserPreferences.getInstance().isSearchMusicBrainz() && UserPreferences.getInstance().isModifyAcousticAnalysisOption()) {
            chart.addChartDataBar(songsMatchedToAcousticBrainz, TextLabel.CHART_ACOUSTICBRAINZ.getMsg());
        }
        // In preview mode no files are written, so the saved and renamed bars are left out.
        if (!FixSongsController.isPreview()) {
            chart.addChartDataBar(songsSaved, TextLabel.CHART_SAVED.getMsg());
            chart.addChartDataBar(songsRenamed, "Renamed");
        }
        chart.addChartDataBar(songsDone,TextLabel.CHART_DONE.getMsg());
    }


    /**
     * Copies the current counter values and run settings onto the report object so they are stored
     * with it, separately from the HTML written by outputSummary.
     */
    protected void configureReport() {
        int songsLoaded = Counters.getFileLoaded().getCounter().get();
        int songsDone = Counters.getDone().getCounter().get();
        int songsMatchedToMusicBrainz = Counters.getSongMatchedMusicBrainz().getCounter().get();
        int songsMatchedToDiscogs = Counters.getSongMatchedDiscogs().getCounter().get();
        int songsMatchedToArtwork = Counters.getFoundArtwork().getCounter().get();
        int songsMatchedToAcousticBrainz = Counters.getSongAcousticBrainz().getCounter().get();
        int songsSaved = Counters.getFileSaved().getCounter().get();
        Counters.getFileRenamed().getCounter().get();

        report.setPreview(FixSongsController.isPreview());
        report.setBaseFolder(getBaseFolder());
        report.setType(GeneralPreferences.getInstance().getReportType());
        report.setLoaded(songsLoaded);
        report.setMusicBrainz(songsMatchedToMusicBrainz);
        report.setMusicBrainzSong(Counters.getSongOnlyMatchedMusicBrainz().getCounter().get());
        report.setDiscogs(songsMatchedToDiscogs);
        report.setArtwork(songsMatchedToArtwork);
        report.setAcousticBrainz(songsMatchedToAcousticBrainz);
        report.setSaved(songsSaved);
        report.setCompleted(songsDone);
    }

    private void outputSongCountSummary(InfoMessage title, InfoMessage tooltip, Writer fw) throws IOException {
    }

    /**
     * Counters are read into locals at the start so the branch choices below all use one set of
     * values. On an IOException the error is logged, and a popup is queued on the Swing event
     * thread only when a display is available. The exception is then rethrown unchecked, so the
     * caller sees the failure. On success the writer is closed, so callers cannot write to it
     * afterwards.
     */
    public void outputSummary(InfoMessage title, InfoMessage tooltip, Writer fw) {
        try {
            int tagChangedCountv23 = Counters.getId3Versionv23Changed().getCounter().get();
            int tagChangedCountv24 = Counters.getId3Versionv24Changed().getCounter().get();
            int songsLoaded = Counters.getFileLoaded().getCounter().get();
            // The number of files fed into the matching pipeline can differ from the loaded count,
            // and both are used to decide whether the run finished.
            int songsLoadedIntoStartMatcher = StartMatcher.getPipelineFileCount();
            int songsDone = Counters.getDone().getCounter().get();

            // Runs before any output so the report object holds the counts even if writing fails
            // later.
            configureReport();

            // The charts are created only when songs were loaded. The later branches that write
            // progressChart are reached only in that case, because a count of zero takes the first
            // branch below.
            if (songsLoaded > 0) {
                progressChart = new Chart();
                completenessChart = new CompletenessChart();
                artworkCompletenessChart = new ArtworkCompletenessChart();
                addChartBars(progressChart);
                completenessChart.addBarsToChart();
                artworkCompletenessChart.addBarsToChart();
                // The chart library script is written before the chart functions that rely on it.
                fw.write(Html.rendern(script().withSrc("../style/canvasjs.min.js")));
                progressChart.createBarChartJavascriptFunction(fw);
                completenessChart.createBarChartJavascriptFunction(fw);
                artworkCompletenessChart.createBarChartJavascriptFunction(fw);
            }

            outputTitle(title, tooltip, fw);
            fw.write(Html.rendern(h4(TextLabel.CHART_TITLE.getMsg())));
            ContainerTag ul = ul();
            // With nothing loaded, only the file info is shown and no chart.
            if (songsLoaded == 0) {
                outputFileInfo(ul);
                fw.write(Html.rendern(ul));
            } else if ((songsDone < songsLoaded) && (songsDone < songsLoadedIntoStartMatcher)) {
                if (SongKong.taskMonitor.isGlobalMessage()) {
                    ul.with(li(InfoMessage.MSG_SONGS_LOADED_DONE_ERROR.getMsg(songsDone)));
                } else if (SongKong.taskMonitor.isUserCancelled()) {
                    ul.with(li(InfoMessage.MSG_SONGS_LOADED_DONE.getMsg(songsDone)));
                } else {
                    ul.with(li(InfoMessage.MSG_SONGS_LOADED_DONE_UNREPORTED_ERROR.getMsg(songsDone)));
                }
                outputFileInfo(ul);
                fw.write(Html.rendern(ul));
                fw.write(Html.rendern(progressChart.outputChart()));
            } else {
                // For a complete run the message reports the loaded count, not the done count.
                ul.with(li(InfoMessage.MSG_SONGS_DONE.getMsg(songsLoaded)));
                outputFileInfo(ul);
                fw.write(Html.rendern(ul));
                fw.write(Html.rendern(progressChart.outputChart()));
            }

            // The ID3 list is written only when at least one tag version changed, and each line
            // appears only for a non-zero count.
            if (tagChangedCountv23 > 0 || tagChangedCountv24 > 0) {
                ContainerTag ul2 = ul();
                if (tagChangedCountv23 > 0) {
                    ul2.with(li(InfoMessage.MSG_ID3V23_MODIFIED.getMsg(tagChangedCountv23)));
                }
                if (tagChangedCountv24 > 0) {
                    ul2.with(li(InfoMessage.MSG_ID3V24_MODIFIED.getMsg(tagChangedCountv24)));
                }
                fw.write(Html.rendern(ul2));
            }

            StringBuilder charts = new StringBuilder();
            // Same condition as the chart creation above, so these chart fields are set before
            // they are used here. Artwork completeness is written before general completeness.
            if (songsLoaded > 0) {
                charts.append(Html.rendern(artworkCompletenessChart.outputTitle()));
                charts.append(Html.rendern(artworkCompletenessChart.outputChart()));
                charts.append(Html.rendern(completenessChart.outputTitle()));
                charts.append(Html.rendern(completenessChart.outputChart()));
                fw.write(charts.toString());
            }

            // Comes last so the iTunes section follows all the charts; it writes nothing when
            // iTunes is not updated.
            outputiTunesSummary(fw);

            fw.close();
        }
        catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            if (!GraphicsEnvironment.isHeadless()) {
                SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer(InfoMessage.MSG_REPORT_CREATION_ERROR.getMsg(ioe.getMessage()), MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
            }
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Formats the elapsed time as days, hours, minutes and seconds parts. Milliseconds are
     * truncated to whole seconds. A larger unit's presence forces the next part to appear, so one
     * day exactly shows zero hours and zero minutes. Seconds always appear. For 3725 s the days
     * part is skipped, hours is 1, minutes is 62 − 60 = 2 and seconds is 3725 − 3720 = 5. An end
     * before the start, such as −5 s, yields only a negative seconds part.
     */
    public static String outputReportDuration(Date startDate, Date endDate) {
        int timeInSecs = (int)((endDate.getTime() - startDate.getTime()) / 1000);

        Duration duration = Duration.ofSeconds(timeInSecs);
        StringBuilder sb = new StringBuilder();
        if (duration.toDays() > 0) {
            sb.append(InfoMessage.MSG_DAYS.getMsg(duration.toDays()));
        }

        if (duration.toHours() > 0 || duration.toDays() > 0) {
            // Subtracting the whole days leaves the hours remainder, 0 to 23.
            sb.append(InfoMessage.MSG_HOURS.getMsg(duration.minusDays(duration.toDays()).toHours()));
        }

        if (duration.toMinutes() > 0 || duration.toHours() > 0) {
            // Subtracting the whole hours leaves the minutes remainder, 0 to 59. When days are
            // present, toHours is also positive, so minutes are shown.
            sb.append(InfoMessage.MSG_MINUTES.getMsg(duration.minusHours(duration.toHours()).toMinutes()));
        }

        // Subtracting the whole minutes leaves the seconds remainder, 0 to 59 for a non-negative
        // duration.
        sb.append(InfoMessage.MSG_SECONDS.getMsg(duration.minusMinutes(duration.toMinutes()).getSeconds()));
        return sb.toString();
    }
}
