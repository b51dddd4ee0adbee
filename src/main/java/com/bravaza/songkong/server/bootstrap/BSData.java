/*
 * Names the data-bs-* attributes that Bootstrap's JavaScript reads to wire up components such as
 * modals, tooltips and tabs without page script, plus the tab toggle value.
 */
package com.bravaza.songkong.server.bootstrap;

public class BSData {
    private static final String BS_DATA_TOGGLE = "data-bs-toggle";
    private static final String BS_DATA_TARGET = "data-bs-target";
    private static final String BS_DATA_DISMISS = "data-bs-dismiss";
    private static final String BS_DATA_PLACEMENT = "data-bs-placement";
    private static final String BS_DATA_BACKDROP = "data-bs-backdrop";
    private static final String BS_DATA_THEME = "data-bs-theme";
    /**
     * A value for data-bs-toggle, not an attribute name. Pair it with bsDataToggle() to make an
     * element switch tabs.
     */
    private static final String BS_TAB = "tab";

    public static String bsTab() {
        return BS_TAB;
    }

    public static String bsDataToggle() {
        return BS_DATA_TOGGLE;
    }

    public static String bsDataTarget() {
        return BS_DATA_TARGET;
    }

    public static String bsDataDismiss() {
        return BS_DATA_DISMISS;
    }

    public static String bsDataPlacement() {
        return BS_DATA_PLACEMENT;
    }

    public static String bsDataBackdrop() {
        return BS_DATA_BACKDROP;
    }

    public static String bsDataTheme() {
        return BS_DATA_THEME;
    }

}
