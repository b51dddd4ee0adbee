/*
 * Builds Bootstrap tab markup and supplies nav, navbar and dropdown class names, some private and
 * exposed only through getters. For tabs, createTabItem makes each li and link, createTabHeader
 * wraps them in a tablist ul, createTabPane wraps each panel, and createTabContent wraps the
 * panes. A link's href should point at its pane's id, for example "#tags" for pane id "tags", so
 * Bootstrap can switch between them.
 */
package com.bravaza.songkong.server.bootstrap;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

public class BSNav {
    public static final String BS_NAV = "nav";
    public static final String BS_NAV_TABS = "nav-tabs";
    public static final String BS_NAV_ITEM = "nav-item";
    public static final String BS_NAV_LINK = "nav-link";
    public static final String BS_NAVBAR_NAV = "navbar-nav";
    public static final String BS_NAVBAR_BRAND = "navbar-brand";
    public static final String BS_NAVBAR = "navbar";
    public static final String BS_NAVBAR_DARK = "navbar-dark";
    public static final String BS_NAVBAR_EXPAND_LG = "navbar-expand-lg";
    public static final String BS_NAVBAR_TOGGLER_ICON = "navbar-toggler-icon";
    public static final String BS_NAVBAR_TOGGLER = "navbar-toggler";
    private static final String BS_NAVBAR_COLLAPSE = "navbar-collapse";
    private static final String BS_DROPDOWN = "dropdown";
    public static final String BS_DROPDOWN_TOGGLE = "dropdown-toggle";
    public static final String BS_DROPDOWN_ITEM = "dropdown-item";
    public static final String BS_DROPDOWN_MENU = "dropdown-menu";
    public static final String BS_DROPDOWN_DIVIDER = "dropdown-divider";
    private static final String BS_COLLAPSE = "collapse";
    public static final String TAB_PANE = "tab-pane";
    public static final String TAB_CONTENT = "tab-content";

    public static String BS_FIXED_TOP = "fixed-top";
    public static String BS_ACTIVE = "active";
    public static String BS_FADE = "fade";
    public static String BS_SHOW = "show";


    public static String bsDropdown()
    {
        return BS_DROPDOWN;
    }

    public static String bsNavBarCollapse()
    {
        return BS_NAVBAR_COLLAPSE;
    }

    public static String bsCollapse()
    {
        return BS_COLLAPSE;
    }



    /**
     * Picks one of four class sets from the two flags; for example isActive true and isWarning
     * false gives "nav-link active", while both true also adds the danger text class.
     */
    public static ContainerTag createTabItem(String title,String href,String id,boolean isActive,boolean isWarning)
    {
        // The title goes in unescaped as raw HTML, so it can hold markup; the toggle attribute
        // from BSData gets the tab value so Bootstrap treats the link as a tab.
        Tag a = TagCreator.a(TagCreator.rawHtml(title)).attr(BSData.bsDataToggle(),BSData.bsTab()).withHref(href).withId(id);
        if(isActive)
        {
            if(isWarning)
            {
                a.withClasses(BS_NAV_LINK, BS_ACTIVE, BSText.BS_TEXT_DANGER);
            }
            else
            {
                a.withClasses(BS_NAV_LINK, BS_ACTIVE);
            }
        }
        else if(isWarning)
        {
            a.withClasses(BS_NAV_LINK,BSText.BS_TEXT_DANGER);
        }
        else
        {
            a.withClasses(BS_NAV_LINK);
        }
        // Bootstrap expects the nav-link inside an li with nav-item.
        return TagCreator.li(a).withClass(BS_NAV_ITEM);
    }

    public static ContainerTag createTabHeader(ContainerTag ...tabItems)
    {
        // Role tablist marks the list as the tab strip for assistive technology.
        return TagCreator.ul(tabItems).withClasses(BS_NAV,BS_NAV_TABS).withRole("tablist");
    }


    public static ContainerTag createTabContent(ContainerTag ...tabPanes)
    {
        return TagCreator.div(tabPanes).withClasses(TAB_CONTENT);
    }

    /**
     * An active pane gets fade, show and active, so it is visible at once; others get only fade.
     * Both get p-2 padding. Keep isActive in step with the matching tab item.
     */
    public static ContainerTag createTabPane(String id,boolean isActive, ContainerTag content)
    {
        ContainerTag div = TagCreator.div(content).withId(id);
        if(isActive)
        {
            div.withClasses(TAB_PANE, BS_FADE, BS_SHOW, BS_ACTIVE,"p-2");
        }
        else
        {
            div.withClasses(TAB_PANE, BS_FADE,"p-2");
        }
        // Role tabpanel pairs with the tablist role on the header.
        div.withRole("tabpanel");
        return div;
    }
}
