package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.toplevelanalyzer.PausableExecutor;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.util.SongKongThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs analysis tasks on a bounded thread pool
 */
public class AnalyserService
{
    public static final int MIN_NUMBER_OF_WORKER_THREADS  = 3;

    public static final int MAX_NUMBER_OF_WORKER_THREADS  = 10;

    public static int BOUNDED_QUEUE_SIZE   = 100;
    /**
     * Runs once when the class loads, so SongKong.songKong.config must be set before this class is
     * first used.
     */
    static
    {
        //Queues are of a limited size, smaller still for N1 configuration
        if(SongKong.songKong.config.isN1())
        {
            BOUNDED_QUEUE_SIZE = 10;
        }
    }

    protected String threadGroup;

    protected ExecutorService executorService;

    public AnalyserService(String threadGroup)
    {
        this.threadGroup = threadGroup;
    }

    /**
     * Create Executor, with one worker per processor kept within the min and max number of worker threads
     */
    protected void initExecutorService()
    {
        // Worker count is the processor count clamped to 3..10, e.g. 2 processors give 3 workers,
        // 6 give 6 and 16 give 10.
        int workerSize = Runtime.getRuntime().availableProcessors();
        if (workerSize < MIN_NUMBER_OF_WORKER_THREADS)
        {
            workerSize = MIN_NUMBER_OF_WORKER_THREADS;
        }

        if(workerSize > MAX_NUMBER_OF_WORKER_THREADS)
        {
            workerSize = MAX_NUMBER_OF_WORKER_THREADS;
        }

        // Core and maximum sizes are equal, so the pool has a fixed size; tasks wait in a queue
        // bounded to BOUNDED_QUEUE_SIZE.
        executorService = new PausableExecutor(workerSize, workerSize, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(BOUNDED_QUEUE_SIZE), new SongKongThreadFactory(threadGroup));
    }

    /**
     * Return Executor Service
     *
     * @return
     */
    public ExecutorService getExecutorService()
    {
        // A new executor replaces one that has been shut down, so the service can be reused after
        // shutdown.
        if(executorService == null || executorService.isShutdown()){
            initExecutorService();
        }
        return executorService;
    }


    /**
     * Submit task to the executor, callingTask is not used
     *
     * @param callingTask
     * @param task
     */
    public void submit(Callable<Boolean> callingTask, Callable<Boolean> task)
    {
        // Uses the field directly, so getExecutorService must have been called first to create the
        // executor.
        executorService.submit(task);
    }
}
