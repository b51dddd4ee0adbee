/*
 * Runs tasks on a fixed-size pool and, when timeout is above zero, schedules a TimeoutTask on a
 * separate single-thread scheduler just before each task starts, cancelling it in afterExecute
 * when the task ends. The runningTasks map links each running Runnable to its scheduled timeout,
 * and its presence tells a firing TimeoutTask that the work has still not finished. newTaskFor
 * wraps every submitted Callable in a FutureCallable so that the timeout can reach the original
 * callable. On timeout a CancelableTask is flagged as cancelled and a warning is recorded; only
 * when the worker's stack shows CosineSimilarity or FileFilters code is the thread interrupted,
 * and then stopped if it is still running the same task 10 seconds later.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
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
 * Extension of <tt>ThreadPoolExecutor</tt> that provides a new fucntonality.
 * <tt>TimeoutThreadPoolExecutor</tt> differs from <tt>ThreadPoolExecutor</tt>
 * in a point that tasks run by <tt>TimeoutThreadPoolExecutor</tt> are cancelled
 * if they don't finish their job in specified timeout.
 * <p/>
 * Note: Returned Future objects will not compute if the threads stopped meanwhile.
 */
public class TimeoutThreadPoolExecutor extends ThreadPoolExecutor {

    private final long timeout;

    private final TimeUnit timeoutUnit;

    /**
     * One scheduler thread runs every timeout task in turn, so a timeout task sleeping for
     * WAIT_BEFORE_STOP delays any other timeout due in that time.
     */
    private final ScheduledExecutorService timeoutExecutor = Executors.newSingleThreadScheduledExecutor();

    /*
     * Contains the timeout of each running task mapped by task.
     * This is used to clean up after tasks are completed successfully.
     */
    private final ConcurrentMap<Runnable, ScheduledFuture> runningTasks = new ConcurrentHashMap<Runnable, ScheduledFuture>();

    public long getTimeout() {
        return timeout;
    }

    public TimeUnit getTimeoutUnit() {
        return timeoutUnit;
    }


    /**
     * Construct a new <tt>TimeoutThreadPoolExecutor</tt> object.
     *
     * @param workerSize    Number of worker threads.
     * @param threadFactory Thread factory
     * @param queue         Queue
     * @param timeout       Length of the timeout after which tasks will be cancelled.
     * @param timeoutUnit   Unit of the timeout. For example : "TimeUnit.SECONDS".
     */
    public TimeoutThreadPoolExecutor(int workerSize, ThreadFactory threadFactory, LinkedBlockingQueue<Runnable> queue, long timeout, TimeUnit timeoutUnit) {
        // Core and maximum sizes are equal, so the keep-alive of 0 has no effect. CallerRunsPolicy
        // runs a rejected task on the submitting thread once the bounded queue is full, and such a
        // task gets no timeout because beforeExecute is not called for it.
        super(workerSize, workerSize, 0, TimeUnit.MILLISECONDS, queue, threadFactory, new CallerRunsPolicy());
        this.timeout = timeout;
        this.timeoutUnit = timeoutUnit;
    }

    public TimeoutThreadPoolExecutor(int workerSize, ThreadFactory threadFactory, LinkedBlockingQueue<Runnable> queue, RejectedExecutionHandler reh, long timeout, TimeUnit timeoutUnit) {
        super(workerSize, workerSize, 0, TimeUnit.MILLISECONDS, queue, threadFactory, reh);
        this.timeout = timeout;
        this.timeoutUnit = timeoutUnit;
    }


    @Override
    public List<Runnable> shutdownNow() {

        // Stopping the scheduler first keeps pending timeout tasks from firing against workers
        // that are being torn down.
        timeoutExecutor.shutdownNow();
        return super.shutdownNow();
    }

