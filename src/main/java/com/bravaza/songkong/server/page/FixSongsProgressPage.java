/*
 * Serves the progress view for fixing songs under /fixsongs, titled with the fix-songs start
 * message, and builds it as a pausable page backed by FixSongsCounters. WatchSongsProgressPage
 * extends this class and reuses its empty header text.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.progressdialog.counters.FixSongsCounters;
import com.bravaza.songkong.util.NavbarHelper;

import j2html.tags.Tag;

public class FixSongsProgressPage extends AbstractProgressPage {

    @Override
    public String getHeaderText()
    {
        return "";
    }

    @Override
    protected Tag getHeader()
    {
        return NavbarHelper.createSimpleHeader(InfoMessage.MSG_FIX_SONGS_START.getMsg());
    }

    @Override
    protected String getRoutePathRoot()
    {
        return "/fixsongs";
    }

    @Override
    public String createPage(String error, String success, String warning, String info) {
        return createPausablePage(error, success, warning, info, new FixSongsCounters());
    }

}
