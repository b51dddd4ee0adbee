package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.util.SongKongThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Variation of AnalyserService that has timeout for each task
 */
public class AnalyserServiceWithTimeout extends AnalyserService
{
    /**
     * Timeout for every task, in minutes
     */
    private static final int TIMEOUT_PER_TASK = 30;

    public AnalyserServiceWithTimeout(String threadGroup)
    {
        super(threadGroup);
    }

    /**
     * Create Executor, with one worker per processor kept within the min and max number of worker threads
     */
    @Override
    protected void initExecutorService()
    {
        // Same clamp as the base class: the processor count kept within 3..10 workers.
        int workerSize = Runtime.getRuntime().availableProcessors();
        if (workerSize < MIN_NUMBER_OF_WORKER_THREADS)
        {
            workerSize = MIN_NUMBER_OF_WORKER_THREADS;
        }

        if(workerSize > MAX_NUMBER_OF_WORKER_THREADS)
        {
            workerSize = MAX_NUMBER_OF_WORKER_THREADS;
        }

        // Each task may run for up to TIMEOUT_PER_TASK minutes, that is 30 minutes.
        executorService =  new TimeoutThreadPoolExecutor(workerSize,new SongKongThreadFactory(threadGroup),
                new LinkedBlockingQueue<Runnable>(BOUNDED_QUEUE_SIZE), TIMEOUT_PER_TASK, TimeUnit.MINUTES);
    }
}