    @Override
    public <T> FutureCallable<T> newTaskFor(Callable<T> callable) {
        // The wrapper exposes the original callable through getCallable, which TimeoutTask needs
        // to cancel it and to name it in log messages.
        return new FutureCallable<T>(callable);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        SongKong.checkIn();
        // A timeout of zero or less turns off timeouts for every task.
        if (timeout > 0) {
            // The key is the Runnable handed to the pool, which for a submitted Callable is the
            // FutureCallable from newTaskFor.
            ScheduledFuture<?> scheduled = timeoutExecutor.schedule(new TimeoutTask(t, r), timeout, timeoutUnit);
            runningTasks.put(r, scheduled);
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        // Removing the entry before cancelling means a timeout task that is already running will
        // see containsKey as false and will not stop the thread; cancel(false) does not interrupt
        // a timeout task that has already started.
        ScheduledFuture timeoutTask = runningTasks.remove(r);
        if (timeoutTask != null) {
            timeoutTask.cancel(false);
        }
    }

    @Override
    protected void terminated() {
        // The cast requires the pool to be built with a SongKongThreadFactory; any other factory
        // would cause a ClassCastException here.
        MainWindow.logger.severe("---Terminated:" + ((SongKongThreadFactory)this.getThreadFactory()).getName());
        timeoutExecutor.shutdown();
    }

    //Some other object has called this
    @Override
    public void shutdown() {
        MainWindow.logger.severe("---Shutdown:" + ((SongKongThreadFactory)this.getThreadFactory()).getName());
        MainWindow.userInfoLogger.severe("---Shutdown:" + ((SongKongThreadFactory)this.getThreadFactory()).getName());
        // The current stack trace is logged so the log shows which caller started the shutdown.
        StackTraceElement[] stackTrace =Thread.currentThread().getStackTrace();
        for(StackTraceElement ste: stackTrace)
        {
            MainWindow.logger.log(Level.SEVERE,ste.toString());
        }
        super.shutdown();
    }


    class TimeoutTask implements Runnable {
        private final Thread thread;
        private final Runnable task;
        private Callable callable;


        /**
         * 10000 ms gives an interrupted worker 10 s to finish before it is stopped.
         */
        private final static int WAIT_BEFORE_STOP = 10000;

        /**
         * Construct a new <tt>TimeoutTask</tt> object.
         *
         * @param thread
         * @param task
         */
        public TimeoutTask(Thread thread, Runnable task) {
            this.thread = thread;
            this.task = task;
            // Only tasks wrapped by newTaskFor carry a callable; for a plain Runnable, callable
            // stays null and run() does nothing.
            if (task instanceof FutureCallable) {
                this.callable = ((FutureCallable) task).getCallable();
            }
        }

        @Override
        public void run() {
            String msg="";
            // Builds a label from the class and the group key, for example "class
            // ...StartMatcher:" plus the short key; the "class " prefix is stripped below. Unknown
            // types fall back to the bare class name.
            if(callable!=null){
                if(callable instanceof StartMatcher){
                    msg=callable.getClass()+":"+((StartMatcher)callable).getSongGroup().getShortKey();
                }
                else if(callable instanceof SongPrematcherMatcher){
                    msg=callable.getClass()+":"+((SongPrematcherMatcher)callable).getSongGroup().getShortKey();
                }
                else if(callable instanceof MusicBrainzSongGroupMatcher){
                    msg=callable.getClass()+":"+((MusicBrainzSongGroupMatcher)callable).getSongGroup().getShortKey();
                }
                else if(callable instanceof MusicBrainzMetadataMatcher){
                    msg=callable.getClass()+":"+((MusicBrainzMetadataMatcher)callable).getSongGroup().getShortKey();
                }
                else if(callable instanceof MusicBrainzUpdateSongAlreadyMatched){
                    msg=callable.getClass()+":"+((MusicBrainzUpdateSongAlreadyMatched)callable).getSongGroup().getShortKey();
                } else if(callable instanceof DiscogsSongGroupMatcher){
                    msg=callable.getClass()+":"+((DiscogsSongGroupMatcher)callable).getSongGroup().getShortKey();
                } else if(callable instanceof MusicBrainzSongMatcher){
                    msg=callable.getClass()+":"+((MusicBrainzSongMatcher)callable).getSongGroup().getShortKey();
                } else if(callable instanceof DiscogsSongMatcher){
                    msg=callable.getClass()+":"+((DiscogsSongMatcher)callable).getSongGroup().getShortKey();
                }
                else if(callable instanceof SongSaver){
                    msg=callable.getClass()+":"+((SongSaver)callable).getCancellationName();
                }
                else{
                    msg=callable.getClass().getName();
                }
            }

            // Callables that are not a CancelableTask get no action at all when their time runs
            // out.
            if (callable != null && callable instanceof CancelableTask) {
                if(msg!=null) {
                    msg = msg.replaceFirst("^class ", "");
                }
                MainWindow.logger.warning("+++Cancelling " + msg + " task because taking too long");

                //This will ensure it doesnt do any more work
                ((CancelableTask) callable).setCancelTask(true);
                //Only interrupt the thread if stuck in matrix processing or reading remote folders
                StackTraceElement[] stackTrace =thread.getStackTrace();
                // The warning and the error count are recorded on every timeout of a cancelable
                // task, even when the thread is not interrupted.
                Errors.addWarning(InfoMessage.MSG_TASK_CANCELLED_TOO_LONG.getMsg(msg), stackTrace);
                Counters.getErrors().getCounter().incrementAndGet();
                // The stack trace can be empty if the worker thread has already ended, and in that
                // case no interrupt is attempted.
                if(stackTrace.length>0) {
                    boolean isLargeMatrixProblem = false;
                    for (int i = 0; i < stackTrace.length; i++) {
                        if (stackTrace[i].getClassName().contains("CosineSimilarity")) {
                            isLargeMatrixProblem = true;
                            break;
                        }
                    }
                    boolean isRemoteFolderRead = false;
                    for (int i = 0; i < stackTrace.length; i++) {
                        if (stackTrace[i].getClassName().contains("com.bravaza.songkong.fileloader.FileFilters")){
                            isRemoteFolderRead = true;
                            break;
                        }
                    }
                    // In all other cases the task is only flagged as cancelled and left to notice
                    // the flag by itself.
                    if(isLargeMatrixProblem||isRemoteFolderRead) {
                        MainWindow.logger.warning("+++Interrupting " + msg + " task because taking too long");
                        thread.interrupt();
                        try {
                            // This sleep blocks the single scheduler thread for the whole wait.
                            Thread.sleep(WAIT_BEFORE_STOP);
                        } catch (InterruptedException ie) {
                            MainWindow.logger.warning("+++Interrupted TimeoutTask " + msg + " task because taking too long");
                        }

                        // runningTasks still holds the task only while afterExecute has not run
                        // for it, so a task that finished during the wait is left alone;
                        // Thread.stop makes the worker throw ThreadDeath.
                        try {
                            //Ensure has stopped within 10s
                            if (thread.isAlive() && runningTasks.containsKey(task)) {
                                MainWindow.logger.warning("+++Stopping thread task:" + msg);
                                thread.stop();
                            }
                        } catch (java.lang.ThreadDeath e) {
                            //It will have done, no more processing so can just ignore
                            MainWindow.logger.warning("+++Thread died:" + msg);
                        }
                    }
                }
            }
        }
    }
}
