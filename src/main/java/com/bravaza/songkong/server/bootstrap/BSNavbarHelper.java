/*
 * Builds the HTML `header` tags that hold the Bootstrap navbars shown at the top of the server's
 * pages, as j2html trees. Every create*Header method repeats the same brand link (a 30x30 logo
 * image followed by the page name), the same collapse toggler and the same fixed-top dark styling.
 * The toggler's data target and aria-controls name NAVBAR_CONTENT_ID, the id given to the
 * collapsible menu div. The small add* helpers build list items, dropdown toggles and dropdown
 * menus, and createFullHeader puts them together. The button-style headers attach inline onclick
 * scripts that click the page's first element named 'cancel' or 'start', so the page must contain
 * those elements.
 */
package com.bravaza.songkong.server.bootstrap;

import com.bravaza.songkong.licensing.CheckVersion;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;
import j2html.tags.Text;

import static com.bravaza.songkong.server.bootstrap.BSData.bsDataTarget;
import static com.bravaza.songkong.server.bootstrap.BSData.bsDataToggle;
import static com.bravaza.songkong.server.bootstrap.BSNav.bsCollapse;
import static com.bravaza.songkong.server.bootstrap.BSNav.bsDropdown;
import static j2html.TagCreator.*;

public class BSNavbarHelper
{
    /**
     * Element id for a task dropdown toggle; as with the help id, a toggle's id must be repeated
     * as its menu's aria-labelledby value.
     */
    public static final String DROPDOWN_TASK_MENU_ID    = "dropdownTaskMenuId";
    /**
     * Id shared by the help dropdown toggle and its menu: createFullHeader passes it to both
     * addDropdown and addDropdownMenu, so aria-labelledby points back at the toggle.
     */
    public static final String DROPDOWN_HELP_MENU_ID    = "dropdownHelpMenuId";
    /**
     * Id of the collapsible menu div; the toggler button refers to it as "#navbarContent" in its
     * data target and in aria-controls, so changing it here keeps both ends in step.
     */
    public static final String NAVBAR_CONTENT_ID        = "navbarContent";
    /**
     * Joined with NAVBAR_BACKGROUND_COLOUR into an inline style; the colour carries its own
     * trailing semicolon, giving "background-color:#5a708d;".
     */
    public static final String BACKGROUND_COLOUR        = "background-color:";
    public static final String NAVBAR_BACKGROUND_COLOUR = "#5a708d;";

    /**
     * Returns the li, not the anchor, so attributes that callers add later (such as the onclick
     * handlers in the button headers) land on the list item around the link.
     */
    public static Tag addItem(final String text, final String href)
    {
        return li(a(text).withHref(href).withClass("nav-link")).withClass("nav-item");
    }

    /**
     * Builds the anchor that opens a dropdown: the data-toggle pair comes from BSData and BSNav,
     * and aria-expanded starts as false. The id must match the menuId given to addDropdownMenu for
     * the same dropdown.
     */
    public static Tag addDropdown(final String id, final String text, final String href)
    {
        return a(text)
                .withHref(href)
                .withId(id)
                .attr(bsDataToggle(), bsDropdown())
                .attr("aria-haspopup", "true")
                .attr("aria-expanded", "false")
                .withClasses("nav-link", "dropdown-toggle");
    }

    /**
     * Dropdown entry that follows href in the current window.
     */
    public static Tag addDropdownItem(final String text, final String href)
    {
        return a(text)
                .withHref(href)
                .withClasses("dropdown-item");
    }

    /**
     * Like addDropdownItem but with target "help", so every such link loads into the same named
     * browser window or tab, reusing it on later clicks instead of opening a new one each time.
     */
    public static Tag addDropdownItemHelpTab(final String text, final String href)
    {
        return a(text)
                .withTarget("help")
                .withHref(href)
                .withClasses("dropdown-item");
    }

    /**
     * Appends items in argument order, so the order given is the order shown; with no items the
     * menu div is empty. aria-labelledby ties the menu to the toggle whose id is menuId.
     */
    public static Tag addDropdownMenu(final String menuId, final Tag... dropDownItems)
    {
        final ContainerTag menu = div()
                .withClasses("dropdown-menu")
                .attr("aria-labelledby", menuId);
        for (final Tag dropDownItem : dropDownItems)
        {
            menu.with(dropDownItem);
        }
        return menu;
    }

    /**
     * Wraps a toggle and its menu in one nav-item li, toggle first and menu second, which is the
     * order Bootstrap's dropdown markup uses.
     */
    public static Tag addDropdownOverallMenu(final Tag dropdown, final Tag dropDownMenu)
    {
        final ContainerTag li = li().withClasses("nav-item", bsDropdown());
        li.with(dropdown);
        li.with(dropDownMenu);
        return li;
    }

