/*
 * Runs a status report on the current music folder from the web server. startTask saves the form
 * options and starts the work on a one-thread background executor. createProgress builds the
 * progress page, updateProgress is polled until the work is done, and cancelTask stops the run or
 * its report. The handlers and the background Task share state through static fields:
 * CmdRemote.currentPath, StatusReportController.isRemoteCompleted, Counters and SongKong's task
 * monitor.
 */
package com.bravaza.songkong.server.callback;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.toplevelanalyzer.StatusReportController;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.StatusReport;
import com.bravaza.songkong.server.CmdRemote;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.server.page.StatusReportProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.StatusReportCounters;

import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

public class ServerStatusReport
{
    /**
     * Set only by createProgress. cancelTask and getProgressPage read it, so it is null until the
     * progress page has been built once.
     */
    private StatusReportProgressPage progressPage;

    private static ServerStatusReport instance;

    private ServerStatusReport()
    {
    }

    /**
     * Creates the instance lazily on the first call and returns that same object afterwards, so
     * the stored progress page lasts between requests.
     */
    public static ServerStatusReport getInstanceOf()
    {
        if(instance==null)
        {
            instance = new ServerStatusReport();
        }
        return instance;
    }

    public AbstractProgressPage getProgressPage()
    {
        return progressPage;
    }

    /**
     * With no folder chosen it sends the browser home. On cancel it returns to the rebuilt start
     * page. With neither cancel nor start it returns an empty body and starts nothing. On start it
     * launches the report and redirects to the progress page. A Throwable is logged and an empty
     * body is returned with no redirect.
     */
    public String startTask(Request request, Response responser)
    {
        CmdLogger.log("ServerStatusReport:startTask");
        try
        {
            //Which music folder are we currently getting status report for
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
                // The current time in milliseconds is added as a query string, so each redirect
                // URL differs from the one before.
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
            // Calling shutdown right after submit still lets the queued task run to its end. It
            // only stops the executor from taking new work, so its thread can exit afterwards.
            executor.submit(task);
            executor.shutdown();
            responser.redirect("/statusreport.check_progress");
        }
        catch (Throwable e)
        {
            MainWindow.logger.log(Level.SEVERE,e.getMessage(), e);
            CmdLogger.log("songkong:server unable to delete duplicates:"+e.getMessage());
        }
        return "";
    }

    /**
     * Cancelling is staged by the task monitor flags. The first call marks the user cancel and
     * stops the task. A second call also marks the report as cancelled. Any later call just
     * redraws the page.
     */
    public String cancelTask(Request request, Response responser)
    {
        if(!SongKong.getTaskMonitor().isUserCancelled())
        {
            CmdLogger.log("ServerStatusReport:cancelTask");
            SongKong.getTaskMonitor().setUserCancelled(true);
            SongKong.stopTask();
            return progressPage.createPage(null, null, null, InfoMessage.MSG_CANCEL_STATUS_REPORT.getMsg());
        }
        else if(!SongKong.getTaskMonitor().isReportCancelled())
        {
            CmdLogger.log("ServerStatusReport:cancelReportCreation");
            SongKong.getTaskMonitor().setReportCancelled(true);
            return progressPage.createPage(null, null, null, InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg());
        }
        return progressPage.createPage(null, null, null, InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg());
    }
    
    public String createProgress(Request request, Response responser)
    {
        progressPage = new StatusReportProgressPage();
        return progressPage.createPage(SongKong.songKong.getRemoteErrorMsg(), SongKong.songKong.getRemoteInfoMsg(), null, null);
    }



    /**
     * Polled by the progress page. Once completion is flagged, it rebuilds the start page and
     * clears the flag so a new run starts unflagged. It also resets the monitor and counters, then
     * returns the report URL instead of progress data.
     */
    public String updateProgress(Request request, Response responser)
    {
        if(StatusReportController.isRemoteCompleted)
        {
            StartPage.recreateIndexPage();
            StatusReportController.isRemoteCompleted = false;
            SongKong.taskMonitor.reset();
            Counters.resetCounters();
            return StatusReport.getInstance().getReport().getUrl();
        }
        else
        {
            StatusReportCounters counters = new StatusReportCounters();
            String ajaxResponse = AbstractProgressPage.updateProgressBars(counters);
            return ajaxResponse;
        }
    }

    protected void saveOptions(Request req)
    {
        //Update preferences
        UserPreferences up = UserPreferences.getInstance();
        // Copies the chosen completeness fields and the minimum artwork width from the form into
        // the preferences, then saves them before the task is built.
        up.setFieldsCompleteness(UserInput.getMultiValueSelect(req,"completeness_select"));
        up.setMaxArtworkCompletenessMinWidth(UserInput.getIntValue(req,UserOption.ARTWORK_COMPLETENESS_MIN_WIDTH));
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
                CmdLogger.log(InfoMessage.MSG_START_STATUS_REPORT.getMsg());
                //Reset counters so values dont carry over from a previous run
                Counters.resetCounters();
                new StatusReportController().start(fileMapping);
            }
            catch(Exception ex)
            {
                // On failure the error is queued for the remote pages and the completion flag is
                // set, so polling ends with the report URL. On a normal return this task leaves
                // the flag untouched.
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                CmdLogger.log("songkong:server unable to start status report:"+ex.getMessage());
                SongKong.songKong.addRemoteErrorMsg(ex.getMessage());
                StatusReportController.isRemoteCompleted = true;
            }
        }
    }
}
