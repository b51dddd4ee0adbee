package com.bravaza.songkong.server.bootstrap;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

/**
 * Bootstrap Margin class generator
 */
public class BSMargin
{
    public static final int DEFAULT_MARGIN_SIZE = 2;
    public static final String TOP = "t";
    public static final String BOTTOM = "b";
    /**
     * Left and right use the start and end letters, so margin(LEFT, 3) gives "ms-3". In
     * right-to-left layouts start is the right side.
     */
    public static final String LEFT = "s";
    public static final String RIGHT = "e";
    public static final String LEFT_AND_RIGHT = "x";
    public static final String TOP_AND_BOTTOM = "y";
    public static String margin()
    {
        return "m-" + DEFAULT_MARGIN_SIZE;
    }

    public static String margin(int size)
    {
        return "m-" + size;
    }

    /**
     * type is one of the side letters above, e.g. margin(TOP, 4) gives "mt-4".
     */
    public static String margin(String type, int size)
    {
        return "m" + type + "-" + size;
    }

    public static String margin(String type, BSBreakpoint breakpoint, int size)
    {
        // Extra-small takes no infix; other breakpoints put getBreakpoint() between side and size.
        // A null breakpoint throws NullPointerException.
        if (breakpoint == BSBreakpoint.XS)
        {
            return String.format("m%s-%s", type, size);
        }
        else
        {
            return String.format("m%s-%s-%s", type, breakpoint.getBreakpoint(), size);
        }
    }

    /**
     * Create tag format eg mt-3
     *
     * @param size
     * @return
     */
    public static String marginTop(int size)
    {
        return "mt-" + size;
    }

    /**
     * Create tag format eg me-3
     *
     * @param size
     * @return
     */
    public static String marginRight(int size)
    {
        return "me-" + size;
    }

    /**
     * Create tag format eg mb-3
     *
     * @param size
     * @return
     */
    public static String marginBottom(int size)
    {
        return "mb-" + size;
    }

    /**
     * Create tag format eg mx-3
     *
     * @param size
     * @return
     */
    public static String marginLeftRight(int size)
    {
        return "mx-" + size;
    }

    /**
     * Create tag format eg ms-auto
     *
     * @return
     */
    public static String marginAuto()
    {
        // In a flex row an auto start margin pushes the element to the end.
        return "ms-" + "auto";
    }

    /**
     * Create tag format eg ms-auto for a different breakpoint eg md
     *
     * @param type
     * @param breakpoint
     * @return
     */
    public static String marginAuto(String type, BSBreakpoint breakpoint)
    {
        if (breakpoint == BSBreakpoint.XS)
        {
            return String.format("m%s-auto", type);
        }
        else
        {
            return String.format("m%s-%s-auto",type,breakpoint.getBreakpoint());
        }
    }

    /**
     * Wrap the supplied component with an element with specified margin
     */
    public static ContainerTag wrap(Tag component, String type, int size)
    {
        // span is inline, so top and bottom margins do not move surrounding content; wrapDiv is
        // for those cases.
        return TagCreator.span(component).withClass("m" + type + "-" + size);
    }

    /**
     * Wrap the supplied component with an element with specified margin
     */
    public static ContainerTag wrapDiv(Tag component, String type, int size)
    {
        return TagCreator.div(component).withClass("m" + type + "-" + size);
    }

    /**
     * Wrap the supplied component with an element with specified margin
     */
    public static ContainerTag wrap(Tag component, int size)
    {
        return TagCreator.span(component).withClass("m" + "-" + size);
    }
}
