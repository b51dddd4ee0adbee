/*
 * A fixed-size thread pool that puts a watchdog timer on each task it runs, so that stuck tasks
 * are cancelled. When a task starts, beforeExecute schedules a TimeoutTask on a single-threaded
 * scheduler and records the timer in runningTasks, keyed by the task. When the task ends,
 * afterExecute removes the timer and cancels it. If the timer fires first, TimeoutTask asks a
 * CancelableTask to cancel itself and records a warning with the worker's stack trace. Only when
 * that trace shows similarity computation or FileFilters work does it interrupt the worker, wait
 * ten seconds, and then stop the thread if the same task is still running.
 */
package com.bravaza.songkong.analyse.analyser.analyserservice;

import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.analyse.analyser.task.DiscogsSongGroupMatcher;
import com.bravaza.songkong.analyse.analyser.task.DiscogsSongMatcher;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzMetadataMatcher;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzSongGroupMatcher;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzSongMatcher;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzUpdateSongAlreadyMatched;
import com.bravaza.songkong.analyse.analyser.task.SongPrematcherMatcher;
import com.bravaza.songkong.analyse.analyser.task.StartMatcher;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SongKongThreadFactory;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Thread Pool Executor that includes a timeout mechanism so that tasks do not run forever
 */
public class TimeoutThreadPoolExecutor extends ThreadPoolExecutor {
    public long getTimeout() {
        return timeout;
    }

    public TimeUnit getTimeoutUnit() {
        return timeoutUnit;
    }

    /**
     * A value of zero or below turns the watchdog off, because beforeExecute only schedules a
     * timer when timeout > 0.
     */
    private final long timeout;

    private final TimeUnit timeoutUnit;

    /**
     * Every timer runs on this one thread, so timeouts fire one at a time. A TimeoutTask sleeping
     * for WAIT_BEFORE_STOP delays any other timeout that falls due meanwhile.
     */
    private final ScheduledExecutorService timeoutExecutor =
        Executors.newSingleThreadScheduledExecutor();

    /**
     * Keyed by the same Runnable object that beforeExecute and afterExecute receive, so the remove
     * in afterExecute finds its entry. While the key is present, TimeoutTask knows the timed-out
     * task has not finished.
     */
    private final ConcurrentMap<Runnable, ScheduledFuture> runningTasks =
        new ConcurrentHashMap<Runnable, ScheduledFuture>();

    /**
     * In milliseconds: 1000 * 10 = 10,000 ms, or ten seconds, between the interrupt and the forced
     * stop.
     */
    private static final int WAIT_BEFORE_STOP = 1000 * 10;

    /**
     * Core and maximum size are both workerSize, so the pool stays fixed. With CallerRunsPolicy, a
     * task that finds the queue full runs directly on the submitting thread, which bypasses
     * beforeExecute and afterExecute, so that task gets no timer.
     */
    public TimeoutThreadPoolExecutor(
        int workerSize, ThreadFactory threadFactory, LinkedBlockingQueue<Runnable> queue, long timeout, TimeUnit timeoutUnit) {
        super(workerSize, workerSize, 0L, TimeUnit.MILLISECONDS,
            queue,
            threadFactory,
            new ThreadPoolExecutor.CallerRunsPolicy());
        this.timeout=timeout;
        this.timeoutUnit=timeoutUnit;
    }


    /**
     * Same fixed-size pool, but the caller chooses what happens when the queue is full.
     */
    public TimeoutThreadPoolExecutor(
        int workerSize, ThreadFactory threadFactory, LinkedBlockingQueue<Runnable> queue,
        RejectedExecutionHandler rejectedExecutionHandler, long timeout, TimeUnit timeoutUnit) {
        super(workerSize, workerSize, 0L, TimeUnit.MILLISECONDS,
            queue,
            threadFactory,
            rejectedExecutionHandler);
        this.timeout=timeout;
        this.timeoutUnit=timeoutUnit;
    }

    /**
     * Also stops the timeout scheduler
     */
    @Override
    public List<Runnable> shutdownNow()
    {
        // Stopping the scheduler discards pending timers, so no TimeoutTask fires while the
        // workers are being interrupted.
        timeoutExecutor.shutdownNow();
        return super.shutdownNow();
    }

