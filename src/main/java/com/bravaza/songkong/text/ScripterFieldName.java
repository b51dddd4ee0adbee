package com.bravaza.songkong.text;

/**
 * Shared view of a field for scripts: its display label, its variable name, and whether it can
 * repeat.
 */
public interface ScripterFieldName
{
    /**
     * The display name of the field
     *
     * @return name
     */
    public String getName();

    /**
     * The name the field uses within Scripter
     *
     * @return name for use within scripter
     */
    public String getScriptVar();

    /**
     * @return whether represents a script var that can be present multiple times
     */
    public boolean isMultiScriptVar();

}
