/*
 * Web route handlers for creating and sending support files in remote mode. startTask reads the
 * submitted form, starts the upload on a one-shot background thread and returns the progress page.
 * The browser then polls updateProgress, which reports completion through the static
 * CreateSupportFile.isCompleted flag or else returns refreshed progress-bar markup. cancelTask
 * interrupts the upload through the Future stored by startTask, so it has something to cancel only
 * after a start on the same instance.
 */
package com.bravaza.songkong.server.callback;

import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.logging.CreateSupportFile;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.SendSupportFilesPage;
import com.bravaza.songkong.server.page.SendSupportFilesProgressPage;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.CreateAndSendSupportFilesCounters;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

public class ServerSendSupportFiles {



   /**
    * Set by startTask and read by cancelTask; null until a task is submitted.
    */
   Future future;

    public String startTask(Request request, Response response) {
        CmdLogger.log("ServerSendSupportFiles:startTask");
        try {
            if (request.queryParams("cancel") != null) {
                UserInput.setStickyHelp(request);
                StartPage.recreateIndexPage();
                // The timestamp query makes each redirect URL distinct.
                response.redirect("/?" + new Date().getTime());
                return "";

            } else if (request.queryParams("start") != null) {
                // Joins the two form fields with CRLF, e.g. the forum link on one line, then the
                // user's text on the next.
                String userMsg = request.queryParams(SendSupportFilesPage.FORUM_URL)+"\r\n"+request.queryParams(SendSupportFilesPage.USER_MSG);

                Task task = new Task(userMsg);
                ExecutorService executor = Executors.newSingleThreadExecutor();
                future = executor.submit(task);
                // Shutdown only stops new submissions; the submitted task still runs, and the
                // thread ends after it.
                executor.shutdown();
                return new SendSupportFilesProgressPage().createPage();
            } else {
                response.redirect( "/");
                return "";
            }

        } catch (Throwable e) {
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.log("songkong:server unable to start sending support files:"+e.getClass()+":"+ e.getMessage());
            return "";
        }

    }

    public String createProgress(Request request, Response response) {
        return new SendSupportFilesProgressPage().createPage();
    }

    public String updateProgress(Request request, Response response) {
        //Check Completed
        if (CreateSupportFile.isCompleted) {
            SongKong.songKong.addRemoteInfoMsg(InfoMessage.MSG_SUPPORT_FILES_SUCCESS.getMsg());
            // Resetting the flag means the success message is added once and a later run starts as
            // not completed.
            CreateSupportFile.isCompleted = false;
            return "/admin.done";
        }

        Counters counters = new CreateAndSendSupportFilesCounters();
        String ajaxResponse = AbstractProgressPage.updateProgressBars(counters);
        return ajaxResponse;
    }


    public String cancelTask(Request request, Response response) {
        try {
            if (future != null) {
                // Passing true interrupts the worker thread if the upload is running.
                future.cancel(true);
            }
            SongKong.songKong.getRemoteErrorMsg(); //clear existing
            SongKong.songKong.addRemoteErrorMsg(InfoMessage.MSG_SEND_SUPPORT_CANCEL.getMsg());
            response.redirect("/admin.done");
            return "";
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return "";

        }
    }

    class Task implements Runnable {
        private String userMsg;

        public Task(String userMsg)
        {
            this.userMsg = userMsg;
        }

        public void run() {
            try {
                CreateSupportFile.getInstance().createAndSendSupportFilesInRemoteMode(userMsg);
            } catch (Exception ex) {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                CmdLogger.log("songkong:server unable to send support files:"+ex.getClass()+":"+ ex.getMessage());
                SongKong.songKong.addRemoteErrorMsg(ex.getMessage());
            }
        }
    }
}
