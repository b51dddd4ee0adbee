package com.bravaza.songkong.analyse.analyser.task;

/**
 * Gives the ability for other classes to check to see if a running task
 * has been cancelled.
 */
public class CancelableTask {
    /**
     * Volatile so that a cancel set from one thread is seen by the thread running the task.
     */
    private volatile boolean cancelTask = false;

    /**
     * Is the Task cancelled
     *
     * @return true is cancelled
     */
    public boolean isCancelTask() {
        return cancelTask;
    }

    /**
     * Set Cancel Task
     *
     * @param cancelTask
     */
    public void setCancelTask(boolean cancelTask) {
        this.cancelTask = cancelTask;
    }
}
