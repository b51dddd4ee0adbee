package com.tagtraum.japlscript.execution;

/**
 * Stand-in for the macOS scripting bridge: replaces the japlscript session that batches commands
 * into one script. The stand-in carries out each command at once, so a session has nothing to send.
 */
public class Session
{
    private Session()
    {
    }

    /**
     * @return a new session for the current thread
     */
    public static Session startSession()
    {
        return new Session();
    }

    /**
     * End the session, its commands have already been carried out
     */
    public void commit()
    {
    }
}