    @Override
    public<T> FutureCallable<T> newTaskFor(final Callable<T> callable)
    {
        // submit(Callable) passes through here, so such tasks reach beforeExecute as
        // FutureCallable, and TimeoutTask can recover the Callable from them. Tasks given to
        // execute or submit(Runnable) are not wrapped, so their TimeoutTask has no callable and
        // takes no action.
        return new FutureCallable<T>(callable);
    }

    /**
     * Set timer
     *
     * @param thread
     * @param runnable
     */
    @Override
    protected void beforeExecute(Thread thread, Runnable runnable) {
        SongKong.checkIn();
        if (timeout > 0) {
            // The timer starts when a worker picks up the task, not when it is queued. With a
            // 30-minute timeout, it fires 30 minutes after the task starts running.
            final ScheduledFuture<?> f = timeoutExecutor.schedule(
                new TimeoutTask(thread, runnable), timeout, timeoutUnit);
            runningTasks.put(runnable, f);
        }
    }

    /**
     * Remove cancellable task
     * 
     * @param runnable
     * @param throwable
     */
    @Override
    protected void afterExecute(Runnable runnable, Throwable throwable) {
        // Runs for every task, including when no timer was scheduled, in which case remove returns
        // null. Removing the entry also makes a TimeoutTask that is already running see
        // containsKey as false, so it will not stop a thread that has finished this task.
        ScheduledFuture f = runningTasks.remove(runnable);
        if (f != null) {
            f.cancel(false);
        }

    }

    @Override
    protected void terminated(){
        // Called once the pool has terminated. Each finished task has already passed through
        // afterExecute, so shutting down the scheduler only lets its thread end. The cast assumes
        // the pool was built with a SongKongThreadFactory; any other factory makes it throw
        // ClassCastException.
        MainWindow.logger.severe("---Terminated:"+((SongKongThreadFactory)getThreadFactory()).getName());
        timeoutExecutor.shutdown();
    }

    @Override
    public void shutdown(){
        MainWindow.logger.severe("---Shutdown:"+((SongKongThreadFactory)getThreadFactory()).getName());
        MainWindow.userInfoLogger.severe("---Shutdown:"+((SongKongThreadFactory)getThreadFactory()).getName());
        // Logs the calling thread's full stack so the log shows which code requested the shutdown.
        StackTraceElement[] stackTrace=Thread.currentThread().getStackTrace();
        for(StackTraceElement ste:stackTrace)
        {
            MainWindow.logger.log(Level.SEVERE,ste.toString());
        }
        super.shutdown();
    }

    /**
     * Cancels task after timeout and tries to kill it entirely
     */
    class TimeoutTask implements Runnable {
        /**
         * The worker thread that was running the task when its timer was set, inspected and
         * possibly interrupted or stopped later.
         */
        private final Thread thread;
        private final Runnable runnable;
        /**
         * Left null unless the task was wrapped by newTaskFor, and every action in run is skipped
         * when it is null.
         */
        private Callable callable;

        public TimeoutTask(Thread thread, Runnable runnable) {
            this.thread = thread;
            this.runnable = runnable;
            if(runnable instanceof FutureCallable)
            {
                callable = ((FutureCallable)runnable).getCallable();
            }
        }

