/*
 * Swaps the base pool for a TimeoutThreadPoolExecutor with the same worker count and queue bound,
 * and passes it a per-task limit of 60 minutes.
 */
package com.bravaza.songkong.analyse.analyser.analyserservice;

import com.bravaza.songkong.util.SongKongThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AnalyserServiceWithTimeout extends AnalyserService
{
    private static final int TIMEOUT_PER_TASK=60; //Timeout for each task, in minutes

    public AnalyserServiceWithTimeout(String threadGroup)
    {
        super(threadGroup);
    }

    protected void initExecutorService()
    {
        int workerSize = Runtime.getRuntime ().availableProcessors();
        // The literal 2 matches MIN_NUMBER_OF_WORKER_THREADS in the base class, so the sizing is
        // the same.
        if (workerSize < 2)
        {
            workerSize = 2;
        }
        this.executorService = new TimeoutThreadPoolExecutor(workerSize
        ,new SongKongThreadFactory(threadGroup)
        ,new LinkedBlockingQueue<Runnable>(getBoundedSize())
        ,TIMEOUT_PER_TASK
        ,TimeUnit.MINUTES
        );
    }
}
