/*
 * Runs an undo of earlier changes on the current music folder from the web server. startTask saves
 * the chosen undo location and runs UndoChangesController on a one-thread background executor. It
 * then redirects to the progress page, which calls updateProgress until
 * UndoChangesController.isRemoteCompleted is set. pauseTask, continueTask and cancelTask act on
 * the running task through SongKong and redraw the stored page. createProgress must run before
 * those three, because they render through the page it creates.
 */
package com.bravaza.songkong.server.callback;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.toplevelanalyzer.UndoChangesController;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.UndoChangesReport;
import com.bravaza.songkong.server.CmdRemote;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.server.page.UndoProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.UndoChangesCounters;

import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

public class ServerUndo
{
    /**
     * Replaced each time createProgress runs. The pause, continue and cancel handlers render
     * through it, so they need it set first.
     */
    private UndoProgressPage progressPage;

    private static ServerUndo instance;

    private ServerUndo()
    {
    }

    /**
     * Lazily creates the single instance on first use. Every request handler then shares the same
     * stored progress page.
     */
    public static ServerUndo getInstanceOf()
    {
        if(instance==null)
        {
            instance = new ServerUndo();
        }
        return instance;
    }

    public AbstractProgressPage getProgressPage()
    {
        return progressPage;
    }

    /**
     * A null current folder sends the browser to the home page. A cancel button rebuilds and
     * reloads the start page. A request without start returns an empty body. Otherwise the options
     * are saved and the undo begins in the background. Errors of any kind are logged, and the
     * method returns an empty body without a redirect.
     */
    public String startTask(Request request, Response responser)
    {
        CmdLogger.log("ServerUndo:startTask");
        try
        {
            //Which music folder are we currently getting report for
            Path path = CmdRemote.currentPath;
            if(path==null)
            {
                responser.redirect("/");
                return "";
            }

            //Cancel
            if(request.queryParams("cancel")!=null)
            {
                UserInput.setStickyHelp(request);

                StartPage.recreateIndexPage();
                // The timestamp in the query string gives the start page a fresh URL on every
                // cancel.
                responser.redirect("/?"+new Date().getTime());
                return "";
            }

            if(request.queryParams("start")==null)
            {
                return "";
            }
            UserInput.setStickyHelp(request);

            //Remeber options
            saveOptions(request);

            //Find top level
            FileMapping fileMapping = new FileMapping(path);
            fileMapping.configureBaseFolders(false);

            Task task = new Task(fileMapping);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // The executor is shut down at once. This does not cut short the submitted undo; it
            // only refuses further tasks, so the worker thread ends when the undo finishes.
            executor.submit(task);
            executor.shutdown();
            responser.redirect("/undo.check_progress");
        }
        catch (Throwable e)
        {
            MainWindow.logger.log(Level.SEVERE,e.getMessage(), e);
            CmdLogger.log("songkong:server unable to delete duplicates:"+e.getMessage());
        }
        return "";
    }

    /**
     * Pauses through SongKong and redraws the page with no error or info text.
     */
    public String pauseTask(Request request, Response responser)
    {
        CmdLogger.log("ServerUndo:pauseTask");
        SongKong.pauseTask();
        return progressPage.createPage(null,null,null,null);
    }

    /**
     * Resumes a paused run and redraws the page, with no messages.
     */
    public String continueTask(Request request, Response responser)
    {
        CmdLogger.log("ServerUndo:continueTask");
        SongKong.continueTask();
        return progressPage.createPage(null,null,null,null);
    }

    /**
     * The first call sets the user-cancel flag and stops the task. The next sets the report-cancel
     * flag, so report creation is skipped too. Calls after both flags are set change nothing and
     * repeat the report message.
     */
    public String cancelTask(Request request, Response responser)
    {
        if(!SongKong.getTaskMonitor().isUserCancelled())
        {
            CmdLogger.log("---------------ServerUndo:cancelTask");
            SongKong.getTaskMonitor().setUserCancelled(true);
            SongKong.stopTask();
            return progressPage.createPage(null, null, null, InfoMessage.MSG_UNDO_CHANGES_CANCEL.getMsg());
        }
        else if(!SongKong.getTaskMonitor().isReportCancelled())
        {
            CmdLogger.log("---------------ServerUndo:cancelReportCreation");
            SongKong.getTaskMonitor().setReportCancelled(true);
            return progressPage.createPage(null, null, null, InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg());
        }
        return progressPage.createPage(null, null, null, InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg());
    }
    
    public String createProgress(Request request, Response responser)
    {
        progressPage = new UndoProgressPage();
        return progressPage.createPage(SongKong.songKong.getRemoteErrorMsg(), SongKong.songKong.getRemoteInfoMsg(), null, null);
    }


    /**
     * Each poll either returns progress-bar data built from a fresh UndoChangesCounters, or, once
     * the flag is up, the undo report URL. In the second case the flag is cleared, and the start
     * page, task monitor and counters are reset first, so the next undo begins from zero.
     */
    public String updateProgress(Request request, Response responser)
    {
        if(UndoChangesController.isRemoteCompleted)
        {
            StartPage.recreateIndexPage();
            UndoChangesController.isRemoteCompleted = false;
            SongKong.taskMonitor.reset();
            Counters.resetCounters();
            return UndoChangesReport.getInstance().getReport().getUrl();
        }
        else
        {
            UndoChangesCounters counters = new UndoChangesCounters();
            String ajaxResponse = AbstractProgressPage.updateProgressBars(counters);
            return ajaxResponse;
        }
    }

    protected void saveOptions(Request req)
    {
        //Update preferences
        UserPreferences up = UserPreferences.getInstance();
        // Only the undo location is taken from the form; it is saved before the FileMapping is
        // built.
        up.setUndoLocation(UserInput.getSelectedValue(req, UserOption.UNDO_LOCATION));
        up.saveSettingsAndIgnoreException();
    }

    class Task implements Runnable
    {
        private FileMapping fileMapping;

        public Task(FileMapping fileMapping)
        {
            this.fileMapping =fileMapping;
        }

        /**
         * Do the work in background
         */
        public void run()
        {
            try
            {
                CmdLogger.log(InfoMessage.MSG_REVERT_SONGS.getMsg());
                //Reset counters so values dont carry over from a previous run
                Counters.resetCounters();
                // Counters are reset just before the controller starts, so the progress bars show
                // only this run.
                new UndoChangesController().start(fileMapping);
            }
            catch(Exception ex)
            {
                // If the undo cannot start, the message goes to the remote error list shown by
                // createProgress. The flag is raised so polling stops and returns the report URL.
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                CmdLogger.log("songkong:server unable to start undo:"+ex.getMessage());
                SongKong.songKong.addRemoteErrorMsg(ex.getMessage());
                UndoChangesController.isRemoteCompleted = true;
            }
        }
    }
}
