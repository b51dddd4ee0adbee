/*
 * Watches the current music folder and fixes songs from the web server, reusing the ServerFixSongs
 * request flow with its own handlers. startTask builds the FileMapping with configureFileMapping
 * and runs WatchSongsController on a background executor kept in a field. That lets cancelTask
 * interrupt it. updateProgress is polled until WatchSongsController.isRemoteCompleted is set,
 * which the background Task does in every outcome. pauseTask, continueTask and cancelTask render
 * through the page built by createProgress, so that page must exist first.
 */
package com.bravaza.songkong.server.callback;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.toplevelanalyzer.WatchSongsController;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.WatchSongsReport;
import com.bravaza.songkong.server.CmdRemote;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.server.page.WatchSongsProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.FixSongsCounters;

import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

public class ServerWatchSongs extends ServerFixSongs
{
    /**
     * Holds the page from the latest createProgress call. The pause, continue and cancel handlers
     * draw through it.
     */
    private WatchSongsProgressPage progressPage;

    private static ServerWatchSongs instance;

    /**
     * Kept after startTask so cancelTask can shut the executor down immediately. It stays null
     * until the first start.
     */
    private ExecutorService es;
    private ServerWatchSongs()
    {
    }

    /**
     * Lazy single instance, so the executor and progress page stored here are shared by every
     * request.
     */
    public static ServerWatchSongs getInstanceOf()
    {
        if(instance==null)
        {
            instance = new ServerWatchSongs();
        }
        return instance;
    }

    public AbstractProgressPage getProgressPage()
    {
        return progressPage;
    }

    /**
     * Handles the watch form. A null folder goes home, cancel returns to the rebuilt start page,
     * and a request without start does nothing. On start the options are saved, the watch is
     * launched and the browser goes to the progress page. Failures are logged and leave the
     * response as an empty body.
     */
    @Override
    public String startTask(Request request, Response responser)
    {
        CmdLogger.log("ServerWatchSongs:startTask");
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
                // The millisecond timestamp in the query makes the start page URL unique on each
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

            // The FileMapping is built from the request and the folder before the task is queued.
            Task task = new Task(configureFileMapping(request, path));
            es = Executors.newSingleThreadExecutor();
            es.submit(task);
            // shutdown lets the submitted watch keep running while the executor accepts nothing
            // more. cancelTask later uses shutdownNow on this same field.
            es.shutdown();
            responser.redirect("/watchsongs.check_progress");
        }
        catch (Throwable e)
        {
            MainWindow.logger.log(Level.SEVERE,e.getMessage(), e);
            CmdLogger.log("songkong:server unable to start task:"+e.getMessage());
        }
        return "";
    }



    @Override
    public String pauseTask(Request request, Response responser)
    {
        CmdLogger.log("ServerWatchSongs:pauseTask");
        SongKong.pauseTask();
        return progressPage.createPage(null,null,null,null);
    }

    @Override
    public String continueTask(Request request, Response responser)
    {
        CmdLogger.log("ServerWatchSongs:continueTask");
        SongKong.continueTask();
        return progressPage.createPage(null,null,null,null);
    }


    /**
     * The first call sets the user-cancel flag, stops the task and calls shutdownNow, which
     * interrupts the running worker and drops anything still queued. A second call sets the
     * report-cancel flag. Later calls only redraw the page. The page after the first cancel shows
     * the watch-complete message.
     */
    @Override
    public String cancelTask(Request request, Response responser)
    {
        if(!SongKong.getTaskMonitor().isUserCancelled())
        {
            CmdLogger.log("---------------ServerWatchSongs:cancelTask");
            SongKong.getTaskMonitor().setUserCancelled(true);
            SongKong.stopTask();
            if(es!=null)
            {
                es.shutdownNow();
            }
            return progressPage.createPage(null, null, null, InfoMessage.MSG_WATCH_SONGS_COMPLETE.getMsg());
        }
        else if(!SongKong.getTaskMonitor().isReportCancelled())
        {
            CmdLogger.log("---------------ServerWatchSongs:cancelReportCreation");
            SongKong.getTaskMonitor().setReportCancelled(true);
            return progressPage.createPage(null, null, null, InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg());
        }
        return progressPage.createPage(null, null, null, InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg());
    }


    @Override
    public String createProgress(Request request, Response responser)
    {
        progressPage = new WatchSongsProgressPage();
        return progressPage.createPage(SongKong.songKong.getRemoteErrorMsg(), SongKong.songKong.getRemoteInfoMsg(), null, null);
    }


    @Override
    public String updateProgress(Request request, Response responser)
    {
        // The completion flag is not cleared in this branch. Every later poll takes this branch
        // again, resetting the monitor and counters each time and returning the same report URL.
        if(WatchSongsController.isRemoteCompleted)
        {
            StartPage.recreateIndexPage();
            SongKong.taskMonitor.reset();
            Counters.resetCounters();
            MainWindow.logger.severe("Returning:"+ WatchSongsReport.getInstance().getReport().getUrl());
            return WatchSongsReport.getInstance().getReport().getUrl();
        }
        else
        {
            // Progress is read through FixSongsCounters, the same counters the fix-songs pages
            // use.
            FixSongsCounters fsc = new FixSongsCounters();
            String ajaxResponse = AbstractProgressPage.updateProgressBars(fsc);
            // These two config-level log lines record the loaded and done counts along with the
            // done bar's indeterminate state on each poll.
            MainWindow.logger.config("Loaded:"+Counters.getFileLoaded().getCounter().get()+":"+Counters.getDone().getBar().isIndeterminate());
            MainWindow.logger.config("Done:"+Counters.getDone().getCounter().get()+":"+Counters.getDone().getBar().isIndeterminate());
            return ajaxResponse;
        }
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
                // The preview status is checked before the preference is read, so the start
                // message logged below matches the mode the watch will use.
                WatchSongsController.checkPreviewStatus();

                if(UserPreferences.getInstance().isPreview())
                {
                    CmdLogger.log(InfoMessage.MSG_START_WATCH_PREVIEW.getMsg());
                }
                else
                {
                    CmdLogger.log(InfoMessage.MSG_START_WATCH_FOLDER.getMsg());
                }

                //Reset counters so values dont carry over from a previous run
                Counters.resetCounters();
                new WatchSongsController().start(fileMapping);
            }
            catch (Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE,ex.getMessage(), ex);
                CmdLogger.log("songkong:server unable to start task:"+ex.getMessage());
                // The exception class is included with the message, so an error with a null
                // message still shows something useful on the progress page.
                SongKong.songKong.addRemoteErrorMsg(ex.getClass() + ":" + ex.getMessage());
            }
            finally
            {
                // Set in finally, so polling ends whether the watch returns normally or throws.
                WatchSongsController.isRemoteCompleted = true;
            }
        }
    }
}
