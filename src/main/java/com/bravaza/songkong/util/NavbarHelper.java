/*
 * Builds the HTML header and navigation bar for the web pages as j2html tag trees, using Bootstrap
 * class names and data attributes. The small add methods each return one piece: a menu item, a
 * dropdown link, a dropdown entry, a dropdown panel, or a wrapper pairing a link with its panel.
 * The four create methods each assemble a fixed-top header with the logo, page name and collapse
 * toggler. The full header's item list is chosen by boolean flags, while the start, save and
 * cancel headers add links that click buttons already on the page.
 */
package com.bravaza.songkong.util;

import com.bravaza.songkong.text.TextLabel;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;
import j2html.tags.Text;

import static j2html.TagCreator.*;

/**
 * Creates the navigation bar that appears at top of all pages
 */
public class NavbarHelper
{
    /**
     * Public element ids, so other code can refer to the same ids that the markup here sets.
     */
    public static final String DROPDOWN_TASK_MENU_ID = "dropdownTaskMenuId";
    public static final String DROPDOWN_HELP_MENU_ID = "dropdownHelpMenuId";
    /**
     * The collapse div in the full, start and save headers takes this id, and the toggler button's
     * data-target points at it with a leading '#'.
     */
    public static final String NAVBAR_CONTENT_ID = "navbarContent";
    /**
     * The colon is in this constant and the trailing semicolon is in the colour constant, so
     * joining them gives "background-color:#5a708d;" for the navbar style attribute.
     */
    public static final String BACKGROUND_COLOUR ="background-color:";
    public static final String NAVBAR_BACKGROUND_COLOUR = "#5a708d;";


    /**
     * @return tag for single item
     */
    public static Tag addItem(String text, String href)
    {
        // Returns the li, not the anchor, so any attribute a caller adds later lands on the list
        // item that wraps the link.
        return li(a(text).withHref(href).withClass("nav-link")).withClass("nav-item");
    }

    /**
     * @return tag for dropdown menu link
     */
    public static Tag addDropdown(String id, String text, String href)
    {
        // The data-toggle and aria attributes make this link open its panel, and the id set here
        // must equal the menuId given to addDropdownMenu so the panel's aria-labelledby refers
        // back to this link.
        return a(text).withHref(href)
                .withId(id)
                .attr("data-toggle", "dropdown")
                .attr("aria-haspopup", "true")
                .attr("aria-expanded", "false")
                .withClasses("nav-link", "dropdown-toggle");
    }

    /**
     * @return tag for individual item in dropdown menu
     */
    public static Tag addDropdownItem(String text, String href)
    {
        // A bare anchor with no li around it, because it goes straight into the dropdown-menu div
        // rather than into a list.
        return a(text)
                .withHref(href)
                .withClasses("dropdown-item");
    }


    /**
     * @return tag for entire dropdown menu
     */
    public static Tag addDropdownMenu(String menuId, Tag... dropDownItems)
    {
        // aria-labelledby names the link that opens this panel, so pass the same id used in
        // addDropdown.
        ContainerTag menu = div().withClasses("dropdown-menu").attr("aria-labelledby", menuId);
        // Items are appended in argument order; with no items the result is an empty dropdown-menu
        // div.
        for(Tag dropDownItem:dropDownItems)
        {
            menu.with(dropDownItem);
        }
        return menu;
    }

    /**
     * Adds a wrapper around the normal link (which should include a dropdown wrapper) and the menu associated with that
     */
    public static Tag addDropdownOverallMenu(Tag dropdown,Tag dropDownMenu)
    {
        // The "dropdown" class on the li is the wrapper that positions the panel beside its link.
        ContainerTag li = li().withClasses("nav-item", "dropdown");
        // The link must come before the panel, so the panel renders directly under the link that
        // toggles it.
        li.with(dropdown);
        li.with(dropDownMenu);
        return li;
    }


