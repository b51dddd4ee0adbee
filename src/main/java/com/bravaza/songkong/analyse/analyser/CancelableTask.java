package com.bravaza.songkong.analyse.analyser;

public class CancelableTask
{
    /**
     * Volatile so that a cancel requested on one thread is seen by other threads polling
     * isCancelTask().
     */
    private volatile boolean cancelTask = false;

    /**
     * @return True if a cancel all task has been requested
     */
    public boolean isCancelTask()
    {
        return cancelTask;
    }

    /**
     * Set cancelTask
     *
     * @param cancelTask
     */
    public void setCancelTask(boolean cancelTask)
    {
        this.cancelTask = cancelTask;
    }
}
