/*
 * Holds thread-safe counters for one analysis task, plus an optional task number used to prefix
 * messages.
 */
package com.bravaza.songkong.analyse.analyser.monitoring;

import com.bravaza.songkong.text.InfoMessage;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * General purpose counters and statistics for an analysis task
 */
public class AnalysisStats {

    /**
     * A null value means the task has no number, and getFormattedTaskNo then returns an empty
     * prefix.
     */
    Integer taskNo;

    public AnalysisStats() {
    }

    public AnalysisStats(Integer taskno) {
        taskNo=taskno;
    }

    public String getFormattedTaskNo()
    {
        if(taskNo==null)
        {
            return "";
        }
        else
        {
            // For taskNo 3, this gives the MSG_TASK text followed by " 3:".
            return InfoMessage.MSG_TASK.getMsg()+" "+ taskNo+":";
        }
    }

    /**
     * Atomic so that several worker threads can increment and read the counters without locking.
     */
    private AtomicInteger total = new AtomicInteger(0);
    private AtomicInteger processedIds = new AtomicInteger(0);
    private AtomicInteger successfulIds = new AtomicInteger(0);

    /**
     * A one-way flag: setErrorShown sets it to true and nothing here resets it. Volatile makes the
     * change visible to other threads.
     */
    private volatile boolean isErrorShown = false;


    private AtomicInteger alreadyHasId = new AtomicInteger(0);
    private AtomicInteger unableToMatchIds = new AtomicInteger(0);


    public void setTotal(int t) {
        total.set(t);
    }

    int getTotal() {
        return total.get();
    }

    public void incProcessedIds() {
        processedIds.incrementAndGet();
    }

    public void incSuccessfulIds() {
        successfulIds.incrementAndGet();
    }

    public void setSuccessfulIds(int t) {
        successfulIds.set(t);
    }

    public void setProcessedIds(int t) {
        processedIds.set(t);
    }

    public void incAlreadyHasId() {
        alreadyHasId.incrementAndGet();
    }

    public void incUnableToMatchIds() {
        unableToMatchIds.incrementAndGet();
    }


    int getProcessedIds() {
        return processedIds.get();
    }

    int getSuccessfulIds() {
        return successfulIds.get();
    }


    public boolean isErrorShown() {
        return isErrorShown;
    }

    int getAlreadyHasId() {
        return alreadyHasId.get();
    }

    int getUnableToMatchIds() {
        return unableToMatchIds.get();
    }

    public void setErrorShown() {
        isErrorShown = true;
    }


    /**
     * Does nothing here, and the same holds for outputStats.
     */
    public void outputStartStats()
    {
    }

    public void outputStats()
    {
    }

    /**
     * A plain int, unlike the atomic counters, so it is only set and read, never incremented here.
     */
    private int nonMatchingTrackCount = 0;

    public int getNonMatchingTrackCount() {
        return nonMatchingTrackCount;
    }

    public void setNonMatchingTrackCount(int nonMatchingTrackCount) {
        this.nonMatchingTrackCount = nonMatchingTrackCount;
    }
}
