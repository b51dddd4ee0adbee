/*
 * Runs the status-report task, which loads the mapped song files and then writes a report about
 * them. `reset` first clears counters, caches and lists left over from any earlier task. `start`
 * then opens a new report and runs the song loader on its own executor until it finishes. It
 * builds the report body in a `finally` block, so the body is created even after an error. Other
 * threads can follow the task through the static volatile `isRemoteStarted` and
 * `isRemoteCompleted` flags. The static `fileMapping` is shared by every instance, so the most
 * recent `start` decides which mapping the loader sees.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer;

import com.bravaza.songkong.analyse.analyser.Completeness;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.SongSaver;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.cache.AcoustIdResultCache;
import com.bravaza.songkong.cache.AcoustIdUserSubmittedCache;
import com.bravaza.songkong.cache.AcousticBrainzCache;
import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cache.MusicBrainzArtistCache;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.StatusReportSongLoader;
import com.bravaza.songkong.fileloader.TaskSongs;
import com.bravaza.songkong.ituneshelper.UpdateItunesWithChanges;
import com.bravaza.songkong.reports.StatusReport;
import com.bravaza.songkong.reports.StatusReportCreator;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.AbstractMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Status Report
 * <p/>
 * Loads the selected songfiles and creates a status report at the end
 */


public class StatusReportController
{
    /**
     * Static and shared: `start` writes it through `this`, so every instance and every static
     * caller sees the mapping of the latest run.
     */
    protected static FileMapping fileMapping;

    public static FileMapping getFileMapping()
    {
        return fileMapping;
    }

    public static void setFileMapping(FileMapping fileMapping)
    {
        StatusReportController.fileMapping = fileMapping;
    }

    /**
     * Volatile so that threads other than the one running `start` see updates at once.
     * `isRemoteStarted` is true only while `start` is running. `isRemoteCompleted` is set true at
     * its very end, even when the task failed.
     */
    public static volatile boolean isRemoteStarted=false;
    public static volatile boolean isRemoteCompleted=false;

    /**
     * Clears per-task state before a new run: temporary song data, completeness counts, load
     * failures, errors, pending iTunes changes, cache statistics and the task song list. It also
     * reapplies tag options and re-initialises the song saver. `isRemoteStarted` is left for the
     * caller to set.
     */
    protected void reset()
    {
        //Remove temporary song data from any previous task
        SongCache.deleteTemporarySongDataWithMsg();
        Completeness.resetCompletenessCounts();
        isRemoteCompleted = false;
        FailedToLoadFiles.reset();
        Errors.reset();
        UpdateItunesWithChanges.getInstance().resetList();
        TagOptions.setTagOptions();
        UpdateItunesWithChanges.getInstance().resetList();
        MusicBrainzArtistCache.getInstanceOf().clearCacheStatistics();
        MusicBrainzReleaseCache.getInstanceOf().clearCacheStatistics();
        DiscogsReleaseCache.getInstanceOf().clearCacheStatistics();
        AcoustIdResultCache.getInstanceOf().clearCacheStatistics();
        AcoustIdUserSubmittedCache.getInstanceOf().clearCacheStatistics();
        AcousticBrainzCache.getInstanceOf().clearCacheStatistics();
        ArtistArtworkCache.getInstanceOf().clearCacheStatistics();
        SongSaver.init();
        TaskSongs.taskSongs.clear();
    }

    public void start(FileMapping fileMapping) throws InterruptedException,IOException {

        MainWindow.userInfoLogger.log(Level.INFO,"*****"+TextLabel.STARTBUTTON.getMsg());
        // `reset` runs before `isRemoteStarted` is set. A previous run left completed true and
        // started false; after `reset` a poller cannot see started true next to that stale
        // completed true.
        this.reset();

        isRemoteStarted=true;
        this.fileMapping = fileMapping;
        SongKong.currentTask = CurrentTask.STATUS_REPORT;
        int currentReportId = 0;
        ExecutorService songLoaderService = null;
        try
        {
            //Load songs
            StatusReportSongLoader loader = StatusReportSongLoader.getInstanceOf();
            loader.init(this.getFileMapping(), true);

            // A new report id is taken, and the start of the report is written under it, before
            // any song is loaded.
            currentReportId = ReportCache.incCurrentReport();
            //Write Dummy Record
            MatchedToMusicBrainzCache.writeDummyRecord();

            StatusReport.createStartOfReport(currentReportId);
            songLoaderService = StatusReportSongLoader.getExecutorService();
            // A single loader task is submitted, then `shutdown` stops further tasks from being
            // accepted. `awaitTermination` therefore blocks until that loader ends; the ten-day
            // limit acts as no limit, and its boolean result is not checked.
            songLoaderService.submit(loader);
            songLoaderService.shutdown();
            songLoaderService.awaitTermination(10, TimeUnit.DAYS);
            MainWindow.userInfoLogger.severe(">Song Loader Finished");
        }
        //Interrupted
        catch (InterruptedException ioe)
        {
            SongKong.logger.warning(">>>>>>>Interrupted - shutting down tasks immediately");
            // The null check covers an interruption that arrives before the executor has been
            // fetched. `shutdownNow` interrupts the running loader, which is then given 30 seconds
            // to stop.
            if (songLoaderService != null && !songLoaderService.isTerminated())
            {
                songLoaderService.shutdownNow();
                songLoaderService.awaitTermination(30, TimeUnit.SECONDS);
            }
            Runtime.getRuntime().gc();
        }
        //A serious error has occurred
        catch (RuntimeException re)
        {
            SongKong.logger.log(Level.SEVERE, ">>>>>>>RuntimeException - shutting down tasks immediately" + re.getMessage(),re);
            SongKong.taskMonitor.setGlobalMessage(true);
            AbstractMessagePopupDisplayer.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_ERROR_OCCURRED.getMsg("\n" + re.getMessage()));
            // Returning from a catch still runs the outer `finally`, so the report body is built
            // even after the error dialog is shown.
            return;
        }
        //A serious error has occurred
        catch (Throwable t)
        {
            SongKong.logger.log(Level.SEVERE, ">>>>>>>Throwable - shutting down tasks immediately" + t.getMessage(),t);
            SongKong.taskMonitor.setGlobalMessage(true);
            AbstractMessagePopupDisplayer.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_ERROR_OCCURRED.getMsg("\n" + t.getMessage()));
            return;
        }
        finally
        {
             //Create the report
            try
            {
                // Switches the report-creation progress bar to a fixed scale of
                // `PERCENTAGE_MAXIMUM` before it is advanced by 10.
                Counters.getReportCreation().getBar().setIndeterminate(false);
                Counters.getReportCreation().getBar().setMaximum(Counters.PERCENTAGE_MAXIMUM);
                Completeness.logCounts();
                Counters.getReportCreation().add(10);
                SongKong.refreshProgress(19);

                new StatusReportCreator().createBodyOfReport();
            }
            //Ensure completed is true even if exception or error occurred
            finally
            {
                // This inner `finally` resets the flags even when building the report throws, and
                // that exception still propagates to the caller.
                isRemoteCompleted = true;
                isRemoteStarted=false;
            }
        }
    }


}
