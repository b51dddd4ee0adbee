package com.bravaza.discogs.exception;

/**
 * Stand-in for the Discogs client library's exception for a failure to reach the service; the stand-in throws it when
 * the catalogue cannot be read.
 */
public class DiscogsNetworkException extends Exception
{
    /**
     * @param message what failed
     */
    public DiscogsNetworkException(String message)
    {
        super(message);
    }
}
