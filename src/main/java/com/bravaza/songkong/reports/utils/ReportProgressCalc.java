package com.bravaza.songkong.reports.utils;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

/**
 * Help calculate what the increment per step should be
 */
public class ReportProgressCalc
{
    /**
     * Exactly one of noOfTasksPerStep and incPerStep is set by init. Both stay null when
     * maxProgress is zero, so incProgress then does nothing and addProgress adds nothing.
     */
    private int maxProgress = 0;
    private int countPerStep = 0;
    private float perStepCompleted = 0;
    private Integer noOfTasksPerStep = null;
    private Integer incPerStep = null;
    private Float incPerStepExact = null;

    /**
     * Works out the value of each step and logs the result
     *
     * @param overallTotalSteps number of steps the task will report
     * @param maxProgress total progress available for the task
     * @param task name of the task, used in the log message
     */
    public void init(int overallTotalSteps, int maxProgress, String task)
    {
        //Nothing to do
        if(maxProgress == 0)
        {
            return;
        }
        this.maxProgress = maxProgress;
        // Many steps per unit: 1000 steps over 100 gives 10 tasks per unit. Integer division drops
        // the remainder, so 1050 steps also gives 10.
        if (overallTotalSteps < maxProgress)
        {
            // We have some steps that cover many progress steps
            if (overallTotalSteps == 0)
            {
                // Avoids dividing by zero. With no steps the whole of maxProgress becomes one
                // increment.
                overallTotalSteps = 1;
            }
            // 10 steps over a max of 25 gives 2.5, rounded to 3 per step. The last call is trimmed
            // in incProgress so the total stops at 25.
            incPerStepExact = (float) maxProgress / (float) overallTotalSteps;
            incPerStep = Math.round(incPerStepExact);
        }
        else
        {
            // We have many steps that make up each progress step
            noOfTasksPerStep = overallTotalSteps / maxProgress;
        }
        if (incPerStep != null)
        {

            String msg = String.format("ReportCounterInit:%s:TotalSteps:%d:MaxProgress:%d:incExact:%f:incPerStep:%d", task, overallTotalSteps, maxProgress, incPerStepExact, incPerStep);
            MainWindow.userInfoLogger.severe(msg);
        }
        else
        {

            String msg = String.format("ReportCounterInit:%s:TotalSteps:%d:MaxProgress:%d:noOfTasksPerStep:%d", task, overallTotalSteps, maxProgress, noOfTasksPerStep);
            MainWindow.userInfoLogger.severe(msg);
        }
    }

    /**
     * Increment the progress
     */
    public void incProgress()
    {
        if (incPerStep != null)
        {
            if (perStepCompleted < maxProgress)
            {
                if (perStepCompleted + incPerStep < maxProgress)
                {
                    Counters.getReportCreation().add(incPerStep);
                    SongKong.refreshProgress(22);
                    perStepCompleted += incPerStep;
                }
                else
                {
                    // Final increment adds only what is left, so the counter ends exactly at
                    // maxProgress.
                    final int remainder = (int) (maxProgress - perStepCompleted);
                    Counters.getReportCreation().add(remainder);
                    SongKong.refreshProgress(22);
                    perStepCompleted += remainder;
                }
            }
        }
        else if (noOfTasksPerStep != null && noOfTasksPerStep > 0)
        {
            countPerStep++;
            // The counter moves only once every noOfTasksPerStep calls, and never beyond
            // maxProgress.
            if (countPerStep == noOfTasksPerStep && perStepCompleted < maxProgress)
            {
                Counters.getReportCreation().increment();
                SongKong.refreshProgress(22);
                countPerStep = 0;
                perStepCompleted++;
            }
        }
    }

    /**
     * Add Progress
     */
    public void addProgress()
    {
        // Tops the counter up to maxProgress when fewer steps were reported than expected.
        // perStepCompleted is left unchanged.
        if (perStepCompleted < maxProgress)
        {
            Counters.getReportCreation().add((int) (maxProgress - perStepCompleted));
            SongKong.refreshProgress(22);
        }
    }

    public int getMaxProgress()
    {
        return maxProgress;
    }
}