   /**
    * Full navigation header with optional menu items and a help dropdown
    */
    public static ContainerTag createFullHeader(final String pageName,
                                             boolean isShowStart, boolean isShowReports, boolean isShowPreferences,
                                             boolean isShowAbout, boolean isShowLicense,
                                             boolean isShowSupport, boolean isShowAdmin
                                             )
    {
        // Items are added in a fixed order, and each iff leaves its item out when its flag is
        // false; the help dropdown is always present. When isShowAbout is true, About appears both
        // as a top-level item and inside the help menu. The help-menu links use the shared "help"
        // target, and the last entry comes from CheckVersion with the /check-for-updates path and
        // the dropdown-item class.
        return header(
                div(
                    a(
                        img()
                            .withSrc("style/songkong32.png")
                            .withClasses(BSStyle.BS_DISPLAY_INLINE_BLOCK, "align-top")
                            .attr(Html.WIDTH, "30")
                            .attr(Html.HEIGHT, "30"),new Text(pageName)
                    ).withHref("#").withClass("navbar-brand"),
                    button(span().withClass("navbar-toggler-icon"))
                        .withClass("navbar-toggler")
                        .withType(Html.BUTTON)
                        .attr(bsDataToggle(), bsCollapse())
                        .attr(bsDataTarget(), "#" + NAVBAR_CONTENT_ID)
                        .attr("aria-controls", NAVBAR_CONTENT_ID)
                        .attr("aria-expanded", "false")
                        .attr("aria-label", "Toggle navigation"),
                    div(
                        ul(iff(isShowStart, addItem(TextLabel.STARTBUTTON.getMsg(), "/start.done")),
                           iff(isShowReports, addItem(TextLabel.MENU_REPORTS.getMsg(), "/reports")),
                           iff(isShowPreferences, addItem(TextLabel.MENU_PREFERENCES.getMsg(), "/preferences.go")),
                           iff(isShowAbout, addItem(TextLabel.MENU_HELPABOUT.getMsg(), "/about.go")),
                           iff(isShowLicense, addItem(TextLabel.MENU_INSTALLFULLLICENSE.getMsg(), "/license.go")),
                           iff(isShowAdmin,addItem(TextLabel.MENU_ADMIN.getMsg(), "/admin.go")),

                           addDropdownOverallMenu(addDropdown(BSNavbarHelper.DROPDOWN_HELP_MENU_ID, TextLabel.MENU_HELP.getMsg(),"#"),
                           addDropdownMenu(BSNavbarHelper.DROPDOWN_HELP_MENU_ID,
                               addDropdownItemHelpTab(TextLabel.MENU_HELP.getMsg(),"http://www.musictagger.example/tutorial.jsp"),
                               addDropdownItemHelpTab(InfoMessage.MSG_FORUM_TITLE.getMsg(),"https://community.musictagger.example/c/tagger/24"),
                               div().withClass("dropdown-divider"),
                               iff(isShowAbout, addDropdownItemHelpTab(TextLabel.MENU_HELPABOUT.getMsg(), "/about.go")),
                               addDropdownItemHelpTab(TextLabel.ABOUT_BUY_VERSION_UPGRADES.getMsg(),"https://www.musictagger.example/buy_updates.jsp"),
                               CheckVersion.createCheckForUpdatesRemoteControl("/check-for-updates", "dropdown-item")
                           ))

                        ).withClasses("navbar-nav")
                    ).withId(NAVBAR_CONTENT_ID)
                     .withClasses(BSNav.bsCollapse(), BSNav.bsNavBarCollapse())
                ).withClasses("navbar", "navbar-expand-lg", "navbar-dark", BSGrid.BS_CONTAINER_FLUID, BSNav.BS_FIXED_TOP)
                .withStyle(BACKGROUND_COLOUR+NAVBAR_BACKGROUND_COLOUR)
             );
    }

   /**
    * Header with just the logo, page name and navigation toggler
    */
    public static ContainerTag createSimpleHeader(final String pageName)
    {
        // Same brand link, toggler and navbar styling as createFullHeader, but with no menu list.
        return header(
                div(
                    a(
                        img()
                            .withSrc("style/songkong32.png")
                           .withClasses(BSStyle.BS_DISPLAY_INLINE_BLOCK, "align-top")
                           .attr(Html.WIDTH, "30")
                           .attr(Html.HEIGHT, "30"),new Text(pageName)
                   ).withHref("#").withClass("navbar-brand"),
                   button(span().withClass("navbar-toggler-icon"))
                       .withClass("navbar-toggler")
                       .withType(Html.BUTTON)
                       .attr(BSData.bsDataToggle(), BSNav.bsCollapse())
                       .attr(BSData.bsDataTarget(), "#" + NAVBAR_CONTENT_ID)
                       .attr("aria-controls", NAVBAR_CONTENT_ID)
                       .attr("aria-expanded", "false")
                       .attr("aria-label", "Toggle navigation")
                ).withClasses("navbar", "navbar-expand-lg", "navbar-dark", BSGrid.BS_CONTAINER_FLUID, BSNav.BS_FIXED_TOP).withStyle(BSNavbarHelper.BACKGROUND_COLOUR + BSNavbarHelper.NAVBAR_BACKGROUND_COLOUR)
        );
    }

