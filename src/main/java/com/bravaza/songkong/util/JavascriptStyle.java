/*
 * Holds script paths for the page script, jQuery, jQuery UI, jstree and Bootstrap in two sets: one
 * relative to the app root, and one prefixed with ../ for pages in the reports folder.
 */
package com.bravaza.songkong.util;

/**
 * Scripts, with separate paths for pages in the reports folder
 */
public class JavascriptStyle
{
    /**
     * The ?v= query string is part of each path, and changing it gives a new URL, so browsers
     * fetch the file again rather than use a cached copy.
     */
    public static String SONGKONG = "style/songkong.js?v=12.10";
    public static String JQUERY = "style/jquery/jquery-1.9.1.js?v=12.10";
    public static String JQUERY_UI = "style/jquery/ui/js/jquery-ui-1.9.2.custom.js?v=12.10";
    public static String JSTREE = "style/jstree/jstree.js?v=12.10";
    public static String BOOTSTRAP = "style/bootstrap/bootstrap.bundle.min.js?v=12.10";

    /**
     * Each REPORTS_ entry names the same file as its plain counterpart, differing only by the
     * leading ../.
     */
    public static String REPORTS_SONGKONG = "../style/songkong.js?v=12.10";
    public static String REPORTS_JQUERY = "../style/jquery/jquery-1.9.1.js?v=12.10";
    public static String REPORTS_JQUERY_UI = "../style/jquery/ui/js/jquery-ui-1.9.2.custom.js?v=12.10";
    public static String REPORTS_JSTREE = "../style/jstree/jstree.js?v=12.10";
    public static String REPORTS_BOOTSTRAP = "../style/bootstrap/bootstrap.bundle.min.js?v=12.10";
}
