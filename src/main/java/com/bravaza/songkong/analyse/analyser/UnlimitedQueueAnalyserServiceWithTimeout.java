package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.analyser.analyserservice.AnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.TimeoutThreadPoolExecutor;
import com.bravaza.songkong.util.SongKongThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Uses an unlimited Queue with the TimeoutThreadPoolExecutor, so tasks are queued once the core pool size
 * is reached and each task is subject to a timeout.
 */
public class UnlimitedQueueAnalyserServiceWithTimeout extends AnalyserService
{
    //Timeout per task in minutes
    private final static int TIMEOUT_PER_TASK = 30;

    //Name of the thread group
    public UnlimitedQueueAnalyserServiceWithTimeout(String threadGroup)
    {
        super(threadGroup);
    }

    /**
     * Service Type to Use, this has a timeout
     *
     */
    @Override
    protected void initExecutorService()
    {
        // Clamped to 3..10, for example 2 processors gives 3, 8 gives 8 and 16 gives 10.
        int workerSize = Runtime.getRuntime().availableProcessors();
        //Use at least 3 and at most 10 worker threads
        if(workerSize <3)
        {
            workerSize = 3;
        }
        if(workerSize > 10)
        {
            workerSize = 10;
        }

        // Each task may run for up to TIMEOUT_PER_TASK minutes.
        executorService = new TimeoutThreadPoolExecutor(
                //core pool size
                workerSize,
                //ThreadFactory for creating threads within group
                new SongKongThreadFactory(threadGroup),
                //Queue to be used
                new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE),
                //Timeout per thread
                TIMEOUT_PER_TASK,
                //Timeout units
                TimeUnit.MINUTES);
    }

}
