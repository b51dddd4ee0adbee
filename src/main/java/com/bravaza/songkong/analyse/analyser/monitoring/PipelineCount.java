package com.bravaza.songkong.analyse.analyser.monitoring;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks pipeline counts, using AtomicInteger because the counts are updated from several threads.
 */
public class PipelineCount {

    //Submitted for processing
    private AtomicInteger queuedCount = new AtomicInteger();

    //Calls issued but may not have completed
    private AtomicInteger callCount = new AtomicInteger();

    //Has finished
    private AtomicInteger completeCount = new AtomicInteger();

    //Just number of files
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
     * Each counter is reset on its own, so a reader during a reset may see some counts zeroed and
     * others not.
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
     * Adds a batch in one step: after 30 files, incFileCount(12) returns 42.
     */
    public int incFileCount(int inc) {
        return fileCount.addAndGet(inc);
    }

}
