package com.bravaza.mb.exception;

/**
 * Stand-in for the MusicBrainz client library's exception of the same name: the service could
 * not be reached after all retries.
 */
public class NetworkRetriesExceededException extends MbException
{
    /**
     * @param message what failed
     */
    public NetworkRetriesExceededException(String message)
    {
        super(message);
    }
}
