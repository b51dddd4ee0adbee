/*
 * Deletes reports on a background thread while the browser polls for progress. startTask resets
 * the report-creation counter, submits a Task that runs DeleteReports and returns the progress
 * page. updateProgress answers each poll with bar updates until the Task sets isCompleted, then
 * queues a success message and returns the done page path.
 */
package com.bravaza.songkong.server.callback;

import com.bravaza.songkong.action.DeleteReports;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.DeleteReportsProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.DeleteReportsCounters;

import java.time.LocalDateTime;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

/**
 * Delete Reports
 *
 */
public class ServerDeleteReports
{
    /**
     * Volatile static flags written by the worker thread and read by request threads, so a change
     * made by the Task is visible to the next poll.
     */
    public static volatile boolean isStarted   = false;
    public static volatile boolean isCompleted   = false;

    /**
     * Unlike the static start dates in the sibling callbacks, this is an instance field.
     * createProgress sees it only on the same instance that ran startTask.
     */
    private LocalDateTime startDate;

    public String startTask(Request request, Response response)
    {
        CmdLogger.log("ServerDeleteReports:startTask");
        try
        {
            //Reset the report creation progress bar
            Counters.getReportCreation().reset();
            Counters.getReportCreation().getBar().setIndeterminate(false);
            Counters.getReportCreation().getBar().setMaximum(Counters.PERCENTAGE_MAXIMUM);
            Counters.getReportCreation().setRemainsIndeterminate(false);


            Task task = new Task();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(task);
            executor.shutdown();
            startDate = LocalDateTime.now();
            return new DeleteReportsProgressPage(startDate).createPage();
        }
        catch(Throwable e)
        {
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.log("songkong:server unable to start emptying database:" + e.getMessage());
        }
        return "";
    }

    public String createProgress(Request request, Response response)
    {
        return new DeleteReportsProgressPage(startDate).createPage();
    }

    /**
     * Client uses ajax to update the percentages used in the progress bar
     */
    public String updateProgress(Request request, Response response)
    {
        if(isCompleted)
        {
            SongKong.songKong.addRemoteInfoMsg(InfoMessage.MSG_REPORTS_DELETED.getMsg());
            // Clearing the flag means the success message is queued once per run. Later polls fall
            // back to progress output.
            isCompleted = false;
            return "/admin.done";
        }
        else
        {
            Counters progress = new DeleteReportsCounters();

            //Create message to update the webpage
            String ajaxResponse = AbstractProgressPage.updateProgressBars(progress);
            return ajaxResponse;
        }
    }

    class Task implements Runnable
    {
        public Task()
        {
        }

        @Override
        public void run()
        {
            try
            {
                isStarted = true;
                new DeleteReports().deleteReports();
                isCompleted = true;
                isStarted = false;
            }
            catch(Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                CmdLogger.log("songkong:server unable to empty database:" + ex.getMessage());
            }
        }
    }
}
