/*
 * Bootstrap text alignment, text colour and background colour class names, kept as strings for
 * HTML builders.
 */
package com.bravaza.songkong.server.bootstrap;

public class BSText
{
    public static String BS_TEXT_CENTER = "text-center";
    public static String BS_TEXT_BODY_SECONDARY  = "text-body-secondary";
    public static String BS_TEXT_DANGER = "text-danger";
    public static String BS_BG_BODY_SECONDARY = "bg-body-secondary";


}