    /**
     * Each flag controls one top-level menu item; the Help dropdown at the end of the list has no
     * flag and is always present.
     */
    public static ContainerTag createFullHeader(
            String pageName,
            boolean isShowStart,
            boolean isShowReports,
            boolean isShowPreferences,
            boolean isShowAbout,
            boolean isShowLicense,
            boolean isShowSupport,
            boolean isShowAdmin)
    {
        // The logo src is relative, so it resolves against the current page URL, while the menu
        // hrefs start with '/' and resolve from the site root. The brand and toggler markup is
        // repeated in each header method, so a change made here does not reach the other three.
        ContainerTag header =
                header(
                    div(
                        a(
                            img()
                                      .withSrc("style/songkong32.png")
                                      .withClasses(BootStrapStyle.BS_DISPLAY_INLINE_BLOCK, "align-top")
                                      .attr(Html.WIDTH, "30")
                                      .attr(Html.HEIGHT, "30")
                            , new Text(pageName)).withHref("#").withClass("navbar-brand"),
                        button(span().withClass("navbar-toggler-icon"))
                            .withClass("navbar-toggler")
                            .withType(Html.BUTTON)
                            .attr("data-toggle", "collapse")
                            .attr("data-target", "#" + NAVBAR_CONTENT_ID)
                            .attr("aria-controls", "#" + NAVBAR_CONTENT_ID)
                            .attr("aria-expanded", "false")
                            .attr("aria-label", "Toggle navigation"),
                        div(
                                ul(
                                    iff(isShowStart, addItem(TextLabel.STARTBUTTON.getMsg(), "/start.done")),
                                    iff(isShowReports, addItem(TextLabel.MENU_REPORTS.getMsg(), "/reports")),
                                    iff(isShowPreferences, addItem(TextLabel.MENU_PREFERENCES.getMsg(), "/preferences.go")),
                                    iff(isShowAbout, addItem(TextLabel.MENU_HELPABOUT.getMsg(), "/about.go")),
                                    iff(isShowLicense, addItem(TextLabel.ABOUT_LICENSE.getMsg(), "/license.go")),
                                    iff(isShowSupport, addItem(TextLabel.MENU_CREATE_SUPPORT_FILES.getMsg(), "/send_support_files.go")),
                                    iff(isShowAdmin, addItem(TextLabel.MENU_ADMIN.getMsg(), "/admin.go")),
                                    addDropdownOverallMenu(
                                        addDropdown(DROPDOWN_HELP_MENU_ID, TextLabel.MENU_HELP.getMsg(), "#"),
                                        addDropdownMenu(DROPDOWN_HELP_MENU_ID,
                                            addDropdownItem(TextLabel.MENU_HELP.getMsg(), "http://www.helpdocs.example/help/help.html"),
                                            addDropdownItem(TextLabel.MENU_PDF.getMsg(), "http://www.helpdocs.example/help.pdf")
                                        )
                                    )
                                ).withClasses("navbar-nav")
                            ).withId(NAVBAR_CONTENT_ID).withClasses("collapse", "navbar-collapse")
                    ).withClasses("navbar", "navbar-expand-lg", "navbar-dark", BootStrapStyle.BS_CONTAINER_FLUID, BootStrapStyle.BS_FIXED_TOP).withStyle(BACKGROUND_COLOUR + NAVBAR_BACKGROUND_COLOUR)
            );
        // The whole tree is built in a single expression; flags that are false just leave their
        // items out of the list.
        return header;
    }

    /**
     * Only the brand and the toggler button; no menu list is built.
     */
    public static ContainerTag createSimpleHeader(
            String pageName
    )
    {
        // Same outer navbar classes and style as the full header, so every page variant keeps the
        // same fixed-top bar and colour.
        ContainerTag header =
                header(
                        div(
                                a(
                                        img()
                                                .withSrc("style/songkong32.png")
                                                .withClasses(BootStrapStyle.BS_DISPLAY_INLINE_BLOCK, "align-top")
                                                .attr(Html.WIDTH, "30")
                                                .attr(Html.HEIGHT, "30")
                                        , new Text(pageName)).withHref("#").withClass("navbar-brand"),
                                button(span().withClass("navbar-toggler-icon"))
                                        .withClass("navbar-toggler")
                                        .withType(Html.BUTTON)
                                        .attr("data-toggle", "collapse")
                                        .attr("data-target", "#" + NAVBAR_CONTENT_ID)
                                        .attr("aria-controls", "#" + NAVBAR_CONTENT_ID)
                                        .attr("aria-expanded", "false")
                                        .attr("aria-label", "Toggle navigation")
                        ).withClasses("navbar", "navbar-expand-lg", "navbar-dark", BootStrapStyle.BS_CONTAINER_FLUID, BootStrapStyle.BS_FIXED_TOP).withStyle(BACKGROUND_COLOUR + NAVBAR_BACKGROUND_COLOUR)
                );
        return header;
    }

