/*
 * Serves the undo-changes progress view under /undo, titled with the undo menu label, and builds
 * it as a pausable page backed by a new UndoChangesCounters on each call.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.UndoChangesCounters;
import com.bravaza.songkong.util.NavbarHelper;

import j2html.tags.Tag;

public class UndoProgressPage extends AbstractProgressPage {

    @Override
    public String getHeaderText()
    {
        return "";
    }

    @Override
    protected String getRoutePathRoot()
    {
        return "/undo";
    }

    @Override
    protected Tag getHeader()
    {
        return NavbarHelper.createSimpleHeader(TextLabel.MENU_UNDO_CHANGES.getMsg());
    }

    @Override
    public String createPage(String error, String success, String warning, String info) {
        return createPausablePage(error, success, warning, info, new UndoChangesCounters());
    }
}
