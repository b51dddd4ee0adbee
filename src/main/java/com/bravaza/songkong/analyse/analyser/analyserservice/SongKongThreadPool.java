package com.bravaza.songkong.analyse.analyser.analyserservice;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fixed size thread pool that hands tasks it cannot run to a {@link SongKongRejectionExecutionHandler}.
 */
public class SongKongThreadPool extends ThreadPoolExecutor
{
    public SongKongThreadPool(int workers, BlockingQueue<Runnable> queue, ThreadFactory threadFactory,
                              SongKongRejectionExecutionHandler handler)
    {
        super(workers, workers, 0L, TimeUnit.MILLISECONDS, queue, threadFactory, (r, pool) -> handler.rejectedExecution(r, (SongKongThreadPool) pool));
    }
}
