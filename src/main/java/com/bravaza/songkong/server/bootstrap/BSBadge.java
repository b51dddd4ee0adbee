/*
 * Supplies Bootstrap badge class names through accessors. A badge pairs the base badge class with
 * one text-bg-* colour class, which sets the background and a contrasting text colour.
 */
package com.bravaza.songkong.server.bootstrap;

public class BSBadge {

    private static String BS_BADGE = "badge";
    /**
     * The colours use Bootstrap's text-bg- helpers rather than badge-only colour classes.
     */
    private static String BS_BADGE_SECONDARY = "text-bg-secondary";
    private static String BS_BADGE_PRIMARY = "text-bg-primary";
    private static String BS_BADGE_SUCCESS = "text-bg-success";
    private static String BS_BADGE_WARNING = "text-bg-warning";
    private static String BS_BADGE_INFO = "text-bg-info";
    private static String BS_BADGE_LIGHT = "text-bg-light";
    private static String BS_BADGE_DANGER = "text-bg-danger";

    public static String bsBadge() {
        return BS_BADGE;
    }

    public static String bsBadgeSecondary() {
        return BS_BADGE_SECONDARY;
    }

    public static String bsBadgePrimary() {
        return BS_BADGE_PRIMARY;
    }

    public static String bsBadgeSuccess() {
        return BS_BADGE_SUCCESS;
    }

    public static String bsBadgeWarning() {
        return BS_BADGE_WARNING;
    }

    public static String bsBadgeInfo() {
        return BS_BADGE_INFO;
    }

    public static String bsBadgeLight() {
        return BS_BADGE_LIGHT;
    }

    public static String bsBadgeDanger() {
        return BS_BADGE_DANGER;
    }
}
