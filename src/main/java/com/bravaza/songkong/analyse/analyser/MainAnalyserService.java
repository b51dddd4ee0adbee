package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SongKongThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Tracks submitted but unfinished tasks in pendingItems. It releases awaitCompletion once the song
 * loader is done and that count returns to zero.
 */
public class MainAnalyserService extends AnalyserService
{
    private final AtomicInteger pendingItems = new AtomicInteger(0);

    private final CountDownLatch latch = new CountDownLatch(1);

    private final static int TIMEOUT_PER_TASK = 30;

    /**
     * Only create sets this, so getInstanceOf returns null before create is called. The public
     * constructor leaves it unchanged.
     */
    private static MainAnalyserService mas;

    // Singleton
    public static MainAnalyserService getInstanceOf()
    {
        return mas;
    }

    private volatile boolean songLoaderCompleted = false;

    /**
     * This creates a normal analyser based on the number of configured workers
     *
     * @param threadGroup
     * @return
     */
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

    /**
     * Create the timeout executor, using the configured number of workers (at least 3)
     */
    @Override
    protected void initExecutorService()
    {
        // Example: 0 configured on a two-core machine gives 2, which is raised to 3; 8 configured
        // stays 8.
        int workerSize = GeneralPreferences.getInstance().getWorkers();

        //No workers configured, so use number of processors
        if (workerSize == 0)
        {
            workerSize = Runtime.getRuntime().availableProcessors();
        }
        if (workerSize < 3)
        {
            workerSize = 3;
        }
        MainWindow.userInfoLogger.severe("Workers Configuration:"+workerSize);

        // The queue is bounded, so once it holds BOUNDED_QUEUE_SIZE tasks, further submits go to
        // the rejection handler below.
        this.executorService = new TimeoutThreadPoolExecutor(
                workerSize, //Num Threads
                new SongKongThreadFactory(threadGroup),
                new LinkedBlockingQueue<Runnable>(AnalyserService.BOUNDED_QUEUE_SIZE),
                new EnsureIncreaseCountIfRunOnCallingThread(), 30, TimeUnit.MINUTES
        );

    }

    public AtomicInteger getPendingItems()
    {
        return pendingItems;
    }

