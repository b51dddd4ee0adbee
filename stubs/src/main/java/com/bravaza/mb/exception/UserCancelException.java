package com.bravaza.mb.exception;

/**
 * Stand-in for the MusicBrainz client library's exception of the same name: the user cancelled while a query waited.
 */
public class UserCancelException extends RuntimeException
{
    /**
     * @param message what was cancelled
     */
    public UserCancelException(String message)
    {
        super(message);
    }
}
