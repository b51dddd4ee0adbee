/*
 * Builds and hands out a fixed worker pool sized by the processor count, with a task queue bound
 * taken from preferences or, when the preference is zero, from a table keyed on processors.
 * getExecutorService creates the pool lazily on first use and again after shutdown by calling
 * initExecutorService, which subclasses override to change pool type and size. submit goes through
 * that getter, so a task submitted after shutdown lands in a fresh pool.
 */
package com.bravaza.songkong.analyse.analyser.analyserservice;

import com.bravaza.songkong.analyse.toplevelanalyzer.PausableExecutor;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.util.SongKongThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AnalyserService
{
    /**
     * Floor on worker threads, so a one-processor machine still gets two.
     */
    public static final int MIN_NUMBER_OF_WORKER_THREADS = 2;
    protected String threadGroup;
    protected ExecutorService executorService;

    /**
     * Default queue bound: 50 when config isN1 holds, otherwise 100 for one processor, 200 for two
     * and 250 for three or more.
     */
    private int calcBoundedSize()
    {
        if (SongKong.songKong.config.isN1())
        {
            return 50;
        }
        else
        {
            if (Runtime.getRuntime ().availableProcessors() == 1)
            {
                return 100;
            }
            else if (Runtime.getRuntime ().availableProcessors() == 2)
            {
                return 200;
            }
            else
            {
                return 250;
            }
        }
    }

    public int getBoundedSize()
    {
        int queueSize = GeneralPreferences.getInstance().getQueueSize();
        // Zero means automatic; any other preference value is returned unchanged.
        if(queueSize==0)
        {
            return calcBoundedSize();
        }
        else
        {
            return queueSize;
        }
    }

    public int getSongSavedBoundedSize()
    {
        // Same rule as getBoundedSize, but read from the song saver queue preference.
        int queueSize = GeneralPreferences.getInstance().getSongSaverQueueSize();
        if(queueSize==0)
        {
            return calcBoundedSize();
        }
        else
        {
            return queueSize;
        }
    }

    public AnalyserService(String threadGroup)
    {
        this.threadGroup = threadGroup;
    }

    protected void initExecutorService()
    {
        int workerSize = Runtime.getRuntime ().availableProcessors();
        if (workerSize < MIN_NUMBER_OF_WORKER_THREADS)
        {
            workerSize = MIN_NUMBER_OF_WORKER_THREADS;
        }
        // Core and maximum sizes are equal, so the pool stays fixed and the zero keep-alive never
        // applies. The queue bound is read once here, so a preference change takes effect only
        // when the pool is rebuilt.
        executorService = new PausableExecutor(workerSize
                ,workerSize
                , 0L
                , TimeUnit.MILLISECONDS
                , new LinkedBlockingQueue<Runnable> (getBoundedSize())
                , new SongKongThreadFactory(threadGroup));
    }

    public ExecutorService getExecutorService()
    {
        // A null or shut-down pool is rebuilt, so callers can keep submitting after shutdown.
        if(executorService==null || executorService.isShutdown())
        {
            initExecutorService();
        }
        return executorService;
    }

    public void submit(Callable<Boolean> callingTask,Callable<Boolean> task)
    {
        // Goes through getExecutorService so the pool exists first; the returned Future is
        // discarded, so results and exceptions are visible only inside the task.
        getExecutorService().submit(task);
    }

}
