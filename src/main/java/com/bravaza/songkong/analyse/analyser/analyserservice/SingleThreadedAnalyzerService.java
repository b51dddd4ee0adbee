/*
 * Runs tasks one at a time in submission order on a single worker from SongKongThreadFactory,
 * using the unbounded queue of newFixedThreadPool; the base getter rebuilds the pool after
 * shutdown.
 */
package com.bravaza.songkong.analyse.analyser.analyserservice;

import com.bravaza.songkong.util.SongKongThreadFactory;

import java.util.concurrent.Executors;

public class SingleThreadedAnalyzerService extends AnalyserService
{
    public SingleThreadedAnalyzerService(String threadGroup)
    {
        super(threadGroup);
    }

    protected void initExecutorService()
    {
        int workerSize = 1;
        this.executorService= Executors.newFixedThreadPool(workerSize, new SongKongThreadFactory(threadGroup));
    }
}
