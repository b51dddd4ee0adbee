package com.bravaza.mb.exception;

/**
 * Stand-in for the MusicBrainz client library's exception of the same name: the service answered that it is busy.
 */
public class ServerTemporarilyBusyException extends NetworkException
{
    /**
     * @param message what failed
     */
    public ServerTemporarilyBusyException(String message)
    {
        super(message);
    }
}
