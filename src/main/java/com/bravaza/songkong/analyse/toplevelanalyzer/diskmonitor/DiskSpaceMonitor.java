/*
 * Checks free space on the volumes holding the database, report and cache folders every two
 * minutes, and stops the running task when a volume falls below the user's minimum.
 * startDiscMonitor builds the static instance, registers each folder through addPath, which maps
 * the folder to its FileStore and a MonitoredFileStore, and schedules run on a one-thread
 * scheduler. Each run asks every MonitoredFileStore for a DiskSpaceStatus and acts on failed,
 * critical and warning results. cancel stops the schedule and needs startDiscMonitor to have run
 * first.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.diskmonitor;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.multiselectoption.MinimumFreeDiskSpace;
import com.bravaza.songkong.cache.SongKongCacheManager;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.DbManager;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.MessageTitle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Monitors Disk Space on supplied paths
 */
public final class DiskSpaceMonitor implements Runnable
{
    /**
     * Set only by startDiscMonitor and read by cancel.
     */
    private static DiskSpaceMonitor diskSpaceMonitor;

    /**
     * A single thread serves every scheduled run, so two checks never overlap.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Null when nothing is scheduled; start checks it so it does not schedule a second time.
     */
    private ScheduledFuture<?> handle;

    /**
     * Keyed by FileStore, so several folders on the same volume are checked only once, and the
     * first path added for that volume is kept as its sample path.
     */
    private final Map<FileStore, MonitoredFileStore> monitoredStores = new HashMap<>();

    /**
     * Add Path to Monitor
     *
     * @param path
     */
    public void addPath(Path path)
    {
        try
        {
            // A folder that does not exist yet is resolved to its nearest existing ancestor,
            // because Files.getFileStore needs a real path. An IllegalArgumentException thrown
            // from there is not caught in this method.
            Path existingPath = findExistingPath(path);
            FileStore fileStore = Files.getFileStore(existingPath);
            monitoredStores.computeIfAbsent(fileStore, fs -> new MonitoredFileStore(fs, existingPath));
        }
        catch (IOException ioe)
        {
            // A store that cannot be read is logged and left unmonitored, and addPath still
            // returns normally.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }

    }

    /**
     * Start Monitoring
     */
    public void start()
    {
        if (handle != null && !handle.isCancelled())
        {
            return;
        }

        // The first check runs at once, then every two minutes on the scheduler thread. Under the
        // ScheduledExecutorService contract, an exception escaping run cancels all later runs.
        handle = scheduler.scheduleAtFixedRate(this, 0, 2, TimeUnit.MINUTES);
    }

    /**
     * Stop Monitoring
     */
    public void stop()
    {
        if (handle != null)
        {
            // Passing false lets a check that is already running finish. Clearing the handle lets
            // start schedule again.
            handle.cancel(false);
            handle = null;
        }
    }

    /**
     * Check all Monitored Stores
     */
    public void run()
    {
        List<DiskSpaceStatus> statuses = check();

        for (DiskSpaceStatus status : statuses)
        {
            if (status.isFailed())
            {
                MainWindow.logger.severe("Unable to check disk space for " + status.getSamplePath() + ": " + status.getMessage());
            }
            else if (status.isCritical())
            {
                // The message names the sample path, the label of the chosen minimum and the
                // usable space in whole megabytes. Integer division truncates: 1,572,864,000 bytes
                // / 1,048,576 gives 1500, and 1.9 MB shows as 1.
                String msg = String.format(
                        TextLabel.DISK_SPACE_CRITICAL.getMsg(),
                        status.getSamplePath(),
                        MinimumFreeDiskSpace.values()[UserOption.MINIMUM_DISK_SPACE.getIntValue()].getLabel().getMsg(),
                        status.getUsableBytes() / MonitoredFileStore.ONE_MB
                );
                MainWindow.logger.severe(msg);
                Errors.addError(msg);

                // With no display, no main window or a remote config, the message goes to the
                // remote error list. Otherwise the popup is queued on the Swing event thread,
                // because this code runs on the scheduler thread.
                if (GraphicsEnvironment.isHeadless() || (SongKong.mainWindow == null) || SongKong.songKong.config.isRemote())
                {
                    SongKong.songKong.addRemoteErrorMsg(msg);
                }
                else
                {
                    SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer(msg, MessageTitle.INFORMATION.getMsg()));
                }
                // The task is stopped for each critical store, after its message has been shown or
                // queued.
                SongKong.stopTask();
            }
            else if (status.isWarning())
            {
                MainWindow.logger.severe(String.format(
                        "Disk space running low - only have %s Usable Mb remaining so stopping task",
                        status.getUsableBytes() / MonitoredFileStore.ONE_MB
                ));
            }
        }
    }

    /**
     * Returns one status per registered volume, in HashMap order, which is unspecified; the list
     * is empty when no path was added. Each store catches its own IOException, so one failing
     * volume does not keep the others from being checked.
     */
    public List<DiskSpaceStatus> check()
    {
        List<DiskSpaceStatus> list = new ArrayList<>();
        for (MonitoredFileStore monitoredFileStore : monitoredStores.values())
        {
            DiskSpaceStatus status = monitoredFileStore.check();
            list.add(status);
        }
        return list;
    }

    /**
     * Walk up from path to the nearest folder that exists
     */
    private Path findExistingPath(Path path)
    {
        // The path is made absolute first so the walk can reach the filesystem root. For example,
        // if only /data exists, /data/new/sub resolves to /data.
        Path p = path.toAbsolutePath();

        while (p != null && !Files.exists(p))
        {
            p = p.getParent();
        }

        // A null here means the walk passed the root without finding any existing folder.
        if (p == null)
        {
            throw new IllegalArgumentException("No existing parent folder for " + path);
        }

        return p;
    }

    /**
     * Start the Disc Monitor for various key paths
     */
    public static void startDiscMonitor()
    {
        //Create Object up to be Monitored
        diskSpaceMonitor = new DiskSpaceMonitor();

        //Monitor Database Directory
        diskSpaceMonitor.addPath(DbManager.getDbFolder().toPath());

        //Monitor Report Folder
        diskSpaceMonitor.addPath(Platform.getPlatformReportFolder().toPath());

        //Monitor Cache Folder
        diskSpaceMonitor.addPath(SongKongCacheManager.getCacheFolder().toPath());

        //Do the Monitor
        diskSpaceMonitor.start();
    }

    /**
     * Stop the Disk Monitor from Running
     */
    public static void cancel()
    {
        // Throws NullPointerException if startDiscMonitor has not run, since the field is set only
        // there.
        diskSpaceMonitor.stop();
    }
}
