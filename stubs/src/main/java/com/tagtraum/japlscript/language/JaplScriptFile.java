package com.tagtraum.japlscript.language;

import java.nio.file.Path;

/**
 * Stand-in for the macOS scripting bridge: replaces the AppleScript file value of japlscript
 */
public class JaplScriptFile
{
    private final Path path;

    public JaplScriptFile(Path path)
    {
        this.path = path;
    }

    public Path getPath()
    {
        return path;
    }
}
