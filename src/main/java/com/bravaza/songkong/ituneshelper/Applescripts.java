/*
 * Maps each named AppleScript action to a script file name, which getFilename returns unchanged.
 */
package com.bravaza.songkong.ituneshelper;

public enum Applescripts
{
    DRAG_AND_DROP_SCRIPT("itunes_dragdrop.scpt"),
    GET_PLAYLIST_SCRIPT("itunes_getplaylist.scpt"),
    DRAG_AND_DROP_PLAYLIST_SCRIPT("itunes_dragplaylist.scpt");

    /**
     * Set once by the constructor and never changed afterwards.
     */
    private String filename ;
    Applescripts(String filename)
    {
        this.filename = filename ;
    }

    public String getFilename()
    {
        return this.filename ;
    }
}
