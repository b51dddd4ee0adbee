/*
 * Every five minutes, dumps diagnostic state into both the user-info log and the main log:
 * executor queue depths, per-stage pipeline counters, Hibernate statistics, cache status, a class
 * histogram, search query counts and thread stack traces. A static single-thread scheduler runs
 * one instance, created by start with the executors to inspect, until cancel is called. Each
 * report step reads static counters or singletons and sends every line through writeToBothLogs, so
 * one run shows as a block in both logs. Thread stack traces come last, grouped into loaders,
 * workers, savers and others by the start of each thread's name.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer;

import com.bravaza.jthinksearch.client.BravazaSearchServer;
import com.bravaza.jthinksearch.client.Source;
import com.bravaza.songkong.analyse.analyser.task.AcoustidSubmitter;
import com.bravaza.songkong.analyse.analyser.task.DiscogsMultiFolderSongGroupMatcher;
import com.bravaza.songkong.analyse.analyser.task.DiscogsSongGroupMatcher;
import com.bravaza.songkong.analyse.analyser.task.DiscogsSongMatcher;
import com.bravaza.songkong.analyse.analyser.task.DiscogsUpdateSongGroup;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzMetadataMatcher;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzSongGroupMatcher1;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzSongGroupMatcher2;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzSongGroupMatcher3;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzSongGroupMatcher4;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzSongMatcher;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzUpdateSongAlreadyMatched;
import com.bravaza.songkong.analyse.analyser.task.NaimMatcher;
import com.bravaza.songkong.analyse.analyser.task.SongPrematcherMatcher;
import com.bravaza.songkong.analyse.analyser.task.StartMatcher;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.cache.AcoustIdResultCache;
import com.bravaza.songkong.cache.AcoustIdUserSubmittedCache;
import com.bravaza.songkong.cache.AcousticBrainzCache;
import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cache.MusicBrainzArtistCache;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.exception.ClassHistogramUtil;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SongKongThreadFactory;
import com.bravaza.songkong.util.SongKongThreadGroup;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.stat.Statistics;

/**
 * Monitor Thread Executors progress
 */
public class MonitorExecutors implements Runnable
{
    /**
     * A single scheduler thread shared by every use of this class, so runs never overlap and each
     * report is written as one sequence.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Holds only the most recently scheduled task; a second call to start replaces it, and cancel
     * then stops only that latest task.
     */
    private static ScheduledFuture<?> handle;

    /**
     * Null when the public no-argument constructor is used; run then skips the queue report and
     * still writes every other section.
     */
    List<ExecutorService> services;

    public MonitorExecutors()
    {
    }

    private MonitorExecutors(List<ExecutorService> services)
    {
        this.services = services;
    }

    /**
     * The caller's list is kept as given, not copied, and is read again on every run, so the
     * executors that exist at report time are the ones inspected.
     */
    public static void start(List<ExecutorService> services)
    {
        MonitorExecutors als = new MonitorExecutors(services);
        // An initial delay of zero gives a report straight away and then one every five minutes;
        // under fixed-rate scheduling a run that overruns delays the next one rather than
        // overlapping it.
        handle = scheduler.scheduleAtFixedRate(als, 0, 5, TimeUnit.MINUTES);
    }

    public static void cancel()
    {
        if (handle != null)
        {
            // Passing true interrupts a report that is in progress as well as stopping future
            // runs.
            handle.cancel(true);
        }
    }

    /**
     * Sections are written in a fixed order: queues, pipeline counters, database, Hibernate
     * statistics, caches, class histogram, search query counts and finally thread traces, which is
     * usually the longest part.
     */
    public void run()
    {
        if (services != null)
        {
            for (ExecutorService es : services)
            {
                outputQueueSize(es);
            }
        }
        outputPipelines();

        outputDbConnections();
        outputHibernateStats();
        outputEhCache();
        writeToBothLogs(ClassHistogramUtil.getTopHistogram());
        // Reads the query counter that the search server client keeps for the MusicBrainz source;
        // the next line does the same for Discogs.
        writeToBothLogs("MusicBrainzQueries:" + BravazaSearchServer.getSearchServer(Source.MB.getId()).getQueryCount().get());
        writeToBothLogs("DiscogsQueries:" + BravazaSearchServer.getSearchServer(Source.DISCOGS.getId()).getQueryCount().get());
        outputThreads();
    }


