/*
 * Holds ARIA attribute names as constants, for tab controls, expanded state, labels and popups.
 */
package com.bravaza.songkong.util;

public class AriaStyle
{
    /**
     * aria settings for tabbed pannels
     */
    public final static String ARIA_CONTROLS = "aria-controls";
    public final static String ARIA_EXPANDED = "aria-expanded";

    public final static String ARIA_LABEL = "aria-label";
    public final static String ARIA_HASPOPUP = "aria-haspopup";
    public final static String ARIA_LABELLEDBY = "aria-labelledby";


}
