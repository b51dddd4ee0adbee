/*
 * Holds MIME type strings for JavaScript, CSS and PNG content.
 */
package com.bravaza.songkong.util;

public class HtmlMimeType {
    public static String MIMETYPE_JAVASCRIPT = "text/javascript";
    public static String MIMETYPE_CSS = "text/css";
    public static String MIMETYPE_PNG = "image/png";
}
