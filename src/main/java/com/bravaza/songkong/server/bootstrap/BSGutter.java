package com.bravaza.songkong.server.bootstrap;

/**
 * Gutters can be set  at each breakpoint and individually on x an y axis
 */
public class BSGutter
{
    /**
     * There is no range check. gutter(3) gives "g-3", which sets both axes at once.
     */
    public static String gutter(int size)
    {
        return "g-" + size;
    }

    public static String gutterVertical(int size)
    {
        return "gy-" + size;
    }


    public static String gutterHorizontal(int size)
    {
        return "gx-" + size;
    }
}