        /**
         * Runs on the scheduler thread once the timeout has elapsed while the task is still
         * running.
         */
        public void run() {
            String msg="";
            if(callable!=null) {
                //Useful additional info
                if(callable instanceof StartMatcher) {
                    // Class.toString gives "class " plus the class name, so msg becomes, for
                    // example, "class …StartMatcher:KEY". The final branch uses getName, which has
                    // no such prefix.
                    msg = callable.getClass()+":"+((StartMatcher) callable).getSongGroup().getShortKey();
                } else if(callable instanceof SongPrematcherMatcher) {
                    msg = callable.getClass()+":"+((SongPrematcherMatcher) callable).getSongGroup().getShortKey();
                } else if(callable instanceof MusicBrainzSongGroupMatcher) {
                    msg = callable.getClass()+":"+((MusicBrainzSongGroupMatcher) callable).getSongGroup().getShortKey();
                } else if(callable instanceof MusicBrainzMetadataMatcher) {
                    msg = callable.getClass()+":"+((MusicBrainzMetadataMatcher) callable).getSongGroup().getShortKey();
                } else if(callable instanceof MusicBrainzUpdateSongAlreadyMatched) {
                    msg = callable.getClass()+":"+((MusicBrainzUpdateSongAlreadyMatched) callable).getSongGroup().getShortKey();
                } else if(callable instanceof DiscogsSongGroupMatcher) {
                    msg = callable.getClass()+":"+((DiscogsSongGroupMatcher) callable).getSongGroup().getShortKey();
                } else if(callable instanceof MusicBrainzSongMatcher) {
                    msg = callable.getClass()+":"+((MusicBrainzSongMatcher) callable).getSongGroup().getShortKey();
                } else if(callable instanceof DiscogsSongMatcher) {
                    msg = callable.getClass()+":"+((DiscogsSongMatcher) callable).getSongGroup().getShortKey();
                } else if(callable instanceof SongSaver) {
                    msg = callable.getClass()+":"+((SongSaver) callable).getCancellationName();
                }
                //Otherwise just class name
                else
                {
                    msg=callable.getClass().getName();
                }
            }

            // Callables that are not CancelableTask only get a description built, and are never
            // flagged, interrupted or stopped.
            if (callable != null && callable instanceof CancelableTask) {
                // Strips the "class " prefix from Class.toString, turning "class …SongSaver:x"
                // into "…SongSaver:x".
                msg=msg.replaceFirst("^class ","");
                MainWindow.logger.warning("+++Cancelling "+msg+" task because taking too long");
                ((CancelableTask) callable).setCancelTask(true);
                // A snapshot of the worker's stack taken now. If the worker has already finished,
                // it can be empty, which is why the checks below require length > 0.
                StackTraceElement[] stackTrace = thread.getStackTrace();
                Errors.addWarning(InfoMessage.MSG_TASK_CANCELLED_TOO_LONG.getMsg(msg),stackTrace);
                // The error counter rises once here, once more if the worker is interrupted and
                // once more if it is stopped, so one task can add up to three.
                Counters.getErrors().increment();

                if(stackTrace.length>0)
                {
                    //Check whether the task is stuck computing a similarity matrix
                    boolean isLargeMatrixProblem = false;
                    // A substring match on each frame's class name; any single matching frame is
                    // enough.
                    for (int i = 0; i < stackTrace.length; i++) {
                        if (stackTrace[i].getClassName().contains("CosineSimilarity")) {
                            isLargeMatrixProblem = true;
                            break;
                        }
                    }

                    boolean isRemoteFolderRead=false;
                    for (int i = 0; i < stackTrace.length; i++) {
                        if (stackTrace[i].getClassName().contains("com.bravaza.songkong.fileloader.FileFilters")) {
                            isRemoteFolderRead = true;
                            break;
                        }
                    }

                    //Forcibly stop ONLY if large matrix or reading from folder
                    if(isLargeMatrixProblem||isRemoteFolderRead){
                        Counters.getErrors().increment();
                        MainWindow.logger.warning("+++Interrupting "+msg+" task because taking too long");
                        // The interrupt happens first so the task can react to it; the sleep then
                        // gives it WAIT_BEFORE_STOP before the forced stop is considered.
                        thread.interrupt();
                        try {
                            Thread.sleep(WAIT_BEFORE_STOP);
                        } catch(InterruptedException ie) {
                            // If the scheduler itself is shut down during the sleep, the wait ends
                            // early and the liveness check below runs at once.
                            MainWindow.logger.warning("+++Interrupted TimeoutTask "+msg+" task because taking too long");
                        }
                        try {
                            // Both conditions must hold: the thread exists and runningTasks still
                            // holds this task, meaning afterExecute has not run for it.
                            if (thread.isAlive() && runningTasks.containsKey(runnable)) {
                                Counters.getErrors().increment();
                                MainWindow.logger.warning("+++Stopping thread task:" + msg);
                                thread.stop();
                            }
                        } catch (ThreadDeath e){
                            MainWindow.logger.warning("+++Thread died:"+msg);
                        }
                    }
                }
            }
        }
    }
}
