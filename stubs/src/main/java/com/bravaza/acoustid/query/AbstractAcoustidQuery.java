package com.bravaza.acoustid.query;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * Stand-in for the AcoustID client's query base class: it keeps the user agent and counts the queries made. The
 * stand-in queries contact nothing; they are answered from the catalogue (see {@link AcoustIdCatalogue}).
 */
public abstract class AbstractAcoustidQuery
{
    private static final Logger logger = Logger.getLogger(AbstractAcoustidQuery.class.getName());

    private static final AtomicInteger queryCount = new AtomicInteger();

    private static volatile String userAgent;

    /**
     * @param agent the user agent the queries are made as
     */
    public static void setUserAgent(String agent)
    {
        userAgent = agent;
    }

    /**
     * @return queries made since the last reset
     */
    public static int getQueryCount()
    {
        return queryCount.get();
    }

    /**
     * Start counting queries again from zero.
     */
    public static void resetQueryCount()
    {
        queryCount.set(0);
    }

    /**
     * Count one query.
     *
     * @param what the query, for the log
     */
    protected static void countQuery(String what)
    {
        logger.fine(userAgent + ":AcoustidQuery:" + queryCount.incrementAndGet() + ":" + what);
    }
}
