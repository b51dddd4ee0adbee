package com.bravaza.mb.exception;

/**
 * Stand-in for the MusicBrainz client library's base exception: a query to the (here: catalogue) service failed.
 */
public class MbException extends Exception
{
    /**
     * @param message what failed
     */
    public MbException(String message)
    {
        super(message);
    }
}
