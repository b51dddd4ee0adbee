/*
 * Builds the HTML summary section for a run that adds albums to MusicBrainz, reusing the fix-songs
 * summary base class but replacing its chart bars, completeness chart, summary body and
 * selected-file listing. configureReport copies global counter values and preferences into the
 * report record. getSummary reads the same global counters, plus StartMatcher's pipeline file
 * count, to pick one status message. It then lists the folders AddToMusicBrainzAnalyser recorded
 * as seeded or potential releases, each linked through SongDetailsSection's folder-to-page map.
 * Both methods read shared static state, so their output reflects whatever the counters and
 * analyser sets hold at the moment of the call.
 */
package com.bravaza.songkong.reports.addtomusicbrainzreport;

import com.bravaza.songkong.analyse.analyser.task.AddToMusicBrainzAnalyser;
import com.bravaza.songkong.analyse.analyser.task.StartMatcher;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.StatusReportController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.fixsongsreport.Chart;
import com.bravaza.songkong.reports.fixsongsreport.CompletenessChart;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryReportSection;
import com.bravaza.songkong.reports.statusreport.StatusReportCompletenessChart;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.Report;

import j2html.tags.ContainerTag;
import j2html.tags.Text;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import static com.bravaza.songkong.server.bootstrap.BSMargin.margin;
import static com.bravaza.songkong.text.InfoMessage.MSG_ALBUM_ADD_MUSICBRAINZ;
import static com.bravaza.songkong.text.InfoMessage.MSG_ALBUM_SEED_MUSICBRAINZ;
import static com.bravaza.songkong.text.InfoMessage.MSG_NO_SONGS_LOADED;
import static com.bravaza.songkong.text.InfoMessage.MSG_SONGS_DONE;
import static com.bravaza.songkong.text.InfoMessage.MSG_SONGS_LOADED_DONE;
import static com.bravaza.songkong.text.InfoMessage.MSG_SONGS_LOADED_DONE_ERROR;
import static com.bravaza.songkong.text.InfoMessage.MSG_SONGS_LOADED_DONE_UNREPORTED_ERROR;
import static com.bravaza.songkong.text.InfoMessage.MSG_SONG_PROCESSING;
import static com.bravaza.songkong.text.TextLabel.SELECTED_FILE;
import static com.bravaza.songkong.text.TextLabel.SELECTED_FOLDER;
import static j2html.TagCreator.a;
import static j2html.TagCreator.b;
import static j2html.TagCreator.div;
import static j2html.TagCreator.h5;
import static j2html.TagCreator.iff;
import static j2html.TagCreator.li;
import static j2html.TagCreator.ul;

/**
 * Add To Musicbrainz summary section
 */
public class AddToMusicBrainzSummaryReportSection extends FixSongsSummaryReportSection {
    public AddToMusicBrainzSummaryReportSection(Report report, AbstractTaskDetail taskDetail) {
        super(report, taskDetail);
    }

    /**
     * Overridden with an empty body, so no bars are added to the chart for this report.
     */
    @Override
    protected void addChartBars(Chart chart) throws IOException {
        //This is not required
    }

    @Override
    protected void configureReport() {
        // Counts are read from global counters, not from the report, so they reflect counter state
        // at the time of the call.
        int songsLoaded = Counters.getFileLoaded().getCount();
        int songsDone = Counters.getDone().getCount();
        report.setPreview(FixSongsController.isPreview());
        report.setBaseFolder(getBaseFolder());
        report.setType(GeneralPreferences.getInstance().getReportType());
        report.setLoaded(songsLoaded);
        report.setCompleted(songsDone);
    }

