/*
 * Runs the web flow for a support file: builds it in the background, reports progress, cancels it,
 * moves on to the upload step and downloads the result. startTask submits a Task that calls
 * CreateSupportFile in remote mode and keeps its Future and start time in static fields, so every
 * instance sees the same running task. The polling methods read that shared state, cancelTask
 * interrupts through the Future, and processForumTopic hands the chosen action on to
 * ServerUploadSupportFiles.
 */
package com.bravaza.songkong.server.callback;

import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.logging.CreateSupportFile;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.CreateSupportFilesProgressPage;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.CreateSupportFilesCounters;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

/**
 * Create support files
 *
 */
public class ServerCreateSupportFiles
{
    /**
     * Static, so the Future written by startTask on one instance is the one cancelTask cancels on
     * another. It stays null until a task has been started.
     */
    static Future future;

    private static LocalDateTime startDate;
    public String startTask(Request request, Response response)
    {
        CmdLogger.log("ServerSendSupportFiles:startTask");

        try
        {
            // A cancel button leaves the flow. The help setting is stored, the index page is
            // rebuilt, and the browser is sent home with the current time in milliseconds as the
            // query string, so each redirect URL differs.
            if(request.queryParams("cancel") !=null)
            {
                UserInput.setStickyHelp(request);
                StartPage.recreateIndexPage();
                response.redirect("/?"+new Date().getTime());
                return "";
            }
            // Without a start parameter nothing is launched and the browser goes back to the root.
            if(request.queryParams("start") ==null)
            {
                response.redirect("/");
                return "";
            }

            Task task = new Task();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            this.future = executor.submit(task);
            // shutdown does not stop the submitted task. It lets the single worker thread end once
            // the task finishes, so no idle thread is left behind after each start.
            executor.shutdown();
            startDate = LocalDateTime.now();
            return new CreateSupportFilesProgressPage(startDate).createPage();
        }
        catch(Throwable e)
        {
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.log("songkong:server unable to start sending support files:"+e.getClass() + ":" + e.getMessage());
        }
        return "";
    }

    public String createProgress(Request request, Response response)
    {
        return new CreateSupportFilesProgressPage(startDate).createPage();
    }


    /**
     * Client uses ajax to update the percentages used in the progress bar
     */
    public String updateProgress(Request request, Response response)
    {
        // Once creation reports completion, the poll returns this path instead of progress
        // figures.
        if(CreateSupportFile.isCompleted)
        {
            return "/send_support_files.update";
        }
        else
        {
            Counters progress = new CreateSupportFilesCounters();

            //Create message to update the webpage
            String ajaxResponse = AbstractProgressPage.updateProgressBars(progress);
            return ajaxResponse;
        }
    }

    /**
     * Cancel sending of support files
     */
    public String cancelTask(Request request, Response response)
    {
        try
        {
            // The future is null if no task was ever started.
            if (future != null)
            {
                // Passing true interrupts the worker thread if the task is already running. A task
                // that has finished is left unchanged.
                future.cancel(true);
            }
            SongKong.songKong.getRemoteErrorMsg();
            SongKong.songKong.addRemoteErrorMsg(InfoMessage.MSG_SEND_SUPPORT_CANCEL.getMsg());
            response.redirect("/admin.done");
            return "";
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return "";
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
                CreateSupportFile.getInstance().createSupportFilesInRemoteMode();
            }
            catch(Exception ex)
            {
                // Any failure is logged and also queued as a remote error message, so the web
                // client can show it.
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                CmdLogger.log("songkong:server unable to send support files:"+ex.getClass() + ":" + ex.getMessage());
                SongKong.songKong.addRemoteErrorMsg(ex.getMessage());
            }
        }
    }

    public String processForumTopic(Request request, Response response)
    {
        try
        {
            // The buttons are handled in turn: cancel discards the support files built so far and
            // returns to the index page, and previous goes back to the creation step. A request
            // with none of the three buttons gets an empty body, and start forwards the same
            // request and response to the upload task.
            if(request.queryParams("cancel") !=null)
            {
                CreateSupportFile.getInstance().deleteSupportFiles();
                StartPage.recreateIndexPage();
                response.redirect("/?"+new Date().getTime());
                return "";
            }
            else if(request.queryParams("previous") !=null)
            {
                response.redirect("/send_support_files.go");
                return "";
            }
            else if(request.queryParams("start") ==null)
            {
                return "";
            }
            else
            {
                ServerUploadSupportFiles serverUploadSupportFiles = new ServerUploadSupportFiles();
                return serverUploadSupportFiles.startTask(request, response);
            }
        }
        catch(Throwable ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            CmdLogger.log("songkong:server unable to process support files:"+ex.getClass() + ":" + ex.getMessage());
        }
        return "";
    }

    public String downloadSupportFile(Request request, Response response)
    {
        File supportFile = com.bravaza.songkong.logging.CreateSupportFile.getInstance().getSupportFile();
        // A null file, or one no longer on disk, gets a 404 with a short text body.
        if(supportFile != null && supportFile.exists())
        {
            try
            {
                // Content type, file name and exact length are set as headers before any byte is
                // copied, because the body is written straight to the raw servlet stream rather
                // than returned as a string.
                response.type("application/zip");

                response.header("Content-Disposition", "attachment; filename=\"" + supportFile.getName() + "\"");
                response.header("Content-Length", Long.toString(supportFile.length()));

                Files.copy(supportFile.toPath(), response.raw().getOutputStream());
                response.raw().getOutputStream().flush();
            }
            catch (IOException ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                response.status(500);
                return "Unable to download support file";
            }
        }
        else
        {
            response.status(404);
            return "Support file not found";
        }
        return "";
    }
}
