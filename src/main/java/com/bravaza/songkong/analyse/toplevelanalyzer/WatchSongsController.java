/*
 * Watches one music folder and fixes songs as they are added, reusing the fix-songs machinery it
 * inherits. `start` resets state, runs a `WatchFolderMonitor` on its executor, optionally starts
 * the iTunes task, and opens a new report. It then blocks until its thread is interrupted, which
 * is how the watch is stopped. On interruption it closes the monitor, lets pending analyser work
 * finish and shuts the analyser down. The `finally` block completes any iTunes update and writes
 * the report body.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer;

import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.WatchFolderMonitor;
import com.bravaza.songkong.ituneshelper.ITunesTask;
import com.bravaza.songkong.ituneshelper.UpdateItunesWithChanges;
import com.bravaza.songkong.reports.WatchSongsReport;
import com.bravaza.songkong.reports.WatchSongsReportCreator;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Watch a folder for new songfiles being added and fix them
 */
public class WatchSongsController extends FixSongsController
{

    /**
     * Files that have already been processed during this watch
     */
    public static Set<Path> processedFiles = new HashSet<Path>();

    /**
     * Returns the shared set itself rather than a copy, so callers see and change the live
     * contents.
     */
    public static Set<Path> getProcessedFiles()
    {
        return processedFiles;
    }

    /**
     * Private and never counted down in this class, so `completed.await()` returns only by
     * throwing when the thread is interrupted.
     */
    private CountDownLatch completed = new CountDownLatch(1);
    public static volatile boolean isRemoteStarted = false;

    @Override
    public void start(final FileMapping fileMapping) throws InterruptedException, IOException
    {
        reset();
        // Written through `this` but static, so every instance shares the flag.
        this.isRemoteStarted = true;
        FixSongsController.fileMapping = fileMapping;

        // Only the first key of the path-to-base mapping is watched, even if there are several;
        // which key comes first depends on the map's iteration order.
        java.nio.file.Path musicFolder = fileMapping.getPathToBaseMapping().keySet().iterator().next();
        MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STARTBUTTON.getMsg() + ":" + musicFolder.toString());
        processedFiles.clear();
        SongKong.currentTask = CurrentTask.WATCH_SONGS;
        // The iTunes executor is fetched before the `try` so that the `finally` block can shut it
        // down.
        ExecutorService iTunesService = UpdateItunesWithChanges.getService();

        WatchFolderMonitor wfm = null;


        try
        {
            wfm = new WatchFolderMonitor(musicFolder);
            WatchFolderMonitor.getExecutorService().submit(wfm);

            if (ITunesTask.isReallyUpdateItunes())
            {
                iTunesService.submit(ITunesTask.getItunesImpl());
            }

            int currentReportId = ReportCache.incCurrentReport();
            MatchedToMusicBrainzCache.writeDummyRecord();
            WatchSongsReport.createStartOfReport(currentReportId);
            //Wait until interrupted
            completed.await();
        }
        //Interrupted
        catch (InterruptedException ioe)
        {
            SongKong.logger.warning("StoppingMonitor Watch");
            // Here `wfm` is already set, because the interruption is caught at the latch wait,
            // which runs after the monitor has been created.
            wfm.close();

            SongKong.logger.warning("Waiting For MainService");
            SongKong.logger.warning("PendingWorkItems:" + this.getAnalyserService().getPendingItems().get());
            // Waits for queued analyser work only when the pending count is above zero. It then
            // shuts the executor down and gives running work 30 seconds to end.
            if (this.getAnalyserService().getPendingItems().get() > 0)
            {
                this.getAnalyserService().awaitCompletion();
            }
            this.getAnalyserService().getExecutorService().shutdown();
            this.getAnalyserService().getExecutorService().awaitTermination(30, TimeUnit.SECONDS);
        }
        catch (Exception ex)
        {
            // Any other exception may happen before the monitor exists, hence the null check. The
            // analyser executor is shut down without waiting for it.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (wfm != null)
            {
                wfm.close();
            }
            this.getAnalyserService().getExecutorService().shutdown();
        }
        finally
        {
            try
            {
                MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STOPBUTTON.getMsg() + ":" + musicFolder.toString());

                // When iTunes updating is on, pending changes are completed and the playlist name
                // is kept for the report. The iTunes executor then gets up to ten minutes to
                // finish.
                if (ITunesTask.isReallyUpdateItunes())
                {
                    SongKong.logger.warning(">>>>>>>>>>>>>>>>>Update Itunes");
                    UpdateItunesWithChanges.getInstance().finish();
                    iTunesPlaylistName = UpdateItunesWithChanges.getInstance().getPlaylistName();
                    iTunesService.shutdown();
                    iTunesService.awaitTermination(10, TimeUnit.MINUTES);
                }
                com.bravaza.songkong.analyse.analyser.Counters.getReportCreation().add(10);
                SongKong.refreshProgress(19);
                new WatchSongsReportCreator().createBodyOfReport();
            }
            catch(NetworkRetriesExceededException nree)
            {
                // Running out of network retries is logged and not rethrown, so stopping the watch
                // does not fail; other exceptions still propagate after the flags are set.
                MainWindow.logger.log(Level.SEVERE, nree.getMessage(), nree);
            }
            finally
            {
                // Set in an inner `finally`, so the flags change even if the iTunes update or
                // report creation throws.
                isRemoteCompleted = true;
                isRemoteStarted=false;
            }
        }

    }
}
