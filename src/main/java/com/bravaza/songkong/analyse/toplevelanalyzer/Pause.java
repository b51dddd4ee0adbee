package com.bravaza.songkong.analyse.toplevelanalyzer;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lets the user pause the running task: worker threads check in before each piece of work and wait here while the
 * task is paused, until it is resumed.
 */
public class Pause
{
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition resumed = lock.newCondition();
    private boolean paused;

    /**
     * Make threads that check in wait until {@link #resume()} is called.
     */
    public void pause()
    {
        lock.lock();
        try
        {
            paused = true;
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Release all waiting threads.
     */
    public void resume()
    {
        lock.lock();
        try
        {
            paused = false;
            resumed.signalAll();
        }
        finally
        {
            lock.unlock();
        }
    }

    public boolean isPaused()
    {
        lock.lock();
        try
        {
            return paused;
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Return at once if not paused, otherwise wait until resumed, ignoring interrupts.
     */
    public void checkInUninterruptibly()
    {
        lock.lock();
        try
        {
            while (paused)
            {
                resumed.awaitUninterruptibly();
            }
        }
        finally
        {
            lock.unlock();
        }
    }
}
