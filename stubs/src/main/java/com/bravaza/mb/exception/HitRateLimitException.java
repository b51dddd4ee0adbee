package com.bravaza.mb.exception;

/**
 * Stand-in for the MusicBrainz client library's exception of the same name: the service refused the
 * query for going over its rate limit.
 */
public class HitRateLimitException extends MbException
{
    /**
     * @param message what failed
     */
    public HitRateLimitException(String message)
    {
        super(message);
    }
}
