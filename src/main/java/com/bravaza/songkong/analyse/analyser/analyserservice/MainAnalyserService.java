/*
 * Runs the analysis pipeline on a timeout-aware fixed pool and counts every submitted task, so a
 * waiting thread can learn when all work is finished. submit and submitFromFolderLoader raise
 * pendingItems, and workDone lowers it, so workDone must run once per task for the count to reach
 * zero. Once setSongLoaderCompleted has been called and the count hits zero, the latch opens and
 * awaitCompletionOfSongsLoadedAndAllTasksCompleted returns. The static field set by create holds a
 * single instance. Tasks rejected because the queue is full run on the submitting thread, and each
 * step is logged with queue size and counter values.
 */
package com.bravaza.songkong.analyse.analyser.analyserservice;

import com.bravaza.songkong.analyse.analyser.task.DiscogsMultiFolderSongGroupMatcher;
import com.bravaza.songkong.analyse.analyser.task.DiscogsSongGroupMatcher;
import com.bravaza.songkong.analyse.analyser.task.DiscogsSongMatcher;
import com.bravaza.songkong.analyse.analyser.task.DiscogsUpdateSongGroup;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzMetadataMatcher;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzSongGroupMatcher;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzSongMatcher;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzUpdateSongAlreadyMatched;
import com.bravaza.songkong.analyse.analyser.task.NaimMatcher;
import com.bravaza.songkong.analyse.analyser.task.SongPrematcherMatcher;
import com.bravaza.songkong.analyse.analyser.task.StartMatcher;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.logging.StandardLogging;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SongKongThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Main worker pool. Tracks pending work so that the latch is released once the song loader has
 * completed and no items remain.
 */
public class MainAnalyserService extends AnalyserService
{
    private final AtomicInteger pendingItems = new AtomicInteger(0);        //Can be used to know when all work is done
    private final AtomicInteger totalStarted = new AtomicInteger(0);   //Used for reporting
    private final AtomicInteger totalDone = new AtomicInteger(0);   //Used for reporting
    /**
     * Number of rejected tasks currently running on submitting threads.
     */
    private final AtomicInteger localRun = new AtomicInteger(0);   //Used for reporting
    /**
     * Count of one. It opens on the last workDone after the song loader completes, on song loader
     * completion when no items remain, or on closeLatch. A further countDown has no effect.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    protected static final int TIMEOUT_PER_TASK = 60; //Timeout for each task, in minutes
    /**
     * Set by create here and by subclass create methods; null until one of them runs.
     */
    protected static MainAnalyserService mas;

    public static MainAnalyserService getInstanceOf()
    {
        // Returns whichever instance the last create call stored, or null if none has run.
        return mas;
    }

    /**
     * Volatile, so a value set by the loader thread is seen by worker threads calling workDone.
     */
    private volatile boolean songLoaderCompleted=false;

    public static MainAnalyserService create(String threadGroup)
    {
        mas = new MainAnalyserService(threadGroup);
        return mas;
    }

    public MainAnalyserService(String threadGroup)
    {
        super(threadGroup);
        initExecutorService();
    }

    protected void initExecutorService()
    {
        // Zero selects automatic sizing; any other value is used unchanged, skipping the heap cap
        // and the minimum.
        int workerSize = GeneralPreferences.getInstance().getWorkers();

        if (workerSize == 0)
        {
            workerSize = Runtime.getRuntime().availableProcessors();      //Automatic, limited by available heap

            long heap = Runtime.getRuntime().maxMemory();
            // Example: a 4096 MB max heap gives 2457 MB, which at 50 MB per worker allows 49
            // workers, so an 8-processor machine keeps 8. A 256 MB heap gives 153 MB, which allows
            // 3.
            long cacheAvailableMb = (long) ((((double)heap) * 0.6)/(1024.0*1024.0)) ;
            long workerSizeMb = 50;
            int maxWorkersAllowed = (int) (cacheAvailableMb  / workerSizeMb);
            if(workerSize > maxWorkersAllowed)
            {
                workerSize = maxWorkersAllowed;
            }

            // Applied after the heap cap, so the floor wins: a heap too small for two 50 MB
            // workers still gets two.
            if (workerSize < MIN_NUMBER_OF_WORKER_THREADS)
            {
                workerSize = MIN_NUMBER_OF_WORKER_THREADS;
            }
        }
        MainWindow.userInfoLogger.severe("Workers Configuration:" + workerSize);

        this.executorService = new TimeoutThreadPoolExecutor(workerSize
                , new SongKongThreadFactory(threadGroup)
                , new LinkedBlockingQueue<Runnable>(getBoundedSize())
                , new EnsureIncreaseCountIfRunOnCallingThread()
                , TIMEOUT_PER_TASK
                , TimeUnit.MINUTES);

        //Pre-start all threads
        ((TimeoutThreadPoolExecutor)executorService).prestartAllCoreThreads();
    }

