package com.bravaza.jthinksearch.client.exception;

/**
 * Stand-in for the maker's search client exception that is thrown when the search service could
 * not be reached within the allowed retries. The stand-in reads a local catalogue, so it throws
 * this only when the catalogue cannot be read.
 */
public class NetworkRetriesExceededException extends Exception
{
    /**
     * @param message what failed
     * @param cause   the underlying failure
     */
    public NetworkRetriesExceededException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
