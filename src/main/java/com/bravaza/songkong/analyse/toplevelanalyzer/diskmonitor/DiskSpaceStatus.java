/*
 * Immutable result of one disk-space check on a volume. MonitoredFileStore.check picks one of the
 * four static factories, which fix the State and whether a message or exception is carried.
 * DiskSpaceMonitor.run then reads the state, sample path, message and usable bytes to decide what
 * to log and whether to stop the task.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.diskmonitor;

import java.nio.file.FileStore;
import java.nio.file.Path;

/**
 * Status of Disk Represents usable status and thresholds
 */
public final class DiskSpaceStatus
{
    /**
     * OK carries no message. WARNING and CRITICAL carry a caller-supplied message, and FAILED
     * carries the exception together with its message.
     */
    public enum State
    {
        OK,
        WARNING,
        CRITICAL,
        FAILED
    }

    private final Path samplePath;

    private final FileStore fileStore;

    private final long usableBytes;

    private final long totalBytes;

    private final State state;

    private final String message;

    private final Exception exception;

    /**
     * Private, so every instance comes from a factory and its state always matches the fields that
     * were filled.
     */
    private DiskSpaceStatus(
            Path samplePath,
            FileStore fileStore,
            long usableBytes,
            long totalBytes,
            State state,
            String message,
            Exception exception
    )
    {
        this.samplePath = samplePath;
        this.fileStore = fileStore;
        this.usableBytes = usableBytes;
        this.totalBytes = totalBytes;
        this.state = state;
        this.message = message;
        this.exception = exception;
    }

    public static DiskSpaceStatus ok(
            Path path,
            FileStore fileStore,
            long usableBytes,
            long totalBytes
    )
    {
        return new DiskSpaceStatus(path, fileStore, usableBytes, totalBytes, State.OK, null, null);
    }

    public static DiskSpaceStatus warning(
            Path path,
            FileStore fileStore,
            long usableBytes,
            long totalBytes,
            String message
    )
    {
        return new DiskSpaceStatus(path, fileStore, usableBytes, totalBytes, State.WARNING, message, null);
    }

    public static DiskSpaceStatus critical(
            Path path,
            FileStore fileStore,
            long usableBytes,
            long totalBytes,
            String message
    )
    {
        return new DiskSpaceStatus(path, fileStore, usableBytes, totalBytes, State.CRITICAL, message, null);
    }

    public static DiskSpaceStatus failed(
            Path path,
            FileStore fileStore,
            Exception exception
    )
    {
        // Byte counts are -1 because no size could be read. The exception must not be null,
        // because its message is read here.
        return new DiskSpaceStatus(path, fileStore, -1, -1, State.FAILED, exception.getMessage(), exception);
    }

    public Path getSamplePath()
    {
        return samplePath;
    }

    public FileStore getFileStore()
    {
        return fileStore;
    }

    public long getUsableBytes()
    {
        return usableBytes;
    }

    public long getTotalBytes()
    {
        return totalBytes;
    }

    public State getState()
    {
        return state;
    }

    public String getMessage()
    {
        return message;
    }

    public Exception getException()
    {
        return exception;
    }

    public boolean isOk()
    {
        return state == State.OK;
    }

    public boolean isWarning()
    {
        return state == State.WARNING;
    }

    public boolean isCritical()
    {
        return state == State.CRITICAL;
    }

    public boolean isFailed()
    {
        return state == State.FAILED;
    }

    public double getUsablePercent()
    {
        // Returns -1 for failed checks, whose counts are -1, and for a zero total, which would
        // otherwise give NaN or infinity.
        if (totalBytes <= 0 || usableBytes < 0)
        {
            return -1;
        }
        // Multiplying by 100.0 first makes the arithmetic floating point, so the fraction is kept:
        // 25 GB usable of 100 GB gives 25.0.
        return usableBytes * 100.0 / totalBytes;
    }
}