    /**
     * Runs a rejected task on the calling thread, counting it as a local run and logging before and after
     */
    class EnsureIncreaseCountIfRunOnCallingThread implements RejectedExecutionHandler
    {
        public EnsureIncreaseCountIfRunOnCallingThread()
        {
        }

        public void rejectedExecution(Runnable r, ThreadPoolExecutor e)
        {
            // When the executor is shut down, the task is dropped without running or being logged.
            if (!e.isShutdown())
            {
                try
                {
                    // The cast reaches the wrapped Callable; a runnable of any other type throws
                    // ClassCastException before r.run, so the catch below logs it and the task
                    // does not run.
                    String calledTaskDetails = getCalledTaskDetails(((FutureCallable)r).getCallable());
                    String msg = String.format(">>SubmittedLocally:%s:ExecutorQueued:%d:Active:%d:Local:%d:PendingItems:%d:totalSubmitted:%d:totalDone:%s"
                            , calledTaskDetails
                            , e.getQueue ().size()
                            , e.getActiveCount()
                            , localRun.get()
                            , pendingItems.get()
                            , totalStarted.get()
                            , totalDone.get());
                    StandardLogging.processLogger.severe(msg);


                    localRun.incrementAndGet();
                    // Runs on the submitting thread, so submit blocks its caller for the whole
                    // task; this throttles producers while the queue is full.
                    r.run();
                    localRun.decrementAndGet();

                    msg = String.format(">>CompletedLocally:%s:ExecutorQueued:%d:Active:%d:Local:%d:PendingItems:%d:totalSubmitted:%d:totalDone:%s"
                            , calledTaskDetails
                            , e.getQueue ().size()
                            , e.getActiveCount()
                            ,localRun.get()
                            , pendingItems.get()
                            , totalStarted.get()
                            , totalDone.get());
                    StandardLogging.processLogger.severe(msg);

                }
                catch(Exception ex)
                {
                    // Failures are logged to the user log and not rethrown, so the submitter
                    // carries on.
                    MainWindow.userInfoLogger.log(Level.SEVERE,ex.getMessage(),ex);
                }
            }
        }
    }

    /**
     * Identifies the song group the task works on
     */
    private String getTaskDetails(Callable<Boolean> task)
    {
        // Stays empty for null or any unlisted task type, because instanceof is false for null.
        String groupIdentifier="";
        if(task instanceof SongPrematcherMatcher)
        {
            groupIdentifier=((SongPrematcherMatcher)task).getSongGroup().getShortKeyPlusSongCount();
        }
        else if(task instanceof NaimMatcher)
        {
            groupIdentifier=((NaimMatcher)task).songGroup.getShortKeyPlusSongCount();
        }
        else if(task instanceof MusicBrainzSongGroupMatcher)
        {
            groupIdentifier= ((MusicBrainzSongGroupMatcher)task).songGroup.getShortKeyPlusSongCount();
        }
        else if(task instanceof MusicBrainzMetadataMatcher)
        {
            groupIdentifier=((MusicBrainzMetadataMatcher) task).songGroup.getShortKeyPlusSongCount();
        }
        else if(task instanceof MusicBrainzUpdateSongAlreadyMatched)
        {
            groupIdentifier=((MusicBrainzUpdateSongAlreadyMatched)task).songGroup.getShortKeyPlusSongCount();
        }
        else if(task instanceof DiscogsSongGroupMatcher)
        {
            groupIdentifier=((DiscogsSongGroupMatcher)task).songGroup.getShortKeyPlusSongCount();
        }
        else if(task instanceof DiscogsMultiFolderSongGroupMatcher)
        {
            groupIdentifier=((DiscogsMultiFolderSongGroupMatcher)task).songGroup.getShortKeyPlusSongCount();
        }
        else if(task instanceof DiscogsSongMatcher)
        {
            groupIdentifier=((DiscogsSongMatcher)task).getSongGroup().getShortKeyPlusSongCount();
        }
        else if(task instanceof MusicBrainzSongMatcher)
        {
            groupIdentifier=((MusicBrainzSongMatcher)task).getSongGroup().getShortKeyPlusSongCount();
        }
        else if(task instanceof DiscogsUpdateSongGroup)
        {
            groupIdentifier=((DiscogsUpdateSongGroup)task).getSongGroup().getShortKeyPlusSongCount();
        }
        else if(task instanceof SongSaver)
        {
            // For a SongSaver this gives the cancellation name, then the number of song ids, then
            // a colon.
            groupIdentifier=((SongSaver)task).getCancellationName() + ((SongSaver)task).getSongGroup().getSongIds().size() + ":";
        }
        else if(task instanceof StartMatcher)
        {
             groupIdentifier=((StartMatcher)task).getSongGroup().getShortKeyPlusSongCount();
        }
        return groupIdentifier;
    }

    private String getCalledTaskDetails(Callable<Boolean> task)
    {
        String taskShortName = getShortTaskName ( task );
        String groupIdentifier= getTaskDetails(task);

        return taskShortName + ":" + groupIdentifier;
    }

