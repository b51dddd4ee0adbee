package com.bravaza.songkong.util;

/**
 * 300 seconds, which is five minutes.
 */
public class HibernateOptions
{

    /**
     * Number of seconds to wait for query to complete
     */
    public final static int QUERY_TIMEOUT = 300;
}
