/*
 * Serves the progress view for editing songs under the /editsongs route root, titled with the
 * save-songs progress message. Page assembly is left to the inherited pausable-page builder, which
 * this class feeds its own counters.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.progressdialog.counters.EditSongsCounters;
import com.bravaza.songkong.util.NavbarHelper;

import j2html.tags.Tag;

public class EditSongsProgressPage extends AbstractProgressPage {

    @Override
    public String getHeaderText()
    {
        return "";
    }

    @Override
    protected Tag getHeader()
    {
        return NavbarHelper.createSimpleHeader(InfoMessage.MSG_SAVE_SONGS_PROGRESS.getMsg());
    }

    @Override
    protected String getRoutePathRoot()
    {
        return "/editsongs";
    }

    @Override
    public String createPage(String error, String success, String warning, String info) {
        // A fresh counters object is built on every call.
        return createPausablePage(error, success, warning, info, new EditSongsCounters());
    }
}
