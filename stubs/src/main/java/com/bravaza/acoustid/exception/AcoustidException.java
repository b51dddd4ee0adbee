package com.bravaza.acoustid.exception;

/**
 * Stand-in for the AcoustID client library's general failure. The stand-in throws it when the catalogue that answers
 * the queries cannot be read.
 */
public class AcoustidException extends Exception
{
    /**
     * @param message what failed
     */
    public AcoustidException(String message)
    {
        super(message);
    }

    /**
     * @param message what failed
     * @param cause   the underlying failure
     */
    public AcoustidException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
