/*
 * Holds Bootstrap class names for a figure container, its caption and its image.
 */
package com.bravaza.songkong.server.bootstrap;

public class BSFigure {

    public static String BS_FIGURE = "figure";
    public static String BS_FIGURE_CAPTION = "figure-caption";
    public static String BS_FIGURE_IMG = "figure-img";

}
