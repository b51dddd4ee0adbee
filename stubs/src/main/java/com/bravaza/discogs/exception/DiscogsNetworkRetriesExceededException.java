package com.bravaza.discogs.exception;

/**
 * Stand-in for the Discogs client library's exception for a failure after all network retries; the stand-in uses no
 * network, so nothing throws it.
 */
public class DiscogsNetworkRetriesExceededException extends Exception
{
    /**
     * @param message what failed
     */
    public DiscogsNetworkRetriesExceededException(String message)
    {
        super(message);
    }
}
