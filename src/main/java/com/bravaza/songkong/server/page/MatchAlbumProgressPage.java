/*
 * Progress page for the match album task. It uses a simple navbar header titled with the match
 * album menu label, returns empty header text, reports /matchalbum as its route root and renders
 * through the pausable layout.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MatchAlbumTaskDetail;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.MatchAlbumCounters;

import j2html.tags.Tag;

public class MatchAlbumProgressPage extends AbstractProgressPage
{

    @Override
    public String getHeaderText()
    {
        return "";
    }

    public MatchAlbumProgressPage()
    {
        super(new MatchAlbumTaskDetail());
    }


    @Override
    protected Tag getHeader()
    {
        return BSNavbarHelper.createSimpleHeader(TextLabel.MENU_MATCH_ALBUM.getMsg());
    }

    @Override
    protected String getRoutePathRoot()
    {
        return "/matchalbum";
    }

    /**
     * Creates a new MatchAlbumCounters on each call and passes the status and all three messages
     * through unchanged.
     */
    @Override
    public String createPage(String status,String message,  String message2,String message3)
    {
        return createPausablePage(status,message,message2,message3,new MatchAlbumCounters());
    }

}
