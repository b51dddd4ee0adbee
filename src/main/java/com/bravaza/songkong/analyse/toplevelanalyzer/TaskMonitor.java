package com.bravaza.songkong.analyse.toplevelanalyzer;

import com.bravaza.jthinksearch.client.BravazaSearchServer;
import com.bravaza.songkong.ui.MainWindow;

/**
 * Monitors the status of the current task being processed
 *
 */
public class TaskMonitor
{

    /**
     * If this set, can be used to stop any task currently running
     */
    private volatile boolean stopTask = false;

    /**
     * If this when set identifies if user pauses task
     */
    private volatile Pause pause = new Pause();

    /**
     * If this is set it will be output to any remaining queued songs as well as the report
     */
    private volatile boolean globalMessage = false;

    /**
     * If the user wants to cancel entire task
     */
    private volatile boolean userCancelled = false;

    /**
     * If the user wants to cancel report generation
     */
    private volatile boolean reportCancelled = false;

    /**
     * If won't be possible to create report because all Strings eaten up heap memory
     */
    private volatile boolean heapMemoryError = false;

    /**
     * If report has started to be created can't cancel during this stage
     */
    private volatile boolean reportStarted = false;


    public boolean isUserCancelled()
    {
        return userCancelled;
    }

    /**
     * Logs at severe level on every call, whatever value is passed; reset() writes the field
     * directly, so clearing it there logs nothing.
     */
    public void setUserCancelled(boolean userCancelled)
    {
        MainWindow.userInfoLogger.severe("User Cancelled Task");
        MainWindow.logger.severe("***********User Cancelled Task");
        this.userCancelled = userCancelled;
    }

    public boolean isStopTask()
    {
        return stopTask;
    }

    public void setStopTask(boolean stopTask)
    {
        this.stopTask = stopTask;
    }

    public boolean isReportStarted()
    {
        return reportStarted;
    }

    public void setReportStarted(boolean reportStarted)
    {
        this.reportStarted = reportStarted;
    }

    public Pause getPause()
    {
        return pause;
    }

    /**
     * The field is volatile, so a replaced Pause is seen by the next getPause() call on any
     * thread; callers already holding the old one keep it.
     */
    public void setPause(Pause pause)
    {
        this.pause = pause;
    }

    public boolean isGlobalMessage()
    {
        return globalMessage;
    }

    public void setGlobalMessage(boolean globalMessage)
    {
        this.globalMessage = globalMessage;
    }

    /**
     * Returns every flag to false and resumes the current Pause, so a new task does not start
     * cancelled, stopped or paused.
     */
    public void reset()
    {
        stopTask = false;
        globalMessage = false;
        userCancelled = false;
        reportCancelled = false;
        reportStarted = false;
        heapMemoryError = false;
        // The search client keeps its own cancel flag, which is cleared separately from the fields
        // above.
        BravazaSearchServer.setUserCancelled(false);
        getPause().resume();
    }

    public boolean isHeapMemoryError()
    {
        return heapMemoryError;
    }

    public void setHeapMemoryError(boolean heapMemoryError)
    {
        this.heapMemoryError = heapMemoryError;
    }

    public boolean isReportCancelled()
    {
        return reportCancelled;
    }

    public void setReportCancelled(boolean reportCancelled)
    {
        MainWindow.userInfoLogger.severe("User Cancelled Report Creation");
        MainWindow.logger.severe("***********User Cancelled Report Creation");
        this.reportCancelled = reportCancelled;
    }
}
