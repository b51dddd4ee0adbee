package org.jaudiotagger.audio.exceptions;

/**
 * Stand-in for the tag library's exception for a file in which no valid audio frame is found.
 */
public class InvalidAudioFrameException extends Exception
{
    /**
     * @param message what went wrong, with the file
     */
    public InvalidAudioFrameException(String message)
    {
        super(message);
    }
}