    private void outputDbConnections()
    {
        try
        {
            //Connection Pool Analysis
            SessionFactoryImplementor sfi = (SessionFactoryImplementor) HibernateUtil.getFactory();
            ConnectionProvider service = sfi.getServiceRegistry().getService(org.hibernate.engine.jdbc.connections.spi.ConnectionProvider.class);
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.WARNING, "Unable to read c3p0 stats", e);
        }
    }

    private void outputThreads()
    {
        // Snapshot of every live thread and its stack at this moment; threads that start or end
        // afterwards are not reflected.
        Map<Thread, StackTraceElement[]> threadSet = Thread.getAllStackTraces();
        // TreeMaps sort each group by thread name, so output is alphabetical; two threads with the
        // same name keep only the one put last.
        Map<String, StackTraceElement[]> loaders = new TreeMap();
        Map<String, StackTraceElement[]> workers = new TreeMap<String, StackTraceElement[]>();
        Map<String, StackTraceElement[]> savers = new TreeMap<String, StackTraceElement[]>();
        Map<String, StackTraceElement[]> others = new TreeMap<String, StackTraceElement[]>();
        for (Iterator iterator = threadSet.entrySet().iterator(); iterator.hasNext(); )
        {
            Map.Entry<Thread, StackTraceElement[]> next = (Map.Entry) iterator.next();

            // The first prefix that matches decides the group, so loader prefixes are tested
            // before the generic "Worker" prefix.
            if (next.getKey().getName().startsWith(SongKongThreadGroup.THREAD_LOAD_SONGLOADER) ||
                    next.getKey().getName().startsWith("SongLoaderCountFiles") ||
                    next.getKey().getName().startsWith(SongKongThreadGroup.THREAD_LOAD_FOLDER_WORKER))
            {
                loaders.put(next.getKey().getName(), next.getValue());
            }
            else if (next.getKey().getName().startsWith("Worker"))
            {
                workers.put(next.getKey().getName(), next.getValue());
            }
            else if (next.getKey().getName().startsWith(SongKongThreadGroup.THREAD_SONG_SAVER))
            {
                savers.put(next.getKey().getName(), next.getValue());
            }
            else if (
                    !(next.getKey().getName().startsWith("qtp")) &&
                            !(next.getKey().getName().startsWith("SwingWorker")) &&
                            !(next.getKey().getName().startsWith("Ehcache")) &&
                            !(next.getKey().getName().startsWith("C3P0PooledConnectionPoolManager")) &&
                            !(next.getKey().getName().startsWith("Finalizer")) &&
                            !(next.getKey().getName().startsWith("AWT-Shutdown")) &&
                            !(next.getKey().getName().startsWith("AWT-Windows")) &&
                            !(next.getKey().getName().startsWith("H2")) &&
                            !(next.getKey().getName().startsWith("MVStore")) &&
                            !(next.getKey().getName().startsWith("Java2D Disposer")) &&
                            !(next.getKey().getName().startsWith("Keep-Alive-Timer")) &&
                            !(next.getKey().getName().startsWith("Monitor Ctrl-Break")) &&
                            !(next.getKey().getName().startsWith("Notification Thread")) &&
                            !(next.getKey().getName().startsWith("Reference Handler")) &&
                            !(next.getKey().getName().startsWith("Session-HouseKeeper")) &&
                            !(next.getKey().getName().startsWith("Attach Listener")) &&
                            !(next.getKey().getName().startsWith("DestroyJavaVM")) &&
                            !(next.getKey().getName().startsWith("Signal Dispatcher")) &&
                            !(next.getKey().getName().startsWith("Common-Cleaner")) &&
                            !(next.getKey().getName().startsWith("RMI")) &&
                            !(next.getKey().getName().startsWith("JMX server")) &&
                            !(next.getKey().getName().startsWith("Swing-Shell")) &&
                            !(next.getKey().getName().startsWith("Thread"))
            )
            {
                others.put(next.getKey().getName(), next.getValue());
            }
        }

        // Each group is headed with its thread count, then every thread's trace follows in name
        // order.
        writeToBothLogs("----Loaders:" + loaders.size());
        outputTraceForThread(loaders);

        writeToBothLogs("----Workers:" + workers.size());
        outputTraceForThread(workers);

        writeToBothLogs("----Savers:" + savers.size());
        outputTraceForThread(savers);

        writeToBothLogs("----Others:" + others.size());
        outputTraceForThread(others);
    }

    /**
     * Writes a "----" line with the thread name, then one line per stack frame; a thread with an
     * empty stack gets only its header line.
     */
    private void outputTraceForThread(Map<String, StackTraceElement[]> threads)
    {
        for (Iterator<Map.Entry<String, StackTraceElement[]>> it = threads.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry<String, StackTraceElement[]> next = it.next();
            writeToBothLogs("----" + next.getKey());
            for (StackTraceElement ste : next.getValue())
            {
                writeToBothLogs(ste.toString());
            }
        }
    }

    private void outputQueueSize(ExecutorService es)
    {
        // Terminated executors and executors that are not ThreadPoolExecutor instances are skipped
        // silently.
        if (!(es.isTerminated()))
        {
            if (es instanceof ThreadPoolExecutor)
            {
                // Each pool must have been built with a SongKongThreadFactory, since its name is
                // taken from that factory by cast. A remaining capacity of Integer.MAX_VALUE is
                // reported as UNLIMITED. NoOfWorkers is the core pool size, not the count of
                // threads running now.
                if (((ThreadPoolExecutor) es).getQueue().remainingCapacity() == Integer.MAX_VALUE)
                {
                    writeToBothLogs("Queue:" + ((SongKongThreadFactory) ((ThreadPoolExecutor) es).getThreadFactory()).getName() + ":CurrentQueue:" + ((ThreadPoolExecutor) es).getQueue().size() + ":MaxQueue:UNLIMITED::NoOfWorkers:" + ((ThreadPoolExecutor) es).getCorePoolSize());
                }
                else
                {
                    // The total capacity is derived as current size plus remaining capacity; for
                    // example 40 queued with 60 remaining prints CurrentQueue:40 and MaxQueue:100.
                    writeToBothLogs("Queue:" + ((SongKongThreadFactory) ((ThreadPoolExecutor) es).getThreadFactory()).getName() + ":CurrentQueue:" + ((ThreadPoolExecutor) es).getQueue().size() + ":MaxQueue:" + (((ThreadPoolExecutor) es).getQueue().size() + ((ThreadPoolExecutor) es).getQueue().remainingCapacity()) + ":NoOfWorkers:" + ((ThreadPoolExecutor) es).getCorePoolSize());
                }
            }
        }
    }

    /**
     * Each line is a stage label followed by four colon-separated counters, in the order queued,
     * calls, completed and files; AcoustidSubmitter reports a single count. Some labels differ
     * from the class read, so search the log by label.
     */
    public void outputPipelines()
    {
        writeToBothLogs("DbConnectionsOpen:" + HibernateUtil.getOpenConnectionCount());
        writeToBothLogs("SongPreMatcherMatcher:" + SongPrematcherMatcher.getPipelineQueuedCount() + ":" + SongPrematcherMatcher.getPipelineCallCount() + ":" + SongPrematcherMatcher.getPipelineCompletedCount() + ":" + SongPrematcherMatcher.getPipelineFileCount());
        writeToBothLogs("NaimMatcher:" + NaimMatcher.getPipelineQueuedCount() + ":" + NaimMatcher.getPipelineCallCount() + ":" + NaimMatcher.getPipelineCompletedCount() + ":" + NaimMatcher.getPipelineFileCount());
        writeToBothLogs("AcoustidSubmitter:" + AcoustidSubmitter.getCount());
        writeToBothLogs("StartMatcher:" + StartMatcher.getPipelineQueuedCount() + ":" + StartMatcher.getPipelineCallCount() + ":" + StartMatcher.getPipelineCompletedCount() + ":" + StartMatcher.getPipelineFileCount());
        writeToBothLogs("MusicBrainzSongGroupMatcher1:" + MusicBrainzSongGroupMatcher1.getPipelineQueuedCount() + ":" + MusicBrainzSongGroupMatcher1.getPipelineCallCount() + ":" + MusicBrainzSongGroupMatcher1.getPipelineCompletedCount() + ":" + MusicBrainzSongGroupMatcher1.getPipelineFileCount());
        writeToBothLogs("MusicBrainzUpdateSongOnly:" + MusicBrainzUpdateSongAlreadyMatched.getPipelineQueuedCount() + ":" + MusicBrainzUpdateSongAlreadyMatched.getPipelineCallCount() + ":" + MusicBrainzUpdateSongAlreadyMatched.getPipelineCompletedCount() + ":" + MusicBrainzUpdateSongAlreadyMatched.getPipelineFileCount());
        writeToBothLogs("MusicBrainzMetadataMatches:" + MusicBrainzMetadataMatcher.getPipelineQueuedCount() + ":" + MusicBrainzMetadataMatcher.getPipelineCallCount() + ":" + MusicBrainzMetadataMatcher.getPipelineCompletedCount() + ":" + MusicBrainzMetadataMatcher.getPipelineFileCount());
        writeToBothLogs("MusicBrainzSongGroupMatcher2(SubGroupAnalyser):" + MusicBrainzSongGroupMatcher2.getPipelineQueuedCount() + ":" + MusicBrainzSongGroupMatcher2.getPipelineCallCount() + ":" + MusicBrainzSongGroupMatcher2.getPipelineCompletedCount() + ":" + MusicBrainzSongGroupMatcher2.getPipelineFileCount());
        writeToBothLogs("MusicBrainzSongGroupMatcher3(WithoutDuplicates):" + MusicBrainzSongGroupMatcher3.getPipelineQueuedCount() + ":" + MusicBrainzSongGroupMatcher3.getPipelineCallCount() + ":" + MusicBrainzSongGroupMatcher3.getPipelineCompletedCount() + ":" + MusicBrainzSongGroupMatcher3.getPipelineFileCount());
        writeToBothLogs("MusicBrainzSongGroupMatcher4(AnalyserArtistFolder):" + MusicBrainzSongGroupMatcher4.getPipelineQueuedCount() + ":" + MusicBrainzSongGroupMatcher4.getPipelineCallCount() + ":" + MusicBrainzSongGroupMatcher4.getPipelineCompletedCount() + ":" + MusicBrainzSongGroupMatcher4.getPipelineFileCount());
        writeToBothLogs("DiscogsMultiFolderSongGroupMatcher:" + DiscogsMultiFolderSongGroupMatcher.getPipelineQueuedCount() + ":" + DiscogsMultiFolderSongGroupMatcher.getPipelineCallCount() + ":" + DiscogsMultiFolderSongGroupMatcher.getPipelineCompletedCount() + ":" + DiscogsMultiFolderSongGroupMatcher.getPipelineFileCount());
        writeToBothLogs("DiscogsSongGroupMatcher:" + DiscogsSongGroupMatcher.getPipelineQueuedCount() + ":" + DiscogsSongGroupMatcher.getPipelineCallCount() + ":" + DiscogsSongGroupMatcher.getPipelineCompletedCount() + ":" + DiscogsSongGroupMatcher.getPipelineFileCount());
        writeToBothLogs("MusicBrainzSongMatcher:" + MusicBrainzSongMatcher.getPipelineQueuedCount() + ":" + MusicBrainzSongMatcher.getPipelineCallCount() + ":" + MusicBrainzSongMatcher.getPipelineCompletedCount() + ":" + MusicBrainzSongMatcher.getPipelineFileCount());
        writeToBothLogs("DiscogsSongMatcher:" + DiscogsSongMatcher.getPipelineQueuedCount() + ":" + DiscogsSongMatcher.getPipelineCallCount() + ":" + DiscogsSongMatcher.getPipelineCompletedCount() + ":" + DiscogsSongMatcher.getPipelineFileCount());
        writeToBothLogs("DiscogsUpdateSongGroup:" + DiscogsUpdateSongGroup.getPipelineQueuedCount() + ":" + DiscogsUpdateSongGroup.getPipelineCallCount() + ":" + DiscogsUpdateSongGroup.getPipelineCompletedCount() + ":" + DiscogsUpdateSongGroup.getPipelineFileCount());
        writeToBothLogs("SongSaver:" + SongSaver.getPipelineQueuedCount() + ":" + SongSaver.getPipelineCallCount() + ":" + SongSaver.getPipelineCompletedCount() + ":" + SongSaver.getPipelineFileCount());
    }

    //Hibernate Statistics
    public void outputHibernateStats()
    {
        // These counters only advance when statistics collection is enabled on the Hibernate
        // session factory.
        Statistics stats = HibernateUtil.getFactory().getStatistics();
        writeToBothLogs("DbConnect:" + stats.getConnectCount());
        writeToBothLogs("DbQueries:" + stats.getQueryExecutionCount());
        writeToBothLogs("LoadCount:" + stats.getEntityLoadCount());
        writeToBothLogs("InsertCount:" + stats.getEntityInsertCount());
        writeToBothLogs("FetchCount:" + stats.getEntityFetchCount());
        writeToBothLogs("UpdateCount:" + stats.getEntityUpdateCount());
        writeToBothLogs("DeleteCount:" + stats.getEntityDeleteCount());
        writeToBothLogs("CollectionLoadCount:" + stats.getCollectionLoadCount());
        writeToBothLogs("CollectionFetchCount:" + stats.getCollectionFetchCount());
        writeToBothLogs("FlushCount:" + stats.getFlushCount());
        writeToBothLogs("PreparedStatementsCount:" + stats.getPrepareStatementCount());
        writeToBothLogs("ClosePreparedStatementsCount:" + stats.getCloseStatementCount());
        writeToBothLogs("QueryPutCount:" + stats.getQueryCachePutCount());
        writeToBothLogs("QueryHitCount:" + stats.getQueryCacheHitCount());
        // The three L2 lines read the second-level cache counters, not the query cache counters,
        // despite the "Query" in their labels.
        writeToBothLogs("L2QueryPutCount:" + stats.getSecondLevelCachePutCount());
        writeToBothLogs("L2QueryHitCount:" + stats.getSecondLevelCacheHitCount());
        writeToBothLogs("L2QueryMissCount:" + stats.getSecondLevelCacheMissCount());
    }

    public void outputEhCache()
    {
        // The MusicBrainz and Discogs caches report through statusHeapDiskCache and the rest
        // through statusCache; each cache is reached through its own getInstanceOf.
        writeToBothLogs(MusicBrainzArtistCache.getInstanceOf().statusHeapDiskCache());
        writeToBothLogs(MusicBrainzReleaseCache.getInstanceOf().statusHeapDiskCache());
        writeToBothLogs(DiscogsReleaseCache.getInstanceOf().statusHeapDiskCache());
        writeToBothLogs(AcoustIdResultCache.getInstanceOf().statusCache());
        writeToBothLogs(AcoustIdUserSubmittedCache.getInstanceOf().statusCache());
        writeToBothLogs(AcousticBrainzCache.getInstanceOf().statusCache());
        writeToBothLogs(ArtistArtworkCache.getInstanceOf().statusCache());
    }

    /**
     * Write to both logs.
     *
     * @param msg
     */
    protected void writeToBothLogs(String msg)
    {
        // SEVERE is the highest standard level, so these lines pass any logger threshold short of
        // OFF.
        MainWindow.userInfoLogger.severe(msg);
        MainWindow.logger.severe(msg);
    }
}
