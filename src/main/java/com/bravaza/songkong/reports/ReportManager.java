/*
 * Deletes old report folders in the background, at most once a day per run of the program.
 * scheduleReportCleanup can be called freely: it drops calls within 24 hours of the last accepted
 * one, and the compare-and-set lets only one of several racing callers through. The accepted call
 * starts a low-priority daemon thread unless retention is set to never. That thread removes each
 * report subfolder whose modification time is older than the retention period.
 */
package com.bravaza.songkong.reports;

import com.bravaza.songkong.analyse.multiselectoption.ReportRetention;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;

/**
 * Report manager for managing Reports
 */
public class ReportManager
{
    /**
     * Time of the last accepted call in epoch milliseconds; starting at 0 makes the first call
     * always pass.
     */
    private static final AtomicLong lastReportCleanup = new AtomicLong(0);

    public static void scheduleReportCleanup()
    {
        long now = System.currentTimeMillis();
        long last = lastReportCleanup.get();
        // Check at most once every 24 hours
        if(now - last < 86_400_000) {return;}

        // Fails if another thread stored a newer time since the read above, so that caller alone
        // starts a cleanup.
        if(lastReportCleanup.compareAndSet(last, now)) {
            scheduleReportCleanupForReal();
        }
    }

    private static void scheduleReportCleanupForReal() {
        // The retention option holds a ReportRetention ordinal. The timestamp was already
        // advanced, so with NEVER no further check runs for 24 hours.
        if (UserOption.REPORT_RETENTION.getIntValue() == ReportRetention.NEVER.ordinal())
        {
            return;
        }
        // Errors are logged inside the thread and never reach the caller. Being a daemon, the
        // thread does not keep the JVM alive at exit.
        Thread t = new Thread(
                () -> {
                    try {
                        deleteOldReports();
                    } catch (Exception ex) {
                        MainWindow.userInfoLogger.log(Level.WARNING, "Failed to cleanup old reports", ex);
                    }
                }
                , "ReportCleaner");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * Delete old reports as required
     */
    private static void deleteOldReports()
    {
        File reportsFolder = Platform.getPlatformReportFolder();
        if (reportsFolder == null || !reportsFolder.exists())
        {
            return;
        }
        
        // The stored option value indexes ReportRetention.values() directly, so it must be a valid
        // ordinal.
        int noOfDays = ReportRetention.values()[UserOption.REPORT_RETENTION.getIntValue()].getNoOfDays();

        // With 30 days of retention, a folder last modified 31 days ago falls before the cutoff
        // and is deleted; one modified 29 days ago is kept.
        Instant cutoff = Instant.now().minus(noOfDays, ChronoUnit.DAYS);

        // Only directories are considered, so loose files in the reports folder are left alone;
        // listFiles returns null on an I/O error.
        File[] reportFolders =  reportsFolder.listFiles(File::isDirectory);
        if(reportFolders == null)
        {
            return;
        }

        for(File reportFolder:reportFolders)
        {
            // A per-folder try lets one failed deletion be logged without stopping the rest.
            try
            {
                // These shared folders hold assets that report pages load through ../style, so
                // they are never deleted.
                if(reportFolder.getName().equals("style") || reportFolder.getName().equals("images"))
                {
                    continue;
                }

                if (reportFolder.lastModified() < cutoff.toEpochMilli())
                {
                    MainWindow.userInfoLogger.severe("Deleting old report: " + reportFolder.getAbsolutePath());
                    FileUtils.deleteDirectory(reportFolder);
                }
            }
            catch(Exception ex)
            {
                MainWindow.logger.log(Level.WARNING,"Unable to delete old report: " + reportFolder.getAbsolutePath(), ex);
            }
        }
    }



}
