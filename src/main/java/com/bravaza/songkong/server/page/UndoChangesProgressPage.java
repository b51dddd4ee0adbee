/*
 * Completes AbstractProgressPage for one progress page: an empty header text, a navbar header from
 * the TextLabel MENU_UNDO_CHANGES rather than an InfoMessage, the route root "/undochanges", and a
 * pausable page.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.UndoChangesCounters;

import j2html.tags.Tag;

public class UndoChangesProgressPage extends AbstractProgressPage
{
    public String getHeaderText()
    {
        return "";
    }

    @Override
    protected String getRoutePathRoot()
    {
        return "/undochanges";
    }

    @Override
    protected Tag getHeader()
    {
        return BSNavbarHelper.createSimpleHeader(TextLabel.MENU_UNDO_CHANGES.getMsg());
    }

    @Override
    public String createPage(String numberErrors, String numberSkipped, String numberSaved, String filesRemaining)
    {
        // A new UndoChangesCounters is made for every render, with the four count strings passed
        // unchanged.
        return createPausablePage(numberErrors, numberSkipped, numberSaved, filesRemaining, new UndoChangesCounters());
    }
}
