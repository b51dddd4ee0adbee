/*
 * Supplies the pieces AbstractProgressPage needs for one progress page: an empty header text, a
 * navbar header built from MSG_START_AUTO_EDIT, the route root "/autoedit", and the page itself,
 * built by createPausablePage.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.progressdialog.counters.AutoEditCounters;

import j2html.tags.Tag;

public class AutoEditProgressPage extends AbstractProgressPage
{
    public String getHeaderText()
    {
        return "";
    }

    protected Tag getHeader()
    {
        return BSNavbarHelper.createSimpleHeader(InfoMessage.MSG_START_AUTO_EDIT.getMsg());
    }

    @Override
    protected String getRoutePathRoot()
    {
        return "/autoedit";
    }

    @Override
    public String createPage(String numberErrors, String numberSkipped, String numberSaved, String filesRemaining)
    {
        // A new AutoEditCounters is made on each call, so every render gets its own counters
        // object.
        return createPausablePage(numberErrors, numberSkipped, numberSaved, filesRemaining, new AutoEditCounters());
    }
}
