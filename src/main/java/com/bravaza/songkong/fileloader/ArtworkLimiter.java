/*
 * Caps how many threads may load artwork at once with one process-wide semaphore, and records how
 * long callers waited for it. Callers pair acquire with release around artwork work. The permit
 * count is fixed once at class load, from a system property or the JVM's maximum heap. Counters
 * are LongAdders and an AtomicLong so concurrent callers update them without locking, and
 * printStats turns them into log lines.
 */
package com.bravaza.songkong.fileloader;

import com.bravaza.songkong.ui.MainWindow;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

/**
 * Limits the number of threads that can load artwork at the same time.
 * <p>
 * Permit count is computed from available heap, with an override via the
 * {@code songkong.artwork.permits} system property.
 *
 */
public class ArtworkLimiter
{
    /**
     * Computed before SEM is built, since static fields initialise in order; later changes to the
     * property or the heap have no effect.
     */
    private static final int MAX_CONCURRENT_ARTWORK = computePermits();

    private static final Semaphore SEM = new Semaphore(MAX_CONCURRENT_ARTWORK);

    private static final LongAdder totalAcquires     = new LongAdder();
    private static final LongAdder fastPathAcquires  = new LongAdder();
    private static final LongAdder blockedCount      = new LongAdder();
    private static final LongAdder totalWaitNanos    = new LongAdder();
    private static final AtomicLong maxWaitNanos     = new AtomicLong();

    /**
     * A parseable override is used as given; an unparseable one is ignored and the heap tiers
     * apply. Example: a 4 GB maximum heap gives heapGb 4.0, which falls in the (3, 6] tier and
     * yields 12 permits.
     */
    private static int computePermits()
    {
        String override = System.getProperty("songkong.artwork.permits");
        if (override != null)
        {
            try
            {
                return Integer.parseInt(override);
            }
            catch (NumberFormatException ignored)
            {
            }
        }

        long maxHeap = Runtime.getRuntime().maxMemory();
        double heapGb = maxHeap / (1024.0 * 1024.0 * 1024.0);

        if (heapGb <= 1.5)
        {
            return 3;
        }
        else if (heapGb <= 3)
        {
            return 6;
        }
        else if (heapGb <= 6)
        {
            return 12;
        }
        else if (heapGb <= 12)
        {
            return 24;
        }
        else
        {
            return 48;
        }
    }

    
    public static void acquire()
    {
        totalAcquires.increment();

        // Uncontended path: a free permit is taken without timing, so only blocked calls add to
        // the wait totals.
        if (SEM.tryAcquire())
        {
            fastPathAcquires.increment();
            return;
        }

        long start = System.nanoTime();

        try
        {
            SEM.acquire();
        }
        catch (InterruptedException e)
        {
            // On interrupt the flag is restored and the method returns holding no permit and
            // without recording a wait.
            Thread.currentThread().interrupt();
            return;
        }

        long waited = System.nanoTime() - start;

        blockedCount.increment();
        totalWaitNanos.add(waited);

        updateMax(waited);
    }

    /**
     * Compare-and-set loop: it retries only if another thread changed the maximum between the read
     * and the swap, and stops once the stored value is at least waited.
     */
    private static void updateMax(long waited)
    {
        long prev;

        do
        {
            prev = maxWaitNanos.get();

            if (waited <= prev)
            {
                return;
            }
        }
        while (!maxWaitNanos.compareAndSet(prev, waited));
    }

    public static void release()
    {
        SEM.release();
    }

    public static void printStats()
    {
        long total   = totalAcquires.sum();
        long fast    = fastPathAcquires.sum();
        long blocked = blockedCount.sum();
        long totalMs = totalWaitNanos.sum() / 1_000_000;
        long maxMs   = maxWaitNanos.get() / 1_000_000;

        long avgMs = blocked == 0 ? 0 : totalMs / blocked;

        MainWindow.logger.severe("ArtworkLimiter stats:");
        MainWindow.logger.severe("permits=" + MAX_CONCURRENT_ARTWORK);
        MainWindow.logger.severe("totalAcquires=" + total);
        MainWindow.logger.severe("fastPath=" + fast + " (" + percent(fast, total) + "%)");
        MainWindow.logger.severe("blocked=" + blocked + " (" + percent(blocked, total) + "%)");
        MainWindow.logger.severe("totalWaitMs=" + totalMs);
        MainWindow.logger.severe("avgWaitMs=" + avgMs);
        MainWindow.logger.severe("maxWaitMs=" + maxMs);
    }

    /**
     * Integer percentage, truncated: 2 of 3 gives 66; a zero total gives 0 rather than dividing by
     * zero.
     */
    private static long percent(long part, long total)
    {
        if (total == 0)
        {
            return 0;
        }
        return (part * 100) / total;
    }

}