    @Override
    protected ContainerTag getSummary() {
        final int songsLoaded = Counters.getFileLoaded().getCount();
        int songsDone = Counters.getDone().getCount();
        // A second completion threshold: the number of files that reached the matcher pipeline,
        // which can be lower than the loaded count.
        int songsLoadedIntoStartMatcher = StartMatcher.getPipelineFileCount();
        ContainerTag ul = ul();

        // Three outcomes: nothing loaded, all done, or partly done. A run counts as complete when
        // done reaches either the loaded count or the pipeline count. For example, 100 loaded, 80
        // entering StartMatcher and 80 done gives the "songs done" message rather than an error.
        if (songsLoaded == 0) {
            //Cancelled before we started or nothing selected
            outputFileInfo(ul);
            // File info comes before the status line here, whereas the other two branches list it
            // after the status line.
            ul.with(li(MSG_NO_SONGS_LOADED.getMsg()));
        } else if (songsDone >= songsLoaded || songsDone >= songsLoadedIntoStartMatcher) {
            //All songs were processed
            ul.with(li(MSG_SONGS_DONE.getMsg(songsDone)));
            outputFileInfo(ul);
        } else {
            // For a partial run, a global message takes precedence over a user cancel, and
            // anything else is reported as an unreported error.
            if (SongKong.taskMonitor.isGlobalMessage()) {
                ul.with(li(MSG_SONGS_LOADED_DONE_ERROR.getMsg(songsDone)));
            } else {
                if (SongKong.taskMonitor.isUserCancelled()) {
                    ul.with(li(MSG_SONGS_LOADED_DONE.getMsg(songsDone)));
                } else {
                    ul.with(li(MSG_SONGS_LOADED_DONE_UNREPORTED_ERROR.getMsg(songsDone)));
                }
            }
            outputFileInfo(ul);
        }

        ContainerTag potentialMusicBrainzMatches = ul();
        // The TreeSet sorts folder names alphabetically and drops duplicates before each folder
        // becomes a link to its page.
        Set<String> foldersSorted = new TreeSet<>(AddToMusicBrainzAnalyser.getPotentialMusicBrainzReleases());
        for (String folder : foldersSorted) {
            ContainerTag item = li(a(folder).withHref(SongDetailsSection.getFolderToHtmlMap().get(folder)));
            potentialMusicBrainzMatches.with(item);
        }

        ContainerTag seededMusicBrainzMatches = ul();
        // Same treatment for seeded releases; the variable is reused for a fresh sorted copy.
        foldersSorted = new TreeSet<>(AddToMusicBrainzAnalyser.getSeededMusicBrainzReleases());
        for (String folder : foldersSorted) {
            ContainerTag item = li(a(folder).withHref(SongDetailsSection.getFolderToHtmlMap().get(folder)));
            seededMusicBrainzMatches.with(item);
        }

        // Each heading and its list are added only when the list has entries, seeded releases
        // before potential ones, with the inherited textReport appended last.
        return div(
                h5(MSG_SONG_PROCESSING.getMsg()),
                ul,
                iff(seededMusicBrainzMatches.getNumChildren() > 0, h5(MSG_ALBUM_SEED_MUSICBRAINZ.getMsg())),
                iff(seededMusicBrainzMatches.getNumChildren() > 0, seededMusicBrainzMatches),
                iff(potentialMusicBrainzMatches.getNumChildren() > 0, h5(MSG_ALBUM_ADD_MUSICBRAINZ.getMsg())),
                iff(potentialMusicBrainzMatches.getNumChildren() > 0, potentialMusicBrainzMatches),
                textReport
        ).withClass(margin(2));
    }

    @Override
    protected CompletenessChart getCompletenessChart() {
        // Uses the status-report completeness chart in place of the one the fix-songs base class
        // would supply.
        return new StatusReportCompletenessChart();
    }

    /**
     * Output details of files and folders that were selected for processing
     */
    @Override
    protected void outputFileInfo(ContainerTag ul) {
        // With no file mapping, nothing is added. Otherwise every selected path under every base
        // folder gets one line. Files.isRegularFile decides the label, so a path that no longer
        // exists is labelled as a folder.
        if (StatusReportController.getFileMapping() != null) {
            Set<Path> baseFolders = StatusReportController.getFileMapping().getBaseToPathMapping().keySet();
            for (Path baseFolder : baseFolders) {
                for (Path folder : StatusReportController.getFileMapping().getBaseToPathMapping().get(baseFolder)) {
                    if (Files.isRegularFile(folder)) {
                        ul.with(li(new Text(SELECTED_FILE.getMsg() + ":"), b(folder.toString())));
                    } else {
                        ul.with(li(new Text(SELECTED_FOLDER.getMsg() + ":"), b(folder.toString())));
                    }
                }
            }
        }
    }


}
