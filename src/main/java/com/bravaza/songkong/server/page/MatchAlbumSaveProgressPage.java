package com.bravaza.songkong.server.page;

/**
 * Progress page used when saving match album edits
 */
public class MatchAlbumSaveProgressPage extends MatchAlbumProgressPage
{
    /**
     * Progress for saving edits is routed under /matchalbum_edit.
     */
    @Override
    protected String getRoutePathRoot()
    {
        return "/matchalbum_edit";
    }
}
