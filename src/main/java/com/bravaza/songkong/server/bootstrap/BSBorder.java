/*
 * Holds Bootstrap class names for a full border, an end-side border and a dark border colour.
 */
package com.bravaza.songkong.server.bootstrap;

public class BSBorder {
    public static String BS_BORDER = "border";
    public static String BS_BORDER_END = "border-end";
    public static String BS_BORDER_DARK = "border-dark";

}
