/*
 * Holds Bootstrap margin, display, width, gap and rounding class names, plus the aria-describedby
 * attribute name, as static strings for tag builders. The navbar header, for example, uses
 * BS_DISPLAY_INLINE_BLOCK on its logo image.
 */
package com.bravaza.songkong.server.bootstrap;

public class BSStyle
{
    public static String BS_MARGIN_TOP_TWO = "mt-2";
    public static String BS_MARGIN_LEFT_ONE = "ms-1";
    public static String BS_MARGIN_LEFT_TWO = "ms-2";
    public static String BS_MARGIN_LEFT_THREE = "ms-3";
    public static String BS_MARGIN_LEFT_FOUR = "ms-4";
    public static String BS_MARGIN_LEFTRIGHT_ONE = "mx-1";
    public static String BS_MARGIN_LEFTRIGHT_TWO = "mx-2";
    public static String BS_MARGIN_LEFTRIGHT_FIVE = "mx-5";
    public static String BS_MARGIN_BOTTOM_TWO = "mb-2";
    public static String BS_MARGIN_ALL_ONE = "m-1";
    public static String BS_MARGIN_ALL_ZERO = "m-0";
    public static String BS_MARGIN_RIGHT_TWO = "me-2";

    public static String BS_ROUNDED = "rounded";

    public static String BS_DESCRIBEDBY = "aria-describedby";

    public static String BS_DISPLAY_INLINE_BLOCK = "d-inline-block";

    public static String BS_DISPLAY_BLOCK = "d-block";
    public static String BS_WIDTH_AUTO = "w-auto";
    public static String BS_GAP_TWO= "gap-2";


    /**
     * Reads BS_GAP_TWO at call time, so reassigning that non-final field changes what gap2
     * returns.
     */
    public static String gap2() { return BS_GAP_TWO; }
}