    private String getShortTaskName(Callable<Boolean> task)
    {
        //No task given
        if(task==null)
        {
            return "unknown";
        }
        else
        {
            // Keeps the text after the last dot. For a class in the default package lastIndexOf
            // returns -1, so the full name is kept; nested classes keep their Outer$Inner form.
            return task.getClass().getName().substring(task.getClass().getName().lastIndexOf(".")+1);
        }
    }

    public void submit(Callable<Boolean> callingTask,Callable<Boolean> task)
    {
        // Counts are raised before handing over the task, so a fast task calling workDone cannot
        // bring pendingItems to zero early.
        int remainingItems = pendingItems.incrementAndGet();
        totalStarted.incrementAndGet();
        // With a full queue the rejection handler runs the task on this thread, so this call can
        // block, and the log line below then follows the task's completion.
        this.executorService.submit(task);

        String calledTaskDetails = getCalledTaskDetails(task);

        String msg = String.format(">>Submitted:%s to %s:Queue:%d:PendingItems:%d:totalSubmitted:%d:totalDone:%s"
            , getShortTaskName ( callingTask )
            , calledTaskDetails
            , ((TimeoutThreadPoolExecutor)executorService).getQueue().size()
            , remainingItems
            , totalStarted.get()
            , totalDone.get());

        StandardLogging.processLogger.severe(msg);
    }

    public ExecutorService getExecutorService()
    {
        // Returns the field without the base class's rebuild, so after shutdown callers get the
        // shut-down pool.
        return executorService;
    }

    public void workDone(Callable task)
    {
        // The latch opens only on the call that brings the count to exactly zero after the loader
        // has finished.
        int remainingItems = pendingItems.decrementAndGet();
        totalDone.incrementAndGet();



        String msg = String.format(">>WorkDone:%s:Queue:%d:PendingItems:%d:totalSubmitted:%d:totalDone:%s"
                , getCalledTaskDetails(task)
                , ((TimeoutThreadPoolExecutor)executorService).getQueue().size()
                , remainingItems
                , totalStarted.get()
                , totalDone.get());

        StandardLogging.processLogger.severe(msg);

        // Example: loader done, 3 pending; three workDone calls give 2, 1 and 0, and only the
        // third opens the latch.
        if(songLoaderCompleted && remainingItems == 0)
        {
            StandardLogging.processLogger.severe(">Closing Latch:");
            latch.countDown();
        }
    }

    public void closeLatch()
    {
        // Opens the latch whatever work is pending, releasing waiters early; the counters are left
        // as they are.
        StandardLogging.processLogger.severe(">Closing Latch because Global Stopped:");
        latch.countDown();
    }

    public void awaitCompletionOfSongsLoadedAndAllTasksCompleted() throws InterruptedException
    {
        // Has no timeout, so it waits until one of the countDown paths fires.
        latch.await();
    }

    /**
     * Sets the flag, and opens the latch if no items remain. Otherwise the latch opens on a later
     * workDone that brings the count to zero.
     */
    public void setSongLoaderCompleted()
    {
        StandardLogging.processLogger.severe(">SongLoaderCompleted");
        // The flag is written before the count is read here, while workDone writes the count
        // before reading the flag, so at least one of them sees both conditions and the latch
        // cannot be missed.
        songLoaderCompleted=true;
        if(pendingItems.get() == 0)
        {
            StandardLogging.processLogger.severe(">Closing Latch:");
            latch.countDown();
        }
    }

    /**
     * Intended for use by the folder loader thread. Puts the task straight onto the executor queue, blocking while
     * the queue is full rather than running the task on the calling thread, and returns the FutureTask so it can be
     * tracked or cancelled.
     */
    public FutureTask<Boolean> submitFromFolderLoader(Callable<Boolean> callingTask,Callable<Boolean> task)
    {
        // Wrapped here because the task goes straight onto the queue and bypasses submit, execute
        // and the rejection handler; the caller gets the FutureTask to track or cancel it.
        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(task);

        // Counted before the put, so a worker finishing the task quickly cannot bring the count to
        // zero early.
        int remainingItems = pendingItems.incrementAndGet();
        totalStarted.incrementAndGet();
        try
        {
            ((TimeoutThreadPoolExecutor)executorService).getQueue().put(futureTask);
        }
        catch(InterruptedException e)
        {
            // The task never reached the queue, so the count is undone, the interrupt flag is
            // restored and the failure is reported as an unchecked rejection.
            pendingItems.decrementAndGet();
            Thread.currentThread().interrupt();
            throw new RejectedExecutionException("Interrupted while waiting to submit worker task", e);
        }

        String calledTaskDetails = getCalledTaskDetails(task);

        String msg = String.format(">>SubmittedBlocking:%s to %s:Queue:%d:PendingItems:%d:totalSubmitted:%d:totalDone:%s"
            , getShortTaskName(callingTask)
            , calledTaskDetails
            , ((TimeoutThreadPoolExecutor)executorService).getQueue().size()
            , remainingItems
            , totalStarted.get()
            , totalDone.get());

        StandardLogging.processLogger.severe(msg);

        return futureTask;

    }
}
