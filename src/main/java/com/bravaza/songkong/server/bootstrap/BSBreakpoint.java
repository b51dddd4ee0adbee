package com.bravaza.songkong.server.bootstrap;

/**
 * Bootstrap grid breakpoints, extra small has no infix in class names
 */
public enum BSBreakpoint
{
    XS(""),
    SM("sm"),
    MD("md"),
    LG("lg"),
    XL("xl"),
    XXL("xxl");

    private final String breakpoint;

    BSBreakpoint(String breakpoint)
    {
        this.breakpoint = breakpoint;
    }

    /**
     * @return the infix used in class names, e.g. md in col-md-6
     */
    public String getBreakpoint()
    {
        return breakpoint;
    }
}
