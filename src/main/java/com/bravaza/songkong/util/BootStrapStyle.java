/*
 * Holds Bootstrap CSS class names, plus a few HTML attribute names, as string constants, so
 * markup-building code can refer to each one by a single name. Groups cover badges, breadcrumbs,
 * buttons, spacing, figures, forms, grid columns, tables, navbars, dropdowns, modals, alerts,
 * headings and images. Fields from the start through BS_FIXED_TOP, and the heading and image
 * fields at the end, are not final. An assignment anywhere therefore changes the value every later
 * reader sees. The navigation, dropdown, modal and alert fields are final.
 */
package com.bravaza.songkong.util;

public class BootStrapStyle
{
    /**
     * A badge takes the base class plus a colour or shape modifier, e.g. "badge badge-success" or
     * "badge badge-pill".
     */
    public static String BS_BADGE = "badge";
    public static String BS_BADGE_PILL = "badge-pill";
    public static String BS_BADGE_SECONDARY = "badge-secondary";
    public static String BS_BADGE_PRIMARY = "badge-primary";
    public static String BS_BADGE_SUCCESS = "badge-success";
    public static String BS_BADGE_WARNING = "badge-warning";
    public static String BS_BADGE_LIGHT = "badge-light";
    public static String BS_BREADCRUMB = "breadcrumb";
    public static String BS_BREADCRUMB_ITEM = "breadcrumb-item";

    public static String BS_BUTTON = "btn";
    /**
     * These button variants are outline styles: BS_BUTTON_PRIMARY gives btn-outline-primary, not
     * the filled btn-primary. Each is combined with btn, e.g. "btn btn-outline-primary btn-sm".
     */
    public static String BS_BUTTON_PRIMARY = "btn-outline-primary";
    public static String BS_BUTTON_SECONDARY = "btn-outline-secondary";
    public static String BS_BUTTON_OUTLINE_LINK = "btn-outline-link";
    public static String BS_BUTTON_DEFAULT = "btn-outline-default";
    public static String BS_BUTTON_LINK = "btn-link";
    public static String BS_BUTTON_SMALL = "btn-sm";
    public static String BS_BUTTON_LARGE = "btn-lg";

    /**
     * Spacing classes read property, side, step: m is margin; t, l, r and b are top, left, right
     * and bottom; x is left and right; no letter is all sides. With Bootstrap's default 1rem
     * spacer, steps 1 to 5 are 0.25, 0.5, 1, 1.5 and 3rem. So mt-2 adds 0.5rem above, and mx-5
     * adds 3rem on each side.
     */
    public static String BS_MARGIN_TOP_TWO = "mt-2";
    public static String BS_MARGIN_TOP_THREE = "mt-3";
    public static String BS_MARGIN_TOP_FOUR = "mt-4";
    public static String BS_MARGIN_LEFT_ONE = "ml-1";
    public static String BS_MARGIN_LEFT_TWO = "ml-2";
    public static String BS_MARGIN_LEFT_THREE = "ml-3";
    public static String BS_MARGIN_LEFT_FOUR = "ml-4";
    public static String BS_MARGIN_LEFT_FIVE = "ml-5";
    public static String BS_MARGIN_LEFTRIGHT_ONE = "mx-1";
    public static String BS_MARGIN_LEFTRIGHT_TWO = "mx-2";
    public static String BS_MARGIN_LEFTRIGHT_FIVE = "mx-5";
    public static String BS_MARGIN_BOTTOM_TWO = "mb-2";
    public static String BS_MARGIN_BOTTOM_FIVE = "mb-5";
    public static String BS_MARGIN_ALL_FOUR = "m-4";
    public static String BS_MARGIN_ALL_TWO = "m-2";
    public static String BS_MARGIN_ALL_ONE = "m-1";
    public static String BS_MARGIN_RIGHT_TWO = "mr-2";

    public static String BS_FIGURE = "figure";
    public static String BS_FIGURE_CAPTION = "figure-caption";
    public static String BS_FIGURE_IMG = "figure-img";

    public static String BS_ROUNDED = "rounded";
    public static String BS_TEXT_CENTER = "text-center";
    public static String BS_FORM_CHECK = "form-check";
    public static String BS_FORM_CHECK_INPUT = "form-check-input";
    public static String BS_FORM_CHECK_INLINE = "form-check-inline";
    public static String BS_FORM_CHECK_LABEL = "form-check-label";
    public static String BS_FORM_CONTROL = "form-control";
    public static String BS_FORM_INLINE = "form-inline";
    public static String BS_FORM_GROUP = "form-group";
    public static String BS_FORM_ROW = "form-row";
    public static String BS_FORM_TEXT = "form-text";

    public static String BS_INPUT_GROUP_TEXT = "input-group-text";
    public static String BS_INPUT_GROUP_PREPEND = "input-group-prepend";
    /**
     * aria-describedby is an accessibility attribute name, not a class, so it belongs in an
     * element's attributes rather than its class list.
     */
    public static String BS_DESCRIBEDBY = "aria-describedby";
    public static String BS_INPUT_GROUP = "input-group";

    public static String BS_CONTAINER = "container";
    public static String BS_CONTAINER_FLUID = "container-fluid";

