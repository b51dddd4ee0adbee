package com.bravaza.songkong.analyse.analyser.analyserservice;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Future task that keeps the callable it runs, so the executor can tell what task a worker is running.
 */
public class FutureCallable<T> extends FutureTask<T>
{
    private final Callable<T> callable;

    public FutureCallable(Callable<T> callable)
    {
        super(callable);
        this.callable = callable;
    }

    public Callable<T> getCallable()
    {
        return callable;
    }
}
