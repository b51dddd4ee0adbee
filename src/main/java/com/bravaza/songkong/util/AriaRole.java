/*
 * Holds HTML role attribute values for tabbed layouts and alerts as constants.
 */
package com.bravaza.songkong.util;

/**
 * role attributes
 */
public final class AriaRole
{
    /**
     * Private so no instance can be made.
     */
    private AriaRole()
    {
    }

    public final static String TABLIST = "tablist";
    public final static String PRESENTATION = "presentation";
    public final static String TAB = "tab";
    public final static String TABPANEL = "tabpanel";
    public final static String ALERT = "alert";

}
