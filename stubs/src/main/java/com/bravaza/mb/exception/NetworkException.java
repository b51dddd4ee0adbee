package com.bravaza.mb.exception;

/**
 * Stand-in for the MusicBrainz client library's exception of the same name: the service could not be reached.
 */
public class NetworkException extends MbException
{
    /**
     * @param message what failed
     */
    public NetworkException(String message)
    {
        super(message);
    }
}
