/*
 * Builds the summary section of a Status Report run from global counters. configureReport copies
 * the loaded, completed and matched counts and run settings into the Report. getSummary renders a
 * heading and a list saying how processing ended, plus the selected files and folders. Chart
 * creation uses Status Report specific chart classes, and addChartBars adds nothing.
 */
package com.bravaza.songkong.reports.statusreport;

import com.bravaza.songkong.analyse.analyser.task.StartMatcher;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.StatusReportController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.reports.fixsongsreport.ArtworkCompletenessChart;
import com.bravaza.songkong.reports.fixsongsreport.Chart;
import com.bravaza.songkong.reports.fixsongsreport.CompletenessChart;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryReportSection;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.Report;

import j2html.tags.ContainerTag;
import j2html.tags.Text;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static j2html.TagCreator.*;

/**
 * Summary section of the Status Report
 */
public class StatusReportSummaryReportSection extends FixSongsSummaryReportSection
{
    // The Status Report has no chart bars of its own
    @Override
    protected void addChartBars(Chart chart) throws IOException {
    }

    public StatusReportSummaryReportSection(Report report,AbstractTaskDetail trackDetail)
    {
        super(report,trackDetail);
    }

    @Override
    protected void configureReport()
    {
        // The counters are read when this method runs, so calling it before processing ends
        // records partial counts.
        int songsLoaded = Counters.getFileLoaded().getCount();
        int songsDone = Counters.getDone().getCount();
        int songsMatchedToMusicBrainz = Counters.getSongMatchedMusicBrainz().getCount();
        int songsMatchedToDiscogs = Counters.getSongMatchedDiscogs().getCount();

        report.setPreview(FixSongsController.isPreview());
        report.setBaseFolder(getBaseFolder());
        report.setType(GeneralPreferences.getInstance().getReportType());

        report.setLoaded(songsLoaded);
        report.setCompleted(songsDone);
        report.setMusicBrainz(songsMatchedToMusicBrainz);
        report.setDiscogs(songsMatchedToDiscogs);
    }

    @Override
    protected ContainerTag getSummary()
    {
        int songsLoaded = Counters.getFileLoaded().getCount();
        int songsDone = Counters.getDone().getCount();
        // The number of files that reached the matcher pipeline is compared with songs done to
        // decide whether processing stopped early.
        int songsLoadedIntoStartMatcher = StartMatcher.getPipelineFileCount();

        ContainerTag ul = ul();

        //If no songs were loaded at all
        if(songsLoaded ==0)
        {
            // With nothing loaded, the selected files and folders are listed first, followed by
            // the no songs message.
            outputFileInfo(ul);
            ul.with(li(InfoMessage.MSG_NO_SONGS_LOADED.getMsg()));
        }
        //Some songs were loaded but not all of them were completed, because of a reported error, a user cancel
        //or an unreported error
        else if (songsDone < songsLoaded && songsDone < songsLoadedIntoStartMatcher  )
        {
            // A run counts as incomplete only when done is below both the loaded count and the
            // pipeline count. For example, 100 loaded, 80 in the pipeline and 80 done falls
            // through to the final branch and reports 80 done. In this branch a global message
            // takes precedence over a user cancel, and both take precedence over the unreported
            // error message.
            if(SongKong.taskMonitor.isGlobalMessage())
            {
                ul.with(li(InfoMessage.MSG_SONGS_LOADED_DONE_ERROR.getMsg(songsDone)));
            }
            else if(SongKong.taskMonitor.isUserCancelled())
            {
                ul.with(li(InfoMessage.MSG_SONGS_LOADED_DONE.getMsg(songsDone)));
            }
            else
            {
                ul.with(li(InfoMessage.MSG_SONGS_LOADED_DONE_UNREPORTED_ERROR.getMsg(songsDone)));
            }
            outputFileInfo(ul);

        }
        else
        {
            // Here the done message comes before the file list, the reverse of the empty case.
            ul.with(li(InfoMessage.MSG_SONGS_DONE.getMsg(songsDone)));
            outputFileInfo(ul);
        }

        // The inherited textReport is appended after the list inside the same margin div.
        return div(
            h5(InfoMessage.MSG_SONG_PROCESSING.getMsg()),
            ul,
            this.textReport).withClass(BSMargin.margin(2));
        }

    @Override
    protected CompletenessChart getCompletenessChart() {
        return new StatusReportCompletenessChart();
    }

    @Override
    protected ArtworkCompletenessChart getArtworkCompletenessChart() {
        return new StatusReportArtworkCompletenessChart();
    }


    /**
     * Outputs Base Files and Folder selected by User
     *
     * @param ul list to add the entries to
     */
    @Override
    protected void outputFileInfo(ContainerTag ul)
    {
        // Nothing is listed when no file mapping is set. Every path under each base folder gets
        // one item. A path is labelled as a selected file when it is a regular file on disk, and
        // as a folder otherwise, which includes paths that no longer exist.
        if(StatusReportController.getFileMapping() != null)
        {
            for (Path baseFolder : StatusReportController.getFileMapping().getBaseToPathMapping().keySet())
            {
                for (Path path : StatusReportController.getFileMapping().getBaseToPathMapping().get(baseFolder))
                {
                    if (Files.isRegularFile(path))
                    {
                        ul.with(li(new Text(TextLabel.SELECTED_FILE.getMsg() + ":"), b(path.toString())));
                    }
                    else
                    {
                        ul.with(li(new Text(TextLabel.SELECTED_FOLDER.getMsg() + ":"), b(path.toString())));
                    }

                }
            }
        }
    }

}
