package com.bravaza.songkong.analyse.analyser.analyserservice;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * When the queue of the executor is full, makes the submitting thread wait for room instead of failing.
 */
public class BlockingRejectedExecutionHandler implements RejectedExecutionHandler
{
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
    {
        if (executor.isShutdown())
        {
            throw new RejectedExecutionException("Executor has been shut down");
        }
        try
        {
            executor.getQueue().put(r);
        }
        catch (InterruptedException ie)
        {
            Thread.currentThread().interrupt();
            throw new RejectedExecutionException(ie);
        }
    }
}
