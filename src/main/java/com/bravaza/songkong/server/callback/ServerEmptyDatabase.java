/*
 * Drops and recreates the database on a background thread while the browser polls for progress.
 * startTask submits a Task and records a static start time. The Task advances the create-database
 * counter around the rebuild, reopens Hibernate and sets isCompleted, which updateProgress turns
 * into a queued success message and the done page path.
 */
package com.bravaza.songkong.server.callback;

import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.EmptyDatabaseProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.CreateDatabaseCounters;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.time.LocalDateTime;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.hibernate.Session;

import spark.Request;
import spark.Response;

/**
 * Empty Database
 *
 */
public class ServerEmptyDatabase
{
    /**
     * Volatile static flags shared between the worker thread and the polling request threads.
     * updateProgress clears isCompleted after reporting it.
     */
    public static volatile boolean isStarted   = false;
    public static volatile boolean isCompleted   = false;

    /**
     * Static, so a progress page built by any instance shows the time of the latest start.
     */
    private static LocalDateTime startDate;

    public String startTask(Request request, Response response)
    {
        CmdLogger.log("ServerEmptyDatabase:startTask");
        try
        {
            Task task = new Task();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(task);
            // shutdown lets the single worker thread end once the Task is done. It does not cancel
            // the Task.
            executor.shutdown();
            startDate = LocalDateTime.now();
            return new EmptyDatabaseProgressPage(startDate).createPage();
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
        // startDate is null if no task has been started.
        return new EmptyDatabaseProgressPage(startDate).createPage();
    }

    /**
     * Client uses ajax to update the percentages used in the progress bar
     */
    public String updateProgress(Request request, Response response)
    {
        if(isCompleted)
        {
            SongKong.songKong.addRemoteInfoMsg(InfoMessage.MSG_RECREATE_SUCCESSFUL.getMsg());
            // Reset so the success message is queued once. The next poll after that reports
            // progress again.
            isCompleted = false;
            return "/admin.done";
        }
        else
        {
            Counters progress = new CreateDatabaseCounters();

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
                // One increment before the rebuild and one after move the counter in two steps,
                // which the progress bar reflects.
                Counters.getCreateDatabase().increment();
                HibernateUtil.recreateDatabase();
                Counters.getCreateDatabase().increment();
                // Closing the factory after recreateDatabase means the session opened below is
                // requested only after the old factory has been closed.
                HibernateUtil.closeFactory();
                //Open and close a session on the recreated database
                Session session = HibernateUtil.getSession();
                HibernateUtil.closeSession(session);

                SongKong.refreshProgress(0);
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
