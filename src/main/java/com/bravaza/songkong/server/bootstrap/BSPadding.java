/*
 * Builds Bootstrap padding class names by joining "p", an optional side letter, an optional
 * breakpoint and a size with hyphens.
 */
package com.bravaza.songkong.server.bootstrap;

public class BSPadding
{
    /**
     * Side letters go straight after "p", so pad(TOP, 3) gives "pt-3"; left and right use
     * Bootstrap's start and end letters, s and e.
     */
    public static final String TOP            = "t";

    public static final String BOTTOM         = "b";

    public static final String LEFT           = "s";

    public static final String RIGHT          = "e";

    public static final String LEFT_AND_RIGHT = "x";

    public static final String TOP_AND_BOTTOM = "y";

    /**
     * Padding on all sides
     */
    public static String pad()
    {
        final StringBuilder classes = new StringBuilder();
        classes.append("p-2");
        return classes.toString();
    }

    /**
     * Padding on all sides
     */
    public static String pad(final int size)
    {
        final StringBuilder classes = new StringBuilder();
        classes.append("p-"+size);
        return classes.toString();
    }

    /**
     * Padding on specific sides
     */
    public static String pad(final String type, final int size)
    {
        final StringBuilder classes = new StringBuilder();
        classes.append("p"+type+"-"+size);
        return classes.toString();
    }

    /**
     * XS adds no breakpoint infix, so pad(TOP, XS, 2) gives "pt-2"; any other breakpoint puts
     * getBreakpoint() between the side and the size. A null breakpoint fails the XS check and then
     * throws NullPointerException.
     */
    public static String pad(final String type, final BSBreakpoint breakpoint,final int size)
    {
        if(breakpoint==BSBreakpoint.XS)
        {
            return String.format("p%s-%s", type, size);
        }
        else
        {
            return String.format("p%s-%s-%s", type, breakpoint.getBreakpoint(), size);
        }
    }
}
