package com.bravaza.acoustid.exception;

/**
 * Stand-in for the AcoustID client library's failure after all network retries. The stand-in uses no network, so
 * nothing throws it; callers still catch it.
 */
public class NetworkRetriesExceededException extends AcoustidException
{
    /**
     * @param message what failed
     */
    public NetworkRetriesExceededException(String message)
    {
        super(message);
    }
}
