/*
 * Controller for the admin page: one handler renders the page, another acts on the submitted form,
 * and a third re-renders it with the pending remote messages. Form buttons are told apart by which
 * query parameter is present, and the first match in the chain decides. Emptying the cache or the
 * logs runs inline and queues an info message on SongKong.songKong before redirecting to
 * /admin.done, and processTaskCompleted later reads those messages back. Longer jobs redirect to
 * their own .go routes instead.
 */
package com.bravaza.songkong.server.callback;

import com.google.common.base.Strings;
import com.bravaza.songkong.action.EmptyCacheAction;
import com.bravaza.songkong.action.EmptyLogsAction;
import com.bravaza.songkong.action.ExitWithoutGui;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.server.page.AdminPage;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

/**
 * Admin Controller
 */
public class ServerAdmin
{

    /**
     * Display page
     */
    public String processRoute(Request request, Response response)
    {
        return new AdminPage().createPage(null,null,null, null);
    }

    /**
     * Process the form submissions
     */
    public String process(Request req, Response response)
    {
        try
        {
            // The cancel branch does not return, so control goes on to the create_support_files
            // check below before the method returns an empty body.
            if (req.queryParams("cancel") != null)
            {
                response.redirect("/index.html");
            }
            else if (req.queryParams("delete_reports") != null)
            {
                response.redirect("/delete_reports.go");
                return "";
            }
            else if (req.queryParams("empty_db") != null)
            {
                response.redirect("/empty_database.go");
                return "";
            }
            else if (req.queryParams("empty_cache") != null)
            {
                // Runs synchronously on the request thread, so the redirect is only sent once the
                // cache has been emptied.
                new EmptyCacheAction().actionPerformed(null);
                SongKong.songKong.addRemoteInfoMsg(InfoMessage.MSG_CACHE_DELETED.getMsg());
                response.redirect("/admin.done");
                return "";
            }
            else if (req.queryParams("empty_log") != null)
            {
                new EmptyLogsAction().actionPerformed(null);
                SongKong.songKong.addRemoteInfoMsg(InfoMessage.MSG_LOGS_DELETED.getMsg());

                // Called after EmptyLogsAction, so the index is regenerated from the state the
                // deletion leaves behind.
                ReportsIndexPage.recreateReportsIndexPage();
                response.redirect("/admin.done");
                return "";
            }
            else if (req.queryParams("shutdown_now") != null)
            {
                // The message and redirect are set before the exit job is queued, because the
                // process may end soon after the job starts.
                SongKong.songKong.addRemoteInfoMsg(InfoMessage.MSG_SHUTDOWN_NOW_COMPLETED.getMsg());

                response.redirect("/admin.done");
                ImmediateShutdown task = new ImmediateShutdown();
                // The single-thread executor runs ExitWithoutGui off the request thread;
                // shutdown() accepts no further tasks but still lets this one run.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(task);
                executor.shutdown();
                return "";
            }
            else if (req.queryParams("shutdown_graceful") != null)
            {
                response.redirect("/shutdown_graceful.go");
                return "";
            }
            if (req.queryParams("create_support_files") != null)
            {
                response.redirect("/send_support_files.go");
            }
        }
        catch (Exception e)
        {
            // nullToEmpty gives the log a non-null message when the exception has none; the page
            // is then re-rendered with that message as its error.
            MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(e.getMessage()), e);
            return showPage(req, response, e.getMessage());
        }
        return "";
    }

    /**
     * Runnable wrapper so that ExitWithoutGui.exit() runs on the executor thread rather than the
     * request thread.
     */
    class ImmediateShutdown implements Runnable
    {
        public void run()
        {
            new ExitWithoutGui().exit();
        }
    }

    /**
     * Displays the page with the given error
     */
    public String showPage(Request request, Response response, String error)
    {
        return new AdminPage().createPage(error,null,null, null);
    }

    /**
     * Recreate page with any error and info messages once task completed
     */
    public String processTaskCompleted(Request request, Response response)
    {
        try
        {
            // The first argument is the pending remote error message and the second is the info
            // message queued by process.
            return new AdminPage().createPage(SongKong.songKong.getRemoteErrorMsg(), SongKong.songKong.getRemoteInfoMsg(), null, null);
        }
        catch (Throwable e)
        {
            // On failure the error goes to both logs and the reply body is empty.
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.log("songkong:server unable to recreate admin page:" + e.getMessage());
        }
        return "";
    }


}