    /**
     * These implements the {@link RejectedExecutionHandler } and provides a handler for when the queue is full,
     * running the rejected task on the calling thread unless the executor has been shut down.
     */
    class EnsureIncreaseCountIfRunOnCallingThread implements RejectedExecutionHandler
    {
        public EnsureIncreaseCountIfRunOnCallingThread()
        {
        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e)
        {
            // After shutdown the rejected task is dropped without running.
            if (!e.isShutdown())
            {
                try
                {
                    // The cast assumes the executor wraps each task as a FutureCallable. Any other
                    // Runnable throws here, is caught below and is not run.
                    String calledTaskDetails = getCalledTaskDetails(((FutureCallable) r).getCallable());
                    MainWindow.userInfoLogger.severe(">>SubmittedLocally:" + calledTaskDetails + ":" + pendingItems.get());
                    // Runs on the submitting thread and blocks it until done, which slows
                    // submission while the queue is full. pendingItems was already incremented in
                    // submit, so the count stays right.
                    r.run();
                    MainWindow.userInfoLogger.severe(">>CompletedLocally:" + calledTaskDetails + ":" + pendingItems.get());

                }
                //Dont let thread die
                catch (Exception ex)
                {
                    MainWindow.userInfoLogger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Get the sub task details so we can see what task is queued and then being worked on
     *
     * @param task
     * @return
     */
    private String getTaskDetails(Callable<Boolean> task)
    {
        // Task types not listed here give an empty identifier.
        String groupIdentifier = "";
        if (task instanceof SongPrematcherMatcher)
        {

            groupIdentifier = ((SongPrematcherMatcher) task).getSongGroup().getShortKeyPlusSongCount();
        }
        else if (task instanceof NaimMatcher)
        {
            groupIdentifier = ((NaimMatcher) task).songGroup.getShortKeyPlusSongCount();
        }

        else if (task instanceof MusicBrainzSongGroupMatcher)
        {
            groupIdentifier = ((MusicBrainzSongGroupMatcher) task).songGroup.getShortKeyPlusSongCount();
        }

        else if (task instanceof MusicBrainzMetadataMatcher)
        {
            groupIdentifier = ((MusicBrainzMetadataMatcher) task).songGroup.getShortKeyPlusSongCount();
        }
        else if (task instanceof MusicBrainzUpdateSongAlreadyMatched)
        {
            groupIdentifier = ((MusicBrainzUpdateSongAlreadyMatched) task).songGroup.getShortKeyPlusSongCount();
        }
        else if (task instanceof DiscogsSongGroupMatcher)
        {
            groupIdentifier = ((DiscogsSongGroupMatcher) task).songGroup.getShortKeyPlusSongCount();
        }
        else if (task instanceof DiscogsMultiFolderSongGroupMatcher)
        {
            groupIdentifier = ((DiscogsMultiFolderSongGroupMatcher) task).songGroup.getShortKeyPlusSongCount();
        }
        else if (task instanceof DiscogsSongMatcher)
        {
            groupIdentifier = ((DiscogsSongMatcher) task).getSongGroup().getShortKeyPlusSongCount();
        }
        else if (task instanceof MusicBrainzSongMatcher)
        {
            groupIdentifier = ((MusicBrainzSongMatcher) task).getSongGroup().getShortKeyPlusSongCount();
        }
        else if (task instanceof DiscogsUpdateSongGroup)
        {
            groupIdentifier = ((DiscogsUpdateSongGroup) task).getSongGroup().getShortKeyPlusSongCount();
        }
        else if (task instanceof SongSaver)
        {
            groupIdentifier = ((SongSaver) task).getCancellationName() + ((SongSaver) task).getSongIds().size() + ":";
        }
        return groupIdentifier;
    }

    /**
     * Details of Task Called
     *
     * @param task
     * @return
     */
    private String getCalledTaskDetails(Callable<Boolean> task)
    {
        String groupIdentifier = getTaskDetails(task);
        String taskShortName = getShortTaskName(task);
        return taskShortName + ":" + groupIdentifier;
    }

    private String getShortTaskName(Callable<Boolean> task)
    {
        if (task == null)
        {
            return "unknown";
        }
        // Simple class name, so "a.b.SongSaver" gives "SongSaver"; a nested class keeps its
        // "Outer$Inner" form.
        return task.getClass().getName().substring(task.getClass().getName().lastIndexOf(".") + 1);
    }

    /**
     * We use this method rather than executorService.submit so that the pending count is incremented
     *
     * @param callingTask
     * @param task
     */
    @Override
    public void submit(Callable<Boolean> callingTask, Callable<Boolean> task)
    {
        // Incremented before submitting, so a task that finishes at once, or runs on the calling
        // thread, cannot take the count below its true value.
        int remainingItems = this.pendingItems.incrementAndGet();
        executorService.submit(task);
        String calledTaskDetails = getCalledTaskDetails(task);
        MainWindow.userInfoLogger.severe(">>Submitted:" + getShortTaskName(callingTask) + " to " + calledTaskDetails + remainingItems);
    }

    @Override
    public ExecutorService getExecutorService()
    {
        return this.executorService;
    }

    /**
     * Work done so decrease matcher count
     */
    public void workDone(Callable task)
    {
        // Each call must match one submit. Unmatched calls push the count down early and can close
        // the latch too soon.
        int remainingItems = pendingItems.decrementAndGet();
        MainWindow.userInfoLogger.severe(">>WorkDone:" + getCalledTaskDetails(task) + remainingItems);
        //When we know that we have decremented everything then we know we are ready to finish
        if (songLoaderCompleted && remainingItems == 0)
        {
            MainWindow.userInfoLogger.severe(">Closing Latch:");
            latch.countDown();
        }
    }

    /**
     * If an error occurs we call this to ensure latch still is removed
     */
    public void closeLatch()
    {
        // Extra countDown calls on an already open latch have no effect.
        latch.countDown();
    }

    /**
     * Wait for all matching to finish for this analysing process
     */
    public void awaitCompletion() throws InterruptedException
    {
        // Blocks with no timeout until workDone or closeLatch counts the latch down.
        latch.await();
    }


    /**
     * Signals that song loader has finished creating SongGroups so no further work submitted, once
     * all the work currently submitted is done then can close
     */
    public void setSongLoaderCompleted()
    {
        MainWindow.logger.severe(">SongLoaderCompleted");
        // If no work is pending the latch is closed here, otherwise a later workDone that reaches zero does.
        songLoaderCompleted = true;
        if (pendingItems.get() == 0)
        {
            MainWindow.userInfoLogger.severe(">Closing Latch:");
            latch.countDown();
        }
    }
}
