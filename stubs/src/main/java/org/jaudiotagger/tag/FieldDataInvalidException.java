package org.jaudiotagger.tag;

/**
 * Stand-in for the tag library's exception for a value a field cannot hold.
 */
public class FieldDataInvalidException extends Exception
{
    /**
     * @param message what was wrong with the value
     */
    public FieldDataInvalidException(String message)
    {
        super(message);
    }
}
