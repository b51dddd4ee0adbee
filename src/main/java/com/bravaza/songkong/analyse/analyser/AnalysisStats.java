package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.text.InfoMessage;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Records statistics about how many Ids were added to the selected files.
 */
public class AnalysisStats
{
    Integer taskNo;

    public AnalysisStats()
    {

    }

    public AnalysisStats(Integer taskNo)
    {
        this.taskNo = taskNo;
    }

    /**
     * Without a task number the prefix is empty; with task 3 it is the task message followed by "
     * 3:".
     */
    public String getFormattedTaskNo()
    {
        if (taskNo == null)
        {
            return "";
        }
        else
        {
            return InfoMessage.MSG_TASK.getMsg() + " " + taskNo + ":";
        }
    }

    /**
     * Number of files that need Ids
     */
    private AtomicInteger   total               = new AtomicInteger(0);

    /**
     * Number of files that completed the Id matching process
     */
    private AtomicInteger   processedIds        = new AtomicInteger(0);

    /**
     * Number of files that successfully added Ids
     */
    private AtomicInteger   successfulIds       = new AtomicInteger(0);

    /**
     * Whether an error has been shown
     */
    private volatile boolean       isErrorShown        = false;

    /**
     * Number of files thats already had ids so dont bother trying again
     */
    private AtomicInteger   alreadyHasId        = new AtomicInteger();

    /**
     * Number of files where unable to match
     */
    private AtomicInteger   unableToMatchIds    = new AtomicInteger();


    /**
     * Counters are atomic so worker threads can update them concurrently without locking.
     */
    public void setTotal(int total)
    {
        this.total.set(total);
    }

    int getTotal()
    {
        return total.get();
    }

    public void incProcessedIds()
    {
        this.processedIds.incrementAndGet();
    }

    public void incSuccessfulIds()
    {
        this.successfulIds.incrementAndGet();
    }

    /**
     * Overwrites the running count, unlike incSuccessfulIds which adds one.
     */
    public void setSuccessfulIds(int successfulIds)
    {
        this.successfulIds.set(successfulIds);
    }

    public void setProcessedIds(int processedIds)
    {
        this.processedIds.set(processedIds);
    }

    public void incAlreadyHasId()
    {
        this.alreadyHasId.incrementAndGet();
    }

    public void incUnableToMatchIds()
    {
        this.unableToMatchIds.incrementAndGet();
    }

    int getProcessedIds()
    {
        return processedIds.get();
    }

    int getSuccessfulIds()
    {
        return successfulIds.get();
    }

    public boolean isErrorShown()
    {
        return isErrorShown;
    }

    int getAlreadyHasId()
    {
        return alreadyHasId.get();
    }

    int getUnableToMatchIds()
    {
        return unableToMatchIds.get();
    }

    /**
     * Only ever switches to true; there is no way to clear the flag once it is set.
     */
    public void setErrorShown()
    {
        this.isErrorShown = true;
    }

    public void outputStartStats()
    {

    }

    public void outputStats()
    {

    }

    private int nonMatchingTrackCount     = 0;


    public int getNonMatchingTrackCount()
    {
        return nonMatchingTrackCount;
    }

    public void setNonMatchingTrackCount(int nonMatchingTrackCount)
    {
        this.nonMatchingTrackCount = nonMatchingTrackCount;
    }
}
