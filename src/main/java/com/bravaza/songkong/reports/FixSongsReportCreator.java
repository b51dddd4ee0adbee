/*
 * Builds the body of a Fix Songs report on the shared current FixSongsReport. It follows the same
 * path as the Edit report: configure, chart, details, parallel sections, close. Which match
 * sections are queued depends on user preferences, while the browse, composer-work and spreadsheet
 * sections are queued whenever the report is not cancelled. After the pool finishes, the four
 * unmatched sections run one after another, each checking for cancellation. The finally block
 * writes errors, closes the report, logs its summary, deletes temporary song data and logs the
 * session end.
 */
package com.bravaza.songkong.reports;

import com.google.common.collect.Table;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

/**
 * Creates a Fix Report.
 *
 *
 */
public class FixSongsReportCreator extends AbstractReportCreator {

    @Override
    public void createBodyOfReport() throws InterruptedException, IOException,NetworkRetriesExceededException {
        // Logged with true here and with false at the end of the finally block, so the pair
        // brackets the whole run.
        SessionUtil.log(this.getClass().getName(),true);
        MainWindow.userInfoLogger.log(Level.INFO, "StartedNewFixSongsReportCreation:" + ReportCache.getCurrentReportId());
        try {
            FixSongsReport.getInstance().configureReport();

            if (!SongKong.taskMonitor.isReportCancelled()) {
                FixSongsReport.getInstance().outputChart(5);
            }
            if (!SongKong.taskMonitor.isReportCancelled()) {
                FixSongsReport.getInstance().outputFailedToLoadSongs(5);
            }
            // Details get 30 here. With all four match sections enabled, the shares add up to 100:
            // 5+5, then 30, then 4×5 for matches, 4×3 for browse, 6 for the spreadsheet, 4×3 for
            // unmatched, and 5+5 for errors and close.
            SongDetailsSection sds = FixSongsReport.getInstance().getSongDetailsSection(30);
            sds.call();
            Table<String, String, SongGroupSummary> aas = sds.getArtistsAlbumsSongGroupSummary();
            // Composer-work summaries are read alongside the artist-album and folder ones; they
            // feed getByComposerWork below.
            Table<String, String, SongGroupSummary> cws = sds.getComposersWorksSongGroupSummary();
            Map<String, SongGroupSummary> fs = sds.getFolderSummary();
            List<Callable<Boolean>> subSections = new ArrayList<Callable<Boolean>>();

            //Need to check cancelled as long running and any type of report as long as
            //written to file may have been cancelled
            if(!SongKong.taskMonitor.isReportCancelled()) {
                //Matched to Naim
                if (UserPreferences.getInstance().isParseAmg()) {
                    // Only these four sections depend on preferences. The MusicBrainz preference
                    // enables two of them, and the Discogs section is queued if either Discogs
                    // preference is set.
                    subSections.add(FixSongsReport.getInstance().getMatchedToNaim(5));
                }

                //Matched to MusicBrainz
                if (UserPreferences.getInstance().isSearchMusicBrainz()) {
                    subSections.add(FixSongsReport.getInstance().getMatchedToMusicBrainz(5));
                }

                //Match to Discogs
                if (UserPreferences.getInstance().isSearchDiscogs() || UserPreferences.getInstance().isUseDiscogs()) {
                    subSections.add(FixSongsReport.getInstance().getMatchedToDiscogs(5));
                }

                //Matched to MusicBrainz - Song Only
                if (UserPreferences.getInstance().isSearchMusicBrainz()) {
                    subSections.add(FixSongsReport.getInstance().getMatchedToMusicBrainzSongOnly(5));
                }

                //Browse by Details in folder
                subSections.add(FixSongsReport.getInstance().getByFolderDetails(3, fs));

                //Browse By Artist Album
                subSections.add(FixSongsReport.getInstance().getByArtistAlbum(3, aas));

                //Browse By Album Name
                subSections.add(FixSongsReport.getInstance().getByAlbum(3, aas));

                subSections.add(FixSongsReport.getInstance().getByComposerWork(3, cws));

                //Worksheet
                subSections.add(FixSongsReport.getInstance().getSpreadsheet(6));

            }

            //Run the sections
            ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
            try {
                // Blocks until every queued section finishes, and returns at once if a cancel left
                // the list empty. With availableProcessors()+1 threads, such as 5 on 4 cores, up
                // to nine sections means some wait for a free thread.
                pool.invokeAll(subSections);
            } finally {
                pool.shutdown();
            }

            //Unmatched sections, run one after another
            if(!SongKong.taskMonitor.isReportCancelled()) {
                // These run only after the pool is done and one at a time. Each rechecks
                // cancellation, so a cancel skips the ones that remain.
                FixSongsReport.getInstance().outputUnmatchedToReleaseOrSong(3);
            }
            if(!SongKong.taskMonitor.isReportCancelled()) {
                FixSongsReport.getInstance().outputUnmatchedToRelease(3);
            }
            if(!SongKong.taskMonitor.isReportCancelled()) {
                FixSongsReport.getInstance().outputUnmatchedMusicBrainz(3);
            }
            if(!SongKong.taskMonitor.isReportCancelled()) {
                FixSongsReport.getInstance().outputUnmatchedDiscogs(3);
            }
        } catch (OutOfMemoryError me) {
            // As in the Edit creator, catching OutOfMemoryError lets the finally block still run.
            System.gc();
            Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(me.getMessage()));
        } finally {
            // The order here matters. Errors are written before closeReport ends the pages, and
            // temporary song data is deleted only after the report is closed and its summary
            // logged.
            FixSongsReport.getInstance().outputErrors(5);
            FixSongsReport.getInstance().closeReport(5);
            FixSongsReport.getInstance().writeSummaryToLogs();
            SongCache.deleteTemporarySongData();
            SessionUtil.log(this.getClass().getName(),false);
        }
    }


}
