package org.jaudiotagger.audio.exceptions;

/**
 * Stand-in for the tag library's exception for a file that cannot be read as audio.
 */
public class CannotReadException extends Exception
{
    /**
     * @param message what went wrong, with the file
     */
    public CannotReadException(String message)
    {
        super(message);
    }
}
