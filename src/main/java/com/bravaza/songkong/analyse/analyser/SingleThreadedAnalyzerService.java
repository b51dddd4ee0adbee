package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.util.SongKongThreadFactory;

import java.util.concurrent.Executors;

/**
 * Single Thread
 */
public class SingleThreadedAnalyzerService extends AnalyserService
{
    /**
     * Use when we only want to process one task at a time
     *
     * @param threadGroup the thread group name
     */
    public SingleThreadedAnalyzerService(String threadGroup)
    {
        super(threadGroup);
    }

    /**
     * Initialise with a single thread but allow many tasks to be queued
     */
    @Override
    protected void initExecutorService()
    {
        // With one worker, tasks run one at a time in submission order. newFixedThreadPool queues
        // without a bound, so extra tasks wait instead of being rejected.
        int workerSize = 1;
        executorService = Executors.newFixedThreadPool(workerSize, new SongKongThreadFactory(threadGroup));
    }
}
