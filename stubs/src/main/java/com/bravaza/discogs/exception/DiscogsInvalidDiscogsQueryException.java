package com.bravaza.discogs.exception;

/**
 * Stand-in for the Discogs client library's exception for a query the service cannot answer, such as one without
 * search terms.
 */
public class DiscogsInvalidDiscogsQueryException extends Exception
{
    /**
     * @param message what failed
     */
    public DiscogsInvalidDiscogsQueryException(String message)
    {
        super(message);
    }
}
