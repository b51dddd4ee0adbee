/*
 * Runs tasks one at a time in submission order on a single worker. newFixedThreadPool uses an
 * unbounded queue, so getBoundedSize is not consulted, and the base getter rebuilds the pool after
 * shutdown.
 */
package com.bravaza.songkong.analyse.analyser.analyserservice;

import com.bravaza.songkong.util.SongKongThreadFactory;

import java.util.concurrent.Executors;

public class HighPrioritySingleThreadedAnalyzerService extends AnalyserService
{
    public HighPrioritySingleThreadedAnalyzerService(String threadGroup)
    {
        super(threadGroup);
    }

    /**
     * Single worker pool whose thread factory is given a priority of 10
     */
    protected void initExecutorService()
    {
        int workerSize = 1;
        this.executorService= Executors.newFixedThreadPool(workerSize, new SongKongThreadFactory(threadGroup,10));
    }
}
