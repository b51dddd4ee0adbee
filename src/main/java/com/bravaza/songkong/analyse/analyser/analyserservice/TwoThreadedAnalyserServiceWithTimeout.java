/*
 * An analyser service whose executor is a two-worker TimeoutThreadPoolExecutor with a bounded
 * queue, giving each task thirty minutes from the moment it starts.
 */
package com.bravaza.songkong.analyse.analyser.analyserservice;

import com.bravaza.songkong.util.SongKongThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Uses two analysis threads and task timeout
 */
public class TwoThreadedAnalyserServiceWithTimeout extends AnalyserService {
    //Timeout in thirty minutes for any task
    private static final int TIMEOUT_PER_TASK=30;


    public TwoThreadedAnalyserServiceWithTimeout(String threadGroup) {
        super(threadGroup);
    }

    @Override
    protected void initExecutorService()
    {
        // Uses the constructor that applies CallerRunsPolicy, so once getBoundedSize tasks are
        // queued, further submissions run on the submitting thread without a timeout.
        executorService= new TimeoutThreadPoolExecutor(
            2,
            new SongKongThreadFactory(threadGroup),
            new LinkedBlockingQueue<Runnable>(getBoundedSize()),
            TIMEOUT_PER_TASK, TimeUnit.MINUTES);
    }
}
