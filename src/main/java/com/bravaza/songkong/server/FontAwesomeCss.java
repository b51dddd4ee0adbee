/*
 * Relative locations of the Font Awesome stylesheets, all under fontawesome/css. Some name the
 * minified .min.css file and some the full one.
 */
package com.bravaza.songkong.server;

/**
 * Names of the Font Awesome css files we need to use
 */
public class FontAwesomeCss
{
    /**
     * These fields are public static and not final, so any code can reassign them at run time.
     */
    public static String FONT_AWESOME_CSS = "fontawesome/css/fontawesome.min.css";
    public static String FONT_AWESOME_ALL_CSS = "fontawesome/css/all.css";
    public static String FONT_AWESOME_BRANDS_CSS = "fontawesome/css/brands.min.css";

    /**
     * One stylesheet for each icon style, plus custom-icons for icons not in the standard set.
     */
    public static String FONT_AWESOME_THIN_CSS = "fontawesome/css/thin.css";
    public static String FONT_AWESOME_REGULAR_CSS = "fontawesome/css/regular.css";
    public static String FONT_AWESOME_LIGHT_CSS = "fontawesome/css/light.min.css";
    public static String FONT_AWESOME_DUOTONE_CSS = "fontawesome/css/duotone.css";
    public static String FONT_AWESOME_SOLID_CSS = "fontawesome/css/solid.min.css";
    public static String FONT_AWESOME_CUSTOM_CSS = "fontawesome/css/custom-icons.min.css";
}
