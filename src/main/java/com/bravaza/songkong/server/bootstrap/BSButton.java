/*
 * Builds Bootstrap buttons with j2html and exposes the button class names they use. The short
 * makeButton and makeSmallButton overloads delegate to full versions that set an onclick script
 * and choose the outline primary or outline secondary style. makeModalButton opens a modal through
 * the data attributes from BSData instead of a script. makeFilterButton wires a fixed log filter
 * call. wrapButton puts an existing button in an inline-block div with a start margin so that
 * several buttons sit on one line.
 */
package com.bravaza.songkong.server.bootstrap;

import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

public class BSButton {

    private static String BS_BUTTON = "btn";
    private static String BS_BUTTON_GROUP = "btn-group";
    private static String BS_BUTTON_GROUP_TOGGLE = "btn-group-toggle";
    /**
     * The colour classes from primary to dark map to outline variants, so bsButtonPrimary gives a
     * bordered button, not a filled one.
     */
    private static String BS_BUTTON_PRIMARY = "btn-outline-primary";
    private static String BS_BUTTON_SECONDARY = "btn-outline-secondary";
    private static String BS_BUTTON_SUCCESS = "btn-outline-success";
    private static String BS_BUTTON_INFO = "btn-outline-info";
    private static String BS_BUTTON_DANGER = "btn-outline-danger";
    private static String BS_BUTTON_WARNING = "btn-outline-warning";
    private static String BS_BUTTON_DARK = "btn-outline-dark";
    public static String BS_BUTTON_OUTLINE_LINK = "btn-outline-link";
    private static String BS_BUTTON_DEFAULT = "btn-outline-default";
    private static String BS_BUTTON_LINK = "btn-link";
    private static String BS_BUTTON_SMALL = "btn-sm";
    private static String BS_BUTTON_LARGE = "btn-lg";

    public static String BS_BUTTON_CLOSE = "btn-close";



    public static String bsButton() {
        return BS_BUTTON;
    }

    public static String bsButtonGroup() {
        return BS_BUTTON_GROUP;
    }

    public static String bsButtonGroupToggle() {
        return BS_BUTTON_GROUP_TOGGLE;
    }

    public static String bsButtonPrimary() {
        return BS_BUTTON_PRIMARY;
    }

    public static String bsButtonSecondary() {
        return BS_BUTTON_SECONDARY;
    }

    public static String bsButtonSuccess() {
        return BS_BUTTON_SUCCESS;
    }

    public static String bsButtonInfo() {
        return BS_BUTTON_INFO;
    }

    public static String bsButtonWarning() {
        return BS_BUTTON_WARNING;
    }

    public static String bsButtonDanger() {
        return BS_BUTTON_DANGER;
    }

    public static String bsButtonDark() {
        return BS_BUTTON_DARK;
    }

    public static String bsButtonSmall() {
        return BS_BUTTON_SMALL;
    }

    public static String buttonLarge() {
        return BS_BUTTON_LARGE;
    }

    public static String buttonLink() {
        return BS_BUTTON_LINK;
    }

    public static ContainerTag makeButton(String buttonId, String name, String function) {
        // Short form: no left margin, secondary style and enabled, with function used as the
        // onclick script.
        return makeButton(buttonId, name, false, false, false, function);
    }

    public static ContainerTag makeButton(String buttonId, String name, boolean isLeftMargin, boolean isPrimary, boolean isDisabled, String function) {
        // iffElse picks outline primary or outline secondary, and iff adds the start margin only
        // when isLeftMargin is true.
        ContainerTag button = button(name).attr(Html.ONCLICK, function).withId(buttonId).withClasses(BSButton.bsButton(),
                iffElse(isPrimary, BSButton.bsButtonPrimary(), BSButton.bsButtonSecondary()), iff(isLeftMargin, BSMargin.margin("s", 2)))
                .withType(Html.BUTTON);
        if(isDisabled) {
            button.attr(Html.DISABLED, Html.DISABLED);
        }
        return button;
    }

    public static ContainerTag makeSmallButton(String buttonId, String name, String function) {
        return makeSmallButton(buttonId, name, false, false, function);
    }
    /**
     * Unlike makeButton, buttonId may be null, in which case no id is set. The button always gets
     * the small size and the BSStyle bottom margin class, and no type attribute is set.
     */
    public static ContainerTag makeSmallButton(String buttonId, String name, boolean isPrimary, boolean isDisabled, String function) {
        ContainerTag button = button(name).attr(Html.ONCLICK, function).withClasses(BSButton.bsButton(),
                iffElse(isPrimary, BSButton.bsButtonPrimary(), BSButton.bsButtonSecondary()),bsButtonSmall(),BSStyle.BS_MARGIN_BOTTOM_TWO);
        if(buttonId != null) {
            button.withId(buttonId);
        }
        if(isDisabled) {
            button.attr(Html.DISABLED, Html.DISABLED);
        }
        return button;
    }

    /**
     * Sets the type on the caller's button before wrapping it, so the original tag changes too.
     * The div adds the start margin and inline-block classes.
     */
    public static ContainerTag wrapButton(ContainerTag button) {
        return div(button.withType(Html.BUTTON)).withClasses(BSMargin.margin("s", 2),
                BSStyle.BS_DISPLAY_INLINE_BLOCK);
    }

    public static ContainerTag makeModalButton(String buttonName, String label, String targetId) {
        return makeModalButton(buttonName, label, targetId, false);
    }

    /**
     * Bootstrap reads data-bs-target as a selector, so targetId takes a form such as
     * #settingsModal. buttonName becomes both the name and the id, and iff adds the small size
     * only when isSmall is true.
     */
    public static ContainerTag makeModalButton(String buttonName, String label, String targetId, boolean isSmall) {
        return button(label)
                .attr(BSData.bsDataToggle(), BSModal.bsModal())
                .attr(BSData.bsDataTarget(), targetId)
                .withType(Html.BUTTON)
                .withName(buttonName)
                .withId(buttonName)
                .withClasses(BSButton.bsButton(),bsButtonSecondary(),iff(isSmall, BSButton.bsButtonSmall()));
    }


    /**
     * buttonType is the colour class, such as bsButtonDanger(). Clicking calls filterLogs with the
     * filter and the button; for example, filter ERROR gives filterLogs('ERROR', this).
     */
    public static ContainerTag makeFilterButton(String label, String buttonType, String filter) {
        return
            button(label).withClasses(bsButton(),buttonType)
        .attr(Html.ONCLICK, String.format("filterLogs('%s', this)", filter));
    }
}
