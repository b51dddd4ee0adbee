package org.jaudiotagger.audio.exceptions;

/**
 * Stand-in for the tag library's exception for a file the user may not read.
 */
public class NoReadPermissionsException extends CannotReadException
{
    /**
     * @param message what went wrong, with the file
     */
    public NoReadPermissionsException(String message)
    {
        super(message);
    }
}
