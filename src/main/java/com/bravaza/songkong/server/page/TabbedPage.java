/*
 * Provides static builders for Bootstrap tab buttons, per-tab rows of action buttons and form
 * attributes, for use by the tabbed option pages. Each tab button's data target is "#" + menuId,
 * so every menuId must equal the id of the tab pane built for it. The button rows call page
 * JavaScript functions by name and pass the pane id as a quoted string. The help toggle reads the
 * show-help preference each time it is rendered. addFormAction gives the form the FORM_START_NAME
 * name and id and makes it post to the given route.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import static com.bravaza.songkong.server.bootstrap.BSData.bsDataTarget;
import static com.bravaza.songkong.server.bootstrap.BSData.bsDataToggle;
import static com.bravaza.songkong.server.bootstrap.BSData.bsTab;
import static com.bravaza.songkong.util.Html.BUTTON;
import static com.bravaza.songkong.util.Html.HIDDEN;
import static com.bravaza.songkong.util.Html.ONCLICK;
import static com.bravaza.songkong.util.Html.POST;
import static j2html.TagCreator.*;

public class TabbedPage
{
    public static final String FORM_START_NAME = "Start";

    public static final String DATA_SHOWNAME = "data-showname";

    public static final String DATA_HIDENAME = "data-hidename";

    public static final String SHOW_ADVANCED_ENABLED = "SHOW_ADVANCED_ENABLED";

    public static final String DATA_SHOWHELP = "data-showhelp";

    public static final String DATA_HIDEHELP = "data-hidehelp";

    public static final String SHOW_HELP_ENABLED = "SHOW_HELP_ENABLED";

    /**
     * This is the same as createTab except for the extra "active" class, so the tab built here is
     * the one selected when the page loads.
     */
    public static ContainerTag createDefaultTab(TextLabel label, String tabId, String menuId)
    {
        // The target is built by prefixing the id with "#". For example, menuId "menu_basic"
        // targets the element whose id is menu_basic.
        return li(
                button(label.getMsg())
                        .withClasses("nav-link", "active")
                        .withId(tabId)
                        .attr(bsDataToggle(), bsTab())
                        .attr(bsDataTarget(), "#" + menuId)
                        .withType(BUTTON)
                        .withRole("tab"))
                .withClass("nav-item")
                .withRole("presentation");
 }

    public static ContainerTag createTab(TextLabel label, String tabId, String menuId)
    {
        return li(
                button(label.getMsg())
                        .withClass("nav-link")
                        .withId(tabId)
                        .attr(bsDataToggle(), bsTab())
                        .attr(bsDataTarget(), "#" + menuId)
                        .withType(BUTTON)
                        .withRole("tab"))
                .withClass("nav-item")
                .withRole("presentation");
    }

    /**
     * Creates Action Buttons for each config tab
     */
    public static ContainerTag createButtons(String divId, HelpUrls helpUrls)
    {
        // Buttons appear in this order: restore defaults, revert changes, the help toggle, cancel,
        // start, the info button when help URLs are given, and then a hidden SHOW_HELP_ENABLED
        // input with no value set here. divId is put inside single quotes in the onclick code. For
        // example, "menu_basic" gives restoreDefaults('menu_basic');, so divId must not contain a
        // quote.
        return div(
                button(TextLabel.DEFAULTSBUTTON.getMsg())
                        .withType(BUTTON)
                        .withName("restoreDefaultsBtn")
                        .withClasses(BSButton.bsButton(),
                                BSButton.bsButtonSecondary(), BSStyle.BS_MARGIN_ALL_ONE)
                        .attr(ONCLICK, String.format("restoreDefaults('%s');", divId)),

                button(TextLabel.REVERT_CHANGES_BUTTON.getMsg())
                        .withType(BUTTON)
                        .withName("reset")
                        .withClasses(BSButton.bsButton(),
                                BSButton.bsButtonSecondary(), BSStyle.BS_MARGIN_ALL_ONE)
                        .attr(ONCLICK, String.format("resetOptions('%s');", divId)),
                hideShowHelpButtons(),
                AbstractPage.addCancelSubmitButton(),
                AbstractPage.addStartSubmitButton(),
                iff(helpUrls != null, infoButton(helpUrls)),
                input().withType(HIDDEN).withName(SHOW_HELP_ENABLED)
        );
    }

    /**
     * iffElse receives both buttons already built, and the preference only picks which one is
     * kept. The two buttons differ only in their visible label: when help is currently shown the
     * label reads hide help, otherwise show help. Both carry the current preference as "true" or
     * "false" in their value, and both labels in their data attributes.
     */
    public static Tag hideShowHelpButtons()
    {
        return iffElse(GeneralPreferences.getInstance().isShowHelp(),
                        button(TextLabel.HIDE_HELP_BUTTON.getMsg())
                        .withType(BUTTON)
                        .withName("help")
                        .withClasses(BSButton.bsButton(),
                                BSButton.bsButtonSecondary(), BSStyle.BS_MARGIN_ALL_ONE)
                        .withValue(String.valueOf(GeneralPreferences.getInstance().isShowHelp()))
                        .attr(DATA_SHOWHELP, TextLabel.SHOW_HELP_BUTTON.getMsg())
                        .attr(DATA_HIDEHELP, TextLabel.HIDE_HELP_BUTTON.getMsg())
                        .attr(ONCLICK, "showHelp();"),

                        button(TextLabel.SHOW_HELP_BUTTON.getMsg())
                        .withType(BUTTON)
                        .withName("help")
                        .withClasses(BSButton.bsButton(),
                                BSButton.bsButtonSecondary(), BSStyle.BS_MARGIN_ALL_ONE)
                        .withValue(String.valueOf(GeneralPreferences.getInstance().isShowHelp()))
                        .attr(DATA_SHOWHELP, TextLabel.SHOW_HELP_BUTTON.getMsg())
                        .attr(DATA_HIDEHELP, TextLabel.HIDE_HELP_BUTTON.getMsg())
                        .attr(ONCLICK, "showHelp();")
        );
    }

    public static Tag infoButton(HelpUrls helpUrls)
    {
        // Callers pass infoButton(helpUrls) as an argument to iff, which evaluates it before the
        // condition is tested. This null check is therefore what stops a null helpUrls from
        // throwing, and iff then discards the null.
        if(helpUrls!=null)
        {
            // The URL is placed inside a single-quoted JavaScript string. Because the window name
            // is "help", the browser reuses the same window on later clicks.
            return button(TextLabel.INFOBUTTON.getMsg())
                    .withType(BUTTON)
                    .withName("info")
                    .withClasses(BSButton.bsButton(),
                            BSButton.bsButtonSecondary(), BSStyle.BS_MARGIN_ALL_ONE)
                    .attr(ONCLICK, String.format("window.open('%s','help');", helpUrls.getUrl()));
        }
        return null;
    }

    /**
     * Creates Action Buttons for save songs tab
     */
    public static ContainerTag createEditSongsButtons(String divId, HelpUrls helpUrls)
    {
        // Unlike createButtons, this row has no restore-defaults button, no help toggle and no
        // hidden input. Its reset button also lacks the margin class. The submit button gets the
        // name "start" but shows the Save label.
        return div(
                button(TextLabel.RESETBUTTON.getMsg())
                        .withType(BUTTON)
                        .withName("reset")
                        .withClasses(BSButton.bsButton(),
                                BSButton.bsButtonSecondary())
                        .attr(ONCLICK, String.format("resetOptions('%s');", divId)),
                AbstractPage.addCancelSubmitButton(),
                AbstractPage.addSubmitButton("start", TextLabel.SAVEBUTTON, true),
                iff(helpUrls != null, infoButton(helpUrls))
        );
    }

    protected static ContainerTag addFormAction(ContainerTag form, String route)
    {
        // The passed form is changed in place and also returned. Its name and id both become
        // "Start", and it is submitted by POST.
        return form.withAction(route).withName(FORM_START_NAME).withId(FORM_START_NAME).withMethod(POST);
    }
}
