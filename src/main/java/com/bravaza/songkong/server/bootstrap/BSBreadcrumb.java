/*
 * Gives the Bootstrap breadcrumb class for the list and breadcrumb-item for each entry in it.
 */
package com.bravaza.songkong.server.bootstrap;

public class BSBreadcrumb {
    private static String BS_BREADCRUMB = "breadcrumb";
    private static String BS_BREADCRUMB_ITEM = "breadcrumb-item";

    public static String bsBreadcrumb() {
        return BS_BREADCRUMB;
    }

    public static String bsBreadcrumbItem() {
        return BS_BREADCRUMB_ITEM;
    }
}