    /**
     * For pages that have their own start and cancel controls; the navbar links forward clicks to
     * them rather than submitting anything themselves.
     */
    public static ContainerTag createStartCancelHeader(
            String pageName
    )
    {
        // The href "#" keeps the link from leaving the page; the onclick set next does the real
        // work.
        Tag cancelLink = NavbarHelper.addItem(TextLabel.CANCELBUTTON.getMsg(), "#");
        // The handler clicks the first element named 'cancel' in the page, then returns false to
        // cancel the default action of the '#' link. If the page has no such element, index 0 is
        // undefined and the click call fails in the browser. The attribute is on the li, so it
        // runs as the click bubbles up from the link.
        cancelLink.attr(Html.ONCLICK,"function clicker() {  document.getElementsByName('cancel')[0].click()}; clicker(); return false;");
        // Same pattern as the cancel link, but it targets the element named 'start'.
        Tag startLink = NavbarHelper.addItem(TextLabel.STARTBUTTON.getMsg(), "#");
        startLink.attr(Html.ONCLICK,"function clicker() { document.getElementsByName('start')[0].click()}; clicker(); return false;");

        // The ul lists cancel before start, so Cancel renders to the left of Start.
        ContainerTag header =
                header(
                        div(
                                a(
                                        img()
                                                .withSrc("style/songkong32.png")
                                                .withClasses(BootStrapStyle.BS_DISPLAY_INLINE_BLOCK, "align-top")
                                                .attr(Html.WIDTH, "30")
                                                .attr(Html.HEIGHT, "30")
                                        , new Text(pageName)).withHref("#").withClass("navbar-brand"),
                                button(span().withClass("navbar-toggler-icon"))
                                        .withClass("navbar-toggler")
                                        .withType(Html.BUTTON)
                                        .attr("data-toggle", "collapse")
                                        .attr("data-target", "#" + NAVBAR_CONTENT_ID)
                                        .attr("aria-controls", "#" + NAVBAR_CONTENT_ID)
                                        .attr("aria-expanded", "false")
                                        .attr("aria-label", "Toggle navigation"),
                                div(
                                        ul(
                                                cancelLink,
                                                startLink
                                        ).withClasses("navbar-nav")
                                ).withId(NAVBAR_CONTENT_ID).withClasses("collapse", "navbar-collapse")
                        ).withClasses("navbar", "navbar-expand-lg", "navbar-dark", BootStrapStyle.BS_CONTAINER_FLUID, BootStrapStyle.BS_FIXED_TOP).withStyle(BACKGROUND_COLOUR + NAVBAR_BACKGROUND_COLOUR)
                );
        // The two links were built and given their onclick before this tree, and are then placed
        // in it as they are.
        return header;
    }

    /**
     * The same as the start and cancel header, apart from the label on the second link.
     */
    public static ContainerTag createSaveCancelHeader(
            String pageName
    )
    {
        // The onclick clicks the page's first element named 'cancel', exactly as in the start and
        // cancel header.
        Tag cancelLink = NavbarHelper.addItem(TextLabel.CANCELBUTTON.getMsg(), "#");
        cancelLink.attr(Html.ONCLICK,"function clicker() {  document.getElementsByName('cancel')[0].click()}; clicker(); return false;");
        // Only the label changes to Save; the page must still name its save control 'start',
        // because that is the element the handler clicks.
        Tag startLink = NavbarHelper.addItem(TextLabel.SAVEBUTTON.getMsg(), "#");
        // Returning false keeps the '#' href from moving the page when the forwarded click runs.
        startLink.attr(Html.ONCLICK,"function clicker() { document.getElementsByName('start')[0].click()}; clicker(); return false;");

        // The markup is identical to the start and cancel header apart from the second link's
        // label.
        ContainerTag header =
                header(
                        div(
                                a(
                                        img()
                                                .withSrc("style/songkong32.png")
                                                .withClasses(BootStrapStyle.BS_DISPLAY_INLINE_BLOCK, "align-top")
                                                .attr(Html.WIDTH, "30")
                                                .attr(Html.HEIGHT, "30")
                                        , new Text(pageName)).withHref("#").withClass("navbar-brand"),
                                button(span().withClass("navbar-toggler-icon"))
                                        .withClass("navbar-toggler")
                                        .withType(Html.BUTTON)
                                        .attr("data-toggle", "collapse")
                                        .attr("data-target", "#" + NAVBAR_CONTENT_ID)
                                        .attr("aria-controls", "#" + NAVBAR_CONTENT_ID)
                                        .attr("aria-expanded", "false")
                                        .attr("aria-label", "Toggle navigation"),
                                div(
                                        ul(
                                                cancelLink,
                                                startLink
                                        ).withClasses("navbar-nav")
                                ).withId(NAVBAR_CONTENT_ID).withClasses("collapse", "navbar-collapse")
                        ).withClasses("navbar", "navbar-expand-lg", "navbar-dark", BootStrapStyle.BS_CONTAINER_FLUID, BootStrapStyle.BS_FIXED_TOP).withStyle(BACKGROUND_COLOUR + NAVBAR_BACKGROUND_COLOUR)
                );
        // A new tree is returned on each call, since the tags are built fresh inside the method.
        return header;
    }
}
