package com.bravaza.songkong.analyse.toplevelanalyzer;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.util.SongKongThreadFactory;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool whose workers wait while the user has paused the task before starting each task. It also supplies the
 * executors that the song loaders run their folder workers on.
 */
public class PausableExecutor extends ThreadPoolExecutor
{
    private static final int MIN_WORKERS = 2;

    public PausableExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory)
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public PausableExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler)
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable runnable)
    {
        SongKong.checkIn();
        super.beforeExecute(thread, runnable);
    }

    private static ExecutorService create(int workers, String threadGroup)
    {
        return new PausableExecutor(workers, workers, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new SongKongThreadFactory(threadGroup));
    }

    private static int getWorkerCount()
    {
        return Math.max(MIN_WORKERS, Runtime.getRuntime().availableProcessors());
    }

    /**
     * @return a new executor for loaders whose folder workers only load songs and pass them on to the analysers
     */
    public static ExecutorService getSongLoaderOnlyExecutorService()
    {
        return create(getWorkerCount(), SongKongThreadGroup.THREAD_LOAD_SONGLOADER);
    }

    /**
     * @return a new executor for loaders whose folder workers do all the work of the task themselves
     */
    public static ExecutorService getSongLoaderDoesAllWorkExecutorService()
    {
        return create(getWorkerCount(), SongKongThreadGroup.THREAD_LOAD_FOLDER_WORKER);
    }

    /**
     * @return a new single threaded executor, so Bandcamp is asked about one folder at a time
     */
    public static ExecutorService getBandcampExecutorService()
    {
        return create(1, SongKongThreadGroup.THREAD_LOAD_FOLDER_WORKER);
    }
}
