/*
 * Bootstrap data-attribute names, plus the values "tooltip" and "bottom", which Bootstrap reads
 * from data-toggle and data-placement.
 */
package com.bravaza.songkong.util;

public class BootstrapHtml
{
    public static final String DATA_NAME = "data-name";
    public static final String DATA_TOGGLE = "data-toggle";


    public static final String DATA_TOOLTIP = "tooltip";
    public static final String DATA_PLACEMENT = "data-placement";
    public static final String DATA_BOTTOM = "bottom";


}
