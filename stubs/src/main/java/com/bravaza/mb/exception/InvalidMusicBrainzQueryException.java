package com.bravaza.mb.exception;

/**
 * Stand-in for the MusicBrainz client library's exception of the same name: the service refused the query as invalid.
 */
public class InvalidMusicBrainzQueryException extends MbException
{
    /**
     * @param message what failed
     */
    public InvalidMusicBrainzQueryException(String message)
    {
        super(message);
    }
}
