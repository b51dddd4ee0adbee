/*
 * Serves the watch-folder progress view under /watchsongs on top of the fix-songs page, keeping
 * its empty header text and FixSongsCounters but using the watch-folder label as title.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.FixSongsCounters;
import com.bravaza.songkong.util.BootStrapStyle;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.NavbarHelper;

import j2html.TagCreator;
import j2html.tags.Tag;

public class WatchSongsProgressPage extends FixSongsProgressPage {

    @Override
    protected String getRoutePathRoot()
    {
        return "/watchsongs";
    }

    @Override
    protected Tag getHeader()
    {
        return NavbarHelper.createSimpleHeader(TextLabel.MENU_WATCH_FOLDER.getMsg());
    }

    @Override
    public String createPage(String error, String success, String warning, String info) {
        return createPausablePage(error, success, warning, info, new FixSongsCounters());
    }

    /**
     * Returns a one-button form labelled with the stop text whose action is the route root plus
     * ".cancel", here "/watchsongs.cancel"; with no method set, browsers submit it as GET.
     */
    @Override
    public Tag getCancelForm() {
        return TagCreator.form()
                .with(
                        TagCreator.input()
                                .withType(Html.SUBMIT)
                                .withValue(TextLabel.STOPBUTTON.getMsg())
                                .withClasses(BootStrapStyle.BS_BUTTON, BootStrapStyle.BS_BUTTON_SECONDARY)
                )
                .withAction(getRoutePathRoot() + ".cancel");

    }
}