    public static String BS_CUSTOM_SELECT = "custom-select";
    public static String BS_TEXT_MUTED = "text-muted";
    public static String BS_CARD = "card";
    public static String BS_CARD_BODY = "card-body";
    public static String BS_CARD_HEADER = "card-header";
    public static String BS_ROW = "row";

    public static String BS_DISPLAY_INLINE_BLOCK = "d-inline-block";
    public static String BS_DISPLAY_BLOCK = "d-block";
    public static String BS_COL_FORM_LABEL = "col-form-label";
    /**
     * Grid column classes count out of 12: col-3 is 3/12 = 25% of the row, and col-1 is about
     * 8.3%. BS_COL_TWO holds col-sm-2, which takes its 2/12 width only from the small breakpoint
     * up. col shares the remaining space, and col-auto sizes to content.
     */
    public static String BS_COL_ONE = "col-1";
    public static String BS_COL_THREE = "col-3";
    public static String BS_COL_TWO = "col-sm-2";
    public static String BS_COL_AUTO = "col-auto";
    /**
     * visible and invisible toggle visibility but keep the element's space in the layout.
     */
    public static String BS_VISIBLE = "visible";
    public static String BS_INVISIBLE = "invisible";
    public static String BS_COL = "col";

    public static String BG_LIGHT = "bg-light";
    public static String BG_DARK = "bg-dark";

    public static String BS_TABLE = "table";
    public static String BS_TABLE_BORDERED = "table-bordered";
    public static String BS_TABLE_BORDERLESS = "table-borderless";
    public static String BS_TABLE_STRIPED = "table-striped";
    /**
     * table-responsive goes on a wrapper around the table and adds horizontal scrolling when the
     * table is wider than the wrapper.
     */
    public static String BS_TABLE_RESPONSIVE = "table-responsive";

    public static String BS_THEAD_DARK = "thead-dark";
    public static String BS_TEXT_MONO = "text-monospace";
    public static String BS_DISPLAY_6 = "display-6";

    public static String BS_FIXED_TOP = "fixed-top";
    public static final String BS_NAV_ITEM = "nav-item";
    public static final String BS_NAV_LINK = "nav-link";
    public static final String BS_DROPDOWN = "dropdown";
    public static final String BS_DROPDOWN_TOGGLE = "dropdown-toggle";

    public static final String BS_NAVBAR_NAV = "navbar-nav";
    public static final String BS_NAVBAR_BRAND = "navbar-brand";
    public static final String BS_NAVBAR = "navbar";
    public static final String BS_NAVBAR_DARK = "navbar-dark";
    public static final String BS_NAVBAR_EXPAND_LG = "navbar-expand-lg";
    public static final String BS_NAVBAR_TOGGLER_ICON = "navbar-toggler-icon";
    public static final String BS_NAVBAR_TOGGLER = "navbar-toggler";
    /**
     * data-toggle and data-target are attribute names that Bootstrap's JavaScript reads to link a
     * toggler or dropdown to the element it controls.
     */
    public static final String BS_DATA_TOGGLE = "data-toggle";
    public static final String BS_DATA_TARGET = "data-target";

    public static final String BS_DROPDOWN_ITEM = "dropdown-item";
    public static final String BS_DROPDOWN_MENU = "dropdown-menu";
    public static final String BS_NAVBAR_COLLAPSE = "navbar-collapse";
    public static final String BS_COLLAPSE = "collapse";

    public static final String BS_MODAL_TITLE = "modal-title";
    public static final String BS_MODAL_HEADER = "modal-header";
    public static final String BS_MODAL_BODY = "modal-body";

    public static final String BS_MODAL_FOOTER = "modal-footer";

    public static final String BS_MODAL_CONTENT = "modal-content";
    public static final String BS_MODAL_DIALOG = "modal-dialog";
    public static final String BS_MODAL = "modal";
    /**
     * data-dismiss is an attribute name too; with the value modal on a button, it closes the
     * enclosing modal.
     */
    public static final String BS_DATA_DISMISS = "data-dismiss";


    /**
     * Size and centering modifiers go on the same element as modal-dialog.
     */
    public static final String BS_MODAL_LG = "modal-lg";
    public static final String BS_MODAL_DIALOG_CENTERED = "modal-dialog-centered";


    /**
     * An alert pairs the base alert class with one context class, e.g. "alert alert-danger".
     */
    public static final String BS_ALERT = "alert";
    public static final String BS_ALERT_SUCCESS = "alert-success";
    public static final String BS_ALERT_DANGER = "alert-danger";
    public static final String BS_ALERT_WARNING = "alert-warning";
    public static final String BS_ALERT_INFO = "alert-info";
    public static final String BS_ALERT_HEADING = "alert-heading";

    /**
     * Heading classes give any element the styling of the matching h1 to h6 tag.
     */
    public static String BS_HEADING1 = "h1";
    public static String BS_HEADING2 = "h2";
    public static String BS_HEADING3 = "h3";
    public static String BS_HEADING4 = "h4";
    public static String BS_HEADING5 = "h5";
    public static String BS_HEADING6 = "h6";

    /**
     * img-fluid scales an image down to its parent's width while keeping its aspect ratio.
     */
    public static String BS_IMG_FLUID = "img-fluid";
}
