/*
 * Gathers total elapsed time and call counts per name from any thread, then logs them. Callers
 * take a start() value and pass it to end() with a name. print() logs each name in sorted order
 * with total ms, count and average, and reset() starts fresh maps.
 */
package com.bravaza.songkong.reports;

import com.bravaza.songkong.ui.MainWindow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

public class Timings {
    private static ConcurrentHashMap<String, LongAdder> totalNanos = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, LongAdder> counts = new ConcurrentHashMap<>();

    public static long start() {
        return System.nanoTime();
    }

    public static void end(String name, long startNano) {
        long duration = System.nanoTime() - startNano;

        // computeIfAbsent gives concurrent callers with the same name one shared LongAdder.
        totalNanos.computeIfAbsent(name, k -> new LongAdder()).add(duration);
        counts.computeIfAbsent(name, k -> new LongAdder()).increment();
    }

    public static void print() {
        totalNanos.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry ->
                {
                    String name = entry.getKey();
                    long nanos = entry.getValue().sum();
                    long count = counts.getOrDefault(name, new LongAdder()).sum();
                    // Example: 2,500,000,000 ns over 3 calls gives 2500 ms and an average of 833
                    // ms; both divisions truncate.
                    long ms = nanos/ 1_000_000;
                    long avg = count == 0 ? 0 : ms/ count;
                    MainWindow.logger.severe(
                            String.format("%s:Total:%6d ms:Count:%5d:Avg:%4d ms",
                                    name, ms, count, avg));
                });
    }

    /**
     * Replaces the maps rather than clearing them.
     */
    public static void reset() {
        totalNanos = new ConcurrentHashMap<>();
        counts = new ConcurrentHashMap<>();
    }
}
