/*
 * Builds the body of the watch-songs report in a fixed order. Setup, chart and failed-to-load
 * steps run one after another. A song-details pass then fills the artist/album, composer/work and
 * folder summaries that several sub-sections need, and those sub-sections run together on a thread
 * pool before the unmatched-song sections. Most steps are skipped once the task monitor reports
 * cancellation, while errors, closing and the log summary run on every exit.
 */
package com.bravaza.songkong.reports;

import com.google.common.collect.Table;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

/**
 * Keeps no fields of its own; every step writes through the shared WatchSongsReport and
 * FixSongsReport instances.
 */
public class WatchSongsReportCreator extends  AbstractReportCreator
{
    @Override
    public void createBodyOfReport()  throws InterruptedException, IOException, NetworkRetriesExceededException
    {
        MainWindow.userInfoLogger.log(Level.INFO,"StartedWatchSongsReportCreation:" + ReportCache.getCurrentReportId());

        try
        {
            WatchSongsReport.getInstance().configureReport();

            // Cancellation is read again before each step, so a cancel during one section stops
            // the ones after it.
            if(!SongKong.taskMonitor.isReportCancelled())
            {
                WatchSongsReport.getInstance().outputChart(5);
            }

            if(!SongKong.taskMonitor.isReportCancelled())
            {
                //List of watched folders files that couldnt be loaded
                WatchSongsReport.getInstance().outputFailedToLoadSongs(5);
            }

            //Constructs the Html for the song details and produces the summaries required by some of the
            //other sections
            SongDetailsSection sds = FixSongsReport.getInstance().getSongDetailsSection(30);
            // Runs on this thread, not on the pool, because the three summaries read below come
            // from this call and are passed into the folder, artist/album, album and composer/work
            // tasks.
            sds.call();
            Table<String, String, SongGroupSummary> aas = sds.getArtistsAlbumsSongGroupSummary();
            Table<String, String, SongGroupSummary> cws = sds.getComposersWorksSongGroupSummary();
            Map<String, SongGroupSummary> fs = sds.getFolderSummary();

            // Stays empty when the report was cancelled, so the later invokeAll returns at once.
            List<Callable<Boolean>> subSections = new ArrayList<Callable<Boolean>>();

            if (!SongKong.taskMonitor.isReportCancelled())
            {
                if (UserPreferences.getInstance().isParseAmg())
                {
                    subSections.add(FixSongsReport.getInstance().getMatchedToNaim(5));
                }

                if (UserPreferences.getInstance().isSearchMusicBrainz())
                {
                    subSections.add(FixSongsReport.getInstance().getMatchedToMusicBrainz(5));
                }

                // Discogs matching is added if either Discogs preference is on.
                if (UserPreferences.getInstance().isSearchDiscogs() || UserPreferences.getInstance().isUseDiscogs())
                {
                    subSections.add(FixSongsReport.getInstance().getMatchedToDiscogs(5));
                }

                // This is a second MusicBrainz check, so with MusicBrainz searching on, both
                // MusicBrainz match sections are queued.
                if (UserPreferences.getInstance().isSearchMusicBrainz())
                {
                    subSections.add(FixSongsReport.getInstance().getMatchedToMusicBrainzSongOnly(5));
                }


                subSections.add(FixSongsReport.getInstance().getByFolderDetails(3, fs));
                subSections.add(FixSongsReport.getInstance().getByArtistAlbum(3, aas));
                subSections.add(FixSongsReport.getInstance().getByAlbum(3, aas));
                subSections.add(FixSongsReport.getInstance().getByComposerWork(3, cws));

                subSections.add(FixSongsReport.getInstance().getSpreadsheet(6));
            }

            //This takes care only of the heavylifting, all other data should have been set
            ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()+1);
            try
            {
                // Blocks until every task is done. An exception thrown inside a task is kept in
                // its Future, and the futures are dropped here, so it does not reach this method.
                pool.invokeAll(subSections);
            }
            finally
            {
                // Sits in finally so the pool threads are released even if the wait is
                // interrupted.
                pool.shutdown();
            }

            if(!SongKong.taskMonitor.isReportCancelled())
            {
                WatchSongsReport.getInstance().outputUnmatchedToReleaseOrSong(5);
            }

            if (!SongKong.taskMonitor.isReportCancelled())
            {
                WatchSongsReport.getInstance().outputUnmatchedToRelease(5);
            }

            if(!SongKong.taskMonitor.isReportCancelled())
            {
                WatchSongsReport.getInstance().outputUnmatchedMusicBrainz(5);
            }

            if(!SongKong.taskMonitor.isReportCancelled())
            {
                WatchSongsReport.getInstance().outputUnmatchedDiscogs(5);
            }
        }
        catch (OutOfMemoryError me)
        {
            // An out-of-memory error in any step is recorded as a report error instead of
            // propagating, and the steps still left in the try block are skipped.
            System.gc();
            Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(me.getMessage()));
        }
        finally
        {
            // Runs on every exit, including cancellation and a propagated InterruptedException or
            // IOException, so errors gathered so far are written and the report is closed.
            WatchSongsReport.getInstance().outputErrors(5);
            WatchSongsReport.getInstance().closeReport(5);
            WatchSongsReport.getInstance().writeSummaryToLogs();
        }
    }
}
