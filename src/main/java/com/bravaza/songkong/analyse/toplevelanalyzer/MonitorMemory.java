/*
 * Every two minutes, logs heap usage and garbage-collection activity to the main log, and requests
 * a collection when the heap is over 90% full. A static single-thread scheduler runs one instance
 * from start until cancel, and that instance keeps the previous collector totals between runs.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer;

import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Monitor Memory
 */
public class MonitorMemory implements Runnable
{
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private static ScheduledFuture<?> handle;

    /**
     * Collector totals from the previous report, so each report shows activity since then; the
     * first report shows the totals since startup.
     */
    private long prevCount = 0;
    private long prevTime = 0;

    public static void start()
    {
        MonitorMemory als = new MonitorMemory();
        handle = scheduler.scheduleAtFixedRate(als, 0, 2, TimeUnit.MINUTES);
    }

    public static void cancel()
    {
        if (handle != null)
        {
            handle.cancel(true);
        }
    }

    public void run()
    {
        outputMemoryUsage();
    }

    private void outputMemoryUsage()
    {
        MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();
        // Only the first garbage collector bean is read, so collections counted by any other
        // collector bean are not included.
        java.lang.management.GarbageCollectorMXBean garbageBean = ManagementFactory.getGarbageCollectorMXBeans().get(0);

        outputMemStats(memBean, garbageBean);

        // For example, with a 1000 MB maximum, the collection request fires once more than 900 MB
        // is in use.
        if (memBean.getHeapMemoryUsage().getMax() * 0.9 < memBean.getHeapMemoryUsage().getUsed())
        {
            MainWindow.logger.severe("At 90% of Heap Space");
            // System.gc only requests a collection; the second stats line shows the change since
            // the line just above.
            System.gc();
            outputMemStats(memBean, garbageBean);

        }
    }

    private void outputMemStats(MemoryMXBean memBean, java.lang.management.GarbageCollectorMXBean garbageBean)
    {
        long count = garbageBean.getCollectionCount();
        long time = garbageBean.getCollectionTime();
        MainWindow.logger.severe(InfoMessage.MSG_MEMORY_USAGE.getMsg(memBean.getHeapMemoryUsage().getUsed()/1024/1024,
                memBean.getHeapMemoryUsage().getMax()/1024/1024));
        // Writes counts and milliseconds as differences from the previous call, then stores the
        // new totals for the next one.
        MainWindow.logger.severe(String.format("CollectionCount %d:Collection Time %d ms", count - prevCount, time-prevTime));
        prevCount = count;
        prevTime = time;
    }
}
