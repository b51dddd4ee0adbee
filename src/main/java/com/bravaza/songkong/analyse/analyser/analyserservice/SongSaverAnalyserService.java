/*
 * Keeps a single static song-saver pool, replaced by each call to create or createUseAllThreads,
 * and sizes it either from the savers preference or from the processor count. Both variants build
 * a fixed PausableExecutor with an ArrayBlockingQueue bounded by getSongSavedBoundedSize, a thread
 * factory given 10, and a BlockingRejectedExecutionHandler for when the queue is full. The
 * constructors build the pool right away, and getExecutorService returns it without rebuilding, so
 * a shut-down pool stays shut down.
 */
package com.bravaza.songkong.analyse.analyser.analyserservice;

import com.bravaza.songkong.analyse.toplevelanalyzer.PausableExecutor;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.util.SongKongThreadFactory;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class SongSaverAnalyserService extends AnalyserService
{
    private static SongSaverAnalyserService sas;

    public static SongSaverAnalyserService getInstanceOf()
    {
        // Null until create or createUseAllThreads has run.
        return sas;
    }

    public static SongSaverAnalyserService create(String threadGroup)
    {
        sas = new SongSaverAnalyserService(threadGroup);
        return sas;
    }

    public static SongSaverAnalyserService createUseAllThreads(String threadGroup)
    {
        // Replaces any earlier instance without shutting down its pool.
        sas = new SongSaverAnalyserService(threadGroup,true);
        return sas;
    }

    private SongSaverAnalyserService(String threadGroup)
    {
        super(threadGroup);
        initExecutorService();
    }
    private SongSaverAnalyserService(String threadGroup,boolean useAllThreads)
    {
        super(threadGroup);
        initExecutorServiceUseAllThreads();
    }

    protected void initExecutorService()
    {
        int workerSize = GeneralPreferences.getInstance().getSavers();
        // Zero gives two savers and never looks at the processor count; a nonzero preference is
        // used unchanged.
        if (workerSize==0)
        {
            workerSize=MIN_NUMBER_OF_WORKER_THREADS;
        }
        this.executorService = new PausableExecutor(workerSize
                ,workerSize
                , 0L
                , TimeUnit.MILLISECONDS
                , new ArrayBlockingQueue<Runnable> (getSongSavedBoundedSize())
                , new SongKongThreadFactory(threadGroup,10)
                , new BlockingRejectedExecutionHandler());
    }

    protected void initExecutorServiceUseAllThreads()
    {
        // Processor count with a floor of two; the savers preference is not read on this path.
        int workerSize = Runtime.getRuntime ().availableProcessors();
        if (workerSize < MIN_NUMBER_OF_WORKER_THREADS)
        {
            workerSize = MIN_NUMBER_OF_WORKER_THREADS;
        }
        this.executorService = new PausableExecutor(workerSize
                ,workerSize
                , 0L
                , TimeUnit.MILLISECONDS
                , new ArrayBlockingQueue<Runnable> (getSongSavedBoundedSize())
                , new SongKongThreadFactory(threadGroup,10)
                , new BlockingRejectedExecutionHandler());
    }

    public ExecutorService getExecutorService()
    {
        // Overrides the base getter so the pool is returned as is, without the null-or-shutdown
        // rebuild.
        return executorService;
    }

}