   /**
    * Just provided start and cancel
    */
    public static ContainerTag createStartCancelHeader(final String pageName)
    {
        // The handler on the li defines and calls clicker, which clicks the first element in the
        // page named 'cancel', then returns false. If the page has no such element, indexing [0]
        // yields undefined and the click call throws.
        final Tag cancelLink = addItem(TextLabel.CANCELBUTTON.getMsg(),"#");
        cancelLink.attr(Html.ONCLICK, "function clicker() {  document.getElementsByName('cancel')[0].click()}; clicker(); return false;");

        // Start forwards its click to the first element named 'start' in the same way, so pages
        // using this header need both a 'cancel' and a 'start' element.
        final Tag startLink = addItem(TextLabel.STARTBUTTON.getMsg(), "#");
        startLink.attr(Html.ONCLICK, "function clicker() { document.getElementsByName('start')[0].click()}; clicker(); return false;");

        // Brand and toggler match the other headers; the menu lists Cancel before Start.
        return header(
                div(
                        a(
                            img()
                                .withSrc("style/songkong32.png")
                                .withClasses(BSStyle.BS_DISPLAY_INLINE_BLOCK, "align-top")
                                .attr(Html.WIDTH, "30")
                                .attr(Html.HEIGHT, "30"),new Text(pageName)
                        ).withHref("#").withClass("navbar-brand"),
                        button(span().withClass("navbar-toggler-icon"))
                                .withClass("navbar-toggler")
                                .withType(Html.BUTTON)
                                .attr(BSData.bsDataToggle(), BSNav.bsCollapse())
                                .attr(BSData.bsDataTarget(), "#" + NAVBAR_CONTENT_ID)
                                .attr("aria-controls", NAVBAR_CONTENT_ID)
                                .attr("aria-expanded", "false")
                                .attr("aria-label", "Toggle navigation"),
                        div(
                            ul(cancelLink,startLink).withClasses("navbar-nav")
                        ).withId(NAVBAR_CONTENT_ID)
                        .withClasses(BSNav.bsCollapse(), BSNav.bsNavBarCollapse())
                ).withClasses("navbar", "navbar-expand-lg", "navbar-dark", BSGrid.BS_CONTAINER_FLUID, BSNav.BS_FIXED_TOP)
                        .withStyle(BACKGROUND_COLOUR+NAVBAR_BACKGROUND_COLOUR)
        );
    }

   /**
    * Just provide save and cancel
    */
    public static ContainerTag createSaveCancelHeader(final String pageName)
    {
        // The Cancel handler is identical to the one in createStartCancelHeader.
        final Tag cancelLink = addItem(TextLabel.CANCELBUTTON.getMsg(),"#");
        cancelLink.attr(Html.ONCLICK, "function clicker() {  document.getElementsByName('cancel')[0].click()}; clicker(); return false;");

        // The item shows the Save label, but its handler clicks the element named 'start', so the
        // page's save control must be named 'start' for this item to act.
        final Tag startLink = addItem(TextLabel.SAVEBUTTON.getMsg(), "#");
        startLink.attr(Html.ONCLICK, "function clicker() { document.getElementsByName('start')[0].click()}; clicker(); return false;");

        // Cancel comes before Save in the menu.
        return header(
                div(
                        a(
                            img()
                                .withSrc("style/songkong32.png")
                                .withClasses(BSStyle.BS_DISPLAY_INLINE_BLOCK, "align-top")
                                .attr(Html.WIDTH, "30")
                                .attr(Html.HEIGHT, "30"),new Text(pageName)
                        ).withHref("#").withClass("navbar-brand"),
                        button(span().withClass("navbar-toggler-icon"))
                                .withClass("navbar-toggler")
                                .withType(Html.BUTTON)
                                .attr(BSData.bsDataToggle(), BSNav.bsCollapse())
                                .attr(BSData.bsDataTarget(), "#" + NAVBAR_CONTENT_ID)
                                .attr("aria-controls", NAVBAR_CONTENT_ID)
                                .attr("aria-expanded", "false")
                                .attr("aria-label", "Toggle navigation"),
                        div(
                            ul(cancelLink, startLink).withClasses("navbar-nav")
                        ).withId(NAVBAR_CONTENT_ID)
                        .withClasses(BSNav.bsCollapse(), BSNav.bsNavBarCollapse())
                ).withClasses("navbar", "navbar-expand-lg", "navbar-dark", BSGrid.BS_CONTAINER_FLUID, BSNav.BS_FIXED_TOP)
                        .withStyle(BACKGROUND_COLOUR+NAVBAR_BACKGROUND_COLOUR)
        );
    }


