/*
 * Holds four thread-safe counters for a pipeline stage: groups queued, calls started, calls
 * completed and songs queued. Each is an AtomicInteger, so many worker tasks can update it without
 * locks, and the inc methods return the new value.
 */
package com.bravaza.songkong.analyse.analyser;

import java.util.concurrent.atomic.AtomicInteger;

public class PipelineCount {
    private AtomicInteger queuedCount = new AtomicInteger();
    private AtomicInteger callCount = new AtomicInteger();
    private AtomicInteger completeCount = new AtomicInteger();
    private AtomicInteger fileCount = new AtomicInteger();

    public int getCallCount() {
        return callCount.get();
    }

    public int incCallCount() {
        return callCount.incrementAndGet();
    }

    public int getCompletedCount() {
        return completeCount.get();
    }

    public int incCompletedCount() {
        return completeCount.incrementAndGet();
    }

    /**
     * Zeroes the counters one at a time, so a reader running at the same moment can see some
     * counters reset and others not.
     */
    public void resetCounts() {
        callCount.set(0);
        queuedCount.set(0);
        fileCount.set(0);
        completeCount.set(0);
    }

    public int getQueuedCount() {
        return queuedCount.get();
    }

    public int incQueuedCount() {
        return queuedCount.incrementAndGet();
    }

    public int getFileCount() {
        return fileCount.get();
    }

    /**
     * Adds a song count rather than one; for example, a 12-song group raises it by 12.
     */
    public int incFileCount(int count) {
        return fileCount.addAndGet(count);
    }
}
