/*
 * Creates threads inside the shared SongKongThreadGroup, each named prefix:number and given an
 * optional priority, and reads that number back from the current thread's name.
 */
package com.bravaza.songkong.util;

import com.bravaza.songkong.ui.MainWindow;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Get Thread Created as part of Group SongKongThreadGroup
 */
public class SongKongThreadFactory implements ThreadFactory
{
    /**
     * Static, so every factory draws from one counter: numbers start at 0 and are not repeated
     * across factories.
     */
    private static final AtomicInteger threadNumber = new AtomicInteger(0);
    private String name = null;
    private Integer priority = null;

    public SongKongThreadFactory(String name)
    {
        this.name = name;
    }

    public SongKongThreadFactory(String name, Integer priority)
    {
        this.name = name;
        this.priority = priority;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public Thread newThread(Runnable r)
    {
        Thread t =  new Thread(SongKongThreadGroup.getInstanceOf(), r, name + ":" + threadNumber.getAndIncrement());
        if(priority != null)
        {
            t.setPriority(priority);
        }
        return t;
    }

    private static int getThreadNo(Thread thread)
    {
        String index = null;
        try
        {
            // The text after the last colon is parsed, so Loader:3 gives 3. A name with no colon
            // is parsed whole, fails and gives 0, as does a non-numeric suffix, so 0 is also what
            // the first numbered thread returns.
            index = thread.getName().substring(thread.getName().lastIndexOf(':') + 1);
            return Integer.valueOf(index);
        }
        catch (IndexOutOfBoundsException ibe)
        {
            MainWindow.logger.log(Level.SEVERE, "Unable to get threadno from name " + thread.getName() + "index:" + index, ibe);
            return 0;
        }
        catch (NumberFormatException ne)
        {
            MainWindow.logger.log(Level.SEVERE, "Unable to get threadno from name " + thread.getName() + "index:" + index, ne);
            return 0;
        }
    }

    public static int getCurrentThreadNo()
    {
        return getThreadNo(Thread.currentThread());
    }
}
