package com.tagtraum.japlscript.execution;

/**
 * Stand-in for the macOS scripting bridge: replaces the error japlscript raises when the
 * application refuses a command
 */
public class JaplScriptException extends RuntimeException
{
    public JaplScriptException(String message)
    {
        super(message);
    }
}