    /**
     * Just provide cancel
     */
   public static ContainerTag createCancelHeader(final String pageName)
   {
       // Only a Cancel item, which clicks the page's first element named 'cancel'.
       final Tag cancelLink = addItem(TextLabel.CANCELBUTTON.getMsg(), "#");
       cancelLink.attr(Html.ONCLICK, "function clicker() {  document.getElementsByName('cancel')[0].click()}; clicker(); return false;");

      // Brand, toggler and styling match the other headers; the collapsible list holds the single
      // Cancel item.
      return header(
                    div(
                            a(
                                img()
                                    .withSrc("style/songkong32.png")
                                    .withClasses(BSStyle.BS_DISPLAY_INLINE_BLOCK, "align-top")
                                    .attr(Html.WIDTH, "30")
                                    .attr(Html.HEIGHT, "30"),new Text(pageName)
                            ).withHref("#").withClass("navbar-brand"),
                            button(span().withClass("navbar-toggler-icon"))
                                    .withClass("navbar-toggler")
                                    .withType(Html.BUTTON)
                                    .attr(BSData.bsDataToggle(), BSNav.bsCollapse())
                                    .attr(BSData.bsDataTarget(), "#" + NAVBAR_CONTENT_ID)
                                    .attr("aria-controls", NAVBAR_CONTENT_ID)
                                    .attr("aria-expanded", "false")
                                    .attr("aria-label", "Toggle navigation"),
                            div(
                                ul(cancelLink).withClasses("navbar-nav")
                            ).withId(NAVBAR_CONTENT_ID)
                            .withClasses(BSNav.bsCollapse(), BSNav.bsNavBarCollapse())
                    ).withClasses("navbar", "navbar-expand-lg", "navbar-dark", BSGrid.BS_CONTAINER_FLUID, BSNav.BS_FIXED_TOP)
                            .withStyle(BACKGROUND_COLOUR+NAVBAR_BACKGROUND_COLOUR)
            );
   }
    /**
    * Just Next and Cancel
    */
    public static ContainerTag createNextCancelHeader(final String pageName)
    {
        final Tag cancelLink = addItem(TextLabel.CANCELBUTTON.getMsg(), "#");
        cancelLink.attr(Html.ONCLICK, "function clicker() {  document.getElementsByName('cancel')[0].click()}; clicker(); return false;");

        // Next also clicks the element named 'start', so one page control serves the Start, Save
        // and Next headers alike.
        final Tag startLink = addItem(TextLabel.NEXTBUTTON.getMsg(), "#");
        startLink.attr(Html.ONCLICK, "function clicker() { document.getElementsByName('start')[0].click()}; clicker(); return false;");

        // Unlike the Start and Save headers, this one lists Next before Cancel.
        return header(
                div(
                        a(
                                img()
                                        .withSrc("style/songkong32.png")
                                        .withClasses(BSStyle.BS_DISPLAY_INLINE_BLOCK, "align-top")
                                        .attr(Html.WIDTH, "30")
                                        .attr(Html.HEIGHT, "30"),new Text(pageName)
                                ).withHref("#").withClass("navbar-brand"),
                        button(span().withClass("navbar-toggler-icon"))
                                .withClass("navbar-toggler")
                                .withType(Html.BUTTON)
                                .attr(BSData.bsDataToggle(), BSNav.bsCollapse())
                                .attr(BSData.bsDataTarget(), "#" + NAVBAR_CONTENT_ID)
                                .attr("aria-controls", NAVBAR_CONTENT_ID)
                                .attr("aria-expanded", "false")
                                .attr("aria-label", "Toggle navigation"),
                        div(
                                ul(startLink, cancelLink)
                                        .withClasses("navbar-nav")
                        ).withId(NAVBAR_CONTENT_ID)
                        .withClasses(BSNav.bsCollapse(), BSNav.bsNavBarCollapse())
                ).withClasses("navbar", "navbar-expand-lg", "navbar-dark", BSGrid.BS_CONTAINER_FLUID, BSNav.BS_FIXED_TOP)
                        .withStyle(BACKGROUND_COLOUR+NAVBAR_BACKGROUND_COLOUR)
        );
    }
}
