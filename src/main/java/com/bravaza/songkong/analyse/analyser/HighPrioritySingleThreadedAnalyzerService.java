/*
 * Analyser service that runs its submitted work on one high-priority thread.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.util.SongKongThreadFactory;

import java.util.concurrent.Executors;

public class HighPrioritySingleThreadedAnalyzerService extends AnalyserService
{

    public HighPrioritySingleThreadedAnalyzerService(String threadGroup)
    {
        super(threadGroup);
    }

    @Override
    protected void initExecutorService()
    {
        // With a single worker, tasks run one after another in submission order, never at the same
        // time as each other.
        int workerSize = 1;


        executorService = Executors.newFixedThreadPool(workerSize, new SongKongThreadFactory(threadGroup, Thread.MAX_PRIORITY));
    }
}
