/*
 * Sends report file writes to one daemon thread, so queued writes run one at a time in the order
 * they were submitted. The queue holds up to 500 tasks; when it is full, CallerRunsPolicy runs the
 * write on the submitting thread instead. A single instance is created lazily and shared. close
 * lets queued writes finish, waiting up to ten minutes, then drops the instance so the next
 * getInstanceOf builds a fresh executor.
 */
package com.bravaza.songkong.reports.browseby;

import com.bravaza.songkong.reports.groupings.ReportByFolderSection;
import com.bravaza.songkong.ui.MainWindow;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Send all the output for reports to this single writer
 */
public class ReportWriter implements AutoCloseable {

    private static ReportWriter instance;

    /**
     * A core and maximum size of 1 keeps at most one worker thread, and the daemon flag means this
     * thread alone does not keep the JVM running.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(500),
            r -> {
                Thread t = new Thread(r, "SongKong-ReportWriter");
                t.setDaemon(true);
                return t;
            },
            new ThreadPoolExecutor.CallerRunsPolicy() // Run on caller thread if queue is full
    );

    /**
     * Creates a new writer on the first call, and again after reset or close has cleared the
     * instance.
     */
    public static ReportWriter getInstanceOf() {
        if (instance == null) {
            instance = new ReportWriter();
        }
        return instance;
    }

    /**
     * Only drops the reference; the old executor is not shut down, so writes already queued on it
     * still run.
     */
    public static void reset() {
        instance = null;
    }

    private ReportWriter() {

    }

    public void submit(String reportBase, String key, String content) {
        executor.execute(() -> write(reportBase, key, content));
    }

    public void submit(File filename, String content) {
        executor.execute(() -> write(filename, content));
    }

    /**
     * The target file comes from SongDetailsSection.getKeyedFile and is created if it does not
     * exist, then the content is written through a UTF-8 writer. An IOException is logged with the
     * path and rethrown unchecked; when the caller ran the task because the queue was full, that
     * exception reaches the submitter.
     */
    private void write(String reportBase, String key, String content) {
        File keyedFile = SongDetailsSection.getKeyedFile(reportBase, key);
        try {
            keyedFile.createNewFile();
            try (Writer writer = ReportByFolderSection.getUTF8Writer(keyedFile)) {
                writer.write(content);
            }
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage() + ":" + keyedFile.getPath(), ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Same as the keyed write but for a file the caller names, without the createNewFile step.
     */
    private void write(File keyedFile, String content) {
        try {
            try (Writer writer = ReportByFolderSection.getUTF8Writer(keyedFile)) {
                writer.write(content);
            }
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage() + ":" + keyedFile.getPath(), ioe);
            throw new RuntimeException(ioe);
        }
    }

    @Override
    public void close() {
        // shutdown stops new submissions but lets queued writes run. The wait returns after at
        // most ten minutes even if writes remain, and an interrupt is passed on by setting the
        // thread's interrupt flag again.
        executor.shutdown();
        try {
            executor.awaitTermination(10, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        instance = null;
    }
}
