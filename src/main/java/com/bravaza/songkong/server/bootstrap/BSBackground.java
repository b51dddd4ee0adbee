/*
 * Holds the Bootstrap light background class name.
 */
package com.bravaza.songkong.server.bootstrap;

public class BSBackground {

    public static String BG_LIGHT = "bg-light";
}
