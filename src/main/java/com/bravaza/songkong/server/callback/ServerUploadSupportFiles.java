/*
 * Runs the support-file upload from the web interface as a background job and reports its
 * progress. On "start", startTask submits a Task to a single-thread executor. It keeps the Future
 * and the start time in static fields, which cancelTask, createProgress and the polled
 * updateProgress read later. The Task passes the forum URL to CreateSupportFile and records any
 * failure as a remote error message.
 */
package com.bravaza.songkong.server.callback;

import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.logging.CreateSupportFile;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.server.page.UploadSupportFilesProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.UploadSupportFilesCounters;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

/**
 * In remote mode sending support files is run as a simple background task.
 */
public class ServerUploadSupportFiles
{
    /**
     * Shared across instances; holds the last submitted upload and stays null until the first
     * start, in which case cancelTask only posts the cancel message.
     */
    static Future future = null;
    /**
     * Start time shown on the progress page; null until a task has been started.
     */
    private static LocalDateTime startDate;

    public String startTask(Request request, Response response)
    {
        CmdLogger.log("ServerSendSupportFiles:startTask");
        try
        {
            // The buttons are told apart by which name is present; cancel is tested first, so it
            // wins if several are sent.
            if (request.queryParams("cancel") != null)
            {
                UserInput.setStickyHelp(request);
                StartPage.recreateIndexPage();
                // Appending the current time in milliseconds makes each redirect URL distinct.
                response.redirect("/?" + new Date().getTime());
                return "";
            }

            else if (request.queryParams("previous") != null)
            {
                response.redirect("/send_support_files.go");
                return "";
            }

            else if (request.queryParams("start") != null)
            {
                String forumUrl = request.queryParams("forumUrl");
                Task task = new Task(forumUrl);
                ExecutorService executor = Executors.newSingleThreadExecutor();
                future = executor.submit(task);
                // shutdown lets the submitted task run to the end but accepts no more tasks, so
                // the worker thread finishes along with the upload.
                executor.shutdown();
                this.startDate = LocalDateTime.now();
                // The progress page is returned at once while the upload carries on in the
                // background.
                return new UploadSupportFilesProgressPage(this.startDate).createPage();
            }
            else
            {
                //Returning to Start Page
                response.redirect("/");
                return "";
            }
        }
        catch (Throwable e)
        {
            //Catch all non checked exceptions and errors
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.log("songkong:server unable to start sending support files:"+e.getClass()+":"+e.getMessage());
            return "";
        }
    }

    public String createProgress(Request request, Response response)
    {
        return new UploadSupportFilesProgressPage(this.startDate).createPage();
    }

    /**
     * Polled while the upload runs; once CreateSupportFile reports completion it queues the final
     * info message and returns the path of the done page instead of progress data.
     */
    public String updateProgress(Request request, Response response)
    {
        //Task complete so just provide link to top page
        if(CreateSupportFile.isCompleted)
        {
            SongKong.songKong.addRemoteInfoMsg(InfoMessage.MSG_UPLOAD_SUPPORT_FILES_THREE.getMsg());
            return "/admin.done";
        }
        Counters counters = new UploadSupportFilesCounters();
        String ajaxResponse = AbstractProgressPage.updateProgressBars(counters);
        return ajaxResponse;

    }

    /**
     * Cancel Task
     * @param request
     * @param response
     * @return
     */
    public String cancelTask(Request request, Response response)
    {
        try
        {
            if(future!=null)
            {
                // cancel(true) interrupts the worker thread if the task is running, and has no
                // effect on a task that has already finished.
                future.cancel(true);
            }
            SongKong.songKong.getRemoteErrorMsg();
            SongKong.songKong.addRemoteErrorMsg(InfoMessage.MSG_SEND_SUPPORT_CANCEL.getMsg());
            response.redirect("/admin.done");
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

        return "";
    }

    /**
     * Wrapper task that delegates the sending of support files to CreateSupportFile Class
     */
    class Task implements Runnable
    {
        private String forumUrl;

        public Task(String forumUrl)
        {
            this.forumUrl = forumUrl;
        }

        /**
         * Exceptions are handled here because nothing in this class reads the Future's result, so
         * they would otherwise go unreported.
         */
        public void run()
        {
            try
            {
                CreateSupportFile.getInstance().sendSupportFilesInRemoteMode(forumUrl);
            }
            catch (Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                CmdLogger.log("songkong:server unable to send support files:"+ex.getClass()+ ":"+ ex.getMessage());
                SongKong.songKong.addRemoteErrorMsg(ex.getMessage());
            }
        }
    }
}
