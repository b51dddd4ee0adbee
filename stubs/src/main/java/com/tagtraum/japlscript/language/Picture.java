package com.tagtraum.japlscript.language;

/**
 * Stand-in for the macOS scripting bridge: replaces the AppleScript picture value of japlscript
 */
public class Picture extends Tdta
{
    public Picture(byte[] data, String applicationReference)
    {
        super(data, applicationReference);
    }
}
