package com.bravaza.discogs.exception;

/**
 * Stand-in for the Discogs client library's exception for the service refusing more queries; the stand-in sets no
 * limit, so nothing throws it.
 */
public class DiscogsTooManyQueriesException extends Exception
{
    /**
     * @param message what failed
     */
    public DiscogsTooManyQueriesException(String message)
    {
        super(message);
    }
}
