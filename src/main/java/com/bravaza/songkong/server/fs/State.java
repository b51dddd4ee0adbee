package com.bravaza.songkong.server.fs;

/**
 * State of a node of the jsTree folder tree
 */
public class State
{
    private boolean opened;

    public void setOpened(boolean opened)
    {
        this.opened = opened;
    }
}
