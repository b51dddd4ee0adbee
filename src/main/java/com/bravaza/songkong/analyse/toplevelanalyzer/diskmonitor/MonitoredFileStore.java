/*
 * Pairs a FileStore with the path used to reach it, and turns one reading of its usable space into
 * a DiskSpaceStatus by comparing it with the user's chosen minimum and with twice that minimum.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.diskmonitor;

import com.bravaza.songkong.analyse.multiselectoption.MinimumFreeDiskSpace;
import com.bravaza.songkong.preferences.UserOption;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Path;

/**
 * Represents a FileStore that we want to monitor for free disk space
 */
public final class MonitoredFileStore
{
    /**
     * Binary units; DiskSpaceMonitor divides by ONE_MB when it builds messages.
     */
    public static final long ONE_MB = 1024L * 1024;
    public static final long ONE_GB = 1024L * 1024 * 1024;

    private final FileStore fileStore;
    private final Path samplePath;

    public MonitoredFileStore(FileStore fileStore, Path samplePath)
    {
        this.fileStore = fileStore;
        this.samplePath = samplePath;
    }

    public DiskSpaceStatus check()
    {
        try
        {
            long usable = fileStore.getUsableSpace();
            long total = fileStore.getTotalSpace();

            // The user option is an index into the MinimumFreeDiskSpace values. It is read again
            // on each check, so a changed setting applies from the next run.
            long criticalBytes = MinimumFreeDiskSpace
                    .values()[UserOption.MINIMUM_DISK_SPACE.getIntValue()]
                    .getSizeBytes();

            // For example, a 1 GB minimum gives a 2 GB warning level: 0.5 GB usable is critical,
            // 1.5 GB is a warning and 3 GB is ok.
            long warningBytes = criticalBytes * 2;

            // Critical is tested first because any value below the minimum is also below the
            // warning level.
            if (usable < criticalBytes)
            {
                return DiskSpaceStatus.critical(
                        samplePath,
                        fileStore,
                        usable,
                        total,
                        "Disk space is critically low"
                );
            }

            if (usable < warningBytes)
            {
                return DiskSpaceStatus.warning(
                        samplePath,
                        fileStore,
                        usable,
                        total,
                        "Disk space is running low"
                );
            }

            return DiskSpaceStatus.ok(samplePath, fileStore, usable, total);
        }
        catch (IOException e)
        {
            // A read failure is returned as a FAILED status instead of being thrown, so the
            // monitor's loop goes on to the other stores.
            return DiskSpaceStatus.failed(samplePath, fileStore, e);
        }
    }
}
