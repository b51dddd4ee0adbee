/*
 * Runs an exit sequence on a background thread and serves progress pages while it runs. startTask
 * launches Task on a single-thread executor and records the start time, which createProgress and
 * updateProgress use along with CreateDatabaseCounters. The volatile static flags are shared
 * between request threads and the task. Task sets isCompleted once ExitWithoutGui.exit returns.
 * The next updateProgress then clears the flag and returns the done path.
 */
package com.bravaza.songkong.server.callback;

import com.bravaza.songkong.action.ExitWithoutGui;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.EmptyDatabaseProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.CreateDatabaseCounters;

import java.time.LocalDateTime;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

/**
 * Shutdown after current task has finished
 *
 */
public class ServerShutdownGraceful {

    /**
     * Static, so all instances and requests share one state. Volatile, so request threads see the
     * task thread's writes.
     */
    public static volatile boolean isStarted = false;
    public static volatile boolean isCompleted = false;

    /**
     * Set by startTask. If createProgress is called before any start, it passes null.
     */
    private static LocalDateTime startDate;

    /**
     * Start the shutdown in another thread then return the progress page
     */
    public String startTask(Request request, Response response) {
        CmdLogger.log("ServerEmptyDatabase:startTask");
        try {

            Task task = new Task();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(task);
            // shutdown lets the submitted task finish but accepts no more tasks, so the executor's
            // thread ends after this run.
            executor.shutdown();

            startDate = LocalDateTime.now();
            return new EmptyDatabaseProgressPage(startDate).createPage();

        } catch (Throwable e) {
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.log("songkong:server unable to start emptying database:" + e.getMessage());
        }
        return "";
    }

    public String createProgress(Request request, Response response) {
        return new EmptyDatabaseProgressPage(startDate).createPage();
    }

    /**
     * Report progress, or redirect once the task has completed
     */
    public String updateProgress(Request request, Response response) {

        // Returns the done path only once, then resets the flag so later polls show progress
        // again.
        if (isCompleted) {
            SongKong.songKong.addRemoteInfoMsg(InfoMessage.MSG_RECREATE_SUCCESSFUL.getMsg());
            isCompleted = false;
            return "/admin.done";
        } else {
            Counters counters = new CreateDatabaseCounters();
            String ajaxResponse = AbstractProgressPage.updateProgressBars(counters);
            return ajaxResponse;
        }
    }

    class Task implements Runnable {

        public Task() {
        }

        @Override
        public void run() {
            try {
                isStarted = true;
                // If exit throws, isStarted stays true and isCompleted stays false, so
                // updateProgress keeps reporting progress.
                Counters.getCreateDatabase().increment();
                ExitWithoutGui gui = new ExitWithoutGui();
                gui.exit();
                SongKong.refreshProgress(0);
                isCompleted = true;
                isStarted = false;

            } catch (Exception ex) {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                CmdLogger.log("songkong:server unable to empty database:" + ex.getMessage());
            }
        }
    }
}
