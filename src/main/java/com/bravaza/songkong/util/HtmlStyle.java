/*
 * Holds the XHTML namespace, the English language code and the Content-Type meta values used in
 * page headers.
 */
package com.bravaza.songkong.util;

public class HtmlStyle {
    public static String HTML_NAMESPACE = "http://www.w3.org/1999/xhtml";
    public static String LANG_EN = "en";

    public static String META_CONTENT = "text/html; charset=UTF-8";
    public static String META_HTTP_EQUIV = "http-equiv";
    public static String META_CONTENT_TYPE = "Content-Type";
}
