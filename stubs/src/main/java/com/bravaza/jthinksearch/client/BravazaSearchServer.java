package com.bravaza.jthinksearch.client;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the maker's search server settings: where the search service is, how the program
 * identifies itself to it, how fast it may ask, and how many queries each source has answered.
 * The stand-in answers from the local catalogue, so it contacts no server; it keeps the settings
 * it is given and counts the queries.
 */
public class BravazaSearchServer
{
    private static final Map<Source, BravazaSearchServer> SERVERS = new EnumMap<Source, BravazaSearchServer>(Source.class);

    private static String server;
    private static String userAgent;
    private static String license1;
    private static String license2;
    private static String license3;
    private static double callsPerSecond;
    private static volatile boolean userCancelled;

    static
    {
        for (Source next : Source.values())
        {
            SERVERS.put(next, new BravazaSearchServer());
        }
    }

    private final AtomicInteger queryCount = new AtomicInteger();

    /**
     * @param sourceId the id of a {@link Source}
     * @return the server of that source, or null for an unknown id
     */
    public static BravazaSearchServer getSearchServer(int sourceId)
    {
        for (Source next : Source.values())
        {
            if (next.getId() == sourceId)
            {
                return SERVERS.get(next);
            }
        }
        return null;
    }

    /**
     * @return the number of queries answered for this source since the last reset
     */
    public AtomicInteger getQueryCount()
    {
        return queryCount;
    }

    /**
     * Sets the query count of every source back to zero.
     */
    public static void resetQueryCounts()
    {
        for (BravazaSearchServer next : SERVERS.values())
        {
            next.queryCount.set(0);
        }
    }

    /**
     * Counts one query for a source.
     */
    static void countQuery(Source source)
    {
        SERVERS.get(source).queryCount.incrementAndGet();
    }

    /**
     * @param server the address of the search service
     */
    public static void setServer(String server)
    {
        BravazaSearchServer.server = server;
    }

    /**
     * @param userAgent the user agent the program sends
     */
    public static void setUserAgent(String userAgent)
    {
        BravazaSearchServer.userAgent = userAgent;
    }

    /**
     * @param license1 the first part of the program's service key
     */
    public static void setLicense1(String license1)
    {
        BravazaSearchServer.license1 = license1;
    }

    /**
     * @param license2 the second part of the program's service key
     */
    public static void setLicense2(String license2)
    {
        BravazaSearchServer.license2 = license2;
    }

    /**
     * @param license3 the third part of the program's service key
     */
    public static void setLicense3(String license3)
    {
        BravazaSearchServer.license3 = license3;
    }

    /**
     * @param callsPerSecond the most queries a second the program may make
     */
    public static void setCallsPerSecond(double callsPerSecond)
    {
        BravazaSearchServer.callsPerSecond = callsPerSecond;
    }

    /**
     * @param userCancelled true while the user has cancelled the task, so that waiting queries give up
     */
    public static void setUserCancelled(boolean userCancelled)
    {
        BravazaSearchServer.userCancelled = userCancelled;
    }
}
