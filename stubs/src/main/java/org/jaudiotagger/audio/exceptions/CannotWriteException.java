package org.jaudiotagger.audio.exceptions;

/**
 * Stand-in for the tag library's exception for a tag that cannot be written to its file.
 */
public class CannotWriteException extends Exception
{
    /**
     * @param message what went wrong, with the file
     * @param cause   the failure underneath
     */
    public CannotWriteException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
